/*
 * Drives Tracer through a log4j2 configuration whose two output file paths come from system
 * properties. Tracer's loggers are registered through static calls, so this setup and any
 * breadcrumb logger put by one test are shared by every test in the class. Each check reads the
 * files back; a line holds the level, "[tid: …]", the lowercased component, "_[class.method]_", an
 * optional queue message id and the quoted message.
 */
package tenx.common.utils.logs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.slf4j.LoggerFactory;

import tenx.common.utils.Snippets;
import tenx.common.utils.file.FileUtilities;

public class TracerTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static String lines;
	private static String crumbs;

	@BeforeClass
	public static void configure() throws Exception {
		lines = tmp.getRoot() + "/lines.log";
		crumbs = tmp.getRoot() + "/crumbs.log";
		// The paths are set before setContext loads the configuration file.
		System.setProperty("tracer.lines", lines);
		System.setProperty("tracer.crumbs", crumbs);
		Tracer.setContext(new File("src/test/resources/tracer-log4j2.xml").getAbsolutePath());
		Tracer.putLogger(LoggerFactory.getLogger("app"));
	}

	private static List<String> read(String file) throws Exception {
		// A file not yet written reads as an empty list, so its counts start at 0.
		return new File(file).exists() ? FileUtilities.readFileAsList(file) : Arrays.asList();
	}

	private static String last(String file) throws Exception {
		List<String> all = read(file);
		return all.get(all.size() - 1);
	}

	@Test
	public void messagesReachRegisteredLoggersWithThePrefix() throws Exception {
		Tracer t = new Tracer("Demo", "Worker");
		String tid = "[tid: " + Thread.currentThread().getId() + "]";
		t.debug("Run", "debugging");
		// "Demo", "Worker" and "Run" all appear lowercased; the tid is the current thread's id.
		assertEquals("DEBUG " + tid + ",[demo],_[worker.run]_,\"debugging\"", last(lines));
		t.info("Run", "started");
		assertEquals("INFO " + tid + ",[demo],_[worker.run]_,\"started\"", last(lines));
		// The third constructor argument replaces the thread id, and empty method and message
		// strings become placeholders.
		new Tracer("Demo", "Worker", "task-7").warn("", "");
		assertEquals("WARN [tid: task-7],[demo],_[worker.-method-name-not-set-]_,\"-no-message-to-print-\"", last(lines));
		// The extra argument is printed as [q-msg-id=q1] before the message.
		t.error("Run", "failed", "q1");
		assertEquals("ERROR " + tid + ",[demo],_[worker.run]_,[q-msg-id=q1],\"failed\"", last(lines));

		// An exception spreads over several lines, so the whole file is searched rather than its
		// last line.
		t.error("Run", new IllegalStateException("boom"));
		String all = String.join("\n", read(lines));
		assertTrue(all.contains("ERROR " + tid + ",[demo],_[worker.run]_,\"Caught exception..."));
		assertTrue(all.contains("\"java.lang.IllegalStateException: boom"));

		Snippets.LogCurrentStackTrace(t);
		assertTrue(String.join("\n", read(lines)).contains("INFO " + tid + ",[demo],_[worker.-method-name-not-set-]_,\"java.lang.Exception: This MAY NOT be an error"));
	}

	@Test
	public void breadcrumbsGoToWarnLinesUntilABreadcrumbLoggerIsSet() throws Exception {
		Tracer t = new Tracer("Demo", "Worker");
		BcData data = new BcData("Demo");
		data.putString("file", "a.csv");

		// With no breadcrumb logger set, the crumb goes to the lines log as WARN entries under
		// method "breadcrumb", one for the uid and one for the data.
		t.bcInfo("u-1", "loader", "start", data);
		String all = String.join("\n", read(lines));
		assertTrue(all.contains("WARN [tid: " + Thread.currentThread().getId() + "],[demo],_[worker.breadcrumb]_,\"Uid : u-1\""));
		assertTrue(all.contains("\"BcData : {\"file\":\"a.csv\"}\""));
		assertEquals(0, read(crumbs).size());

		// Putting the name "none" still leaves the crumbs file empty.
		Tracer.putBreadCrumbLogger("none");
		t.bcInfo("u-1", "loader", "start", data);
		assertEquals(0, read(crumbs).size());

		Tracer.putBreadCrumbLogger("breadcrumbs");
		t.bcWarn("u-2", "loader", "retry", data);
		// Crumb lines carry the level, then UID, COM, TYPE and the data's JSON.
		assertEquals("WARN BREADCRUMB UID=u-2 COM=loader TYPE=retry JSON={\"file\":\"a.csv\"}", last(crumbs));
		t.bcError("u-3", "loader", "fail", data);
		assertEquals("ERROR BREADCRUMB UID=u-3 COM=loader TYPE=fail JSON={\"file\":\"a.csv\"}", last(crumbs));

		// An empty uid adds no crumb (the count stays 2); the failure is logged to the lines file
		// instead.
		t.bcInfo("", "loader", "start", data);
		assertEquals(2, read(crumbs).size());
		assertTrue(last(lines).contains("Failed to trace the bc message :Uid cannot be null"));
	}
}
