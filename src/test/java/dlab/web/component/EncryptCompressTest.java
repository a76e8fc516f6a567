/*
 * Covers the compression and encryption components. compress and decompress are expected to act
 * only when the map's EXECUTE_KEY value is Y. The encrypt step reads encType and plainTxt and puts
 * its result under ENC_TXT. EncryptorCompo's main is expected to print ciphertexts when started in
 * a JVM of its own.
 */
package dlab.web.component;

import static org.assertj.core.api.Assertions.assertThat;

import dlab.ServiceTestBase;
import dlab.core.config.ApplicationConfig;

import java.io.File;
import java.util.Base64;
import java.util.Map;

import org.jasypt.encryption.StringEncryptor;
import org.junit.jupiter.api.Test;

class EncryptCompressTest extends ServiceTestBase {

	@Test
	void compressesAndDecompressesWhenFlagged() throws Exception {
		service("ZIP", "CompressCompo.compress DATA_ID=text EXECUTE_KEY=zipYn");
		service("UNZIP", "CompressCompo.decompress DATA_MAP_ID=box DATA_ID=text EXECUTE_KEY=zipYn");
		// The Korean text checks that the compress and decompress round trip keeps multibyte
		// characters.
		byte[] zipped = (byte[]) run("ZIP", "text", "전문 text", "zipYn", "Y").get("text");
		Map<Object, Object> box = map("text", zipped, "zipYn", "Y");
		// decompress works inside the map named by DATA_MAP_ID, turning the bytes back into text
		// in place.
		assertThat(run("UNZIP", "box", box).get("box")).isEqualTo(Map.of("text", "전문 text", "zipYn", "Y"));

		// With the flag N nothing changes: the text stays a String, and below the bytes come back
		// as the very same array.
		assertThat(run("ZIP", "text", "plain", "zipYn", "N")).containsEntry("text", "plain");
		box = map("text", zipped, "zipYn", "N");
		assertThat(((Map<?, ?>) run("UNZIP", "box", box).get("box")).get("text")).isSameAs(zipped);
	}

	@Test
	void encryptsByTypeWithPrefix() throws Exception {
		service("ENC", "EncryptorCompo.encrypt");
		for (String type : new String[] { "JA", "JD" }) {
			String enc = (String) run("ENC", "encType", type, "plainTxt", "비밀 1").get("ENC_TXT");
			// JA and JD results are checked by decrypting them with the AES and DES jasypt beans
			// that ApplicationConfig serves.
			StringEncryptor bean = (StringEncryptor) ApplicationConfig.getBean(type.equals("JA") ? "jasyptEncryptorAES" : "jasyptEncryptorDES");
			assertThat(bean.decrypt(enc)).isEqualTo("비밀 1");
			String wrapped = (String) run("ENC", "encType", type, "plainTxt", "x", "encPrefix", "Y").get("ENC_TXT");
			// Prefix Y wraps the ciphertext as ENC(...); dropping the 4 characters of "ENC(" and
			// the closing ")" gives it back.
			assertThat(bean.decrypt(wrapped.substring(4, wrapped.length() - 1))).isEqualTo("x");
			assertThat(wrapped).startsWith("ENC(").endsWith(")");
		}
		String de = (String) run("ENC", "encType", "DE", "plainTxt", "abc").get("ENC_TXT");
		// DE is expected to give Base64 of 16 bytes for "abc" and to repeat that value for the
		// same text, since the prefixed call must equal DLAB_ENC( plus the earlier value.
		assertThat(Base64.getDecoder().decode(de)).hasSize(16);
		assertThat(run("ENC", "encType", "DE", "plainTxt", "abc", "encPrefix", "Y")).containsEntry("ENC_TXT", "DLAB_ENC(" + de + ")");
	}

	@Test
	void encryptRefusesMissingTextAndUnknownType() {
		service("ENC", "EncryptorCompo.encrypt");
		// A missing plainTxt and an unknown encType are refused with different codes.
		assertThat(refused("ENC", "encType", "JA").getCode()).isEqualTo("ERS00003");
		assertThat(refused("ENC", "encType", "XX", "plainTxt", "a").getCode()).isEqualTo("ERS40002");
	}

	@Test
	void mainEncryptsFromTheCommandLine() throws Exception {
		// Starts the class's main in a child JVM using the same java binary and classpath; stderr
		// is merged into stdout so a failure shows in the assertion message.
		Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), EncryptorCompo.class.getName()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertThat(p.waitFor()).as(out).isZero();
		// The output must hold a DLAB_ENC(...) Base64 value and at least two standalone ENC(
		// values. The \b skips the ENC inside DLAB_ENC, because '_' is a word character.
		assertThat(out).containsPattern("DLAB_ENC\\([A-Za-z0-9+/=]+\\)").containsPattern("(?s)\\bENC\\(.+\\bENC\\(");
	}
}
