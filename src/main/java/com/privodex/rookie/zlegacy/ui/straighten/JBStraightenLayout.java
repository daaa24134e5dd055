/*
 * Hosts the straighten editor: an image view and a line overlay view stacked at the same centered
 * size, plus rotate and flip state applied to the whole layout. Seek bar callbacks drive the
 * straighten angle. Starting a drag zooms both views out with full-rectangle clipping and guide
 * lines. Stopping zooms them back and restores clipping to the overlay's mapped rectangle.
 * Progress updates push the angle to both views. Item clicks rotate the layout a quarter turn or
 * flip it in 3D, blocking input while each animation runs. initStraightenImageView must run before
 * the other calls, and dismiss releases the views once.
 */
package com.privodex.rookie.zlegacy.ui.straighten;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.rookie.util.animation.AnimationCommon;
import com.privodex.rookie.util.animation.AnimatorCreator;
import com.privodex.zlegacy.GlobalInteraction;

import java.util.List;

public class JBStraightenLayout extends RelativeLayout {

    private final String TAG = JBStraightenLayout.class.getSimpleName();

    private JBStraightenImageView straightenImageView;
    private JBStraightenLineImageView straightenLineImageView;

    /**
     * Last angle passed to onProgressChanged, returned unchanged by getApplyStraightenDegree.
     */
    private float straightenDegree = 0;

    /**
     * Quarter-turn rotation of the layout, kept at 0, 90, 180 or 270 by setRotateValue, which also
     * copies it into applyRotateValue each time.
     */
    private int rotateValue = 0;
    private int applyRotateValue = 0;

    /**
     * These two pick the flip animation direction and the rotate sign; the apply copies below are
     * toggled alongside them and are what callers read.
     */
    private boolean isFlipH = false;
    private boolean isFlipV = false;

    private boolean applyIsFlipH = false;
    private boolean applyIsFlipV = false;

    /**
     * Scales used while the layout is turned to 90 or 270 degrees; see initValues.
     */
    private float rotateScaleX;
    private float rotateScaleY;

    private AnimatorSet zoomInAnimator = null;
    private AnimatorSet zoomOutAnimator = null;

    /**
     * Wall-clock start of the zoom-in, used to delay the zoom-out until that 200 ms animation
     * would finish.
     */
    private long animatorStartTime = 0L;

    private RectF imageDisplayBounds;

    /**
     * Set by dismiss so the release work runs only once, whether it is reached from dismiss or
     * from finalize.
     */
    private boolean release = false;

    public JBStraightenLayout(Context context, RectF bounds, RectF displayBounds, float imageScale) {
        super(context);

        initValues(bounds, displayBounds, imageScale);
    }

    private void initValues(RectF bounds, RectF displayBounds, float imageSize) {
        imageDisplayBounds = new RectF(displayBounds);

        float w = displayBounds.width();
        float h = displayBounds.height();
        // Both scales come out equal to max, since w and h cancel. Example: bounds 1000x800,
        // imageSize 1 and a 400x300 display give min(1000/300, 800/400) = 2.
        float max = Math.min((bounds.width() * imageSize / h), (bounds.height() * imageSize / w));
        rotateScaleX = w * max / displayBounds.width();
        rotateScaleY = h * max / displayBounds.height();

        // set camera distance
        setCameraDistance(8000 * GlobalFeature.getScreenDensity());
    }

    public void initStraightenImageView(Context context, Bitmap bitmap) {

        // set layout params
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) imageDisplayBounds.width(), (int) imageDisplayBounds.height());
        // Both children share these params, so they overlap exactly and sit centered at the
        // display size.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // straight line image view
        straightenImageView = new JBStraightenImageView(context);
        straightenImageView.setLayoutParams(layoutParams);
        straightenImageView.setImageBitmap(bitmap);

        straightenLineImageView = new JBStraightenLineImageView(context);
        straightenLineImageView.setLayoutParams(layoutParams);

        addView(straightenImageView);
        addView(straightenLineImageView);

        // Setting the display rect turns on rotated, clipped drawing in each view and resets its
        // angle to 0.
        straightenImageView.setDisplayRect(imageDisplayBounds);
        straightenLineImageView.setDisplayRect(imageDisplayBounds);
    }

    public void dismiss() {
        if(!release) {
            cancelZoomInAnimator();
            cancelZoomOutAnimator();

            // The flag is set before the views are released, so a later finalize skips dismiss.
            release = true;

            // remove Layout bitmap
            straightenImageView.setImageBitmap(null);
            straightenLineImageView.setImageBitmap(null);

            removeAllViews();
        }
    }

    @Override
    protected void finalize() throws Throwable {

        if(!release) {
            dismiss();
        }

        super.finalize();
    }

    private void setRotateValue(int rotate) {
        rotateValue += rotate;
        // Wraps by one quarter turn: with steps of ±90, -90 becomes 270 and 360 becomes 0.
        if(rotateValue < 0) rotateValue = 270;
        else if(rotateValue > 270) rotateValue = 0;
        applyRotateValue = rotateValue;
    }

    private void setFlipValue(boolean flip, GlobalAnimator.Property property) {
        if(flip) {
            // true animates 0 to 180 degrees about the given axis; false animates back from 180 to
            // 0.
            startFlipAnimation(0, 180, property);
        } else {
            startFlipAnimation(180, 0, property);
        }
    }

    public float getApplyStraightenDegree() {
        return straightenDegree;
    }

    public float getApplyStraightenScale() {
        return straightenLineImageView.getApplyScale();
    }

    public int getApplyRotateValue() {
        Log.e(TAG, "rotate : " + rotateValue + " / apply : " + applyRotateValue);
        return applyRotateValue;
    }

    public boolean getApplyFlipH() {
        return applyIsFlipH;
    }

    public boolean getApplyFlipV() {
        return applyIsFlipV;
    }

    public void onSeekBarDoubleTap(SeekBar seekBar) {

        // Any zoom is stopped first, and because its listeners are removed, its end callback will
        // not later reapply clipping.
        cancelZoomInAnimator();
        cancelZoomOutAnimator();

        // onProgressChanged(0) zeroes the stored angle and both views' angles; the resets then
        // invalidate each view.
        onProgressChanged(0);
        straightenImageView.reset();
        straightenLineImageView.reset();

        // Returns both views to the same clipping state that the zoom-out end listener leaves.
        straightenImageView.setDrawFlag(false, straightenLineImageView.mapDisplayRect());
        straightenLineImageView.setDrawFlag(false);

        straightenImageView.invalidate();
        straightenLineImageView.invalidate();
    }

    public void onStartTrackingTouch(com.privodex.ui.SeekBar seekBar) {

        cancelZoomOutAnimator();

        // drawFlag true makes the image clip to the whole view rectangle during the drag.
        straightenImageView.setDrawFlag(true, null);
        straightenLineImageView.setDrawFlag(true);

        straightenImageView.invalidate();
        straightenLineImageView.invalidate();

        // scale in-out animation
        float scaleRatio = straightenImageView.getScaleX() / straightenLineImageView.getExpandRatio();
        zoomInAnimator = new AnimatorSet();
        zoomInAnimator.playTogether(
                AnimatorCreator.createScaleXYAnimator(straightenImageView, scaleRatio),
                AnimatorCreator.createScaleXYAnimator(straightenLineImageView, scaleRatio));
        zoomInAnimator.setDuration(200);
        zoomInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                straightenLineImageView.setDrawGuideLineFlag(true);
                straightenLineImageView.invalidate();
            }
        });
        zoomInAnimator.start();

        // Recorded so onStopTrackingTouch can compute how much of the zoom-in remains.
        animatorStartTime = System.currentTimeMillis();
    }

    public void onStopTrackingTouch(com.privodex.ui.SeekBar seekBar) {

        // Ending the zoom-in jumps both views to its final scale, so scaleX below is the
        // zoomed-out value and the product restores the scale from before the drag.
        cancelZoomInAnimator();

        float scaleRatio = straightenImageView.getScaleX() * straightenLineImageView.getExpandRatio();

        if (zoomInAnimator != null && zoomInAnimator.isRunning()) {
            // Remaining part of the 200 ms zoom-in, e.g. a start 120 ms ago gives 80 ms; past 200
            // ms it is clamped to 0.
            long delay = animatorStartTime + 200 - System.currentTimeMillis();
            if (delay < 0) {
                delay = 0;
            }

            zoomOutAnimator = new AnimatorSet();
            Animator imgScale = AnimatorCreator.createScaleXYAnimator(straightenImageView, scaleRatio);
            Animator vlineScale = AnimatorCreator.createScaleXYAnimator(straightenLineImageView, scaleRatio);
            zoomOutAnimator.playTogether(imgScale, vlineScale);
            zoomOutAnimator.setDuration(200);
            zoomOutAnimator.setStartDelay(delay);
            zoomOutAnimator.start();

        } else {
            // This set is started below, after its listener is attached.
            zoomOutAnimator = new AnimatorSet();
            zoomOutAnimator.playTogether(
                    AnimatorCreator.createScaleXYAnimator(straightenImageView, scaleRatio),
                    AnimatorCreator.createScaleXYAnimator(straightenLineImageView, scaleRatio));
            zoomOutAnimator.setDuration(200);
        }

        // Guide lines hide when the zoom back starts, and at its end clipping returns to the
        // overlay's mapped rectangle.
        zoomOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                straightenLineImageView.setDrawGuideLineFlag(false);
                straightenLineImageView.invalidate();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                straightenImageView.setDrawFlag(false, straightenLineImageView.mapDisplayRect());
                straightenLineImageView.setDrawFlag(false);

                straightenImageView.invalidate();
                straightenLineImageView.invalidate();
            }
        });
        zoomOutAnimator.start();
    }

    public void onProgressChanged(float progress) {
        // changeDegrees in both views only stores the angle, so each view is invalidated
        // afterwards.
        straightenDegree = progress;

        straightenImageView.changeDegrees(straightenDegree);
        straightenLineImageView.changeDegrees(straightenDegree);

        straightenImageView.invalidate();
        straightenLineImageView.invalidate();
    }

    public void itemListClickAction(int order) {
        int degree = 0;

        if (order == 0) { // rotate
            // The sign is reversed when exactly one axis is mirrored: order 0 gives -90 with no
            // flip or both flips, and +90 with one.
            degree = isFlipH == isFlipV ? -90 : 90;
        } else if (order == 1) { // rotate
            degree = isFlipH == isFlipV ? 90 : -90;
        } else if (order == 2) { // flip H
            // Flips return early and leave rotateValue unchanged.
            applyIsFlipH = !applyIsFlipH;
            isFlipH = !isFlipH;
            setFlipValue(isFlipH, GlobalAnimator.Property.ROTATION_Y);
            return;
        } else if (order == 3) { // flip V
            applyIsFlipV = !applyIsFlipV;
            isFlipV = !isFlipV;
            setFlipValue(isFlipV, GlobalAnimator.Property.ROTATION_X);
            return;
        }

        // Any other order leaves degree at 0, which keeps rotateValue and animates from it to
        // itself.
        setRotateValue(degree);
        // Starting from the unwrapped angle makes the animation turn a single quarter: from 0 with
        // -90, rotateValue becomes 270 and the layout animates 360 to 270; from 270 with +90 it
        // animates -90 to 0.
        startRotateAnimation(rotateValue - degree, rotateValue);
    }

    private void startRotateAnimation(final float fromRotate, final float toRotate) {

        // 애니메이션 중 이벤트 무시
        GlobalInteraction.beginIgnoringAllEvents();
        // Input stays blocked and the shared animation flag stays set until the completion
        // runnable clears both.
        AnimationCommon.isAnimationWorking = true;

        GlobalAnimator.animateViews(0.2f,
                new GlobalAnimator.AnimatorsCallback() {
                    @Override
                    public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> listVVH, List<Animator> listA) {
                        // Upright targets keep scale 1, while 90 and 270 use rotateScaleX and
                        // rotateScaleY.
                        if(toRotate == 0 || toRotate == 180 || toRotate == 360) {
                            listVVH.add(GlobalAnimator.getVVH(JBStraightenLayout.this, GlobalAnimator.getViewRotateHolder(1, 1, fromRotate, toRotate)));
                        } else {
                            listVVH.add(GlobalAnimator.getVVH(JBStraightenLayout.this, GlobalAnimator.getViewRotateHolder(rotateScaleX, rotateScaleY, fromRotate, toRotate)));
                        }
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        AnimationCommon.isAnimationWorking = false;
                        GlobalInteraction.endIgnoringAllEvents();
                    }
                });
    }

    private void startFlipAnimation(final int fromRotate, final int toRotate, final GlobalAnimator.Property property) {

        // 애니메이션 중 이벤트 무시
        GlobalInteraction.beginIgnoringAllEvents();
        // Input is blocked the same way as for rotation; the flip animates the layout's rotationX
        // or rotationY, which depends on the camera distance set in initValues.
        AnimationCommon.isAnimationWorking = true;

        GlobalAnimator.animateViews(0.2f,
                new GlobalAnimator.AnimatorsCallback() {
                    @Override
                    public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> listVVH, List<Animator> listA) {
                        listVVH.add(GlobalAnimator.getVVH(JBStraightenLayout.this, GlobalAnimator.getPropertyHolder(property, fromRotate, toRotate)));
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        AnimationCommon.isAnimationWorking = false;
                        GlobalInteraction.endIgnoringAllEvents();
                    }
                });
    }

    private void cancelZoomInAnimator() {
        if (zoomInAnimator != null) {
            // Listeners are removed before end() so ending does not run the callbacks that toggle
            // guide lines and clipping; end() also jumps the views to the final scale.
            zoomInAnimator.removeAllListeners();
            zoomInAnimator.end();
            zoomInAnimator.cancel();
        }
    }

    private void cancelZoomOutAnimator() {
        if (zoomOutAnimator != null) {
            zoomOutAnimator.removeAllListeners();
            zoomOutAnimator.end();
            zoomOutAnimator.cancel();
        }
    }
}
