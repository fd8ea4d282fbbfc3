/*
 * Checks the HTML parser against one fixed page: first its simple queries, then how three
 * chainable flags filter and rewrite anchor hrefs, and finally parsing from a file and from a URL
 * served by an in-process HTTP server. Each test builds its own parser, so flags set in one test
 * never carry into another. Within a test, flags persist on the instance between calls, so the
 * order in which they are switched decides each expected list.
 */
package tenx.common.utils.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import tenx.common.utils.file.FileUtilities;

public class HtmlParserTest {

	/**
	 * The page has nine anchors: a root link, a fragment, a javascript link, a.html twice, a query
	 * URL, a zip, a directory and one external host. Every expected href list below is derived
	 * from this set.
	 */
	private static final String PAGE = "<html><head><title>Home</title>"
			+ "<meta name=\"description\" content=\"A page\"><meta name=\"keywords\" content=\"a,b\">"
			+ "<link rel=\"stylesheet\" href=\"/s.css\"><script src=\"/x.js\"></script><script>var x = 1;</script></head>"
			+ "<body><p>Hello <b>world</b></p><img src=\"/i.png\">"
			+ "<a href=\"/\">root</a><a href=\"#top\">top</a><a href=\"javascript:void(0)\">js</a>"
			+ "<a href=\"/a.html\">A</a><a href=\"/a.html\">A again</a><a href=\"/c.php?x=1\">C</a>"
			+ "<a href=\"/d.zip\">D</a><a href=\"/dir/\">Dir</a><a href=\"http://other.test/e.html\">E</a></body></html>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void answersQueriesOnAPage() {
		HtmlParser page = new HtmlParser(PAGE, "http://site.test");
		assertEquals("Home", page.getPageTitle());
		assertEquals("A page", page.getMetaDescription());
		assertEquals("a,b", page.getMetaKeywords());
		assertEquals("a,b", page.getMetaData("keywords"));
		assertNull(page.getMetaData("author"));
		assertNull(new HtmlParser("<p>no meta</p>", "http://site.test").getMetaDescription());
		assertTrue(page.getHeadFragment().startsWith("<title>Home</title>"));
		assertTrue(page.getBodyFragment().contains("<p>Hello <b>world</b></p>"));
		assertEquals(2, page.getScriptTagsAsHtml().size());
		assertEquals(Collections.singletonList("var x = 1;"), page.getScriptTagsContentsAsText());
		assertEquals(Collections.singletonList("<link rel=\"stylesheet\" href=\"/s.css\">"), page.getLinkTagsAsHtml());
		assertEquals(Collections.singletonList("<img src=\"/i.png\">"), page.getImageTagsAsHtml());
		// All nine anchors are counted here, including the "#top" and "javascript:" ones that the
		// href lists drop.
		assertEquals(9, page.getAllAnchorTagsAsHtml().size());

		// The raw HTML reads "Hello <b>world</b>", so a match on "Hello world" shows that contains
		// searches the page text rather than the markup.
		assertTrue(page.contains("Hello world"));
		assertFalse(page.contains("Goodbye"));
		assertThrows(IllegalArgumentException.class, () -> page.contains(""));
	}

	@Test
	public void anchorHrefsFollowTheThreeFlags() {
		HtmlParser page = new HtmlParser(PAGE, "http://site.test");
		// With no flags set, "/", "#top" and the javascript link are dropped. Duplicates, the zip
		// and the external host stay, in page order.
		assertEquals(Arrays.asList("/a.html", "/a.html", "/c.php?x=1", "/d.zip", "/dir/", "http://other.test/e.html"),
				page.getAnchorLinkHrefsAsText());

		page.skipExternalDomains(true).useAbsoluteUrls(true).includeOnlyWebDocuments(true);
		assertEquals(Arrays.asList("http://site.test/a.html", "http://site.test/a.html", "http://site.test/c.php?x=1",
				"http://site.test/dir/"), page.getAnchorLinkHrefsAsText());
		// The unique variant drops the second a.html and keeps first-seen order; toArray lets the
		// result be compared to a list whatever collection type it is.
		assertEquals(Arrays.asList("http://site.test/a.html", "http://site.test/c.php?x=1", "http://site.test/dir/"),
				Arrays.asList(page.getUniqueAnchorLinkHrefsAsText().toArray()));

		// includeOnlyWebDocuments is still on from above, so d.zip stays out while the external
		// link comes back and hrefs turn relative again.
		page.skipExternalDomains(false).useAbsoluteUrls(false);
		assertEquals(Arrays.asList("/a.html", "/c.php?x=1", "/dir/", "http://other.test/e.html"),
				Arrays.asList(page.getUniqueAnchorLinkHrefsAsText().toArray()));
	}

	@Test
	public void parsesAFileWithAndWithoutABaseUri() throws Exception {
		File file = tmp.newFile("page.html");
		FileUtilities.writeToFile(file.getPath(), PAGE);

		assertEquals("Home", new HtmlParser(file, "UTF-8").getPageTitle());
		// without a base URI no link is of the page's own domain
		assertTrue(new HtmlParser(file, "UTF-8").skipExternalDomains(true).getAnchorLinkHrefsAsText().isEmpty());
		// The third argument supplies the base URI, so the first kept anchor, "/a.html", resolves
		// under files.test.
		HtmlParser based = new HtmlParser(file, "UTF-8", "http://files.test").useAbsoluteUrls(true);
		assertEquals("http://files.test/a.html", based.getAnchorLinkHrefsAsText().get(0));
	}

	@Test
	public void readsAPageFromAUrlAndKeepsOnlyItsOwnHost() throws Exception {
		// Port 0 makes the OS pick a free port; it is read back so the served page can hold an
		// absolute link to the same host and port.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		int port = server.getAddress().getPort();
		String html = "<html><head><title>Served</title></head><body><a href=\"/in.html\">in</a>"
				+ "<a href=\"http://127.0.0.1:" + port + "/abs.html\">abs</a><a href=\"http://other.test/x.html\">x</a></body></html>";
		// The handler answers every path, including /dir/page.html, with the same page.
		server.createContext("/", exchange -> {
			byte[] body = html.getBytes("UTF-8");
			exchange.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
			// The declared length is the UTF-8 byte count, not the string's char count.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			HtmlParser page = new HtmlParser(new URL("http://127.0.0.1:" + port + "/dir/page.html"), 5000);
			assertEquals("Served", page.getPageTitle());
			page.skipExternalDomains(true).useAbsoluteUrls(true);
			// "/in.html" starts with a slash, so it resolves from the host root and not from
			// /dir/. The absolute link to the same host and port counts as the page's own, while
			// other.test is skipped.
			assertEquals(Arrays.asList("http://127.0.0.1:" + port + "/in.html", "http://127.0.0.1:" + port + "/abs.html"),
					page.getAnchorLinkHrefsAsText());
		} finally {
			// The server is stopped in finally, so a failing assertion never leaves it running.
			server.stop(0);
		}
	}
}
