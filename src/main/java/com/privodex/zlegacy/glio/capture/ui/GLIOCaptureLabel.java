/*
 * Wraps a single TextView that fills the label and draws white, centred text on one line.
 */
package com.privodex.zlegacy.glio.capture.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Single-line name label of the capture buttons; its text is set through textView.
 */
public class GLIOCaptureLabel extends RelativeLayout {

    public TextView textView;

    public GLIOCaptureLabel(Context context) {
        super(context);

        textView = new TextView(context);
        textView.setSingleLine(true);
        // Turning off the font padding keeps the text from adding extra top and bottom space to
        // the label's height.
        textView.setIncludeFontPadding(false);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        // MATCH_PARENT makes the label's own size decide where the centred text sits.
        textView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(textView);
    }
}
