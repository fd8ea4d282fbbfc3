/*
 * Formats log lines and sends each one to every SLF4J Logger registered through putLogger, and
 * writes breadcrumb records to an optional dedicated logger. Each instance fixes an app name, a
 * class name and an optional task ID, and every line takes the form "[tid:
 * X],[app],_[class.method]_," followed by the quoted message, with an optional "[q-msg-id=...]"
 * segment before it. The logger list, the breadcrumb logger and the breadcrumb marker are static,
 * so registration applies to all instances; while no logger is registered, the level methods write
 * nothing. Breadcrumbs store their fields in the MDC and log an empty marked message, or fall back
 * to warn lines when no breadcrumb logger is set.
 */
package tenx.common.utils.logs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

import tenx.common.utils.Snippets;

/**
 * Tracer class is responsible to offer seamlessly way to log to all the
 * registered loggers. This implement a heuristic
 * <b>log-message-pattern</b>[<i>appname</i>][<i>.subtask
 * .classname.method-name.</i>]_: trace-message: with the prefix optionaly
 * wrapped onto: [tid:<i>taskid</i>]
 * 
 *
 */
public class Tracer {

	/**
	 * MDC keys under which breadcrumb fields are stored.
	 */
	private static String UID = "UID";
	private static String COM = "COM";
	private static String TYPE = "TYPE";
	private static String JSON = "JSON";

	private String _appName = "";
	private String _className = "";
	private String _taskID = "";

	private boolean _isTopology = false;
	/**
	 * Shared by every instance; duplicates are allowed, so a logger added twice receives each line
	 * twice.
	 */
	private static List<Logger> _loggers = new ArrayList<>();
	/**
	 * Stays null until putputBreadCrumbLogger is called with a name other than "none"; while null,
	 * breadcrumbs go to the warn fallback.
	 */
	private static Logger _bcLogger;
	private static Marker _bcMarker;

	/**
	 * constructs the auto-prefixed trace-message preserving:
	 * [tid:<i>taskid</i>]
	 * <b>log-message-pattern</b>_[<i>appname</i>]_[<i>
	 * classname.method</i>]_:
	 * trace-message:
	 * 
	 * @param appName
	 * @param className
	 */
	public Tracer(String appName, String className) {
		this(appName, className, null);
	}

	/**
	 * constructs the auto-prefixed trace-message preserving:<br/>
	 * <b>log-message-pattern</b>[<i>appname</i>][<i>classname.method-name.</i>]_
	 *          trace-message:<br/>
	 *          with the prefix optionaly wrapped onto: [tid:<i>taskid</i>]
	 * 
	 * @param appName
	 * @param className
	 * @param taskID
	 *            used to make this part of the topology
	 */
	public Tracer(String appName, String className, String taskID) {
		// Empty or null names become placeholders, so the prefix always has text in each bracket.
		if (appName != null && !appName.isEmpty()) {
			_appName = appName;
		} else {
			_appName = "-app-name-not-set-";
		}
		if (className != null && !className.isEmpty()) {
			_className = className;
		} else {
			_className = "-class-name-not-set-";
		}
		// A non-empty task ID replaces the thread ID in the "[tid: ...]" prefix.
		if (taskID != null && !taskID.isEmpty()) {
			_isTopology = true;
			_taskID = taskID;
		} else {
			_isTopology = false;
		}
	}

	/**
	 * prefix a,message with tid (thread-id) or task-id if provided to indicate
	 * the source of realization...
	 * 
	 * @return
	 */
	private String GetTaskIDString() {
		if (_isTopology) {
			return "[tid: " + _taskID + "]";
		} else {
			return "[tid: " + Thread.currentThread().getId() + "]";
		}
	}

	private String GetFullMessage(final String methodName, final String msg) {
		String fullMessage = GetPrefix(methodName) + "," + GetMessage(msg);
		return fullMessage;
	}
	/**
	 * Example: null gives "-method-name-not-set-", and "putString" gives "putstring".
	 */
	public static String getNormalizedMethodName(final String methodName) {
		String tempMethodName = "-method-name-not-set-";
		if (methodName != null && !methodName.isEmpty()) {
			tempMethodName = methodName;
		}

		return tempMethodName.toLowerCase();
	}
	
	/**
	 * Example: app "Svc", class "BcData", method "getInt" on thread 7 gives "[tid:
	 * 7],[svc],_[bcdata.getint]_".
	 */
	private String GetPrefix(final String methodName) {
		String prefix = GetTaskIDString() + ",[" + _appName.toLowerCase() + ']' + ",_[" + _className.toLowerCase() + '.'
				+ getNormalizedMethodName(methodName) + "]_";
		return prefix;
	}

	/**
	 * Wraps the text in double quotes without escaping any quotes inside it.
	 */
	private String GetMessage(final String msg) {
		String tempMsg = "-no-message-to-print-";
		if (msg != null && !msg.isEmpty()) {
			tempMsg = msg;
		}
		String message = "\"" + tempMsg + "\"";
		return message;
	}

	private String GetFullMessage(final String methodName, final String msg, final String q_msg_id) {
		String prefix = GetPrefix(methodName);
		// q_msg_id is not checked, so null prints as "q-msg-id=null".
		prefix = prefix + ",[q-msg-id=" + q_msg_id + ']';
		String fullMessage = prefix + "," + GetMessage(msg);
		return fullMessage;
	}

	public static void setContext(String pathToLog4jXml) {
		Snippets.ThrowIfNullOrEmptyString(pathToLog4jXml, "pathToLog4jXml cannot be null !");
		// The cast only succeeds when Log4j 2 core supplies the context; setting the location
		// makes it reconfigure from that file.
		LoggerContext context = (LoggerContext) LogManager.getContext(false);
		File file = new File(pathToLog4jXml);
		context.setConfigLocation(file.toURI());
	}

	public static void putLogger(Logger logger) {
		Snippets.ThrowIfNull(logger, "logger cannot be null !");
		_loggers.add(logger);
	}

	public static void putBreadCrumbLogger(String logger) {
		putputBreadCrumbLogger(logger, "BREADCRUMB");
	}

	/**
	 * "none" is matched case-insensitively and leaves any earlier logger and marker in place; a
	 * null name throws NullPointerException.
	 */
	public static void putputBreadCrumbLogger(String logger, String marker) {
		if (!logger.toLowerCase().equals("none")) {
			_bcLogger = LoggerFactory.getLogger(logger);
			_bcMarker = MarkerFactory.getMarker(marker);
		}
	}

	public void debug(final String methodName, final String msg) {
		String fullMessage = GetFullMessage(methodName, msg);
		for (Logger lgr : _loggers) {
			lgr.debug(fullMessage);
		}
	}

	public void debug(final String methodName, final String msg, final String q_msg_id) {
		String fullMessage = GetFullMessage(methodName, msg, q_msg_id);
		for (Logger lgr : _loggers) {
			lgr.debug(fullMessage);
		}
	}

	public void info(final String methodName, final String msg) {
		String fullMessage = GetFullMessage(methodName, msg);
		for (Logger lgr : _loggers) {
			lgr.info(fullMessage);
		}
	}

	public void info(final String methodName, final String msg, final String q_msg_id) {
		String fullMessage = GetFullMessage(methodName, msg, q_msg_id);
		for (Logger lgr : _loggers) {
			lgr.info(fullMessage);
		}
	}

	public void warn(final String methodName, final String msg) {
		String fullMessage = GetFullMessage(methodName, msg);
		for (Logger lgr : _loggers) {
			lgr.warn(fullMessage);
		}
	}

	public void warn(final String methodName, final String msg, final String q_msg_id) {
		String fullMessage = GetFullMessage(methodName, msg, q_msg_id);
		for (Logger lgr : _loggers) {
			lgr.warn(fullMessage);
		}
	}

	/**
	 * Each logger gets a prefixed summary line first, then the raw stack trace without a prefix.
	 */
	public void warn(final String methodName, final Exception e) {
		warn(methodName, "Caught exception...");
		for (Logger lgr : _loggers) {
			lgr.warn(ExceptionUtils.getStackTrace(e));
		}
	}

	public void warn(final String methodName, final Exception e, final String q_msg_id) {
		warn(methodName, "Caught exception...", q_msg_id);
		for (Logger lgr : _loggers) {
			lgr.warn(ExceptionUtils.getStackTrace(e));
		}
	}

	public void error(final String methodName, final String msg) {
		String fullMessage = GetFullMessage(methodName, msg);
		for (Logger lgr : _loggers) {
			lgr.error(fullMessage);
		}
	}

	public void error(final String methodName, final String msg, final String q_msg_id) {
		String fullMessage = GetFullMessage(methodName, msg, q_msg_id);
		for (Logger lgr : _loggers) {
			lgr.error(fullMessage);
		}
	}

	public void error(final String methodName, final Exception e) {
		// The stack trace is formatted as a prefixed message first but logged after the summary
		// line, so each logger gets the summary and then the full trace.
		String fullMessage = GetFullMessage(methodName, ExceptionUtils.getStackTrace(e));
		error(methodName, "Caught exception...");
		for (Logger lgr : _loggers) {
			lgr.error(fullMessage);
		}
	}

	public void error(final String methodName, final Exception e, final String q_msg_id) {
		String fullMessage = GetFullMessage(methodName, ExceptionUtils.getStackTrace(e), q_msg_id);
		error(methodName, "Caught exception...", q_msg_id);
		for (Logger lgr : _loggers) {
			lgr.error(fullMessage);
		}
	}

	/**
	 * A null data throws NullPointerException on either path. A level other than the three handled
	 * strings sets the MDC but logs nothing.
	 */
	private void breadcrumb(final String uId, final String component, final String type, final BcData data,
			final String level) {
		final String my_name = "breadcrumb";

		if (Snippets.IsStringNullOrEmpty(uId)) {
			error(my_name, "Failed to trace the bc message :Uid cannot be null");
			return;
		}

		// Without a breadcrumb logger the fields go to the regular loggers as a block of warn
		// lines.
		if (Snippets.IsNull(_bcLogger)) {
			warn(my_name, "##################### ###BC### ##############################");
			warn(my_name, "Uid : " + uId);
			warn(my_name, "Component : " + component);
			warn(my_name, "type : " + type);
			warn(my_name, "BcData : " + data.toString());
			warn(my_name, "##################### ###BC-END### ###########################");
			return;
		}
		// These MDC entries stay on the thread after the call until the next breadcrumb overwrites
		// them.
		MDC.put(UID, uId);
		MDC.put(COM, component);
		MDC.put(TYPE, type);
		MDC.put(JSON, data.toString());

		switch (level) {
		case "ERROR":
			_bcLogger.error(_bcMarker, "");
			break;
		case "INFO":
			_bcLogger.info(_bcMarker, "");
			break;
		case "WARN":
			_bcLogger.warn(_bcMarker, "");
			break;
		}
	}

	/**
	 * bcInfo, bcWarn and bcError differ only in the level string passed to breadcrumb, which must
	 * match a case in its switch.
	 */
	public void bcInfo(final String uId, final String component, final String type, final BcData data) {
		breadcrumb(uId, component, type, data, "INFO");
	}

	public void bcWarn(final String uId, final String component, final String type, final BcData data) {
		breadcrumb(uId, component, type, data, "WARN");
	}

	public void bcError(final String uId, final String component, final String type, final BcData data) {
		breadcrumb(uId, component, type, data, "ERROR");
	}

}
