package com.valranix.alliance.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

/**
 * RSA helpers for licence files. A licence file is Base64 text (line breaks anywhere) of a run of
 * RSA blocks, each as long as the key's modulus, made with the issuer's private key and PKCS#1
 * padding; reading it decrypts each block with the issuer's public key and joins the results as
 * UTF-8 text. Only public keys are handled here.
 */
public class RSAKeyUtil
{
	/**
	 * @param encodedKey Base64 of an X.509 (SubjectPublicKeyInfo) encoded RSA public key
	 * @return the public key
	 */
	public static Key decodeKey(String encodedKey) throws GeneralSecurityException
	{
		byte[] bytes = Base64.getMimeDecoder().decode(encodedKey);
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(bytes));
	}

	/**
	 * @param pemCertificate an X.509 certificate in PEM form (BEGIN/END lines included)
	 * @return the public key of the certificate
	 * @throws IllegalStateException if the certificate cannot be parsed
	 */
	public static Key getPublicKeyFromEncodedCertificate(String pemCertificate)
	{
		try
		{
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			return factory.generateCertificate(new ByteArrayInputStream(pemCertificate.getBytes(StandardCharsets.US_ASCII)))
					.getPublicKey();
		}
		catch (CertificateException ex)
		{
			throw new IllegalStateException("Cannot read the certificate", ex);
		}
	}

	/**
	 * Reads an encoded licence file to its end and decrypts it with the given public key.
	 * 
	 * @return the decrypted text
	 * @throws GeneralSecurityException if the text is not Base64, its length is not a whole
	 *             number of blocks, or a block was not made with the matching private key
	 */
	public static StringBuffer readEncodedFile(BufferedReader reader, Key key) throws IOException, GeneralSecurityException
	{
		StringBuilder encoded = new StringBuilder();
		for (String line = reader.readLine(); line != null; line = reader.readLine())
			encoded.append(line.trim());
		byte[] bytes;
		try
		{
			bytes = Base64.getMimeDecoder().decode(encoded.toString());
		}
		catch (IllegalArgumentException ex)
		{
			throw new GeneralSecurityException("The licence file is not Base64 text", ex);
		}
		int blockSize = (((RSAKey) key).getModulus().bitLength() + 7) / 8;
		if (bytes.length == 0 || bytes.length % blockSize != 0)
			throw new IllegalBlockSizeException("The licence file is not a run of " + blockSize + "-byte blocks");
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		for (int off = 0; off < bytes.length; off += blockSize)
			plain.write(cipher.doFinal(bytes, off, blockSize));
		return new StringBuffer(new String(plain.toByteArray(), StandardCharsets.UTF_8));
	}
}
