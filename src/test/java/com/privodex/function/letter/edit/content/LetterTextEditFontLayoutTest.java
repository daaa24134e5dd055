/*
 * Runs the font panel end to end. A local HTTP server serves a zip holding a Roboto Slab font
 * file, and WebFeature is pointed at that server. The test waits until the shared presets are
 * loaded and the recommended font group holds two items, then inflates the font panel, gives it a
 * manager that is editing a text, and taps the first row. It polls until the editing text's font
 * name becomes Roboto Slab, then checks that the font item is marked downloaded and that the row's
 * downloading indicator is gone.
 */
package com.privodex.function.letter.edit.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.privodex.R;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.function.letter.LetterText;
import com.privodex.function.letter.edit.LetterTextEditManager;
import com.privodex.lang.time.Time;
import com.privodex.preset.font.FontPresetData;
import com.privodex.support.web.WebFeature;
import com.privodex.ui.app.AppApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The text editor's font panel lists the fonts the start loaded; a tapped font that is not cached
 * is fetched from the web cache's host (a server on 127.0.0.1) and applied to the text.
 */
@RunWith(RobolectricTestRunner.class)
public class LetterTextEditFontLayoutTest {

    @Test
    public void tappedFontIsDownloadedFromTheHostAndApplied() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("roboto_slab/roboto_slab.ttf"));
            out.write(new byte[]{0, 1, 0, 0});
        }
        // Port 0 lets the system pick a free port, which is read back below for the host path; a
        // backlog of 0 means the default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Serves the zip under /font/roboto_slab.zip beneath the registered host.
        server.createContext("/font/roboto_slab.zip", exchange -> {
            // The length header is sent with the zip size before the body, and closing the
            // exchange ends the response.
            exchange.sendResponseHeaders(200, zip.size());
            exchange.getResponseBody().write(zip.toByteArray());
            exchange.close();
        });
        server.start();
        // The server's root becomes the host, so the download goes to 127.0.0.1.
        WebFeature.registerHostPath("http://127.0.0.1:" + server.getAddress().getPort());

        // Waits up to about 10 s for both the shared data and a two-font recommended group, the
        // count the list check below expects.
        for (int i = 0; i < 200 && !(AppApplication.isSharedLoaded() && FontPresetData.data().getRecommendGroup().getItemCount() == 2); i++) {
            Thread.sleep(50);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LetterTextEditFontLayout layout = (LetterTextEditFontLayout) activity.getLayoutInflater().inflate(R.layout.av_letter_text_edit_content_font, null);
        LetterTextEditManager manager = LetterTextEditManager.newManager();
        manager.editText(new LetterText("Hello", "Default", new AGSizeF(200, 100)), Time.invalid());
        // The manager is set before the layout becomes the activity's content view.
        layout.setManager(manager);
        activity.setContentView(layout);
        // Idling the main looper lets the RecyclerView lay out its rows before they are counted.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = layout.findViewById(R.id.av_letter_text_edit_font_recycler_view);
        assertEquals(2, list.getChildCount());
        // Row 0 is taken to be Roboto Slab, so the recommended group's order matters.
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        row.performClick();
        // Each pass sleeps in real time for the HTTP request, then advances the main looper by 20
        // ms so that work posted back runs; after at most 200 passes, about 4 s, the loop gives
        // up.
        for (int i = 0; i < 200 && !"Roboto Slab".equals(manager.getEditingText().getValue().getFontName()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Stopped without delay once the wait ends, whether or not the font arrived.
        server.stop(0);

        assertEquals("Roboto Slab", manager.getEditingText().getValue().getFontName());
        assertTrue(FontPresetData.data().getItem("Roboto Slab").isDownloaded());
        // The downloading image in the tapped row is hidden once the download has finished.
        assertEquals(View.GONE, row.findViewById(R.id.av_letter_text_edit_font_downloading_image_view).getVisibility());
    }
}
