package tenx.common.utils;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Small URL helpers shared by the utilities.
 */
public class TenxUtilities {

    private TenxUtilities() {
    }

    /**
     * Returns "scheme://host", plus ":port" when the URL gives one: the base that
     * Snippets.ThrowIfNotBaseUrl compares against.
     */
    public static String getBaseUrl(String inputUrl) throws MalformedURLException {
        Snippets.ThrowIfNullOrEmptyString(inputUrl, "inputUrl cannot be null or empty!");

        URL url = new URL(inputUrl);
        String baseUrl = url.getProtocol() + "://" + url.getHost();
        // one of the only ways to determine if the port was provided in the
        // URL (its use is optional):
        if (url.getPort() > 0)
            baseUrl += ":" + url.getPort();

        return baseUrl;
    }
}
