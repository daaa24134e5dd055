/*
 * Runs a local HttpServer on a free port that serves byte arrays from the files map by request
 * path and answers 404 for any other path. WebFeature's host path points at that server, so
 * WebFeature.cacheURL(name) fetches from it, and WebCache is initialized and emptied before each
 * test. download() starts requestDownloadCache and blocks on a latch until the completed or failed
 * callback fires, then returns the path or the failed key. tearDown stops the server and
 * WebCache's thread pool, which setUp starts again.
 */
package com.privodex.support.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Downloads from a server on 127.0.0.1 into the web cache, as the sticker and font items do.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebCacheTest {

    private HttpServer server;
    /**
     * Maps request paths such as "/sticker01.zip" to response bodies; each test fills it before it
     * downloads.
     */
    private final Map<String, byte[]> files = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 makes the system pick a free port, read back after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            if (body == null) {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                // The exact length is sent before the body, and close ends the exchange.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();

        WebFeature.registerHostPath("http://127.0.0.1:" + server.getAddress().getPort());
        WebCacheString.initialize(RuntimeEnvironment.getApplication());
        WebCache.initialize();
        // Clearing the caches keeps files from earlier tests from making existCacheKey true.
        WebCache.clearAllCaches();
    }

    @After
    public void tearDown() {
        server.stop(0);
        WebCache.shutdownThreadPool();
    }

    @Test
    public void zipAndJdtzBundlesAreUnpackedIntoTheirKeyDirectory() throws Exception {
        // The zip holds its files in a folder named like the key: it is flattened.
        files.put("/sticker01.zip", zip("sticker01/thumb.txt", "frames", "sticker01/info.txt", "meta"));
        // The font zip holds its entries at the top level, with no key folder to flatten.
        byte[] font = zip("font.txt", "glyphs", "license.txt", "free");
        files.put("/font01.jdtz", reverseHead(font));

        Result sticker = download("sticker01.zip", "sticker01");
        Result fontResult = download("font01.jdtz", "font01");

        assertEquals(WebCacheString.directoryPath("sticker01"), sticker.path);
        assertEquals("frames", read(new File(sticker.path, "thumb.txt")));
        // Neither the key folder nor the downloaded archive is left inside the key directory.
        assertFalse(new File(sticker.path, "sticker01").exists());
        assertFalse(new File(sticker.path, "sticker01.zip").exists());
        // The unpacked directory also gets the expiry timestamp file.
        assertTrue(new File(sticker.path, WebCache.expiredTimestampFileName()).exists());

        assertEquals(WebCacheString.directoryPath("font01"), fontResult.path);
        assertEquals("glyphs", read(new File(fontResult.path, "font.txt")));
        assertTrue(WebCache.existCacheKey("font01"));
        assertTrue(WebCache.existCachePath("font01", "license.txt"));
    }

    @Test
    public void imageIsKeptAsDownloadedAndFoundByKey() throws Exception {
        // The bytes are compared back exactly, so the file must be stored unchanged.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        files.put("/thumb07.png", png);

        Result result = download("thumb07.png", "thumb07");

        // A file that is not an archive lands in the key directory under its own file name.
        assertEquals(WebCacheString.directoryPath("thumb07") + "/thumb07.png", result.path);
        assertArrayEquals(png, Files.readAllBytes(new File(result.path).toPath()));
        assertTrue(WebCache.existCacheKey("thumb07"));
        assertTrue(WebCache.existCachePath("thumb07", "thumb07.png"));
        // The cache key taken from the file's URL is the file name without its extension.
        assertEquals("thumb07", WebFeature.cacheKeyFromURL(WebFeature.cacheURL("thumb07.png")));

        // Deleting the key's directory makes the key unknown again.
        WebCache.deleteCacheDirectory("thumb07");
        assertFalse(WebCache.existCacheKey("thumb07"));
    }

    @Test
    public void fileUnderADottedFolderIsNamedByItsOwnExtension() throws Exception {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 4, 5, 6};
        files.put("/v1.2/thumb08.png", png);

        // The folder name "v1.2" has a dot of its own; the stored name still comes from the last
        // path segment.
        Result result = download("v1.2/thumb08.png", "thumb08");

        assertEquals(WebCacheString.directoryPath("thumb08") + "/thumb08.png", result.path);
        assertArrayEquals(png, Files.readAllBytes(new File(result.path).toPath()));
    }

    @Test
    public void missingFileReportsFailureAndLeavesNothing() throws Exception {
        // No body is registered for this path, so the server answers 404.
        Result result = download("missing.zip", "missing");

        assertNull(result.path);
        assertEquals("missing", result.failedKey);
        // After the failure, no archive is left in the key's directory.
        assertFalse(new File(WebCacheString.directoryPath("missing"), "missing.zip").exists());
    }

    // MARK: - helpers

    private static class Result {
        /**
         * Stays null when the download fails.
         */
        String path;
        /**
         * Stays null when the download completes.
         */
        String failedKey;
    }

    private Result download(String name, String key) throws Exception {
        final Result result = new Result();
        final CountDownLatch latch = new CountDownLatch(1);
        WebCache.requestDownloadCache(WebFeature.cacheURL(name), key, new WebCache.WebCacheRequestListener() {
            @Override
            public void webCacheRequestProgress(String cacheKey, double progress) {
            }

            @Override
            public void webCacheRequestCompleted(String path, String cacheKey) {
                result.path = path;
                latch.countDown();
            }

            @Override
            public void webCacheRequestFailed(URL url, String cacheKey, Exception exception) {
                result.failedKey = cacheKey;
                latch.countDown();
            }
        });
        // Waits up to 20 s for either callback; the message names the timeout case.
        assertTrue("no answer from the web cache", latch.await(20, TimeUnit.SECONDS));
        return result;
    }

    private static byte[] zip(String... nameAndText) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Arguments come in pairs: an even index is the entry name and the next index is its
            // text; an odd count throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < nameAndText.length; i += 2) {
                zip.putNextEntry(new ZipEntry(nameAndText[i]));
                zip.write(nameAndText[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    // A .jdtz is a zip whose first 118 bytes are stored reversed.
    private static byte[] reverseHead(byte[] zip) {
        byte[] out = zip.clone();
        // out[0] takes zip[117] and out[117] takes zip[0]; bytes from index 118 on stay as they
        // were, and input shorter than 118 bytes throws.
        for (int i = 0; i < 118; i++) {
            out[i] = zip[117 - i];
        }
        return out;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
