/*
 * Covers the ConfigManager encryption round trip. encryptProperties and encryptProperty write an
 * "app.Encrypted.properties" beside the source, in which the chosen values begin with the
 * encryption code. A ConfigManager given the crypto properties reads them back as plain text, and
 * decryptProperties turns the file back into plain Properties or a plain file. The key pair is
 * made once per class by TestKeys, while each test gets a fresh app.properties. In this fixture
 * the two keys ending in "xkcd" are the ones encrypted; the others stay as written.
 */
package tenx.common.utils.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.FileReader;
import java.util.Arrays;
import java.util.Properties;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.lang3.StringUtils;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tenx.common.utils.crypto.TestKeys;
import tenx.common.utils.file.FileUtilities;

public class ConfigManagerTest {

	@ClassRule
	public static TemporaryFolder keys = new TemporaryFolder();
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private static Properties crypto;
	private String file;

	@BeforeClass
	public static void createKeys() throws Exception {
		// The returned properties map TestKeys.CODE to the key files, and the tests below pass
		// them to ConfigManager explicitly.
		crypto = TestKeys.create(keys.getRoot());
		// encryptValues takes crypto.properties from the working folder or, failing that, the config path
		AppConfig.setConfigPath(keys.getRoot().getPath());
	}

	@Before
	public void setUp() throws Exception {
		file = tmp.getRoot() + "/app.properties";
		// Four entries: two with the xkcd suffix to be encrypted, one plain value and one comma
		// list, to show that values which are not encrypted pass through unchanged.
		FileUtilities.writeToFile(file, "db.user=alice\ndb.password.xkcd=s3cret\napi.key.xkcd=k3y\nhosts=a,b\n");
	}

	private String encrypted() {
		// ".Encrypted" is put before the extension, and each encrypt call writes this same path,
		// so a later call replaces the output of an earlier one.
		return tmp.getRoot() + "/app.Encrypted.properties";
	}

	private static Properties load(String path) throws Exception {
		Properties p = new Properties();
		try (FileReader r = new FileReader(path)) {
			p.load(r);
		}
		return p;
	}

	@Test
	public void encryptedFileReadsBackPlainThroughConfigManager() throws Exception {
		ConfigManager.encryptProperties(file, TestKeys.CODE);

		Properties raw = load(encrypted());
		// Encrypted values begin with the code name, and the plain entries below are written as
		// they were.
		assertTrue(raw.getProperty("db.password.xkcd").startsWith(TestKeys.CODE));
		assertTrue(raw.getProperty("api.key.xkcd").startsWith(TestKeys.CODE));
		assertEquals("alice", raw.getProperty("db.user"));
		assertEquals("a,b", raw.getProperty("hosts"));

		// With the crypto properties, both getString and getProperties give decrypted values, and
		// plain values come back unchanged.
		ConfigManager cfg = new ConfigManager("test", crypto, encrypted());
		assertEquals("s3cret", cfg.getString("db.password.xkcd"));
		assertEquals("alice", cfg.getString("db.user"));
		Properties all = cfg.getProperties();
		assertEquals("k3y", all.getProperty("api.key.xkcd"));
		assertEquals("a,b", all.getProperty("hosts"));

		// encrypting leaves later loads their usual include keyword
		FileUtilities.writeToFile(tmp.getRoot() + "/main.properties", "include=" + encrypted() + "\n");
		// This ConfigManager has no crypto properties; it reads the included encrypted file and
		// answers the plain value of db.user.
		assertEquals("alice", new ConfigManager("test", tmp.getRoot() + "/main.properties").getString("db.user"));
	}

	@Test
	public void onlyTheChosenEncryptableKeysAreEncrypted() throws Exception {
		// Only the named key is encrypted; the other xkcd key keeps its plain value in the output.
		ConfigManager.encryptProperty(file, TestKeys.CODE, "api.key.xkcd");
		Properties raw = load(encrypted());
		assertTrue(raw.getProperty("api.key.xkcd").startsWith(TestKeys.CODE));
		assertEquals("s3cret", raw.getProperty("db.password.xkcd"));

		// db.user is in the list but stays plain, so a listed key is encrypted only if it is an
		// xkcd key; the source file keeps its plain value, as the last assertion shows.
		ConfigManager.encryptProperties(file, TestKeys.CODE, Arrays.asList("db.password.xkcd", "db.user"));
		raw = load(encrypted());
		assertTrue(raw.getProperty("db.password.xkcd").startsWith(TestKeys.CODE));
		assertEquals("k3y", raw.getProperty("api.key.xkcd"));
		assertEquals("alice", raw.getProperty("db.user"));
		assertEquals("s3cret", load(file).getProperty("db.password.xkcd"));
	}

	@Test
	public void decryptPropertiesGivesPlainValuesInEachForm() throws Exception {
		ConfigManager.encryptProperties(file, TestKeys.CODE);

		// The true form returns Properties with the xkcd suffix stripped from the keys, so
		// "db.password.xkcd" is read back as "db.password".
		Properties stripped = ConfigManager.decryptProperties(encrypted(), true, crypto);
		assertEquals("s3cret", stripped.getProperty("db.password"));
		assertEquals("a,b", stripped.getProperty("hosts"));
		assertEquals("alice", stripped.getProperty("db.user"));

		// The two-argument form writes a plain copy beside the input, with ".dncrypted" inserted
		// before the extension.
		ConfigManager.decryptProperties(encrypted(), crypto);
		Properties copy = load(tmp.getRoot() + "/app.Encrypted.dncrypted.properties");
		assertEquals("k3y", copy.getProperty("api.key.xkcd"));
		assertEquals("a,b", copy.getProperty("hosts"));

		String named = tmp.getRoot() + "/plain.properties";
		// The three-argument form writes to the path it is given, with the same contents as the
		// default copy.
		ConfigManager.decryptProperties(encrypted(), named, crypto);
		assertEquals(load(tmp.getRoot() + "/app.Encrypted.dncrypted.properties"), load(named));
	}

	@Test
	public void errorPaths() throws Exception {
		// A missing file fails with ConfigurationException, a constructor with only a name is
		// refused, and so is an empty key list.
		assertThrows(ConfigurationException.class, () -> new ConfigManager("test", tmp.getRoot() + "/missing.properties"));
		assertThrows(IllegalArgumentException.class, () -> new ConfigManager("test"));
		assertThrows(IllegalArgumentException.class, () -> ConfigManager.encryptProperties(file, TestKeys.CODE, Arrays.asList()));

		// a value under an unknown encryption code cannot be decrypted: getString logs it and answers null
		FileUtilities.writeToFile(file, "bad.xkcd=unknown1" + StringUtils.repeat('A', 400) + "\n");
		// The 400 padding characters keep the value from being as short as the "plain" text that
		// CryptoUtilitiesTest shows handed back unchanged.
		assertNull(new ConfigManager("test", crypto, file).getString("bad.xkcd"));
	}
}
