/*
 * A minimal concrete in-app view that sizes itself to the app content area in portrait shape and
 * adds itself to a parent on present. Its purchase methods do nothing.
 */
package com.privodex.payment.inapp;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.privodex.GlobalFeature;

import java.util.HashMap;

public class InAppFrameView extends AbstractInAppView
{
    private final String TAG = "JBCInAppFrameView";

    public InAppFrameView(final Context context)
    {
        super(context);

        // Width takes the short side and height the long side, so the view is portrait-shaped
        // whatever the current orientation.
        Rect rect = new Rect(0, 0, GlobalFeature.getContentSize().getShortLength(), GlobalFeature.getContentSize().getLongLength());
        setLayoutParams(new ViewGroup.LayoutParams(rect.width(), rect.height()));
    }

    public void present(final ViewGroup fromView, final HashMap<String, String> params, final Runnable completion)
    {
        // params are ignored and completion is never run here.
        fromView.addView(this);
    }

    public void release(final Runnable completion)
    {
        super.release(completion);
    }

    public void purchase() {}

    public void purchase(final String keyString) {}
}
