/*
 * Concrete in-app view whose present and release only schedule the completion callback on the main
 * thread after 0.3 seconds, and whose purchase methods do nothing.
 */
package com.privodex.payment.inapp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.privodex.GlobalThread;
import com.privodex.ui.text.TextLabel;
import com.privodex.zlegacy.control.ui.ControlViewGroup;

import java.util.HashMap;
import java.util.Timer;

public class InAppView extends AbstractInAppView {

    // View.

    private ControlViewGroup contentView;
    private ControlViewGroup indicatorContainer;

    private View contentLineX;
    private View contentLineY;

    private ControlViewGroup closeButtonWrapView;
    private Button closeButton;

    private ViewPager autoScrollView;

    private TextLabel contentTitleLabel;
    private TextLabel[] contentDescriptionLabel;

    // 카운트타이머.
    private Timer countDownTimer;
    private boolean release = false;

    public InAppView(Context context) { super(context); }

    @Override
    public void present(ViewGroup dialogController, HashMap<String, String> info, Runnable completion) {
        // The container and info map are not read; a null completion is skipped.
        GlobalThread.runAsync(new Runnable() {
            @Override
            public void run() {
                if (completion != null) completion.run();
            }
        }, GlobalThread.Type.MAIN, .3f);
    }

    @Override
    public void release(Runnable completion) {
        // The parent release runs first, then inAppKey and accessPoint are cleared before the
        // delayed completion is scheduled.
        super.release(completion);

        inAppKey = null;
        accessPoint = null;
        GlobalThread.runAsync(new Runnable() {
            @Override
            public void run() {
                if (completion != null) completion.run();
            }
        }, GlobalThread.Type.MAIN, .3f);
    }

    /**
     * Both purchase overloads are empty, so purchase calls have no effect on this view.
     */
    @Override
    public void purchase() {

    }

    @Override
    public void purchase(String skuName) {

    }

}
