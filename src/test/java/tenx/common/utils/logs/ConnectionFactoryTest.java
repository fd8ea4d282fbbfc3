/*
 * Integration test against a running PostgreSQL. It puts the breadcrumb database's driver, URL,
 * user and password keys into AppConfig and locks it, then takes a connection from
 * ConnectionFactory twice and runs a parameterized query on each.
 */
package tenx.common.utils.logs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.Test;

import tenx.common.utils.config.AppConfig;

public class ConnectionFactoryTest {

	@Test
	public void poolGivesConnectionsToTheBreadcrumbDatabase() throws Exception {
		// scripts/test.sh starts a local PostgreSQL and hands its URL on as this property
		String url = System.getProperty("breadcrumbDb.url", "");
		assertTrue("run the tests through scripts/test.sh", url.startsWith("jdbc:postgresql://127.0.0.1:"));

		Properties p = new Properties();
		p.setProperty("common.breadcrumbDb.jdbc.driver", "org.postgresql.Driver");
		p.setProperty("common.breadcrumbDb.jdbc.url", url);
		p.setProperty("common.breadcrumbDb.user", "postgres");
		p.setProperty("common.breadcrumbDb.password.xkcd", "unused-with-trust");
		AppConfig.set(p);
		AppConfig.lock();

		// Two rounds check that a further connection is still handed out after the first has been
		// closed by try-with-resources.
		for (int round = 0; round < 2; round++) {
			try (Connection c = ConnectionFactory.getDatabaseConnection();
					PreparedStatement st = c.prepareStatement("SELECT ?::int + 1")) {
				// Connections come back with auto-commit off.
				assertEquals(false, c.getAutoCommit());
				st.setInt(1, 41);
				try (ResultSet rs = st.executeQuery()) {
					rs.next();
					assertEquals(42, rs.getInt(1));
				}
			}
		}
	}
}
