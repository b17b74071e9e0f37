/*
 * Configures JSSE/JCE and builds TLS socket factories from the JKS store at etc/keyfile under the
 * Alliance root path. initializeSecuritySettings installs optional providers named by system
 * properties and widens the default HTTPS host-name check to also accept any peer whose leaf
 * certificate is in that store. getSecureSocketFactory and getSecureServerSocketFactory each
 * reload the store and build a fresh TLS context. initializeClientSecuritySettings makes the
 * client factory the HttpsURLConnection default. Every method shares one passphrase source, so the
 * store and its key must use the same password.
 */
package com.valranix.alliance.service.security;

import com.valranix.alliance.util.AllianceUtility;
import com.valranix.alliance.util.MessageHandler;

import java.beans.Beans;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

/**
 * A Sun vendor implementation of <code>AllianceSecurityVendor</code>.
 */
public class SunSecurityVendor implements AllianceSecurityVendor
{
    /**
     * Creates a new <code>SunSecurityVendor</code> instance.
     */
    public SunSecurityVendor()
    {
    }

    /**
     * Initializes the security settings.
     * <p>
     * Adds the JSSE and JCE providers, if specified, and accepts peers presenting the
     * certificate from etc/keyfile regardless of host name.
     */
    public void initializeSecuritySettings()
    {
        // Initialize JSSE security, if a provider is specified
        try
        {
            String JSSEProviderClassName =
                System.getProperty("com.valranix.alliance.security.JSSEProvider");

            // With the property unset, no provider is added and the JVM's installed providers are
            // used as they are.
            if (JSSEProviderClassName != null)
            {
                MessageHandler.debug("adding JSSE Security provider=" + JSSEProviderClassName);

                // A null class loader makes Beans.instantiate use the system class loader, so the
                // provider class must be on the application class path.
                Provider JSSEprovider = (Provider)Beans.instantiate(null, JSSEProviderClassName);
                // addProvider appends at the lowest preference and returns -1 without change if a
                // provider of that name is already installed.
                Security.addProvider(JSSEprovider);
            }
        }
        catch (ClassNotFoundException ex)
        {
            // A missing class or load failure is only logged, so startup continues without the
            // provider.
            MessageHandler.error(ex);
        }
        catch (IOException ex)
        {
            MessageHandler.error(ex);
        }

        // Initialize JCE security, if a provider is specified
        try
        {
            // Same steps as the JSSE block; a failure in one block does not stop the other.
            String JCEProviderClassName =
                System.getProperty("com.valranix.alliance.security.JCEProvider");

            if (JCEProviderClassName != null)
            {
                MessageHandler.debug("adding JCE Security provider=" + JCEProviderClassName);

                Provider JCEprovider = (Provider)Beans.instantiate(null, JCEProviderClassName);
                Security.addProvider(JCEprovider);
            }
        }
        catch (ClassNotFoundException ex)
        {
            MessageHandler.error(ex);
        }
        catch (IOException ex)
        {
            MessageHandler.error(ex);
        }

        // The previous default verifier is captured first so the replacement can delegate to it
        // rather than to itself.
        final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        HttpsURLConnection.setDefaultHostnameVerifier(
        new HostnameVerifier()
        {
            // The || short-circuits, so the keystore is only read when the standard host-name
            // check fails, once per such check.
            public boolean verify(String urlHostname, SSLSession session)
            {
                // Use the default hostname check, or accept a peer presenting the Alliance certificate.
                return defaultVerifier.verify(urlHostname, session) || isAlliancePeer(session);
            }
        });
    }

    /**
     * The password of etc/keyfile and of its key: the system property
     * com.valranix.alliance.security.keyfilePassphrase, by default "passphrase".
     */
    private static char[] getKeyfilePassphrase()
    {
        // The same char array source serves as both the store password and the key password in the
        // methods below.
        return System.getProperty("com.valranix.alliance.security.keyfilePassphrase", "passphrase").toCharArray();
    }

    /**
     * Returns true if the peer of the session presents a certificate contained in etc/keyfile.
     */
    private boolean isAlliancePeer(SSLSession session)
    {
        InputStream in = null;

        try
        {
            Certificate[] peer = session.getPeerCertificates();
            // An empty or absent chain yields false without touching the keystore.
            if (peer == null || peer.length == 0)
                return false;

            KeyStore ks = KeyStore.getInstance("JKS");
            URL rootPath = AllianceUtility.getAllianceRootPath();
            // The URL is built by string concatenation, e.g. a root of file:/opt/alliance gives
            // file:/opt/alliance/etc/keyfile.
            URL keyFileURL = new URL(rootPath + "/etc/keyfile");

            in = keyFileURL.openStream();
            ks.load(in, getKeyfilePassphrase());

            // Only the leaf certificate peer[0] is looked up; getCertificateAlias returns null
            // when no entry holds it.
            return ks.getCertificateAlias(peer[0]) != null;
        }
        catch (Exception ex)
        {
            // Any failure, including an unverified session or an unreadable store, counts as not
            // an Alliance peer.
            return false;
        }
        finally
        {
            // If openStream failed, in is still null and the resulting NullPointerException is
            // swallowed here.
            try { in.close(); } catch (Exception ignore) { }
        }
    }

    /**
     * Initializes the security context settings.
     * <p>
     * Sets the default SSLSocketFactory used by HttpsURLConnection.
     */
    public void initializeClientSecuritySettings()
    {
        SSLSocketFactory sf = getSecureSocketFactory();
        // When the factory could not be built it returns null and the existing default is left in
        // place.
        if (sf != null)
            HttpsURLConnection.setDefaultSSLSocketFactory(sf);
    }

    /**
     * Returns an SSLSocketFactory based on etc/keyfile under the Alliance root path.
     */
    public SSLSocketFactory getSecureSocketFactory()
    {
        SSLSocketFactory sf = null;
        InputStream  in = null;

        try
        {
            char[] passphrase = getKeyfilePassphrase();
            SSLContext ctx = SSLContext.getInstance("TLS");
            // SunX509 is the key manager algorithm of the Sun JSSE provider; another provider may
            // not offer it.
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            KeyStore ks = KeyStore.getInstance("JKS");

            URL rootPath = AllianceUtility.getAllianceRootPath();
            URL keyFileURL = new URL(rootPath + "/etc/keyfile");

            in = keyFileURL.openStream();
            ks.load(in, passphrase);
            // The key entries must be protected by the same passphrase as the store, or this
            // throws UnrecoverableKeyException.
            kmf.init(ks, passphrase);
            // Null trust managers and random source make JSSE use its default trust store and
            // SecureRandom; only the key side comes from etc/keyfile.
            ctx.init(kmf.getKeyManagers(), null, null);

            sf = ctx.getSocketFactory();
        }
        catch (IOException ex)
        {
            // Each checked failure is logged and sf stays null, so callers must handle a null
            // return.
            MessageHandler.error(ex);
        }
        catch (NoSuchAlgorithmException ex)
        {
            MessageHandler.error(ex);
        }
        catch (KeyStoreException ex)
        {
            MessageHandler.error(ex);
        }
        catch (CertificateException ex)
        {
            MessageHandler.error(ex);
        }
        catch (UnrecoverableKeyException ex)
        {
            MessageHandler.error(ex);
        }
        catch (KeyManagementException ex)
        {
            MessageHandler.error(ex);
        }
        finally
        {
            try { in.close(); } catch (Exception ignore) { }
        }

        // A new context and factory are built on every call; nothing is cached between calls.
        return sf;
    }

    /**
     * Returns an SSLServerSocketFactory based on etc/keyfile under the Alliance root path.
     */
    public SSLServerSocketFactory getSecureServerSocketFactory()
    {
        SSLServerSocketFactory ssf = null;
        InputStream  in = null;

        try
        {
            // Same loading steps as getSecureSocketFactory, differing only in asking the context
            // for a server-side factory.
            char[] passphrase = getKeyfilePassphrase();
            SSLContext ctx = SSLContext.getInstance("TLS");
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            KeyStore ks = KeyStore.getInstance("JKS");

            URL rootPath = AllianceUtility.getAllianceRootPath();
            URL certificatePath = new URL(rootPath + "/etc/keyfile");

            in = certificatePath.openStream();
            ks.load(in, passphrase);
            kmf.init(ks, passphrase);
            ctx.init(kmf.getKeyManagers(), null, null);

            ssf = ctx.getServerSocketFactory();
        }
        catch (IOException ex)
        {
            MessageHandler.error(ex);
        }
        catch (NoSuchAlgorithmException ex)
        {
            MessageHandler.error(ex);
        }
        catch (KeyStoreException ex)
        {
            MessageHandler.error(ex);
        }
        catch (CertificateException ex)
        {
            MessageHandler.error(ex);
        }
        catch (UnrecoverableKeyException ex)
        {
            MessageHandler.error(ex);
        }
        catch (KeyManagementException ex)
        {
            MessageHandler.error(ex);
        }
        finally
        {
            try { in.close(); } catch (Exception ignore) { }
        }

        // Null if any step failed, after the error was logged.
        return ssf;
    }
}
