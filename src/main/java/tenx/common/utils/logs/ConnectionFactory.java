/*
 * Keeps one process-wide pooled DataSource for the breadcrumb database and hands out connections
 * from it. The pool is built on the first getDatabaseConnection call, when the JVM initializes the
 * nested Singleton interface, and it reads driver, URL and credentials from AppConfig.
 */
package tenx.common.utils.logs;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.dbcp.DriverManagerConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDataSource;
import org.apache.commons.pool.impl.GenericObjectPool;

import tenx.common.utils.config.AppConfig;

/**
 * This class creates Singleton connection pool for pooling connection to
 * database
 *
 */
public class ConnectionFactory {

	private final DataSource dataSource;

	/**
	 * The JVM initializes INSTANCE once, on first access, so construction is lazy and happens only
	 * once even when threads race.
	 */
	private interface Singleton {
		ConnectionFactory INSTANCE = new ConnectionFactory();
	}

	private ConnectionFactory() {

		try {
			// Loading the driver class lets DriverManager find it; a missing class is ignored
			// here, so the failure only shows later when a connection is opened.
			Class.forName(AppConfig.getString("common.breadcrumbDb.jdbc.driver"));
		} catch (ClassNotFoundException e) {
			// a missing driver class is ignored
		}

		Properties properties = new Properties();
		properties.setProperty("user", AppConfig.getString("common.breadcrumbDb.user"));
		properties.setProperty("password", AppConfig.getString("common.breadcrumbDb.password.xkcd"));
		String dbUrl = AppConfig.getString("common.breadcrumbDb.jdbc.url");
		GenericObjectPool pool = new GenericObjectPool();
		DriverManagerConnectionFactory connectionFactory = new DriverManagerConnectionFactory(dbUrl, properties);
		// registers itself as the pool's object factory
		new PoolableConnectionFactory(connectionFactory, pool, null, "SELECT 1", 3,
				false, false, Connection.TRANSACTION_READ_COMMITTED);
		// Each getConnection borrows from the pool. Connections are checked with the "SELECT 1"
		// validation query given to the factory above.
		dataSource = new PoolingDataSource(pool);
	}

	/**
	 * Callers must close the returned connection, which hands it back to the pool.
	 */
	public static Connection getDatabaseConnection() throws SQLException {
		return Singleton.INSTANCE.dataSource.getConnection();
	}

}
