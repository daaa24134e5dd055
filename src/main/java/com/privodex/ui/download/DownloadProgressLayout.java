/*
 * Overlay that shows a circular download progress bar with a cancel control, fades itself in and
 * out, and swallows touches while shown. onFinishInflate finds and styles the bar and the cancel
 * text view, so the progress setters work only after inflation has found a CircularProgressBar.
 * Each child added restarts a fade-in from invisible, and an animated hide ends by detaching the
 * layout from its parent once the 300 ms fade is over.
 */
package com.privodex.ui.download;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.privodex.GR;
import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ui.progress.CircularProgressBar;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.ref.RefTextView;
import com.privodex.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class DownloadProgressLayout extends RefConstraintLayout {

	public interface DownloadProgressListener {
		void onDownloadCancelClicked(View view);
	}

	protected CircularProgressBar mCircularProgressBar;
	protected RefTextView mCancelTextView;

	protected float mProgressingValue;

	protected DownloadProgressListener mListener;

	protected AnimatorSet mFadeAnimatorSet;

	/**
	 * Posted 300 ms after an animated hide starts, matching the fade duration; the non-animated
	 * hide only sets GONE and leaves the layout attached.
	 */
	protected final Runnable mHideRunnable = () -> {
		setVisibility(View.GONE);
		((ViewGroup)getParent()).removeView(this);
	};
	
	public DownloadProgressLayout(Context context) {
		super(context);
	}

	public DownloadProgressLayout(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public DownloadProgressLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// Children are matched by type and id, not by tag. The cancel click is forwarded only if a
		// listener is set at click time, so setListener may be called before or after inflation.
		UIUtil.enumerateChild(this, new UIUtil.UIUtilViewTagEnumerable() {
			@Override
			public void enumerateView(View view, int childIndex, String tag) {

				if (view instanceof CircularProgressBar) {
					mCircularProgressBar = (CircularProgressBar) view;

					mCircularProgressBar.setProgressStrokeWidth(GR.pxInt(12.0f));
					mCircularProgressBar.setProgressColor(Color.WHITE);
					mCircularProgressBar.setBackgroundStrokeWidth(GR.pxInt(12.0f));
					mCircularProgressBar.setBackgroundStrokeColor(GlobalResource.getColor("ui_save_progress_circular_progress_bar_background_color"));
					mCircularProgressBar.useRoundedCorners(false);
					mCircularProgressBar.showText(false);
					mCircularProgressBar.drawBackground(true);
					mCircularProgressBar.setTextColor(Color.WHITE);
					mCircularProgressBar.setTextSize(55.0f);
				}

				if (view instanceof RefTextView && view.getId() == R.id.ui_progress_cancel_text_view) {
					mCancelTextView = (RefTextView) view;

					mCancelTextView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mListener != null)
								mListener.onDownloadCancelClicked(v);
						}
					});
				}
			}
		});
	}

	public void setListener(DownloadProgressListener listener) {
		mListener = listener;
	}
	
	/**
	 * An int is taken as a percentage and passed through unchanged, so getProgressingValue returns
	 * 42 after setProgressingValue(42) but 0.42 after setProgressingValue(0.42f).
	 */
	public void setProgressingValue(int value) {
		mProgressingValue = value;
		mCircularProgressBar.setProgress(value);
	}

	/**
	 * A float or double is taken as a fraction and scaled to percent with truncation, e.g. 0.427
	 * becomes 42.
	 */
	public void setProgressingValue(float value) {
		mProgressingValue = value;
		mCircularProgressBar.setProgress((int)(value * 100));
	}

	public void setProgressingValue(double value) {
		mProgressingValue = (float) value;
		mCircularProgressBar.setProgress((int)(value * 100));
	}

	public float getProgressingValue() {
		return mProgressingValue;
	}
	
	public void showHideProgressLayout(final boolean isShow, boolean isAnimated) {
		final float endAlpha;
		final int endVisibility;

		if (isShow) {
			endAlpha = 1.0f;
			endVisibility = View.VISIBLE;
		} else {
			endAlpha = 0.0f;
			endVisibility = View.GONE;
		}

		// A fade or hide still pending from an earlier call is cancelled first, so the check below
		// sees where that fade stopped and only one hide ever runs.
		if (mFadeAnimatorSet != null) {
			mFadeAnimatorSet.cancel();
		}
		removeCallbacks(mHideRunnable);

		// Nothing happens when the layout already has the end alpha and visibility, e.g. when
		// showing a layout that is already opaque and visible.
		if (getAlpha() != endAlpha || getVisibility() != endVisibility) {
			if (isAnimated) {
				if (isShow) {
					// Becoming visible before the fade lets the rise from alpha 0 be seen; a hide
					// keeps its visibility until the delayed runnable sets GONE.
					setVisibility(endVisibility);
				}

				List<Animator> animators = new ArrayList<>();
				animators.add(GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.ALPHA, endAlpha));

				AnimatorSet set = new AnimatorSet();
				set.setDuration(300);
				set.playTogether(animators);
				set.start();
				mFadeAnimatorSet = set;

				if (!isShow) {
					postDelayed(mHideRunnable, 300);
				}
			} else {
				setAlpha(endAlpha);
				setVisibility(endVisibility);
			}
		}
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);

		// Resets to transparent and invisible and then fades in, so every added child restarts the
		// 300 ms appearance.
		setAlpha(0.0f);
		setVisibility(View.INVISIBLE);
		showHideProgressLayout(true, true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
