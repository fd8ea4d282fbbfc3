/*
 * Checks the static AppConfig life cycle: set() loads the Properties, typed reads throw
 * IllegalStateException until lock(), and set() throws once locked. AppConfig is static, so these
 * values stay in place for any other class in the same JVM that reads or sets them, such as the
 * config path used by the crypto tests.
 */
package tenx.common.utils.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;

public class AppConfigTest {

	@Test
	public void typedReadsAnswerOnlyAfterLockAndSetThrowsAfterIt() {
		Properties p = new Properties();
		p.setProperty("name", "demo");
		p.setProperty("count", "12");
		p.setProperty("big", "12345678901");
		p.setProperty("flag", "TRUE");
		p.setProperty("hosts", "a,b");
		p.setProperty("bad", "12.0");
		AppConfig.set(p);
		AppConfig.setConfigPath("/etc/demo");
		AppConfig.setApplicationName("demo-app");

		assertThrows(IllegalStateException.class, () -> AppConfig.getString("name"));
		assertThrows(IllegalStateException.class, () -> AppConfig.getInt("count"));
		// The config path can be read before lock(), unlike getString and getInt just above.
		assertEquals("/etc/demo", AppConfig.getConfigPath());

		AppConfig.lock();
		assertEquals("demo", AppConfig.getString("name"));
		assertEquals(12, AppConfig.getInt("count"));
		assertEquals(12345678901L, AppConfig.getLong("big"));
		assertTrue(AppConfig.getBoolean("flag"));
		assertEquals(Arrays.asList("a", "b"), AppConfig.getList("hosts"));
		// A key that is absent gives an empty list rather than null or an exception.
		assertTrue(AppConfig.getList("absent").isEmpty());
		assertEquals("demo-app", AppConfig.getApplicationName());
		// "12.0" does not parse as an int, and the failure comes out as IllegalStateException
		// rather than NumberFormatException.
		assertThrows(IllegalStateException.class, () -> AppConfig.getInt("bad"));

		assertThrows(IllegalStateException.class, () -> AppConfig.set(new Properties()));
	}
}
