/*
 * Builds download URLs from a registered host and a cache key, and derives a key back from a URL's
 * file name.
 */
package com.privodex.support.web;

import java.net.MalformedURLException;
import java.net.URL;

@SuppressWarnings("ALL")
public class WebFeature {

    private static String globalHostPath;

    // Register web name for feature package.
    public static void registerHostPath(String hostName) {
        // Must be called before cacheURL, whose URL starts with this value.
        globalHostPath = hostName;
    }

    // Make URL with registered feature name.
    public static URL cacheURL(String cacheKey) throws MalformedURLException {
        String urlString = globalHostPath + "/" + cacheKey;
        return new URL(urlString);
    }

    // Get cache key from URL.
    public static String cacheKeyFromURL (URL url) {

        if (url == null) return null;

        String urlString = url.getPath();
        String[] urlStringArray = urlString.split("/");

        // Takes the last path segment and keeps the text before its first dot: /a/b/pack.v2.zip
        // gives pack.
        String itemFileName = urlStringArray[urlStringArray.length - 1];
        urlStringArray = itemFileName.split("\\.");

        return urlStringArray[0];
    }

}
