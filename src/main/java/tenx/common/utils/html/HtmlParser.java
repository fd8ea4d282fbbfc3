package tenx.common.utils.html;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import tenx.common.constants.CommonConstants;
import tenx.common.utils.Snippets;
import tenx.common.utils.TenxUtilities;

/**
 * Wraps one parsed jsoup document and answers queries on it; the three flags below only affect the
 * anchor href lists and are set through chained calls.
 */
public class HtmlParser {

	private Document _htmlDocument;
	/**
	 * indicates that if any external domain links need to be
	 * skipped completely or not
	 * e.g. facebook.com and twitter.com links can be skipped
	 */
	private boolean _skipExternalDomains = false;
	/**
	 * indiactes that if absolute URLs need to be used or not
	 */
	private boolean _useAbsoluteUrls = false;
	/**
	 * indicates if any unknown web document extensions need to 
	 * be skipped or not
	 * NOTE: this can be handy in the case of custom web document
	 * extensions like .hello or .world etc.
	 */
	private boolean _includeOnlyWebDocuments = false;
	/**
	 * indicates the base URL
	 */
	private String _baseUri;
	
	public HtmlParser(String inputHtmlContent, String baseUri) {
		Snippets.ThrowIfNullOrEmptyString(inputHtmlContent, "inputHtmlContent cannot be null");
		Snippets.ThrowIfNullOrEmptyString(baseUri, "baseUri cannot be null");
		_htmlDocument = Jsoup.parse(inputHtmlContent, baseUri);
		_baseUri = baseUri;
	}
	
	/**
	 * The base URI comes from the URL itself and is later compared by prefix, so it must match how
	 * jsoup resolves hrefs for external-domain skipping to work.
	 */
	public HtmlParser(URL inputUrl, int timeoutMillis) throws IOException {
		Snippets.ThrowIfNull(inputUrl, "inputUrl cannot be null");
		_htmlDocument = Jsoup.parse(inputUrl, timeoutMillis);
		_baseUri = TenxUtilities.getBaseUrl(inputUrl.toString());
	}
	
	/**
	 * The base URI is the one jsoup gives the document, the file's own path.
	 */
	public HtmlParser(File inputFile, String charsetName) throws IOException{
		Snippets.ThrowIfNull(inputFile, "inputFile cannot be null");
		Snippets.ThrowIfNullOrEmptyString(charsetName, "charsetName cannot be null or empty");
		_htmlDocument = Jsoup.parse(inputFile, charsetName);
		_baseUri = _htmlDocument.location();
	}
	
	public HtmlParser(File inputFile, String charsetName, String baseUri) throws IOException {
		Snippets.ThrowIfNull(inputFile, "inputFile cannot be null");
		Snippets.ThrowIfNullOrEmptyString(charsetName, "charsetName cannot be null or empty");
		Snippets.ThrowIfNullOrEmptyString(baseUri, "baseUri cannot be null or empty");
		_baseUri = baseUri;
		_htmlDocument = Jsoup.parse(inputFile, charsetName, baseUri);
	}
	
	/**
	 * sets whether external domains needs to be
	 * skipped
	 * @param skipValue : true or false
	 * @return
	 */
	public HtmlParser skipExternalDomains(boolean skipValue) {
		// A primitive boolean is autoboxed here and can never be null, so this check never throws.
		Snippets.ThrowIfNull(skipValue, "skipValue cannot be null!");
		_skipExternalDomains = skipValue;
		return this;
	}
	
	/**
	 * sets whether absolute URLs need to used
	 * or not
	 * @param shouldUseAbsoluteUrls
	 * @return
	 */
	public HtmlParser useAbsoluteUrls(boolean shouldUseAbsoluteUrls) {
		Snippets.ThrowIfNull(shouldUseAbsoluteUrls, "shouldUseAbsoluteUrls cannot be null!");
		_useAbsoluteUrls = shouldUseAbsoluteUrls;
		return this;
	}
	
	/**
	 * sets whether the operation should include only known
	 * web documents only! This can be usedful in the case of 
	 * usage of custom extensions like .hello and .world etc.
	 * @param shouldIncludeOnlyWebDocuments
	 * @return
	 */
	public HtmlParser includeOnlyWebDocuments(boolean shouldIncludeOnlyWebDocuments) {
		Snippets.ThrowIfNull(shouldIncludeOnlyWebDocuments, "shouldIncludeOnlyWebDocuments cannot be null!");
		_includeOnlyWebDocuments = shouldIncludeOnlyWebDocuments;
		return this;
	}
	
	/**
	 * Assumes a non-empty string; an empty input would make substring throw. Callers pass
	 * non-empty absolute URLs.
	 */
	private boolean isFolder(String inputUrl)
	{
		if (inputUrl.substring(inputUrl.length()-1).equals("/")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Folders, known script or page extensions, extensions starting with an entry of
	 * KNOWN_ALLOWED_WEB_EXTENSIONS, and URLs with no extension are allowed; anything else is
	 * rejected.
	 */
	private boolean isUrlAllowed(String inputUrl)
	{
		boolean isAccepted = true;
		if (isFolder(inputUrl)) {
			return true;
		}
		String ext = FilenameUtils.getExtension(inputUrl);
		// Non-alphanumeric characters are stripped first, so an extension such as "php?x=1"
		// becomes "phpx1" and then fails the exact match below.
		String normalizedExtension = ext.replaceAll("[^a-zA-Z0-9]", "");
		// Pattern.matches needs the whole string to match one alternative, so "html5" does not
		// match "html" here.
		if (Pattern.matches("asp|aspx|axd|asx|asmx|ashx|cfm|cms|yaws|html|htm|xhtml|jhtml|jsp|jspx|wss|do|action|js|pl|php|php4|php3|phtml|py|rb|rhtml|shtml|srf|cgi", normalizedExtension)) {
			return true;
		}
		else
		{
			isAccepted = false;
			if (StringUtils.startsWithAny(normalizedExtension, CommonConstants.KNOWN_ALLOWED_WEB_EXTENSIONS)) {
				isAccepted = true;
			}
			else if (normalizedExtension.equals("")) {
				isAccepted = true;
			}
		}
		return isAccepted;
	}
	
	/**
	 * Returns the page tittle if present else it returns empty string ("")!<br/><br/>
	 * Note: An empty string is returned in the case where the page
	 * does not contain the 'title' tag!
	 * @return
	 */
	public String getPageTitle() {
		return _htmlDocument.title();
	}
	
	/**
	 * Returns meta data assoicated with the key value passed; If there is no content
	 * associated with the key passed then this method returns 'null'!
	 * 
	 * @param key
	 *            : key to be searched the HTML page
	 * @return {@link String}
	 */
	public String getMetaData(String key) {
		Snippets.ThrowIfNullOrEmptyString(key, "key cannot be null");
		String metaValue = null;
		// The key is inserted into the selector without quoting, so a key with spaces or brackets
		// produces a different or invalid selector.
		String metaSelector = String.format("meta[name=%s]", key);	
		try
		{
			// Only the first matching meta tag is read; with no match, get(0) throws and the
			// caught exception leaves null as the result.
			metaValue = _htmlDocument.select(metaSelector).get(0).attr("content");
		}
		catch (NullPointerException | IndexOutOfBoundsException e) {}
		return metaValue;
	}
	
	/**
	 * Returns the meta data containing information regarding description
	 * 
	 * @return {@link String}
	 */
	public String getMetaDescription()
	{
		// A page with no description meta tag gives null, as getMetaData does.
		return getMetaData("description");
	}
	
	/**
	 * Returns the meta data containing information regarding the keywords present
	 * in the HTML page; If there are no keywords meta tag is present then it returns null
	 * @return {@link String}
	 */
	public String getMetaKeywords()
	{
		String keywords = null;
		try {
			//Select the first Element containing the matching meta name and get its "content" attribute value
			keywords = _htmlDocument.select("meta[name=keywords]").first().attr("content");
		}
		catch (NullPointerException e) {
			
		}
		return keywords;
	}
	
	/**
	 * Returns the html contents within the 'head' tag present in the HTML page
	 * @return
	 */
	public String getHeadFragment()
	{
		Elements headFragment = _htmlDocument.getElementsByTag("head");
		return headFragment.html();
	}
	
	/**
	 * Returns the html contents within the 'body' tag present in the HTML page<br/><br/>
	 * Note: Usually, but not always, the contents within the 'html' and 'body' HTML tags
	 * are identical
	 * @return {@link String}
	 */
	public String getBodyFragment()
	{
		Elements bodyFragment = _htmlDocument.getElementsByTag("body");
		return bodyFragment.html();
	}
	
	/**
	 * Return the HTML tags associated with all the 'script' tags present in the 'head' and/or 'body'
	 * tag of the HTML page
	 * @return {@link List} containing {@link String}
	 */
	public List<String> getScriptTagsAsHtml()
	{
		List<String> scriptTags = new ArrayList<String>();
		Elements allScripts = _htmlDocument.getElementsByTag("script");
		for (Element script : allScripts) {
			scriptTags.add(script.outerHtml());
		}
		return scriptTags;
	}
	
	/**
	 * Returns all the contents present within the script tags in the HTML page as text!
	 * @return {@link List} containing {@link String}
	 */
	public List<String> getScriptTagsContentsAsText()
	{
		List<String> scriptTags = new ArrayList<String>();
		Elements allScripts = _htmlDocument.getElementsByTag("script");
		for (Element script : allScripts) {
			// Scripts with only a src attribute have empty data and are left out, so this list can
			// be shorter than getScriptTagsAsHtml.
			if (!script.data().equals("")) {
				scriptTags.add(script.data());
			}
		}
		return scriptTags;
	}
	
	/**
	 * Returns the HTML tags associated with all the 'link' tags present in the 'head' and/or 'body'
	 * tag of the HTML page
	 * @return {@link List} containing {@link String}
	 */
	public List<String> getLinkTagsAsHtml()
	{
		List<String> linkTags = new ArrayList<String>();
		Elements allLinks = _htmlDocument.getElementsByTag("link");
		for (Element link : allLinks) {
			linkTags.add(link.outerHtml());
		}
		return linkTags;
	}
	
	/**
	 * Returns the HTML tags associated with all the 'img' tags present in 'head' and/or 'body'
	 * tag of the HTML page
	 * @return {@link List} containing {@link String}
	 */
	public List<String> getImageTagsAsHtml()
	{
		List<String> imageTags = new ArrayList<String>();
		Elements allImageTags = _htmlDocument.getElementsByTag("img");
		for (Element img : allImageTags) {
			imageTags.add(img.outerHtml());
		}
		return imageTags;
	}
	
	/**
	 * Returns the HTML tags associated with all the 'a' tags present in 'head' and/or 'body'
	 * tag of the HTML page
	 * @return {@link List} containing {@link String}
	 */
	public List<String> getAllAnchorTagsAsHtml()
	{
		List<String> aTags = new ArrayList<String>();
		Elements allAnchorTags = _htmlDocument.select("a[href]");
		for (Element a : allAnchorTags) {
			aTags.add(a.outerHtml());
		}
		return aTags;
	}
	
	/**
	 * Returns all the URLs present in the 'a' tags of the HTML page
	 * @return
	 */
	public List<String> getAnchorLinkHrefsAsText()
	{
		List<String> aTags = new ArrayList<String>();
		Elements allAnchorTags = _htmlDocument.select("a[href]");
		for (Element a : allAnchorTags) {
			// absUrl resolves against the document base URI and returns "" when the href cannot be
			// resolved.
			String absUrl = a.absUrl("href");
			// Root links, empty hrefs, any href with a fragment and void-javascript links are
			// dropped before any flag applies.
			if (a.attr("href").equals("/")
					|| a.attr("href").equals("")
					|| a.attr("href").contains("#")
					|| a.attr("href").contains("javascript:void(0)")
					|| absUrl == null
					|| absUrl.equals("")) { }
			else {
				if (_skipExternalDomains) {
					// External means the resolved URL does not start with the base URI text, a
					// plain string prefix test.
					if (absUrl.startsWith(_baseUri)) {
						if (_includeOnlyWebDocuments) {
							if (isUrlAllowed(absUrl)) {
								if (_useAbsoluteUrls) {
									aTags.add(absUrl);
								}
								else {
									aTags.add(a.attr("href"));
								}
							}
						} // end of if-statement _includeOnlyWebDocuments
						else {
							if (_useAbsoluteUrls) {
								aTags.add(absUrl);
							}
							else {
								aTags.add(a.attr("href"));
							}
						} // end of else-statement _includeOnlyWebDocuments
					} // end of if-statement: absUrl.startsWith(_baseUri)
				} // end of if-statement _skipExternalDomains
				else {
					if (_includeOnlyWebDocuments) {
						if (isUrlAllowed(absUrl)) {
							if (_useAbsoluteUrls) {
								aTags.add(absUrl);
							}
							else {
								aTags.add(a.attr("href"));
							}
						}
					} // end of if-statement _includeOnlyWebDocuments
					else {
						if (_useAbsoluteUrls) {
							aTags.add(absUrl);
						}
						else {
							aTags.add(a.attr("href"));
						}
					} // end of else-statement _includeOnlyWebDocuments
				} // end of else-statement _skipExternalDomains
			} // end of else-statement: a.attr("href") conditions
		} // end of for-statement: allAnchorTags
		return aTags;
	}
	
	/**
	 * Returns all the URLs present in the 'a' tags of the HTML page
	 * @return
	 */
	public Set<String> getUniqueAnchorLinkHrefsAsText()
	{
		Set<String> aTags = new LinkedHashSet<String>();
		Elements allAnchorTags = _htmlDocument.select("a[href]");
		for (Element a : allAnchorTags) {
			String absUrl = a.absUrl("href");
			if (a.attr("href").equals("/")
					|| a.attr("href").equals("")
					|| a.attr("href").contains("#")
					|| a.attr("href").contains("javascript:void(0)")
					|| absUrl == null
					|| absUrl.equals("")) { }
			else {
				// The flags are tested in the opposite order from the list version, but the
				// accepted set is the same.
				if (_includeOnlyWebDocuments) {
					if (isUrlAllowed(absUrl)) {
						if (_skipExternalDomains) {
							if (absUrl.startsWith(_baseUri)) {
								if (_useAbsoluteUrls) {
									aTags.add(absUrl);
								}
								else {
									aTags.add(a.attr("href"));
								}
							}
						} // end of if-statement _skipExternalDomains
						else {
							if (_useAbsoluteUrls) {
								aTags.add(absUrl);
							}
							else {
								aTags.add(a.attr("href"));
							}
						} // end of else-statement _skipExternalDomains
					} // end of if-statement isUrlAllowed(absUrl)
				} // end of if-statement _includeOnlyWebDocuments
				else {
					if (_skipExternalDomains) {
						if (absUrl.startsWith(_baseUri)) {
							if (_useAbsoluteUrls) {
								aTags.add(absUrl);
							}
							else {
								aTags.add(a.attr("href"));
							}
						}
					} // end of if-statement _skipExternalDomains
					else {
						if (_useAbsoluteUrls) {
							aTags.add(absUrl);
						}
						else {
							aTags.add(a.attr("href"));
						}
					} // end of else-statement _skipExternalDomains
				} // end of else-statement _includeOnlyWebDocuments
			} // end of else-statement: a.attr("href") conditions
		} // end of for-statement: allAnchorTags
		return aTags;
	}
	
	public boolean contains(String textToBeSearched) {
		Snippets.ThrowIfNullOrEmptyString(textToBeSearched, "textToBeSearched cannot be null or empty");
		return _htmlDocument.text().contains(textToBeSearched);
	}
	
}
