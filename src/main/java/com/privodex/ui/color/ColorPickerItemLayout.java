/*
 * Builds one color-picker cell as a stack of three image views: a thumbnail for the color or
 * pattern, a selection overlay that setSelected shows or hides, and a small download badge.
 * loadColorPresetItem fills the thumbnail from a preset. It masks thumbnails that are not SOLID,
 * turns VIDEO thumbnails into a frame animation through setThumbnailResource, and decides on the
 * UI thread whether the download badge stays visible. runProgress adds a spinning progress image
 * on demand, and stopProgress or refreshDownloadViews removes it again, so the two calls are meant
 * to be paired. The nested Resource class maps a preset type to the cell size and drawable names
 * used for it.
 */
package com.privodex.ui.color;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.privodex.GlobalContext;
import com.privodex.GlobalResource;
import com.privodex.GlobalThread;
import com.privodex.R;
import com.privodex.gl.model.GLColorComponents;
import com.privodex.lang.Log;
import com.privodex.lang.time.Time;
import com.privodex.preset.color.ColorPresetItem;
import com.privodex.support.web.WebCache;
import com.privodex.support.web.WebFeature;
import com.privodex.ui.ref.RefFrameLayout;

import java.net.URL;

public class ColorPickerItemLayout extends RefFrameLayout {

    private ImageView mColorImageView;
    private ImageView mSelectedImageView;
    private ImageView mDownloadImageView;

    private ColorPresetItem.Type mType;
    private Size mItemLayoutSize;

    /**
     * The default color string is opaque white and is kept until setColorString or
     * loadColorPresetItem replaces it; getColorCode prefixes it with a hash sign.
     */
    private String mColorString = GLColorComponents.color(1.0f, 1.0f, 1.0f, 1.0f).toColorString();
    private String mThumbnailResourceString = "";
    /**
     * Drawable name for the selection overlay until setSelectedResourceString changes it.
     */
    private String mSelectedResourceString = "text_color_on";

    /**
     * Set only through setColorPresetItem and read back by getColorPresetItem; loadColorPresetItem
     * does not store its argument here.
     */
    private ColorPresetItem mColorPresetItem;
    /**
     * Set by setPatternPresetItem, which also forces mType to PATTERN; PatternColorPickerLayout
     * finds cells by this item's source name.
     */
    private ColorPresetItem mPatternPresetItem;

    // Animation.
    private Animation mAnimation;

    // Progress view.
    private ImageView mProgressBar;

    /**
     * Mirrors the last value passed to setSelected.
     */
    protected boolean mSelected;

    public ColorPickerItemLayout(Context context) {
        this(context, null);
    }

    public ColorPickerItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The child views are created during construction, so every setter that touches
        // mColorImageView, mSelectedImageView or mDownloadImageView can rely on them existing.
        initColorImageView(context);
    }

    @Override
    protected void initStyle(final Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);
    }

    private void initColorImageView(final Context context) {

        // Main color image view.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Children are added in this order, so the selection overlay draws over the thumbnail and
        // the download badge draws over both.
        mColorImageView = new ImageView(context);
        mColorImageView.setId(View.generateViewId());
        mColorImageView.setLayoutParams(layoutParams);
        mColorImageView.setImageResource(GlobalResource.getId("drawable", mThumbnailResourceString));
        addView(mColorImageView);

        // Main selected image view.
        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mSelectedImageView = new ImageView(context);
        mSelectedImageView.setId(View.generateViewId());
        mSelectedImageView.setLayoutParams(layoutParams);
        mSelectedImageView.setImageResource(GlobalResource.getId("drawable", mSelectedResourceString));
        // The overlay starts hidden; INVISIBLE rather than GONE keeps it in layout while it is
        // toggled.
        mSelectedImageView.setVisibility(View.INVISIBLE);
        addView(mSelectedImageView);

        // Download image view.
        FrameLayout.LayoutParams flayoutParams = new FrameLayout.LayoutParams(
                getDownloadIconResourceSize().getWidth(),
                getDownloadIconResourceSize().getHeight());
        // The badge is a fixed square from getDownloadIconResourceSize, offset from the top-left
        // corner by 29 on both axes, as passed to GlobalResource.getPxInt.
        flayoutParams.leftMargin = GlobalResource.getPxInt(29);
        flayoutParams.topMargin = GlobalResource.getPxInt(29);

        mDownloadImageView = new ImageView(context);
        mDownloadImageView.setLayoutParams(flayoutParams);
        mDownloadImageView.setImageResource(GlobalResource.getId("drawable", "transition_download"));
        // The badge is visible by default; loadColorPresetItem hides it later for items that are
        // not downloadable or are already cached.
        mDownloadImageView.setVisibility(View.VISIBLE);
        addView(mDownloadImageView);


    }

    public void setColorPresetItem(ColorPresetItem colorPresetItem) {
        mColorPresetItem = colorPresetItem;
    }

    /**
     * Applies a preset to the cell. A SOLID preset uses its named drawable as is, other types are
     * clipped by the bg_thumb_mask bitmap, and VIDEO additionally becomes a frame animation. The
     * preset itself is not kept; callers that need it later use setColorPresetItem.
     */
    public void loadColorPresetItem(final ColorPresetItem colorPresetItem) {

        // Color string.
        setColorString(colorPresetItem.getColorString());

        if (colorPresetItem.getThumbnailName() != null) {

            String resourceName = colorPresetItem.getThumbnailName();

            if (colorPresetItem.getType() == ColorPresetItem.Type.SOLID) {
                mColorImageView.setImageDrawable(GlobalResource.getDrawable(resourceName));

            } else {
                String maskName = "bg_thumb_mask";
                // The cast requires bg_thumb_mask to resolve to a BitmapDrawable; any other
                // drawable type throws ClassCastException here.
                BitmapDrawable maskBitmapDrawable = (BitmapDrawable) GlobalResource.getDrawable(maskName);

                if (colorPresetItem.getType() != ColorPresetItem.Type.VIDEO) {
                    mColorImageView.setImageDrawable(GlobalResource.getMaskedDrawable(resourceName, maskBitmapDrawable.getBitmap()));

                } else {
                    // Frame count and frames per second come from the preset and set the per-frame
                    // duration computed in setThumbnailResource.
                    setThumbnailResource(resourceName, colorPresetItem.getThumbnailCount(), colorPresetItem.getThumbnailFramePerSeconds(), maskBitmapDrawable);
                }
            }

        } else {
            Log.d("JBTEST", "colorPresetItem.getThumbnailName() is null");
        }

        // Downloadable.
        if(colorPresetItem.isDownloadable()) {

            // The source path is turned into the cache URL and key that WebCache is checked
            // against.
            String url = colorPresetItem.getMotionBackgroundSourcePath("jdtz");

            try {
                URL cacheURL = WebFeature.cacheURL(url);
                String cacheKey = WebFeature.cacheKeyFromURL(cacheURL);

                // Posting moves the visibility change onto the view's UI-thread queue, and the
                // cache check runs when that message is handled, so it sees the cache state at
                // that moment.
                mDownloadImageView.post(() -> {

                    // Hide the download icon only when the source is already cached.
                    if(WebCache.existCacheKey(cacheKey)) {

                        // A cache key alone is not enough: the badge hides only when the key
                        // exists and the cached source file is present too.
                        if(colorPresetItem.isCacheSourceFileExist()) {
                            mDownloadImageView.setVisibility(View.GONE);
                        } else {
                            mDownloadImageView.setVisibility(View.VISIBLE);
                        }

                    } else {
                        mDownloadImageView.setVisibility(View.VISIBLE);
                    }

                });

            } catch (Exception e) {
                // If the URL or key cannot be built, the trace is printed and the badge keeps its
                // current visibility, which is VISIBLE for a fresh cell.
                e.printStackTrace();
            }

        } else {
            // Items that cannot be downloaded always lose the badge; this change is also posted,
            // so it stays in order with the posted update of the downloadable branch.
            mDownloadImageView.post(() -> {
                mDownloadImageView.setVisibility(View.GONE);
            });
        }

    }

    public void setType(ColorPresetItem.Type type) {
        mType = type;
    }

    public void setItemLayoutSize(Size itemLayoutSize) {
        mItemLayoutSize = itemLayoutSize;
    }

    public void setColorString(String colorString) {
        mColorString = colorString;
    }

    /**
     * An id of 0 from GlobalResource.getId counts as not found; the current image is then kept,
     * but the name is still stored.
     */
    public void setThumbnailResourceString(String thumbnailString) {
        mThumbnailResourceString = thumbnailString;
        int imageResource = GlobalResource.getId("drawable", thumbnailString);
        if(imageResource != 0) mColorImageView.setImageResource(imageResource);
    }

    /**
     * Builds a frame animation from numbered drawables. Hash placeholders in the name become
     * format specifiers, for example wave_## becomes wave_%02d, which
     * GlobalResource.getAnimationDrawable receives together with the frame count, frame duration
     * and mask.
     */
    public void setThumbnailResource(String resourceName, int count, int framePerSecond, BitmapDrawable maskBitmapDrawable) {

        if (resourceName == null || resourceName.isEmpty())
            return;

        // The two-hash form must be replaced first: doing the single-hash replacement first would
        // turn wave_## into wave_%01d#.
        if(resourceName.contains("_##")) {
            resourceName = resourceName.replace("_##", "_%02d");
        }

        if(resourceName.contains("_#")) {
            resourceName = resourceName.replace("_#", "_%01d");
        }

        // The frame duration is 1/framePerSecond seconds converted by getMillis and truncated to
        // int; at 25 frames per second that is 0.04 seconds.
        int millis = (int) Time.valueSecondsOf(1.0f / framePerSecond).getMillis();
        AnimationDrawable animationDrawable = GlobalResource.getAnimationDrawable(resourceName, count, millis, maskBitmapDrawable);

        AnimationDrawable finalAnimationDrawable = animationDrawable;
        // The image is set and the animation started in one task, so the animation never starts
        // before it is the displayed drawable.
        GlobalThread.runAsyncOnMain(() -> {
            mColorImageView.setImageDrawable(finalAnimationDrawable);
            finalAnimationDrawable.start();
        });

    }

    public void setSelectedResourceString(String selectedResourceString) {
        mSelectedResourceString = selectedResourceString;

        int imageResource = GlobalResource.getId("drawable", selectedResourceString);
        // Unlike setThumbnailResourceString, this applies the id without checking for 0.
        mSelectedImageView.setImageResource(imageResource);
    }

    /**
     * Does not call super.setSelected; selection is tracked only by mSelected and the overlay's
     * visibility, which isSelectedImageVisible reads.
     */
    @Override
    public void setSelected(boolean selected) {
        mSelected = selected;

        if(selected) {
            mSelectedImageView.setVisibility(View.VISIBLE);

        } else {
            mSelectedImageView.setVisibility(View.INVISIBLE);
        }
    }

    public ColorPresetItem getColorPresetItem() {
        return mColorPresetItem;
    }

    public void setPatternPresetItem(ColorPresetItem colorPresetItem) {
        mPatternPresetItem = colorPresetItem;
        // Setting a pattern item also loads its thumbnail by name and fixes the type to PATTERN,
        // which PatternColorPickerLayout relies on when sizing and selecting cells.
        setThumbnailResourceString(colorPresetItem.getThumbnailName());
        setType(ColorPresetItem.Type.PATTERN);
    }

    public ColorPresetItem getPatternPresetItem() {
        return mPatternPresetItem;
    }

    public ColorPresetItem.Type getType() {
        return mType;
    }

    public Size getItemLayoutSize() {
        return mItemLayoutSize;
    }

    public String getColorString() {
        return mColorString;
    }

    public String getColorCode() {
        // For a color string FF8800 this returns #FF8800.
        return String.format("#%1$s", mColorString);
    }

    public Size getDownloadIconResourceSize() {
        int width = GlobalResource.getPxInt(13);
        int height = GlobalResource.getPxInt(13);
        return new Size(width, height);
    }

    public boolean isSelectedImageVisible() {
        return mSelectedImageView.getVisibility() == View.VISIBLE;
    }

    public boolean isProgressShown() {
        // True only while the progress view exists and isShown holds, which also requires the cell
        // and its ancestors to be visible.
        if(mProgressBar != null && mProgressBar.isShown()) {
            return true;
        } else {
            return false;
        }
    }

    public ImageView getProgressBar() {
        return mProgressBar;
    }

    public Size getProgressViewSize() {
        return new Size(GlobalResource.getPxInt(20),
                GlobalResource.getPxInt(20));
    }


    /**
     * Centers the progress view from the measured width, so it must run after the cell has been
     * measured. With a width of 40 and a size of 20 the left margin is (40 - 20) / 2 = 10; an
     * unmeasured width of 0 gives -10.
     */
    private FrameLayout.LayoutParams getProgressViewLayoutParams() {

        Size size = getProgressViewSize();

        // Center Layout Params.
        FrameLayout.LayoutParams layoutParams
                = new FrameLayout.LayoutParams(
                size.getWidth(), size.getHeight());

        layoutParams.leftMargin = (getMeasuredWidth() - size.getWidth()) / 2;
        layoutParams.topMargin = (getMeasuredWidth() - size.getHeight()) / 2;

        return layoutParams;
    }

    private Drawable getProgressDrawable() {
        return GlobalResource.getDrawable("transition_downloading");
    }

    /**
     * Creates the progress view once and reuses it on later calls. Each call loads a fresh
     * rotation animation with a linear interpolator, so the spin runs at constant speed, and
     * restarts it.
     */
    public void runProgress() {

        if(mProgressBar == null) {
            mProgressBar = new ImageView(getContext());
            mProgressBar.setId(View.generateViewId());
            mProgressBar.setLayoutParams(getProgressViewLayoutParams());
            mProgressBar.setImageDrawable(getProgressDrawable());
            addView(mProgressBar);
        }

        mAnimation = AnimationUtils.loadAnimation(
                GlobalContext.context(),
                R.anim.av_letter_text_edit_content_font_downloading_image_rotate);
        mAnimation.setInterpolator(new LinearInterpolator(GlobalContext.context(), null));
        mProgressBar.startAnimation(mAnimation);
    }

    public void stopProgress() {

        // Setting the repeat count to 0 lets an animation that is still running finish its current
        // cycle instead of repeating.
        if(mAnimation != null) {
            mAnimation.setRepeatCount(0);
        }

        // The view is cleared, removed and set to null, so the next runProgress builds a new one
        // with layout params from the size measured at that time.
        if(mProgressBar != null) {
            // Remove progress view.

            mProgressBar.setAnimation(null);
            mProgressBar.setVisibility(View.GONE);
            removeView(mProgressBar);
            mProgressBar = null;
        }
    }

    /**
     * Hides the badge only when asked, and always ends any running progress.
     */
    public void refreshDownloadViews(boolean hideDownloadView){

        if(hideDownloadView) {
            mDownloadImageView.setVisibility(View.GONE);
        }

        stopProgress();
    }

    /**
     * Static lookups from a preset type, optionally with a resource name, to the cell size, the
     * thumbnail drawable name and the selection drawable name.
     */
    public static class Resource {

        public static Size getItemLayoutSize(ColorPresetItem.Type type) {
            // An empty name never contains canvas, so a PATTERN size looked up through this
            // overload always takes the 18 by 28 branch.
            return getItemLayoutSize(type, "");
        }

        public static Size getItemLayoutSize(ColorPresetItem.Type type, String resourceName) {

            switch (type) {
                // Non-color views.
                case DROPPER:
                case PALETTE:
                    return new Size(GlobalResource.getPxInt(24), GlobalResource.getPxInt(28));

                case PATTERN:
                    // Pattern names containing canvas get the larger 40 by 40 cell; all other
                    // patterns get the narrow 18 by 28 one.
                    if(resourceName.contains("canvas")) {
                        return new Size(GlobalResource.getPxInt(40), GlobalResource.getPxInt(40));
                    } else {
                        return new Size(GlobalResource.getPxInt(18), GlobalResource.getPxInt(28));
                    }

                case VERTICAL:
                case VIDEO:
                case TEXTURE:
                    return new Size(GlobalResource.getPxInt(40), GlobalResource.getPxInt(40));

                default:
                    return new Size(GlobalResource.getPxInt(18), GlobalResource.getPxInt(28));
            }

        }

        public static String getThumbnailResourceName(ColorPresetItem.Type type) {
            return getThumbnailResourceName(type, "");
        }

        public static String getThumbnailResourceName(ColorPresetItem.Type type, String resourceName) {

            switch (type) {
                case PALETTE:
                    return "text_style_color_palette";
                case DROPPER:
                    return "canvas_background_spoid_off";

                case PATTERN:
                    return "pattern_color_01_t";

                default:
                    // Types without a fixed thumbnail get an empty name.
                    return "";
            }

        }

        public static String getSelectedResource(ColorPresetItem.Type type) {
            return getSelectedResource(type, "");
        }

        public static String getSelectedResource(ColorPresetItem.Type type, String resourceName) {

            switch (type) {
                case PALETTE:
                    return "text_style_color_palette_on";
                case DROPPER:
                    return "canvas_background_spoid_on";

                case PATTERN:
                    // Pattern names containing canvas use the same slider overlay as VIDEO and
                    // TEXTURE.
                    if(resourceName.contains("canvas")) {
                        return "canvas_background_thumb_slider";
                    } else {
                        return "text_color_on";
                    }

                case VERTICAL:
                    return "canvas_background_thumb_shuffle";

                case VIDEO:
                case TEXTURE:
                    return "canvas_background_thumb_slider";

                default:
                    return "text_color_on";
            }

        }

    }

}
