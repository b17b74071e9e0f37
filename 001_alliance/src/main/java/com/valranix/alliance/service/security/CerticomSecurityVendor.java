package com.valranix.alliance.service.security;

/**
 * Placeholder for Certicom security vendor support.
 *
 */
public class CerticomSecurityVendor {
}
