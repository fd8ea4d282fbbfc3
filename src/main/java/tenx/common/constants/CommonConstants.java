package tenx.common.constants;

/**
 * Constants shared by the common utilities.
 */
public class CommonConstants {

	private CommonConstants() {
	}

	/**
	 * Known web-document extensions; HtmlParser accepts a URL whose extension, stripped of
	 * non-alphanumerics, starts with one of them (so "php?x=1" passes as "phpx1").
	 */
	public static final String[] KNOWN_ALLOWED_WEB_EXTENSIONS = { "asp", "aspx", "axd", "asx", "asmx", "ashx", "cfm",
			"cms", "yaws", "html", "htm", "xhtml", "jhtml", "jsp", "jspx", "wss", "do", "action", "js", "pl", "php",
			"php4", "php3", "phtml", "py", "rb", "rhtml", "shtml", "srf", "cgi" };
}
