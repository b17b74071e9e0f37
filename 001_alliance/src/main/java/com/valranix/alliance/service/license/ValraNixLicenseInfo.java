/*
 * Holds a certificate in PEM text form and the public key taken from it when the class is
 * initialized. The key is of the type that the Key overload of LicenseManager.validateLicense
 * accepts.
 */
package com.valranix.alliance.service.license;

import com.valranix.alliance.util.RSAKeyUtil;

import java.security.Key;

public class ValraNixLicenseInfo {

	public static final String entity = "ValraNix";
	
	/**
	 * The header line, the newline-broken Base64 body and the footer line together form the text
	 * that RSAKeyUtil.getPublicKeyFromEncodedCertificate receives below.
	 */
	public static final String certEnc = "-----BEGIN CERTIFICATE-----\n" +
			"MIICwDCCAikCBEWZL3EwDQYJKoZIhvcNAQEEBQAwgaYxCzAJBgNVBAYTAlVTMRMwEQYDVQQIEwpD\n" +
			"YWxpZm9ybmlhMRQwEgYDVQQHEwtTYW50YSBDbGFyYTEeMBwGA1UEChMVTm91dmVhdSBTeXN0ZW1z\n" +
			"LCBJbmMuMSowKAYDVQQLEyFOb3V2ZWF1IFN5c3RlbXMgTGljZW5zZSBBdXRob3JpdHkxIDAeBgNV\n" +
			"BAMTF05vdXZlYXUgU3lzdGVtcyBMaWNlbnNlMB4XDTA3MDEwMTE1NTczN1oXDTE2MTIyOTE1NTcz\n" +
			"N1owgaYxCzAJBgNVBAYTAlVTMRMwEQYDVQQIEwpDYWxpZm9ybmlhMRQwEgYDVQQHEwtTYW50YSBD\n" +
			"bGFyYTEeMBwGA1UEChMVTm91dmVhdSBTeXN0ZW1zLCBJbmMuMSowKAYDVQQLEyFOb3V2ZWF1IFN5\n" +
			"c3RlbXMgTGljZW5zZSBBdXRob3JpdHkxIDAeBgNVBAMTF05vdXZlYXUgU3lzdGVtcyBMaWNlbnNl\n" +
			"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDrDzJ7gzoEmvHkTRdBUL8x/d4J01ctpA/cP1kk\n" +
			"mKQdaOU9+b6plRx4abJTbhsRco16kJ43I4TyqJGNYbqmmdfel0MIWFwhSQZA3BzsRGI5JXbTkDJG\n" +
			"bL4pfHCh3qhePVZ7EFEEdio8Lxucp+hO5R7xZ6yMzwAaItXHwk5MfOjC1wIDAQABMA0GCSqGSIb3\n" +
			"DQEBBAUAA4GBAEn8THaTzYLRBstOECTvGawnFBLgErqn810hFTs3ru5KUCH3UcgUVvhce2R6edqy\n" +
			"pJVAJ53fGPw8wh64jU/5qerMnpXEdNNs9TAdCbh7iD3+jv0O2CGKW4JltNI2f+xBHxh5VgHYqZAo\n" +
			"VznJ5tIz91Y8U6XVG3x7DuZiKD656wst\n" +
			"-----END CERTIFICATE-----";
	
	/**
	 * Computed once when the class is first initialized, so every caller shares one Key instance
	 * and the certificate text is parsed only once.
	 */
	public static final Key key = RSAKeyUtil.getPublicKeyFromEncodedCertificate(certEnc);
}
