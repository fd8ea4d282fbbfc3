/*
 * Tests CryptoUtilities with a key pair made by TestKeys in a class-level temporary folder. It
 * covers text encryption and decryption through the crypto properties, finding crypto.properties
 * under the AppConfig config path, and tree-wide JSON encryption in which only values under field
 * names ending in "xkcd" change. JSON output goes through a JsonGenerator into a string and is
 * parsed again, so comparisons are made between trees.
 */
package tenx.common.utils.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringWriter;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import tenx.common.utils.config.AppConfig;

public class CryptoUtilitiesTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static Properties crypto;

	@BeforeClass
	public static void keys() throws Exception {
		crypto = TestKeys.create(tmp.getRoot());
	}

	@Test
	public void generatedKeysEncryptAndDecryptText() throws Exception {
		// The value under the code is the base name of the key files, and ".public.key" and
		// ".private.key" are appended to it.
		String keyName = new File(crypto.getProperty(TestKeys.CODE)).getPath();
		assertTrue(new File(keyName + ".public.key").isFile());
		assertTrue(new File(keyName + ".private.key").isFile());

		// The accented characters check that non-ASCII text survives the round trip unchanged.
		String encrypted = CryptoUtilities.encrypt("s3cret ünïcode", TestKeys.CODE, crypto);
		assertTrue(encrypted.startsWith(TestKeys.CODE));
		assertNotEquals("s3cret ünïcode", encrypted);
		assertEquals("s3cret ünïcode", CryptoUtilities.decrypt(encrypted, crypto));

		// too short to hold a code and a key: handed back as it is
		assertEquals("plain", CryptoUtilities.decrypt("plain", crypto));
		// An empty string encrypts to an empty string, not to a value that begins with the code.
		assertEquals("", CryptoUtilities.encrypt("", TestKeys.CODE, crypto));

		// key files made one after the other get names of their own
		KeyGenerator generator = new KeyGenerator("test").generateKeys();
		// The files are deleted at once because CreateKeyFiles does not write them into the
		// temporary folder.
		String first = generator.CreateKeyFiles(), second = generator.CreateKeyFiles();
		for (String name : new String[] { first, second })
			for (String type : new String[] { "public", "private" })
				new File(name + "." + type + ".key").delete();
		assertNotEquals(first, second);
	}

	@Test
	public void cryptoPropertiesAreFoundUnderTheConfigPath() throws Exception {
		// This changes the static AppConfig path, and the no-argument getCryptoProperties then
		// finds the crypto.properties that TestKeys wrote there.
		AppConfig.setConfigPath(tmp.getRoot().getPath());
		assertEquals(crypto, CryptoUtilities.getCryptoProperties());
	}

	@Test
	public void jsonValuesUnderXkcdKeysAreEncryptedThenRestored() throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		// The tree has xkcd fields at the top level, holding an array, and inside a nested object,
		// beside a number, a long beyond int range, a boolean, a double, a null and a mixed array,
		// all of which must come through unchanged.
		JsonNode plain = mapper.readTree("{\"userxkcd\":\"bob\",\"tagsxkcd\":[\"a\",\"b\"],\"n\":5,\"ok\":true,"
				+ "\"big\":12345678901,\"inner\":{\"passxkcd\":\"pw\",\"d\":1.5,\"z\":null},\"list\":[1,{\"x\":\"y\"}]}");

		// The empty string is the field name for the root, and encryptJson writes the whole walked
		// tree into the generator.
		JsonNode encrypted = mapper.readTree(write(mapper, g -> CryptoUtilities.encryptJson(g, plain, "", TestKeys.CODE, crypto)));
		assertNotEquals("bob", encrypted.get("userxkcd").asText());
		// Under an xkcd field that holds an array, each element is encrypted.
		assertNotEquals("a", encrypted.get("tagsxkcd").get(0).asText());
		assertNotEquals("pw", encrypted.path("inner").get("passxkcd").asText());
		assertEquals(plain.get("n"), encrypted.get("n"));
		assertEquals(plain.get("big"), encrypted.get("big"));
		assertEquals(plain.get("list"), encrypted.get("list"));
		assertEquals(plain.path("inner").get("d"), encrypted.path("inner").get("d"));

		JsonNode restored = mapper.readTree(write(mapper, g -> CryptoUtilities.decryptJson(g, encrypted, "", crypto)));
		// decryptJson restores the tree exactly, including the numeric types and the null.
		assertEquals(plain, restored);

		// a root array, and an array inside an array, have no field name to write
		JsonNode array = mapper.readTree("[{\"axkcd\":\"v\"},[\"w\"]]");
		// The xkcd field inside the object in the root array is still found and encrypted.
		JsonNode encryptedArray = mapper.readTree(write(mapper, g -> CryptoUtilities.encryptJson(g, array, "", TestKeys.CODE, crypto)));
		assertNotEquals("v", encryptedArray.get(0).get("axkcd").asText());
		assertEquals(array, mapper.readTree(write(mapper, g -> CryptoUtilities.decryptJson(g, encryptedArray, "", crypto))));
	}

	/**
	 * A callback that writes into a generator and may throw checked exceptions, so encryptJson and
	 * decryptJson can be called from lambdas.
	 */
	interface Writing {
		void to(JsonGenerator g) throws Exception;
	}

	private static String write(ObjectMapper mapper, Writing writing) throws Exception {
		StringWriter out = new StringWriter();
		// Closing the generator in try-with-resources flushes its buffered output into the
		// StringWriter before toString reads it.
		try (JsonGenerator g = mapper.getFactory().createGenerator(out)) {
			writing.to(g);
		}
		return out.toString();
	}
}
