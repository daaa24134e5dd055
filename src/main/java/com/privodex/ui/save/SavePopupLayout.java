/*
 * Shows a save popup with three quality buttons over a transparent backdrop. onFinishInflate looks
 * up each child by resource name, gives each button a fixed quality and a click handler, and
 * narrows the buttons on tablets. A button click sends SAVE with that button's quality to the
 * listener, and a backdrop click sends BACK with no payload. setButtonStorage later replaces the
 * size labels with values computed from a processing time.
 */
package com.privodex.ui.save;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GR;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.GlobalThread;
import com.privodex.lang.time.Time;
import com.privodex.ui.save.popup.SavePopupButton;

@SuppressWarnings("ALL")
public class SavePopupLayout extends ConstraintLayout {

    //  enum  public Enumerations  ---------------------------------------------------------------------------------------------------

    /**
     * @enum    Event
     * @brief   Save Popup event types.
     */
    public enum Event {
        /**
         * Sent by onSavePopupButton with the clicked button's quality as the payload.
         */
        SAVE,
        /**
         * Sent when the transparent backdrop is clicked, with a null payload.
         */
        BACK
    }


    // Interface  EventListener Interfaces  ---------------------------------------------------------------------------------------------------

    /**
     * @interface   OnEventListener
     * @brief   Called when a Save Popup event has been dispatched.
     * @details Set on SavePopupLayout instances.
     */
    public interface OnEventListener {
        /**
         * OnEvent
         *
         * @param layout
         * @param anEvent
         * @param aQuality
         */
        void onSavePopupEvent(SavePopupLayout layout, Event anEvent, Object aQuality);
    }


    // Widget GUI Components  ---------------------------------------------------------------------------------------------------

    protected View mTransparentArea;
    protected SavePopupButton mHdButton;
    protected SavePopupButton mHighButton;
    protected SavePopupButton mMediumButton;


    // Property EventListener  ---------------------------------------------------------------------------------------------------

    protected OnEventListener mEventListener;


    // Constructor  Constructor  ---------------------------------------------------------------------------------------------------

    public SavePopupLayout(Context context) {
        // Every constructor funnels into the three-argument one, so the touch listener is always
        // installed.
        this(context, null, 0);
    }

    public SavePopupLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SavePopupLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Returning true consumes any touch that reaches this layout itself, so touches on empty
        // popup areas are not passed to views behind it.
        setOnTouchListener((v, event) -> true);
    }


    // setter/getter  Settings  ---------------------------------------------------------------------------------------------------

    /**
     * OnEventListener Setter
     *
     * @param listener
     */
    public void setOnEventListener(OnEventListener listener) {
        mEventListener = listener;
    }


    // Public  Public  ---------------------------------------------------------------------------------------------------

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each lookup runs only while its field is still null, so a view already assigned is kept;
        // if the layout has no view with that id, the field stays null and no listener is
        // attached.
        if (mTransparentArea == null) {
            mTransparentArea =
                    findViewById(GR.id("id", "ui_save_popup_transparent_view"));

            if (mTransparentArea != null) {
                mTransparentArea.setOnClickListener(v -> onSavePopUpButtonCanceled());
            }
        }

        if (mHdButton == null) {
            mHdButton =
                    findViewById(GR.id("id", "ui_save_popup_hd_button"));

            if (mHdButton != null) {
                // Only the HD button gets a badge; the storage text set here stays until
                // setButtonStorage replaces it.
                mHdButton.setQuality(GlobalFeature.Quality.HD);
                mHdButton.setStorage("XX.8MB");
                mHdButton.setBadgeEnabled(true);
                // The cast holds because this listener is attached to the button itself, so v is
                // always that SavePopupButton.
                mHdButton.setOnClickListener(v -> onSavePopupButton((SavePopupButton) v));
            }
        }

        if (mHighButton == null) {
            mHighButton =
                    findViewById(GR.id("id", "ui_save_popup_high_button"));

            if (mHighButton != null) {
                mHighButton.setQuality(GlobalFeature.Quality.HIGH);
                mHighButton.setStorage("XX.8MB");
                mHighButton.setOnClickListener(v -> onSavePopupButton((SavePopupButton) v));
            }
        }

        if (mMediumButton == null) {
            mMediumButton =
                    findViewById(GR.id("id", "ui_save_popup_medium_button"));

            if (mMediumButton != null) {
                mMediumButton.setQuality(GlobalFeature.Quality.MEDIUM);
                mMediumButton.setStorage("XX.8MB");
                mMediumButton.setOnClickListener(v -> onSavePopupButton((SavePopupButton) v));
            }
        }

        // 태블릿에서는 버튼 폭을 화면 폭의 80% 와 600px 중 작은 값으로 제한한다
        if (GlobalFeature.getScreenType().isTablet()) {
            // The percent is the smaller of 80% of the display width and 600 dp-converted pixels,
            // divided by the display width; e.g. width 1600 and getPxInt(600) = 900 gives
            // min(1280, 900) / 1600 = 0.5625.
            float widthPercent = (float) Math.min((int) (GlobalFeature.getDisplaySize().width * 0.8f), GlobalResource.getPxInt(600.0f)) / GlobalFeature.getDisplaySize().width;
            ((LayoutParams) mHdButton.getLayoutParams()).matchConstraintPercentWidth = widthPercent;
            ((LayoutParams) mHighButton.getLayoutParams()).matchConstraintPercentWidth = widthPercent;
            ((LayoutParams) mMediumButton.getLayoutParams()).matchConstraintPercentWidth = widthPercent;
            // requestLayout is needed so ConstraintLayout re-measures with the new
            // matchConstraintPercentWidth.
            mHdButton.requestLayout();
            mHighButton.requestLayout();
            mMediumButton.requestLayout();
        }
    }

    public void onSavePopUpButtonCanceled() {
        if (mEventListener != null) {
            mEventListener.onSavePopupEvent(this, Event.BACK, null);
        }
    }

    public void onSavePopupButton(SavePopupButton button) {

        if (mEventListener != null) {
            mEventListener.onSavePopupEvent(this, Event.SAVE, button.getQuality());
        }
    }

    /**
     * Unlike the click handlers, which call the listener directly, this posts the dispatch to the
     * main thread through GlobalThread.runAsyncOnMain.
     */
    public void performEvent(Event event, Object obj) {
        if (mEventListener != null) {
            GlobalThread.runAsyncOnMain(() -> mEventListener.onSavePopupEvent(this, event, obj));
        }
    }

    public void setButtonStorage(Time processingTime) {
        // The asByte result is divided by 1024 × 1024 and formatted to one decimal; e.g. 3,670,016
        // becomes "3.5MB".
        double hdStorage = (double) mHdButton.getQuality().asByte(processingTime) / (1024. * 1024.);
        double highStorage = (double) mHighButton.getQuality().asByte(processingTime) / (1024. * 1024.);
        double mediumStorage = (double) mMediumButton.getQuality().asByte(processingTime) / (1024. * 1024.);

        mHdButton.setStorage(String.format("%.1f", hdStorage) + "MB");
        mHighButton.setStorage(String.format("%.1f", highStorage) + "MB");
        mMediumButton.setStorage(String.format("%.1f", mediumStorage) + "MB");
    }
}
