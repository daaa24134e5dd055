/*
 * Full-size overlay that shows an inflated tutorial layout over a center-cropped background image.
 * The constructor builds the background, inflates the layout named by string into itself and
 * starts fully transparent; showTutorial and hideTutorial fade the alpha. The close view is found
 * on the first measure and reports clicks to the listener. Closing takes two steps: a click only
 * sends onTutorialClose, and onTutorialFinalize follows once hideTutorial's fade completes.
 */
package com.privodex.ui;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;

import java.util.List;

public class TutorialLayout extends ViewGroup {
    private final static String TAG = "TutorialLayout";

    public String key;

    public int layoutId;
    public int closeId;

    public View layoutView;
    public View closeView;

    public ImageView backgroundView;

    private OnCloseListener onCloseListener;

    /**
     * onTutorialClose fires on a close-view click, onTutorialFinalize after hideTutorial's
     * animation completes.
     */
    public interface OnCloseListener {
        void onTutorialClose();
        void onTutorialFinalize();
    }

    public TutorialLayout(Context context, String layout, String close) {
        this(context, layout, close, null);
    }

    public TutorialLayout(Context context, String layout, String close, Bitmap image) {
        super(context);

        backgroundView = new ImageView(context);
        backgroundView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (image != null) backgroundView.setImageBitmap(image);
        // Index 0 keeps the background beneath the inflated content added after it.
        addView(backgroundView, 0);

        this.layoutId = GlobalResource.getId("layout", layout);
        this.closeId = GlobalResource.getId("id", close);

        // With attachToRoot true, inflate returns the root, so layoutView is this layout and the
        // later findViewById searches all inflated content.
        layoutView = LayoutInflater.from(context).inflate(this.layoutId, this, true);

        // Starts invisible until showTutorial fades it in.
        setAlpha(0f);
        // Consuming every touch keeps taps from reaching views under the overlay.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        for (int i = 0; i < getChildCount(); i++) {
            // Each child is measured at exactly this view's size, matching the full-bounds
            // placement in onLayout.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }

        // Wired lazily after inflation; once found it is set up a single time, and if the id is
        // missing the lookup repeats on every measure.
        if (closeView == null) {
            closeView = layoutView.findViewById(this.closeId);
            if (closeView != null) {
                closeView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickCloseView();
                    }
                });
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            // Children are stacked at the origin filling the bounds, so later children draw over
            // earlier ones.
            getChildAt(i).layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        }
    }

    /**
     * Only notifies; the fade-out and finalize happen when hideTutorial is called.
     */
    public void onClickCloseView() {
        if (onCloseListener != null) onCloseListener.onTutorialClose();
    }

    public void setOnCloseListener(OnCloseListener listener) {
        onCloseListener = listener;
    }

    public void setBackgroundBitmap(Bitmap image) {
        backgroundView.setImageBitmap(image);
    }

    public void showTutorial(final Runnable completion) {
        // Fades alpha to 1 with a duration of 0.3; completion runs whatever the finished flag
        // says.
        GlobalAnimator.animateView(this, 0.3f, new GlobalAnimator.AnimatorCallback() {

            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                holders.add(GlobalAnimator.getAlphaHolder(1f));
            }

            @Override
            public void animatorCompleted(boolean finished) {
                if (completion != null) completion.run();
            }

        });
    }

    public void hideTutorial(final Runnable completion) {
        GlobalAnimator.animateView(this, 0.3f, new GlobalAnimator.AnimatorCallback() {

            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                holders.add(GlobalAnimator.getAlphaHolder(0f));
            }

            @Override
            public void animatorCompleted(boolean finished) {
                // completion runs before the listener's finalize callback.
                if (completion != null) completion.run();
                if (onCloseListener != null) onCloseListener.onTutorialFinalize();
            }

        });
    }

}
