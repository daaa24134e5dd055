package com.privodex.ui.button;

import android.content.Context;
import android.view.View;

/**
 * Plain button view: no text, its look is its background, and the owner reacts to its touches.
 */
public class Button extends View {

    public Button(Context context) {
        super(context);
    }
}
