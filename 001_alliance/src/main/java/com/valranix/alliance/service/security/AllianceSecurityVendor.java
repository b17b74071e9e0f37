package com.valranix.alliance.service.security;

import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 * Provides initialization methods and support classes for a security vendor such as
 * Certicom or Sun.  This class should provide a zero-args constructor.
 * @see java.security.Provider
 *
 */
public interface AllianceSecurityVendor {
  /**
   * Call-out for configuring the vendor's server-side security infrastructure.
   * This method could install trusted certificates and set up SSL.
   */
  public abstract void initializeSecuritySettings();

  /**
   * Call-out for configuring the vendor's client-side security
   * infrastructure.
   */
  public abstract void initializeClientSecuritySettings();

  /**
   * SSL client and server socket factories supplied by the vendor implementation.
   */
  public SSLSocketFactory    getSecureSocketFactory();
  public SSLServerSocketFactory    getSecureServerSocketFactory();
}
