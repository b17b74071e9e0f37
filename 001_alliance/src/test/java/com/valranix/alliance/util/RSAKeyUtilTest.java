/*
 * Tests RSAKeyUtil with an RSA key pair made on the spot. A file encrypted with its private key
 * and MIME Base64 encoded must read back with the matching public key. decodeKey must rebuild that
 * public key from plain Base64. The issuer key in ValraNixLicenseInfo, whose modulus is checked to
 * be 1024 bits, must reject the file with a GeneralSecurityException.
 */
package com.valranix.alliance.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;

import javax.crypto.Cipher;

import org.junit.Test;

import com.valranix.alliance.service.license.ValraNixLicenseInfo;

public class RSAKeyUtilTest
{
   @Test
   public void decodesOnlyWithThePublicKeyOfTheIssuer() throws Exception
   {
      assertEquals(1024, ((RSAPublicKey) ValraNixLicenseInfo.key).getModulus().bitLength());

      // A file made by some other (throwaway) private key.
      KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
      generator.initialize(1024);
      KeyPair other = generator.generateKeyPair();
      Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      // Encrypting with the private key means only the matching public key can undo it, as a
      // signature is checked.
      cipher.init(Cipher.ENCRYPT_MODE, other.getPrivate());
      String file = Base64.getMimeEncoder().encodeToString(
            cipher.doFinal("<licenses/>".getBytes(StandardCharsets.UTF_8)));

      assertEquals("<licenses/>",
            RSAKeyUtil.readEncodedFile(new BufferedReader(new StringReader(file)), other.getPublic()).toString());
      // decodeKey takes plain (not MIME) Base64 of the key's standard encoding and must return an
      // equal key.
      assertEquals(other.getPublic(),
            RSAKeyUtil.decodeKey(Base64.getEncoder().encodeToString(other.getPublic().getEncoded())));
      try {
         // With a different public key the PKCS#1 padding check fails on decryption, so a
         // GeneralSecurityException is the expected result.
         RSAKeyUtil.readEncodedFile(new BufferedReader(new StringReader(file)), ValraNixLicenseInfo.key);
         fail("a file not made by the issuer was read");
      } catch (GeneralSecurityException expected) {
      }
   }
}
