/*
 * Makes this view a horizontal drag handle on tablets. Its width is set to fullW - moveX, and the
 * RKScrollCategoryLayout is shifted by the same moveX, so the category panel slides in from the
 * left as this view narrows. On release, endDrag(boolean) starts a Handler loop that moves moveX
 * by the sub-layout's velocity every 10 ms until it is clamped at 0 or at the sub-layout's width.
 * endX keeps that resting offset so the next drag continues from it. setFilterGroupLayoutWidth has
 * to be called before any touch or endDrag, since both read scrollCategoryLayout.
 */
package com.privodex.rookie.zlegacy.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.privodex.GlobalAnimator;
import com.privodex.rookie.util.animation.AnimationCommon;
import com.privodex.rookie.util.old.Common;
import com.privodex.rookie.zlegacy.ui.photoview.Compat;

public class RKScrollCategoryLayoutParent extends RelativeLayout {
	
	/**
	 * Set by resizeLayoutWidth when moveX had to be clamped; this is what stops the toggle loop.
	 */
	private boolean isFit = false;
	
	/**
	 * startX is the raw X at touch-down minus the resting offset, moveX is the current offset, and
	 * endX is the offset where the last animation stopped.
	 */
	private float startX;
	private float moveX;
	private float endX;
	
	private boolean isWillOpen = true;
	
	private float mVelocity = 1;
	
	private RKScrollCategoryLayout scrollCategoryLayout;
	
	/**
	 * Drag distance in pixels that decides whether a release opens or closes the panel.
	 */
	private final float TOLERANCE = 120.0f;	
	private boolean isTouchEnable = false;
	
	/**
	 * True while the toggle loop runs; onTouchEvent ignores touches during that time.
	 */
	private boolean isSubToggleWorking;
	
	private int fullW;
	/**
	 * Used as the open width when there is no sub-layout during onConfigurationChange.
	 */
	private int defaultOpenWidth = 250;
	
	public RKScrollCategoryLayoutParent(Context context) {
		super(context);
		
		fullW = getContext().getResources().getDisplayMetrics().widthPixels;
	}
	
	/**
	 * set animating sublayout width
	 * @param sub
	 */
	public void setFilterGroupLayoutWidth(RKScrollCategoryLayout sub) {
		
		scrollCategoryLayout = sub;
		
		fullW = getContext().getResources().getDisplayMetrics().widthPixels;
	}
	
	/**
	 * Has no effect on phones. A direct call animates open or closed without changing whether
	 * touches are accepted.
	 */
	public void setGroupListScrollTouchEnable(boolean isDirect, boolean flag) {
		
		if (!Common.isTablet)
			return;
		
		if (!isDirect)
			isTouchEnable = flag;
		endDrag(flag);
	}
	
	private final float SCROLL_DURATION = 650;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if (!isTouchEnable || !Common.isTablet || isSubToggleWorking)
			return false;
		
		// The mask removes the pointer index bits, so multi-touch actions still match the
		// constants.
		int action = MotionEvent.ACTION_MASK & event.getAction();
		
		float rawX = event.getRawX();
		
		switch(action) {
			case MotionEvent.ACTION_DOWN: {
				// Stops a running toggle loop so the finger takes over from the current offset.
				if(toggleHandler.hasMessages(0)) toggleHandler.removeMessages(0);
				
				// Example: endX 300 (open) and touch-down at rawX 500 give startX 200; moving to
				// 450 then gives moveX 250.
				startX = rawX - endX;
				break;
			}
			
			case MotionEvent.ACTION_MOVE: {
				moveX = rawX - startX;
				
				resizeLayoutWidth();
				
				break;
			}
			
			case MotionEvent.ACTION_UP: {
				
				// sub > startX means the finger ended to the right of where it went down. A
				// rightward move of more than 120 px opens the panel. Any other move opens it only
				// if it stayed under 120 px, so a small leftward drag from open leaves it open and
				// a 200 px leftward drag closes it.
				float sub = rawX - endX;
				
				if(sub>startX) {
					if(Math.abs( rawX - endX - startX )>TOLERANCE) {
						
						endDrag(true);
					} else {
						
						endDrag(false);
					}
				} else {
					if(Math.abs( rawX - endX - startX )<TOLERANCE) {
						
						endDrag(true);
					} else {
						
						endDrag(false);
					}
				}
				break;
			}
		}
		
		return true;
	}	

	private void resizeLayoutWidth() {
		
		// The offset is limited to the sub-layout's measured width.
		int maxWidth = scrollCategoryLayout.getWidth();

		if (moveX > maxWidth) { 
			moveX = maxWidth;
			isFit = true;
		} else if (moveX < 0) {
			moveX = 0;
			isFit = true;
		} else {
			isFit = false;
		}
		
		// Example: fullW 2560 and moveX 600 give a width of 1960.
		int newW = (int)(fullW - moveX);
		getLayoutParams().width = newW;
		requestLayout();
		
		scrollCategoryLayout.setTranslateSubLayout(moveX);
	}
	
	private void endDrag(boolean open) {
		
		if (!Common.isTablet)
			return;
		
		isWillOpen = open;
		
		
		isSubToggleWorking = true;
		AnimationCommon.isAnimationWorking = true;
		
		// The velocity is read at release, so it follows the sub-layout's latest size.
		mVelocity = scrollCategoryLayout.getScrollVelocity();
		toggleHandler.sendEmptyMessage(0);
	}

	// 끝 위치에 닿을 때까지 10ms마다 mVelocity만큼 이동시킨다
	private Handler toggleHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			
			// The loop ends only after a resize clamps moveX. Example: maxWidth 600, velocity 200
			// and start 250 go 250, 450, 650, which is clamped to 600, so endX becomes 600.
			resizeLayoutWidth();

			if (isFit) {
				endX = moveX;
				
				isSubToggleWorking = false;
				AnimationCommon.isAnimationWorking = false;
			} else {
				
				if(isWillOpen) {
					moveX += mVelocity;
				} else {
					moveX -= mVelocity;
				}				
				
				toggleHandler.sendEmptyMessageDelayed(0, 10);
			}
		};
	};
	
	
	
	
	
	
	private void endDrag() {
		
		int width = defaultOpenWidth/2;
		int left = getLeft();
		
		if(left>width) {
			
			animatedRunnable = new AnimatedResizeRunnable(left, defaultOpenWidth);
			animatedHandler.post(animatedRunnable);
		} else {
			animatedRunnable = new AnimatedResizeRunnable(left, 0);
			animatedHandler.post(animatedRunnable);			
		}
	}
	// 애니메이션이 돌 때 사용될 Handler와 Runnable
	private Handler animatedHandler = new Handler();
	private Runnable animatedRunnable;
	
	private class AnimatedResizeRunnable implements Runnable {
		
		private final int mResizeStart;
		private final int mResizeEnd;
		private final int mDx;
		private final long mStartTime;
		
		public AnimatedResizeRunnable(int fr, int to){
			
			mResizeStart= fr;
			mResizeEnd 	= to;
			mDx 		= mResizeEnd - mResizeStart;
			mStartTime 	= System.currentTimeMillis();
		}
		
		@Override
		public void run() {

			float interpolated = interpolate();
			
			if(!Float.isInfinite(interpolated) && !Float.isNaN(interpolated)){
				
				float dx = mDx * interpolated - mDx;
				Log.i("test","dx : " + dx);
		
				getLayoutParams().width += (int) dx;
				
				if(interpolated < 1.0f){
					Compat.postOnAnimation(RKScrollCategoryLayoutParent.this, this);
				}else{
					
					getLayoutParams().width = fullW - mResizeEnd;
					
					AnimationCommon.isAnimationWorking = false;
				}
				
				requestLayout();
			}
		}

		private float interpolate() {
			float scale = 1.0f;

			long ellapsedTime = System.currentTimeMillis() - mStartTime;

			scale = Math.min( scale , (float)((float)ellapsedTime*1.0f / 300.0f) );

			return GlobalAnimator.getCurrentInterpolator().getInterpolation( scale );
		}
	}

	/**
	 * Re-reads the screen width and snaps the panel fully open or fully closed, depending on
	 * whether the current left edge has reached the open width. The three offsets are reset to
	 * match.
	 */
	public void onConfigurationChange() {
		
		fullW = getResources().getDisplayMetrics().widthPixels;
		int left = getLeft();
		int openWidth = scrollCategoryLayout != null ? scrollCategoryLayout.getWidth() : defaultOpenWidth;
		
		if(left>=openWidth) {
			
			startX = 0;
			endX = openWidth;
			moveX = openWidth;
			
			int currentWidth = (int)(fullW - moveX);
			getLayoutParams().width = currentWidth;
		} else {
			
			startX = 0;
			endX = 0;
			moveX = 0;
			
			getLayoutParams().width = fullW;
		}
		
		requestLayout();		
	}
}
