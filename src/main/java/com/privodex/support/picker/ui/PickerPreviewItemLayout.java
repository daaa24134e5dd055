/*
 * One page of the media preview: after inflation it finds the control bar, an image view for
 * stills and an ExoPlayer PlayerView for video, matching the last two by resource id.
 * setPlayerViewPlayer attaches or detaches a Player. showHideSubLayout fades any sub-view in or
 * out, or sets its state at once. It does nothing when the view is already at its target alpha and
 * visibility.
 */
package com.privodex.support.picker.ui;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.privodex.GlobalAnimator;
import com.privodex.R;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

import java.util.List;

public class PickerPreviewItemLayout extends RefConstraintLayout {

    private PickerPreviewControlLayout mControlLayout;
    private ImageView mImageView;
    private PlayerView mPlayerView;

    public PickerPreviewItemLayout(Context context) {
        super(context, null);
    }

    public PickerPreviewItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PickerPreviewItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        UIUtil.enumerateChild(this, (child, id, name) -> {
            if (child instanceof PickerPreviewControlLayout) {
                mControlLayout = (PickerPreviewControlLayout) child;
            }

            if (child instanceof ImageView) {
                if (child.getId() == R.id.av_preview_image_view) {
                    mImageView = (ImageView) child;

                }
            }

            if (child instanceof PlayerView) {
                if (child.getId() == R.id.av_preview_player_view) {
                    mPlayerView = (PlayerView) child;
                }
            }
        });

    }

    public PickerPreviewControlLayout getControlLayout() {
        return mControlLayout;
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public PlayerView getPlayerView() {
        return mPlayerView;
    }

    /**
     * Does nothing when the layout has no player view; passing null detaches the current player.
     */
    public void setPlayerViewPlayer(Player player) {
        if (mPlayerView == null) return;
        mPlayerView.setPlayer(player);
    }

    /**
     * The target when shown is alpha 1 and VISIBLE, and when hidden alpha 0 and INVISIBLE.
     * INVISIBLE keeps the view's space in the layout, so hiding controls does not shift other
     * views.
     */
    public void showHideSubLayout(final View view, final boolean show, boolean animate) {
        float endAlpha;
        int endVisible;
        if (show) {
            endAlpha = 1f;
            endVisible = VISIBLE;
        } else {
            endAlpha = 0f;
            endVisible = INVISIBLE;
        }

        // Leaves the view alone only if both alpha and visibility already match, so a view at
        // alpha 1 but INVISIBLE is still treated as needing to be shown.
        if (view.getAlpha() != endAlpha || view.getVisibility() != endVisible) {
            if (animate) {
                // When showing, the view is made visible at alpha 0 first so the fade starts from
                // transparent instead of jumping to full.
                if (show) {
                    view.setVisibility(VISIBLE);
                    view.setAlpha(0.0f);
                }

                GlobalAnimator.animateView(view, 0f, new GlobalAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(final View thisView, final List<PropertyValuesHolder> propertyValuesHolderList) {
                        propertyValuesHolderList.add(GlobalAnimator.getAlphaHolder(endAlpha));
                    }
                }, () -> {
                    // When hiding, the view stays VISIBLE during the fade and becomes INVISIBLE
                    // only in the end callback, so the fade-out can be seen.
                    if (!show) {
                        view.setVisibility(endVisible);
                    }
                });
            } else {
                view.setAlpha(endAlpha);
                view.setVisibility(endVisible);
            }
        }
    }

}
