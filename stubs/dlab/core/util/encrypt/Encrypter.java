package dlab.core.util.encrypt;

import dlab.core.property.PropertyManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the framework's own cipher: AES with a key made from the was_config setting
 * DE_ENCRYPT_KEY, the result as Base64 text.
 */
public class Encrypter {

	public static String encrypt(String plain) throws Exception {
		String keyText = PropertyManager.getProperty("was_config", "DE_ENCRYPT_KEY");
		byte[] key = MessageDigest.getInstance("SHA-256").digest(keyText.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
	}
}
