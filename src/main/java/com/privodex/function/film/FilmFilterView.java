/*
 * Draws one film-filter thumbnail: a case image on top, an optional film roll image behind it that
 * slides right when selected, glow shadows that fade in on selection, and a small dot badge for
 * unseen new or premium filters. The caller builds it with init, then may hand in shadow bitmaps
 * through setShadowBitmap, which sizes and centers them against the case and roll views. Selection
 * and press changes go through setSelected and setPressed, which update the badge state and call
 * refreshSubviews to set shadow opacity and roll position, either at once or animated. release
 * drops the bitmaps and must be the last call, since later calls would read the cleared filter.
 */
package com.privodex.function.film;

import android.animation.Animator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalPreferences;
import com.privodex.GlobalResource;
import com.privodex.GlobalThread;
import com.privodex.ag.geometry.AGRect;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.engine.preset.PresetFilter;

import java.util.List;

public class FilmFilterView extends FrameLayout {

    public PresetFilter filter;

    /**
     * Overall thumbnail size; its height sets the height of both the case and roll views, and its
     * width is the right edge the roll is aligned to.
     */
    private AGSize viewSize;

    private FrameLayout contentWrapLayout;

    private AGSize caseViewSize;

    private ImageView badgeView;
    public boolean badgeEnabled;

    private ImageView caseView;
    private ImageView rollView;
    /**
     * Horizontal distance the roll moves to the right when the view becomes selected.
     */
    private int rollViewSelectedWidth;

    private ImageView shadowCaseView;
    private ImageView shadowCaseSolidView;
    private ImageView shadowRollView;
    private ImageView shadowRollSolidView;

    private Bitmap caseBitmap;
    private Bitmap rollBitmap;
    private Bitmap shadowCaseBitmap;
    private Bitmap shadowCaseSolidBitmap;
    private Bitmap shadowRollBitmap;
    private Bitmap shadowRollSolidBitmap;

    private int getBadgeColor() {
        // #ec67d1
        return Color.argb(255, 236, 103, 209);
    }

    /**
     * Constructors
     */
    public FilmFilterView(Context context) {
        super(context);
    }

    /**
     * Init
     */
    public void init(Context context, AGSize viewSize, PresetFilter filter, Bitmap rollBitmap, int rollViewSelectedWidth) {

        // Shadows are larger than the views they surround and the badge can sit at the edge, so
        // children must be allowed to draw outside their bounds.
        setClipChildren(false);
        setClipToPadding(false);

        // Size
        this.viewSize = viewSize;

        this.filter = filter;
        this.rollBitmap = rollBitmap;
        this.rollViewSelectedWidth = rollViewSelectedWidth;

        // Wrap layout
        FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        contentWrapLayout = new FrameLayout(context);
        contentWrapLayout.setClipChildren(false);
        contentWrapLayout.setClipToPadding(false);
        contentWrapLayout.setLayoutParams(l);
        addView(contentWrapLayout);

        // Shadow case
        shadowCaseView = new ImageView(context);
        // Shadows start transparent and only become visible through refreshSubviews when the view
        // is selected.
        shadowCaseView.setAlpha(0.0f);
        contentWrapLayout.addView(shadowCaseView);

        shadowCaseSolidView = new ImageView(context);
        shadowCaseSolidView.setAlpha(0.0f);
        contentWrapLayout.addView(shadowCaseSolidView);

        // Roll
        if (!filter.name.contains("NORMAL")) {
            // Scales the roll to the view height while keeping its aspect ratio, for example a
            // 300x200 bitmap in a 100-high view gives a 150x100 roll.
            AGSize rollViewSize = new AGSize((int) (rollBitmap.getWidth() * viewSize.height / rollBitmap.getHeight()), viewSize.height);
            // Uses the current selection state, so a view that is already selected at init starts
            // with the roll in its shifted-right position.
            AGRect rollViewBounds = getRollViewBounds(rollViewSize, isSelected());

            int viewId = GlobalControl.generateViewId();

            // Shadow roll
            shadowRollView = new ImageView(context);
            shadowRollView.setAlpha(0.0f);
            contentWrapLayout.addView(shadowRollView);

            shadowRollSolidView = new ImageView(context);
            shadowRollSolidView.setAlpha(0.0f);
            contentWrapLayout.addView(shadowRollSolidView);

            // Normal view
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(rollViewBounds.width(), rollViewBounds.height());

            rollView = new ImageView(context);
            rollView.setId(viewId);
            rollView.setImageBitmap(rollBitmap);
            rollView.setX(rollViewBounds.left());
            rollView.setY(rollViewBounds.top());
            rollView.setLayoutParams(lp);
            contentWrapLayout.addView(rollView);
        }

        // case bitmap
        String caseFile = filter.imageName;
        // The image name must contain a dot; the extension is cut off to get the drawable name,
        // and a name without a dot makes substring throw.
        caseFile = caseFile.substring(0, caseFile.indexOf("."));
        caseBitmap = GlobalResource.getBitmapFromDrawable(caseFile);

        // Case view size
        caseViewSize = new AGSize((int) (caseBitmap.getWidth() * this.viewSize.height / caseBitmap.getHeight()), this.viewSize.height);

        int viewId = GlobalControl.generateViewId();

        // Normal view
        FrameLayout.LayoutParams lp;

        lp = new FrameLayout.LayoutParams(caseViewSize.width, caseViewSize.height);

        caseView = new ImageView(context);
        caseView.setId(viewId);
        caseView.setImageBitmap(caseBitmap);
        caseView.setLayoutParams(lp);
        contentWrapLayout.addView(caseView);

        // Define badge view
        if (filter.updateNew && !filter.updateNewChecked) {
            setBadge(true);
        }
        else if (filter.premium && !isPremiumChecked(filter.name)) {
            setBadge(true);
        }

    }

    /**
     * Only caseBitmap is recycled because this view loaded it itself; the roll and shadow bitmaps
     * come from the caller, so only the references are dropped. caseView is used without a null
     * check, so init must have run first.
     */
    public void release() {

        filter = null;

        if (shadowCaseView != null)
            shadowCaseView.setImageBitmap(null);

        if (shadowCaseSolidView != null)
            shadowCaseSolidView.setImageBitmap(null);

        if (shadowRollView != null)
            shadowRollView.setImageBitmap(null);

        if (shadowRollSolidView != null)
            shadowRollSolidView.setImageBitmap(null);

        if (badgeView != null)
            badgeView.setImageBitmap(null);

        caseView.setImageBitmap(null);

        if (caseBitmap != null)
            caseBitmap.recycle();

        caseBitmap = null;
        rollBitmap = null;
        shadowCaseBitmap = null;
        shadowCaseSolidBitmap = null;
        shadowRollBitmap = null;
        shadowRollSolidBitmap = null;

    }

    /**
     * Must follow init, because it reads caseViewSize, caseBitmap and the views that init created.
     * Each shadow is scaled by the same factor that maps its source bitmap onto its view and then
     * centered on that view, for example a 400x800 case bitmap shown at 100x200 gives a factor of
     * 0.25, so a 480x880 shadow becomes 120x220 and is offset by -10 on both axes.
     */
    public void setShadowBitmap(Bitmap shadowCaseBitmap, Bitmap shadowCaseSolidBitmap, Bitmap shadowRollBitmap, Bitmap shadowRollSolidBitmap) {

        this.shadowCaseBitmap = shadowCaseBitmap;
        this.shadowCaseSolidBitmap = shadowCaseSolidBitmap;
        this.shadowRollBitmap = shadowRollBitmap;
        this.shadowRollSolidBitmap = shadowRollSolidBitmap;

        float scaleWidth = (float) caseViewSize.width / caseBitmap.getWidth();
        float scaleHeight = (float) caseViewSize.height / caseBitmap.getHeight();

        // shadow case view
        AGSize shadowRect = new AGSize(Math.round(this.shadowCaseBitmap.getWidth() * scaleWidth), Math.round(this.shadowCaseBitmap.getHeight() * scaleHeight));

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(shadowRect.width, shadowRect.height);

        shadowCaseView.setX(caseView.getX() + (caseViewSize.width - shadowRect.width) / 2.0f);
        shadowCaseView.setY(caseView.getY() + (caseViewSize.height - shadowRect.height) / 2.0f);
        shadowCaseView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        shadowCaseView.setLayoutParams(lp);
        shadowCaseView.setImageBitmap(this.shadowCaseBitmap);

        // shadow solid view
        AGSize shadowSolidRect = new AGSize(Math.round(this.shadowCaseSolidBitmap.getWidth() * scaleWidth), Math.round(this.shadowCaseSolidBitmap.getHeight() * scaleHeight));

        FrameLayout.LayoutParams slp = new FrameLayout.LayoutParams(shadowSolidRect.width, shadowSolidRect.height);

        shadowCaseSolidView.setX(caseView.getX() + (caseViewSize.width - shadowSolidRect.width) / 2.0f);
        shadowCaseSolidView.setY(caseView.getY() + (caseViewSize.height - shadowSolidRect.height) / 2.0f);
        shadowCaseSolidView.setLayoutParams(slp);
        shadowCaseSolidView.setImageBitmap(this.shadowCaseSolidBitmap);

        // The roll size is worked out again from the bitmap, and the selection state at the time
        // of this call decides which roll position the roll shadows are centered on.
        if (!filter.name.contains("NORMAL")) {

            AGSize rollViewSize = new AGSize((int) (rollBitmap.getWidth() * viewSize.height / rollBitmap.getHeight()), viewSize.height);
            AGRect rollViewBounds = getRollViewBounds(rollViewSize, isSelected());

            scaleWidth = (float) rollViewBounds.width() / rollBitmap.getWidth();
            scaleHeight = (float) rollViewBounds.height() / rollBitmap.getHeight();

            // shadow roll view
            AGSize shadowRollRect = new AGSize(Math.round(this.shadowRollBitmap.getWidth() * scaleWidth), Math.round(this.shadowRollBitmap.getHeight() * scaleHeight));

            FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(shadowRollRect.width, shadowRollRect.height);

            shadowRollView.setX(rollView.getX() + (rollViewSize.width - shadowRollRect.width) / 2.0f);
            shadowRollView.setY(rollView.getY() + (rollViewSize.height - shadowRollRect.height) / 2.0f);
            shadowRollView.setImageBitmap(this.shadowRollBitmap);
            shadowRollView.setLayoutParams(rlp);

            // shadow solid view
            AGSize shadowRollSolidRect = new AGSize(Math.round(this.shadowRollBitmap.getWidth() * scaleWidth), Math.round(this.shadowRollBitmap.getHeight() * scaleHeight));

            FrameLayout.LayoutParams rslp = new FrameLayout.LayoutParams(shadowRollSolidRect.width, shadowRollSolidRect.height);

            shadowRollSolidView.setX(rollView.getX() + (rollViewSize.width - shadowRollSolidRect.width) / 2);
            shadowRollSolidView.setY(rollView.getY() + (rollViewSize.height - shadowRollSolidRect.height) / 2);
            shadowRollSolidView.setImageBitmap(shadowRollSolidBitmap);
            shadowRollSolidView.setLayoutParams(rslp);
        }

    }

    /**
     * The selected position puts the roll flush with the right edge; unselected moves it left by
     * rollViewSelectedWidth, for example view width 200, roll width 150 and selected width 40 give
     * a left edge of 10 when unselected and 50 when selected.
     */
    private AGRect getRollViewBounds(AGSize rollViewSize, boolean selected) {

        if (!selected) {
            return new AGRect(viewSize.width - rollViewSize.width - rollViewSelectedWidth, 0, rollViewSize.width, rollViewSize.height);
        }
        else {
            return new AGRect(viewSize.width - rollViewSize.width, 0, rollViewSize.width, rollViewSize.height);
        }

    }

    /**
     * Reads isSelected, so it reflects whatever state was last set; a positive duration animates
     * to the target values through GlobalAnimator, and zero or less applies them at once.
     */
    public void refreshSubviews(float duration) {

        final float shadowOpacity;

        if (isSelected()) {
            shadowOpacity = 1.0f;
        }
        else {
            shadowOpacity = 0.0f;
        }

        if (duration > 0) {

            GlobalAnimator.animateViews(duration,
                    new GlobalAnimator.AnimatorsCallback() {
                        @Override
                        public void animatorsAnimateView(
                                List<GlobalAnimator.ViewValuesHolder> viewValuesHolderList,
                                List<Animator> animatorList) {

                            // Shadow.
                            viewValuesHolderList.add(GlobalAnimator.getVVH(shadowCaseView, GlobalAnimator.getAlphaHolder(shadowOpacity)));
                            viewValuesHolderList.add(GlobalAnimator.getVVH(shadowCaseSolidView, GlobalAnimator.getAlphaHolder(shadowOpacity)));

                            // shadowRollSolidView is created together with shadowRollView, so one
                            // null check covers both.
                            if (shadowRollView != null) {
                                viewValuesHolderList.add(GlobalAnimator.getVVH(shadowRollView, GlobalAnimator.getAlphaHolder(shadowOpacity)));
                                viewValuesHolderList.add(GlobalAnimator.getVVH(shadowRollSolidView, GlobalAnimator.getAlphaHolder(shadowOpacity)));
                            }

                            if (rollView != null) {

                                // Roll.
                                AGSize rollViewSize = new AGSize(rollView.getWidth(), rollView.getHeight());
                                AGRect rollViewBounds = getRollViewBounds(rollViewSize, isSelected());

                                viewValuesHolderList.add(GlobalAnimator.getVVH(rollView, GlobalAnimator.getTranslationXYHolder(rollViewBounds.left(), rollViewBounds.top())));

                                // Both roll shadows are placed so their centers match the center
                                // of the roll's target bounds, using the width and height of
                                // shadowRollView.
                                viewValuesHolderList.add(GlobalAnimator.getVVH(shadowRollView,GlobalAnimator.getTranslationXYHolder(
                                        rollViewBounds.centerX() - shadowRollView.getWidth() / 2.0f,
                                        rollViewBounds.centerY() - shadowRollView.getHeight() / 2.0f)));
                                viewValuesHolderList.add(GlobalAnimator.getVVH(shadowRollSolidView,GlobalAnimator.getTranslationXYHolder(
                                        rollViewBounds.centerX() - shadowRollView.getWidth() / 2.0f,
                                        rollViewBounds.centerY() - shadowRollView.getHeight() / 2.0f)));

                            }

                        }
                    }
            );

        }
        else {

            // Shadow.
            shadowCaseView.setAlpha(shadowOpacity);
            shadowCaseSolidView.setAlpha(shadowOpacity);

            if (shadowRollView != null) {
                shadowRollView.setAlpha(shadowOpacity);
                shadowRollSolidView.setAlpha(shadowOpacity);
            }

            if (rollView != null) {

                // Roll.
                AGRect rollViewBounds = getRollViewBounds(new AGSize(rollView.getLayoutParams().width, rollView.getLayoutParams().height), isSelected());

                rollView.setX(rollViewBounds.left());
                rollView.setY(rollViewBounds.top());

                shadowRollView.setX(rollViewBounds.centerX() - shadowRollView.getWidth() / 2.0f);
                shadowRollView.setY(rollViewBounds.centerY() - shadowRollView.getHeight() / 2.0f);
                shadowRollSolidView.setX(rollViewBounds.centerX() - shadowRollView.getWidth() / 2.0f);
                shadowRollSolidView.setY(rollViewBounds.centerY() - shadowRollView.getHeight() / 2.0f);

            }

        }

    }

    /**
     * Glow animation.
     */
    public void performGlowAnimation() {

        // Glow enlarge.
        GlobalAnimator.animateViews(0.15f,
                new GlobalAnimator.AnimatorsCallback() {
                    @Override
                    public void animatorsAnimateView(
                            List<GlobalAnimator.ViewValuesHolder> viewValuesHolderList,
                            List<Animator> animatorList) {

                        viewValuesHolderList.add(GlobalAnimator.getVVH(shadowCaseView, GlobalAnimator.getScaleXYHolder(1.1f, 1.05f)));
                        if (shadowRollView != null)
                            viewValuesHolderList.add(GlobalAnimator.getVVH(shadowRollView, GlobalAnimator.getScaleXYHolder(1.1f, 1.05f)));

                    }
                },
                new Runnable() {
                    @Override
                    public void run() {

                        // Glow shrink.
                        GlobalAnimator.animateViews(0.15f,
                                new GlobalAnimator.AnimatorsCallback() {
                                    @Override
                                    public void animatorsAnimateView(
                                            List<GlobalAnimator.ViewValuesHolder> viewValuesHolderList,
                                            List<Animator> animatorList) {

                                        viewValuesHolderList.add(GlobalAnimator.getVVH(shadowCaseView, GlobalAnimator.getScaleXYHolder(1.0f, 1.0f)));
                                        if (shadowRollView != null)
                                            viewValuesHolderList.add(GlobalAnimator.getVVH(shadowRollView, GlobalAnimator.getScaleXYHolder(1.0f, 1.0f)));

                                    }
                                },
                                new Runnable() {
                                    @Override
                                    public void run() {

                                        // Nothing.
                                    }
                                });
                    }
                });

    }

    @Override
    public void setSelected(boolean selected) {
        // A plain selection change is applied without animation.
        setSelected(selected, 0.0f);
    }

    public void setSelected(boolean selected, float duration) {

        // The superclass state must be set first, because refreshSubviews and getRollViewBounds
        // read isSelected.
        super.setSelected(selected);

        // Runs on both selecting and deselecting, so the first selection change of either kind
        // hides the badge and records it as seen; when a filter is both new and premium, only the
        // update flag is handled in this call.
        if (filter.updateNew && !filter.updateNewChecked) {
            setBadge(false);
            filter.setUpdateNewChecked(getContext(), true);
        }
        else if (filter.premium && !isPremiumChecked(filter.name)) {
            setBadge(false);
            // Stored under a key that includes the app version name, so the premium badge comes
            // back after each version change.
            setPremiumChecked(true, filter.name);
        }

        refreshSubviews(duration);

    }

    @Override
    public void setPressed(boolean pressed) {

        super.setPressed(pressed);

        if (pressed) {

            // The dimming is delayed by 0.1 in GlobalThread's units and applied only if the view
            // is still pressed, so a quick tap that is released sooner never dims the view.
            GlobalThread.runAsync(
                    new Runnable() {
                        @Override
                        public void run() {

                            if (isPressed())
                                setAlpha(0.5f);

                        }
                    }, 0.1f);
        }
        else {

            // Opacity is restored immediately on release, whether or not the delayed dimming has
            // already run.
            setAlpha(1.0f);
        }
    }

    /**
     * The badge is created on first use as a filled circle, GlobalResource.getPxInt(4) on each
     * side, placed at the top-right corner of the case view and added last so it is drawn above
     * everything else. Later calls only switch its visibility, and GONE keeps a hidden badge out
     * of layout.
     */
    public void setBadge(boolean enable) {

        if (badgeView == null) {

            AGSize badgeViewSize = new AGSize(GlobalResource.getPxInt(4), GlobalResource.getPxInt(4));

            Bitmap badgeBitmap = Bitmap.createBitmap(badgeViewSize.width, badgeViewSize.height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(badgeBitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getBadgeColor());
            canvas.drawOval(0, 0, badgeViewSize.width, badgeViewSize.height, paint);
            canvas.setBitmap(null);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(badgeViewSize.width, badgeViewSize.height);

            badgeView = new ImageView(getContext());
            badgeView.setImageBitmap(badgeBitmap);
            badgeView.setLayoutParams(lp);
            badgeView.setX(caseViewSize.width - badgeViewSize.width);

            contentWrapLayout.addView(badgeView);

        }

        badgeEnabled = enable;

        if (badgeEnabled)
            badgeView.setVisibility(VISIBLE);
        else
            badgeView.setVisibility(GONE);

    }

    /**
     * Stores that the premium filter has been checked.
     */
    private void setPremiumChecked(boolean checked, String filterName) {

        // Passing false leaves any stored value untouched; apply writes the preference in the
        // background without blocking the caller.
        if (checked) {
            SharedPreferences preferences = GlobalPreferences.getSharedPreferences(getContext());
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(getVersionPresetStoreKey(filterName), true);
            editor.apply();
        }

    }

    /**
     * Check if the premium filter has been checked.
     */
    private boolean isPremiumChecked(String filterName) {
        SharedPreferences preferences = GlobalPreferences.getSharedPreferences(getContext());
        // Defaults to false, so a premium filter shows its badge until a key for the current
        // version and filter name has been stored.
        return preferences.getBoolean(getVersionPresetStoreKey(filterName), false);
    }

    /**
     * Preference key for the app version and filter.
     * @param filterName Filter name.
     * @return String key.
     */
    private String getVersionPresetStoreKey(String filterName) {
        // The key has the form FilmFilterView-<app version name>-<filter name>, which keeps
        // separate entries per filter and per app version.
        return String.format("FilmFilterView-%1$s-%2$s", GlobalFeature.getAppPackageVersionName(), filterName);
    }

}
