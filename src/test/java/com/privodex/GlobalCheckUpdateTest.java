/*
 * Runs GlobalCheckUpdate against a local HTTP server that stands in for the store page, then opens
 * CaptureActivity and reads the latest dialog. The installed version is fixed at 1.2.0 and the
 * store version varies: only a newer one should bring up the update dialog. The steps must run in
 * order: start the server, point the store host property at it, register, check, wait for the page
 * to be served, then build the camera.
 */
package com.privodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;
import android.app.Dialog;

import com.privodex.rookie.capture.CaptureActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GlobalCheckUpdateTest {

    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
        // Points the host at port 1 on loopback instead of a stopped server's port, so a later
        // check does not reuse it.
        System.setProperty("privodex.store.host", "http://127.0.0.1:1");
    }

    /**
     * Serves a store page whose version sits where GlobalCheckUpdate reads it, then starts the
     * check as the app does and opens the camera, which asks for the dialog.
     */
    private Dialog checkAgainstStoreVersion(String storeVersion) throws Exception {

        // The version is wrapped in the nested array and script text, with its padding, at the
        // spot GlobalCheckUpdate parses.
        StringBuilder page = new StringBuilder("<html><script>AF_initDataCallback({\"data\": [0, [0, 0, [");
        for (int i = 0; i < 140; i++) page.append("0, ");
        page.append("[[[\"").append(storeVersion).append("\"]]]]]]});</script></html>");
        final byte[] body = page.toString().getBytes(StandardCharsets.UTF_8);

        final CountDownLatch served = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which getAddress().getPort() reads back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/store/apps/details", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
            // The latch counts down once the body is written, so the await below only proves the
            // request was made.
            served.countDown();
        });
        server.start();

        // The application GlobalCheckUpdate reads its version through.
        Application app = GlobalContext.context().getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The installed version name that each store version is compared against.
        info.versionName = "1.2.0";

        System.setProperty("privodex.store.host", "http://127.0.0.1:" + server.getAddress().getPort());
        GlobalCheckUpdate.register(new GlobalCheckUpdate.OnCheckUpdateListener() {
            @Override public void onCheckUpdateCancel() { }
            @Override public void onCheckUpdateComplete() { }
        });
        GlobalCheckUpdate.checkUpdateAndShowUpdateAlertDialog();
        assertTrue(served.await(10, TimeUnit.SECONDS));
        // Serving the page does not mean the response has been handled; the pause gives the check
        // time to parse it before the camera opens.
        Thread.sleep(300);

        // The camera's tap-here hints (which blink until used) are passed.
        com.privodex.ui.guide.GuideManager.registerGuidePass(true);
        // The activity is where the dialog is asked for, and idling the main looper lets any
        // posted dialog show.
        Robolectric.buildActivity(CaptureActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // getLatestDialog returns null when no dialog has been shown, which is what the two
        // negative tests assert.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerStoreVersionShowsUpdateDialog() throws Exception {
        Dialog dialog = checkAgainstStoreVersion("1.3.0");
        assertTrue(dialog != null && dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals("A new version of Rookie Cam is available.", message.getText().toString());
    }

    @Test
    public void sameStoreVersionShowsNone() throws Exception {
        // An equal version must not prompt.
        assertNull(checkAgainstStoreVersion("1.2.0"));
    }

    @Test
    public void olderStoreVersionWithTwoDigitPartShowsNone() throws Exception {
        // Compared part by part, 1.1.10 is older than 1.2.0 because its second part, 1, is below
        // 2, so no dialog is shown.
        assertNull(checkAgainstStoreVersion("1.1.10"));
    }
}
