/*
 * Builds a theme button on GLIOCaptureThemeButton that stacks a theme thumbnail and, for premium
 * themes the user does not own, an in-app purchase overlay. The constructor only stores the size.
 * setTheme creates both child views on demand, and refreshViews hides the overlay once the filter
 * key is owned or filters are freed. onMeasure and onLayout stretch both children over the whole
 * button, so setTheme has to run before the first measure pass.
 */
package com.privodex.rookie.capture.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.rookie.thumbnail.ThumbnailThemeView;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.zlegacy.glio.capture.model.GLIOCaptureTheme;
import com.privodex.zlegacy.glio.capture.service.GLIOCapturePremiumService;
import com.privodex.zlegacy.glio.capture.ui.theme.GLIOCaptureThemeButton;

public class CaptureThemeButton extends GLIOCaptureThemeButton {

    private static String TAG = CaptureThemeButton.class.getSimpleName();

    public static float themeButtonContentScale() {
        // Moves the theme button scale halfway back towards 1, so a scale of 1.4 gives 1.2.
        return (getThemeButtonScale() - 1.f) / 2.f + 1.f;
    }

    public static float themeButtonPadding() {
        // Scales the pixel value of 8 by the content scale and rounds down.
        return (float) Math.floor(GlobalResource.getPxInt(8.f) * themeButtonContentScale());
    }

    private ThumbnailThemeView themeView;
    private RefConstraintLayout premiumLayout;
    AGSize viewSize;

    /**
     * 생성자 메서드
     *  - 초기화
     *
     * @param context 컨텍스트
     */
    public CaptureThemeButton(Context context, AGSize viewSize) {
        super(context);

        this.viewSize = viewSize;
    }

    /**
     * themeView is built only on the first call, from that call's theme, and later calls keep it.
     */
    public void setTheme(GLIOCaptureTheme theme, Context context) {

        super.setTheme(theme);

        if (themeView == null) {

            themeView = new ThumbnailThemeView(context, viewSize);
            themeView.initWithThemeName(theme.imageName, theme.imageTextName, false, getThemeButtonScale());

            addView(themeView);
        }

        // The overlay is built once, and only for a premium theme while the rookie.iap001.filter
        // key is not owned.
        if (premiumLayout == null && (theme.premium && !GlobalPayment.ownedFunctionKey("rookie.iap001.filter"))) {

            premiumLayout = new RefConstraintLayout(context);

            // The base name is the part before the first dot, so an image name of beach.png gives
            // beach_inapp and beach_inapp_text.
            String[] images = theme.imageName.split("\\.");

            ViewGroup.LayoutParams rlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            ImageView inappView = new ImageView(context);
            inappView.setImageDrawable(GlobalResource.getDrawable(images[0] + "_inapp"));
            inappView.setLayoutParams(rlp);
            premiumLayout.addView(inappView);

            // Both images fill the overlay. The text image is added second, so it draws over the
            // base image.
            ImageView inappTextView = new ImageView(context);
            inappTextView.setImageDrawable(GlobalResource.getDrawable(images[0] + "_inapp_text"));
            inappTextView.setLayoutParams(rlp);
            premiumLayout.addView(inappTextView);

            addView(premiumLayout);

        }

        // Runs the visibility check at once, so an overlay built while filters are already freed
        // is hidden straight away.
        refreshViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Each child is measured to exactly the button's size, and themeView must already exist
        // here.
        themeView.measure(View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(getMeasuredHeight(), View.MeasureSpec.EXACTLY));

        if (premiumLayout != null) {
            premiumLayout.measure(View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(getMeasuredHeight(), View.MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        themeView.layout(0, 0, themeView.getMeasuredWidth(), themeView.getMeasuredHeight());

        if (premiumLayout != null) {
            premiumLayout.layout(0, 0, premiumLayout.getMeasuredWidth(), premiumLayout.getMeasuredHeight());
        }
    }

    @Override
    public void refreshViews() {

        // Once the key is owned or the filters are freed the overlay is hidden. Nothing here shows
        // it again.
        if (premiumLayout != null) {
            // Only premium themes are checked, and the freed state comes from the premium service
            // for the FILTER type.
            if (theme.premium && (GlobalPayment.ownedFunctionKey("rookie.iap001.filter")
                    || GLIOCapturePremiumService.getService().getFreed(GLIOCapturePremiumService.FreeType.FILTER))) {
                premiumLayout.setVisibility(View.GONE);
            }
        }

        invalidate();
    }
}
