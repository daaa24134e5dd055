/*
 * Overlays a dimmed screen with the saved picture, a save progress bar and a status text, and on
 * completion reveals back and home buttons and slides a share sheet up from the bottom. The owner
 * drives it in order: setProcessedThumbnail and setSaveProgress while saving, then
 * setSaveCompleted(true). Every user choice, whether a button, a share target or a promotion, goes
 * through sendEvent to the single OnEventListener as an Event, and getShareIntent turns a share
 * Event into the Intent to start. onMeasure fixes each child's size, and onLayout stacks picture,
 * text and progress above the bottom-aligned share sheet.
 */
package com.privodex.support.social;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;

import java.util.HashMap;

/**
 * The save-and-share overlay: over a dimmed background it shows the saved picture, the save
 * progress and its text; once the save completes it reports SAVED and shows the share sheet
 * (SocialShareView) with back and home buttons. Every choice goes to the OnEventListener.
 */
public class SocialSaveView extends ViewGroup implements SocialViewable, SocialShareView.OnShareClickedListener {

    private static final String TAG = "SocialSaveView";

    // Which share buttons include "edit": NONE has none; SHARE_MENU and ALL add it to the sheet.
    public enum EditButtonMode {
        NONE, SHARE_MENU, ALL
    }

    protected View backgroundView;
    protected ImageView thumbnailView;
    protected ProgressBar progressView;
    protected TextView descriptionTextView;
    protected ImageView backButton;
    protected ImageView homeButton;
    protected SocialShareView shareView;

    protected boolean saveCompleted = false;

    private OnEventListener listener;

    public SocialSaveView(Context context, View parentView, EditButtonMode editButtonMode) {
        super(context);

        // Takes the parent's measured size so the view has a size before its first measure pass;
        // onMeasure later replaces it with the specs it is given.
        setMeasuredDimension(parentView.getMeasuredWidth(), parentView.getMeasuredHeight());

        backgroundView = new View(context);
        backgroundView.setBackgroundColor(Color.argb(128, 0, 0, 0));
        // Children are added in drawing order: background, picture, progress, text, back, home,
        // and the share sheet last, on top.
        addView(backgroundView);

        thumbnailView = new ImageView(context);
        thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(thumbnailView);

        progressView = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressView.setMax(100);
        addView(progressView);

        descriptionTextView = new TextView(context);
        descriptionTextView.setTextColor(Color.WHITE);
        descriptionTextView.setGravity(Gravity.CENTER);
        descriptionTextView.setText(GlobalResource.getString("save_saving_to_album"));
        addView(descriptionTextView);

        backButton = newButton(context, "save_back", Event.BACK);
        homeButton = newButton(context, "save_camera", Event.HOME);

        shareView = new SocialShareView(context, editButtonMode);
        shareView.setOnShareClickedListener(this);
        // Invisible rather than gone, so it is still measured and its measured height is ready for
        // the slide-in.
        shareView.setVisibility(INVISIBLE);
        addView(shareView);
    }

    private ImageView newButton(Context context, String imageName, final Event event) {
        ImageView button = new ImageView(context);
        button.setScaleType(ImageView.ScaleType.CENTER);
        button.setImageDrawable(GlobalResource.getDrawable(imageName, context));
        // The buttons start hidden and appear only when the save completes.
        button.setVisibility(INVISIBLE);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEvent(event, null);
            }
        });
        addView(button);
        return button;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setOnEventListener(OnEventListener listener) {
        this.listener = listener;
    }

    public void setProcessedThumbnail(Bitmap bitmap) {
        thumbnailView.setImageBitmap(bitmap);
    }

    // progress 0..1, shown in tenths
    public void setSaveProgress(float progress) {
        // Snaps to tenths on a 0..100 bar: 0.37 becomes round(3.7) * 10 = 40, and 0.04 becomes 0.
        progressView.setProgress(Math.round(progress * 10) * 10);
    }

    /**
     * Completing the save fills the progress, reports SAVED and shows the share sheet; a repeated
     * call with the same value does nothing.
     */
    public void setSaveCompleted(boolean completed) {
        // Passing false after true only clears the flag and leaves the shown views as they are; a
        // later true runs the animation and sends SAVED again.
        if (saveCompleted == completed) return;
        saveCompleted = completed;

        if (completed) {
            setSaveProgress(1);
            descriptionTextView.setText(GlobalResource.getString("save_saved_to_album"));
            progressView.setVisibility(INVISIBLE);
            shareView.setVisibility(VISIBLE);
            // the share sheet slides in from under the bottom edge
            shareView.setTranslationY(shareView.getMeasuredHeight());
            // If the sheet has not been measured yet, its measured height is 0 and it appears
            // without sliding.
            GlobalAnimator.getObjectAnimator(shareView, GlobalAnimator.Property.TRANSLATION_Y, 0).start();
            backButton.setVisibility(VISIBLE);
            homeButton.setVisibility(VISIBLE);
            // SAVED goes out last, after every view already shows the finished state.
            sendEvent(Event.SAVED, null);
        }
    }

    /**
     * The intent a share event starts for the saved file: ACTION_SEND limited to the event's app
     * package, or a chooser over every app for MORE. Null for events that share nothing.
     */
    public static Intent getShareIntent(Event event, Uri savedUri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, savedUri);
        // Lets the receiving app read the content at savedUri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (event == Event.MORE) {
            // MORE skips the package lookup and wraps the send intent in the system chooser with
            // no title.
            return Intent.createChooser(intent, null);
        }

        String packageName = event.asSocialType().getPackageName();
        // A social type with no package name yields null, so callers have to check before starting
        // the intent.
        if (packageName.length() == 0) {
            return null;
        }
        intent.setPackage(packageName);
        return intent;
    }

    @Override
    public void onShareClicked(String tag) {
        sendEvent(Event.fromString(tag), null);
    }

    @Override
    public void onSharePromotionClicked(String appName) {
        HashMap<String, Object> info = new HashMap<>();
        info.put("value", appName);
        // Promotion taps carry the app name in info under the key value; every other event sends
        // null info.
        sendEvent(Event.PROMOTION, info);
    }

    private void sendEvent(Event event, HashMap<String, Object> info) {
        // With no listener set, events are dropped.
        if (listener != null) {
            listener.onSocialViewEvented(this, event, info);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        // One button length sizes both buttons, the text height (one length) and the progress bar
        // height (a quarter length).
        int buttonLength = GlobalResource.getPxInt(48, getContext());
        backgroundView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // The picture gets a square half the view's width, and FIT_CENTER keeps its aspect inside
        // that square.
        thumbnailView.measure(MeasureSpec.makeMeasureSpec(width / 2, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(width / 2, MeasureSpec.EXACTLY));
        progressView.measure(MeasureSpec.makeMeasureSpec(width / 2, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(buttonLength / 4, MeasureSpec.EXACTLY));
        descriptionTextView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(buttonLength, MeasureSpec.EXACTLY));
        backButton.measure(MeasureSpec.makeMeasureSpec(buttonLength, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(buttonLength, MeasureSpec.EXACTLY));
        homeButton.measure(MeasureSpec.makeMeasureSpec(buttonLength, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(buttonLength, MeasureSpec.EXACTLY));
        // The share sheet is sized from its own button metrics, not from this view's size.
        shareView.measure(MeasureSpec.makeMeasureSpec((int) shareView.getButtonWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) shareView.getButtonViewHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;

        backgroundView.layout(0, 0, width, height);
        backButton.layout(0, 0, backButton.getMeasuredWidth(), backButton.getMeasuredHeight());
        // Back sits in the top-left corner and home in the top-right.
        homeButton.layout(width - homeButton.getMeasuredWidth(), 0, width, homeButton.getMeasuredHeight());

        // Share sheet at the bottom, the picture and its text centred above it
        int shareTop = height - shareView.getMeasuredHeight();
        int shareLeft = (width - shareView.getMeasuredWidth()) / 2;
        shareView.layout(shareLeft, shareTop, shareLeft + shareView.getMeasuredWidth(), height);

        int thumbLeft = (width - thumbnailView.getMeasuredWidth()) / 2;
        // Centres the picture and text block in the space above the share sheet, but never higher
        // than the back button's bottom: with height 1600, a 400-tall sheet (shareTop 1200), a 500
        // picture and 96 text, top = max(96, (1200 - 500 - 96) / 2) = 302.
        int thumbTop = Math.max(backButton.getMeasuredHeight(), (shareTop - thumbnailView.getMeasuredHeight() - descriptionTextView.getMeasuredHeight()) / 2);
        thumbnailView.layout(thumbLeft, thumbTop, thumbLeft + thumbnailView.getMeasuredWidth(), thumbTop + thumbnailView.getMeasuredHeight());

        int textTop = thumbTop + thumbnailView.getMeasuredHeight();
        descriptionTextView.layout(0, textTop, width, textTop + descriptionTextView.getMeasuredHeight());

        int progressLeft = (width - progressView.getMeasuredWidth()) / 2;
        // The progress bar sits directly under the text and is not counted in the centring above.
        int progressTop = textTop + descriptionTextView.getMeasuredHeight();
        progressView.layout(progressLeft, progressTop, progressLeft + progressView.getMeasuredWidth(), progressTop + progressView.getMeasuredHeight());
    }
}
