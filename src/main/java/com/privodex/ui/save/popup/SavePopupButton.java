/*
 * Draws a rounded popup button for one save quality option, built entirely in code. init creates a
 * rounded background, a centred title, a right-aligned storage label, a badge image and a pressed
 * overlay, then a ConstraintSet positions them. setQuality stores the quality and writes the title
 * from it, and setStorage fills the storage label. setBadgeEnabled either places the badge beside
 * the title in a packed chain, or removes it and recentres the title. The same ConstraintSet,
 * mSet, is edited and re-applied on each layout change, so init must have run first.
 */
package com.privodex.ui.save.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GlobalFeature;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.ui.ref.RefConstraintLayout;

import java.util.Locale;

public class SavePopupButton extends RefConstraintLayout {

    ///////////////////////////////////////////////////////////////////
    ///   Variable
    ///////////////////////////////////////////////////////////////////
    // MARK: - Variable

    protected ConstraintSet mSet;
    protected TextView mTitleView;
    protected TextView mStorageView;
    /**
     * Badge image; it is set to null when the badge is disabled and recreated on the next enable.
     */
    protected ImageView mBadgeView;
    /**
     * Translucent overlay shown only while the button is pressed.
     */
    protected View mPressedView;

    /**
     * Quality last passed to setQuality; setTitle reads it, so it must be set before the title is
     * built.
     */
    protected GlobalFeature.Quality mQuality;

    ///////////////////////////////////////////////////////////////////
    ///   LifeCycle & Initialize
    ///////////////////////////////////////////////////////////////////
    // MARK: - LifeCycle & Initialize

    //////////////////////////////////// Default Constructor

    public SavePopupButton(@NonNull Context context) {
        this(context, null, 0);
    }

    public SavePopupButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SavePopupButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Every constructor reaches this line, so all child views and the constraint set exist
        // before any setter can be called.
        init(context, attrs, defStyleAttr);
    }

    //////////////////////////////////// Init

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {

        // ConstraintSet addresses views only by id, so the button and each child get a generated
        // id when they have none.
        if (getId() == View.NO_ID) {
            setId(View.generateViewId());
        }

        // Background drawable
        GradientDrawable backgroundDrawable;
        backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(GlobalResource.getColor("av_save_popup_button_color"));
        // A corner radius of 20 is converted to pixels through GlobalResource.getPxInt; the
        // pressed overlay uses the same radius so its corners line up with the background.
        backgroundDrawable.setCornerRadius(GlobalResource.getPxInt(20f));

        setBackground(backgroundDrawable);

        // Title view
        mTitleView = new TextView(context);
        mTitleView.setId(View.generateViewId());
        // The title size is 13.5 in density-independent units; the storage label below uses 9.
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.5f);
        mTitleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_400));
        mTitleView.setTextColor(GlobalResource.getColor("av_save_popup_title_text_color"));
        addView(mTitleView);

        // Storage view
        mStorageView = new TextView(context);
        mStorageView.setId(View.generateViewId());
        mStorageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9f);
        mStorageView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        mStorageView.setGravity(Gravity.CENTER);
        mStorageView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_400));
        mStorageView.setTextColor(GlobalResource.getColor("av_save_popup_title_storage_text_color"));
        addView(mStorageView);

        // Badge view
        mBadgeView = new ImageView(context);
        mBadgeView.setId(View.generateViewId());
        addView(mBadgeView);

        // Pressed view
        mPressedView = new View(context);
        mPressedView.setId(View.generateViewId());
        // Starts hidden; setPressed toggles it between VISIBLE and INVISIBLE.
        mPressedView.setVisibility(INVISIBLE);
        addView(mPressedView);

        GradientDrawable pressedDrawable;
        pressedDrawable = new GradientDrawable();
        pressedDrawable.setColor(Color.BLACK);
        // Alpha 25 of 255, about 10 percent black, so the button darkens slightly while pressed.
        pressedDrawable.setAlpha(25);
        pressedDrawable.setCornerRadius(GlobalResource.getPxInt(20f));

        mPressedView.setBackground(pressedDrawable);

        // Constraint set
        initConstraintSet();
    }

    protected void initConstraintSet() {

        mSet = new ConstraintSet();

        // Title view
        mSet.connect(
                mTitleView.getId(), ConstraintSet.START,
                ConstraintSet.PARENT_ID, ConstraintSet.START
        );
        // Pinning the title to all four parent edges centres it both ways, and its height wraps
        // the text.
        mSet.connect(
                mTitleView.getId(), ConstraintSet.END,
                ConstraintSet.PARENT_ID, ConstraintSet.END
        );
        mSet.connect(
                mTitleView.getId(), ConstraintSet.TOP,
                ConstraintSet.PARENT_ID, ConstraintSet.TOP
        );
        mSet.connect(
                mTitleView.getId(), ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM
        );

        mSet.constrainHeight(mTitleView.getId(), ConstraintSet.WRAP_CONTENT);

        // Storage view
        mSet.connect(
                mStorageView.getId(), ConstraintSet.END,
                ConstraintSet.PARENT_ID, ConstraintSet.END,
                GlobalResource.getPxInt(24f)
        );
        mSet.connect(
                mStorageView.getId(), ConstraintSet.TOP,
                ConstraintSet.PARENT_ID, ConstraintSet.TOP
        );
        mSet.connect(
                mStorageView.getId(), ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM
        );

        mSet.constrainHeight(mStorageView.getId(), ConstraintSet.WRAP_CONTENT);

        mSet.applyTo(this);
    }

    //////////////////////////////////// Override

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        // INVISIBLE rather than GONE keeps the overlay measured, so showing it does not change the
        // layout.
        if (pressed) mPressedView.setVisibility(VISIBLE);
        else mPressedView.setVisibility(INVISIBLE);
    }

    ///////////////////////////////////////////////////////////////////
    ///   UI
    ///////////////////////////////////////////////////////////////////
    // MARK: - UI

    protected void setTitle() {

        // The title joins the quality's text form with its video length and a P suffix; for
        // example, a quality that prints as Q with length 1080 gives "Q - 1080P".
        String resolutionString = mQuality.toString() + " - " + mQuality.asVideoLength() + "P";
        mTitleView.setText(resolutionString);
    }

    public void setStorage(String storage) {

        mStorageView.setText(storage);
    }

    public void setBadgeEnabled(boolean enabled) {

        if (enabled) {

            // Badge view was removed before, create it again.
            if (mBadgeView == null) {
                // Enabling after a disable finds mBadgeView null, so a new ImageView is made; it
                // has no id yet, and the next check relies on that to add it.
                mBadgeView = new ImageView(getContext());
            }

            // Not exist badge view, add badge view.
            if (mBadgeView.getId() == View.NO_ID) {
                // The badge created in init already has an id, so it is not added a second time.
                mBadgeView.setId(View.generateViewId());
                addView(mBadgeView);
            }

            // Only the first configured locale is checked, and Locale.equals needs both language
            // and country to match, so Korean with another country or none gets the default badge.
            if (getContext().getResources().getConfiguration().getLocales().get(0).equals(Locale.KOREA)) {
                mBadgeView.setImageResource(GlobalResource.getId("drawable", "save_resolution_premium_kr"));
            }
            else {
                mBadgeView.setImageResource(GlobalResource.getId("drawable", "save_resolution_premium"));
            }

            // The title turns purple while the badge is on. The disable branch restores the default
            // colour.
            mTitleView.setTextColor(Color.argb(255, 112, 0, 255));

            // Title view
            mSet.setHorizontalChainStyle(mTitleView.getId(), ConstraintSet.CHAIN_PACKED);
            // Two-way links (title end to badge start, badge start to title end) form a horizontal
            // chain between the parent edges, and the packed style keeps title and badge together
            // in the middle with a gap of 6.
            mSet.connect(
                    mTitleView.getId(), ConstraintSet.START,
                    ConstraintSet.PARENT_ID, ConstraintSet.START);
            mSet.connect(
                    mTitleView.getId(), ConstraintSet.END,
                    mBadgeView.getId(), ConstraintSet.START,
                    GlobalResource.getPxInt(6f));
            mSet.connect(
                    mTitleView.getId(), ConstraintSet.TOP,
                    ConstraintSet.PARENT_ID, ConstraintSet.TOP
            );
            mSet.connect(
                    mTitleView.getId(), ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM
            );
            // The width wraps the text so the chain can pack around it; the disable branch sets it
            // back to MATCH_CONSTRAINT.
            mSet.constrainWidth(mTitleView.getId(), ConstraintSet.WRAP_CONTENT);
            mSet.constrainHeight(mTitleView.getId(), ConstraintSet.WRAP_CONTENT);

            // Badge view
            mSet.setHorizontalChainStyle(mBadgeView.getId(), ConstraintSet.CHAIN_PACKED);
            mSet.connect(
                    mBadgeView.getId(), ConstraintSet.START,
                    mTitleView.getId(), ConstraintSet.END
            );
            mSet.connect(
                    mBadgeView.getId(), ConstraintSet.END,
                    ConstraintSet.PARENT_ID, ConstraintSet.END
            );
            mSet.connect(
                    mBadgeView.getId(), ConstraintSet.TOP,
                    ConstraintSet.PARENT_ID, ConstraintSet.TOP
            );
            mSet.connect(
                    mBadgeView.getId(), ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM
            );
            // The badge is sized to 34 by 13 after conversion by getPxInt, whatever the size of
            // its image.
            mSet.constrainWidth(mBadgeView.getId(), GlobalResource.getPxInt(34f));
            mSet.constrainHeight(mBadgeView.getId(), GlobalResource.getPxInt(13f));

            // Apply change
            mSet.applyTo(this);
        }
        else {
            // Disabling when no badge is present does nothing more, so the title keeps its current
            // colour and layout.
            if (mBadgeView != null) {
                // The view is removed from the layout and its constraints are cleared from mSet.
                mSet.clear(mBadgeView.getId());
                removeView(mBadgeView);
                mBadgeView = null;

                // The title returns to its default colour and is centred between the parent edges.
                mTitleView.setTextColor(GlobalResource.getColor("av_save_popup_title_text_color"));
                // The title end goes back to the parent end with no margin, and with
                // MATCH_CONSTRAINT width it spans the whole row again.
                mSet.connect(
                        mTitleView.getId(), ConstraintSet.END,
                        ConstraintSet.PARENT_ID, ConstraintSet.END,
                        0);
                mSet.constrainWidth(mTitleView.getId(), ConstraintSet.MATCH_CONSTRAINT);
                mSet.applyTo(this);
            }
        }
    }

    //////////////////////////////////// Setter

    public void setQuality(GlobalFeature.Quality quality) {

        mQuality = quality;

        // The title is rebuilt on every call, so changing the quality updates the text at once.
        setTitle();
    }

    //////////////////////////////////// Getter

    public GlobalFeature.Quality getQuality() {
        return mQuality;
    }

}
