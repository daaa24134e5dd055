/*
 * Builds the capture theme panel: a filter list pinned to the bottom, a seek bar stacked above it
 * and a filter in-app banner above that, and slides the seek bar and banner in and out. The public
 * show and hide methods record the wanted seek bar state in seekBarLayout.shown and the banner
 * state in filterInAppBannerShown. The combined show/hide call reads those flags and builds one
 * animator for each view. It runs both together in an AnimatorSet, over 300 ms or instantly.
 * refreshViewsForPurchased re-evaluates the banner after a purchase and re-applies the layout
 * without animation.
 */
package com.privodex.lib.gl.capture.ui.theme;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.privodex.lib.gl.capture.manager.JBGLCaptureThemeManager;
import com.privodex.lib.gl.capture.model.JBGLCaptureFilter;
import com.privodex.lib.gl.capture.service.JBGLCapturePremiumService;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

import java.util.ArrayList;

public class JBGLCaptureThemeLayout extends RelativeLayout {
	
	private final String TAG = JBGLCaptureThemeLayout.class.getSimpleName();
		
	/**
	 * Width of the list; height is the sum of list, seek bar and banner heights, e.g. 200 + 48 +
	 * 60 = 308, and setLayoutParams forces this height.
	 */
	private JBSize<Integer> themeLayoutSize;
	private JBSize<Integer> listLayoutSize;
	private JBSize<Integer> seekBarLayoutSize;
	private JBSize<Integer> filterInAppBannerLayoutSize;
	
	public JBGLCaptureSeekBarView seekBarLayout;
	public JBGLCaptureThemeListScrollView themeListLayout;
	public RelativeLayout filterInAppBannerLayout;
	
	public View filterInAppBanner;
	
	/**
	 * Read inverted by the two-argument combined call: true sends the banner down its showing
	 * path.
	 */
	public boolean filterInAppBannerShown = false;
	public boolean shown = false;
	
	/**
	 * Kept so closeTheme can notify the same callback that the list uses for item clicks.
	 */
	private JBGLCaptureThemeListLayout.ThemeListLayoutCallback listLayoutCallback;
	
	private final int LAYOUT_BG_COLOR = JBResource.getColor("capture_theme_layout");
	
	public JBGLCaptureThemeLayout(Context context, JBSize<Integer> listLayoutSize) {
		super(context);

		this.initThemeLayout(context, listLayoutSize);
		
		addView(filterInAppBannerLayout);
		addView(seekBarLayout);
		addView(themeListLayout);
		
		// Seek bar and banner start hidden below their final positions
		seekBarLayout.setVisibility(INVISIBLE);
		// Shifting it down by its own height puts it over the list's slot; the list is added last,
		// so it draws on top and covers it.
		seekBarLayout.setTranslationY(seekBarLayoutSize.height);
		
		filterInAppBannerLayout.setVisibility(INVISIBLE);
		// With seek bar 48 and banner 60 the banner starts 108 below its laid-out spot.
		filterInAppBannerLayout.setTranslationY(seekBarLayoutSize.height + filterInAppBannerLayoutSize.height);
	}
	
	/**
	 * A true showHide takes the hiding path; showSefkBar is the seek bar's hiding flag and decides
	 * where a shown banner rests.
	 */
	private Animator filterInAppBannerAnimatorWithThemeView(final View view, boolean showHide, final boolean showSefkBar) {
		
		final Animator animator;
		
		final int distance;
		if (showHide) {
			
			// Hidden banner rests the list height plus seek bar height below its slot, using
			// measured sizes, so the layout must already be measured.
			distance = themeListLayout.getMeasuredHeight() + seekBarLayout.getMeasuredHeight();
						
			// Reached when the view is not currently showing on screen: a constant-alpha animator
			// leaves it still and only snaps its visibility and offset at the end.
			if (showHide != view.isShown()) {
				
				// No visible change; only moves the view into place when the set ends
				animator = JBAnimator.getObjectAnimator(view, JBAnimator.Property.ALPHA, 1.0f, 1.0f);
				
				animator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						
						view.setVisibility(INVISIBLE);
						view.setTranslationY(distance);
					}
				});
			}
			else {
				// Visible banner slides down by the distance and turns invisible once the set
				// finishes.
				animator = JBAnimator.getObjectAnimator(view, JBAnimator.Property.TRANSLATION_Y, distance);
				
				animator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						
						view.setVisibility(INVISIBLE);
					}
				});
			}
		}
		else {
			
			// When the seek bar is hiding, the banner drops by the seek bar height into the gap
			// just above the list; otherwise it returns to its own slot.
			if (showSefkBar) {
				animator = JBAnimator.getObjectAnimator(view, JBAnimator.Property.TRANSLATION_Y, seekBarLayout.getMeasuredHeight());
			}
			else {
				animator = JBAnimator.getObjectAnimator(view, JBAnimator.Property.TRANSLATION_Y, 0.0f);
			}
			
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					
					view.setVisibility(VISIBLE);
				}
			});
		}
		
		return animator;
	}
	
	private void initThemeLayout(Context context, JBSize<Integer> listLayoutSize) {
		
		this.listLayoutSize = listLayoutSize;
		
        // Seek bar spans the list width with a fixed height from resources.
        seekBarLayoutSize = new JBSize<Integer>(this.listLayoutSize.width, (int)JBResource.getDimension("capture_filter_seekbar_height"));
        // Banner height comes from the premium service, so the total layout height depends on it.
        filterInAppBannerLayoutSize = new JBSize<Integer>(this.listLayoutSize.width, JBGLCapturePremiumService.getService().getInAppBannerHeight(JBGLCapturePremiumService.InAppType.FILTER));
        
        // Whole layout stacks list, seek bar and in-app banner
        themeLayoutSize = new JBSize<Integer>(this.listLayoutSize.width, this.listLayoutSize.height + seekBarLayoutSize.height + filterInAppBannerLayoutSize.height);
        
        // List is bottom-aligned and is the anchor for the other two views.
        RelativeLayout.LayoutParams listLayoutParams = new RelativeLayout.LayoutParams(this.listLayoutSize.width, this.listLayoutSize.height);
        listLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        listLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        
        JBGLCaptureThemeListLayout listLayout = new JBGLCaptureThemeListLayout(context);
        themeListLayout = new JBGLCaptureThemeListScrollView(context, listLayout);
        themeListLayout.setLayoutParams(listLayoutParams);
        themeListLayout.setId(JBFeature.generateViewId());
        themeListLayout.setBackgroundColor(LAYOUT_BG_COLOR);

        RelativeLayout.LayoutParams seekBarLayoutParams = new RelativeLayout.LayoutParams(seekBarLayoutSize.width, seekBarLayoutSize.height);
        seekBarLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // ABOVE needs the list's id, so the id must be generated before this rule is built.
        seekBarLayoutParams.addRule(RelativeLayout.ABOVE, themeListLayout.getId());

        seekBarLayout = new JBGLCaptureSeekBarView(context);
        seekBarLayout.setLayoutParams(seekBarLayoutParams);
        seekBarLayout.setId(JBFeature.generateViewId());

        RelativeLayout.LayoutParams filterInAppBannerLayoutParams = new RelativeLayout.LayoutParams(filterInAppBannerLayoutSize.width, filterInAppBannerLayoutSize.height);
        filterInAppBannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Banner stacks above the seek bar, which needs its id set first.
        filterInAppBannerLayoutParams.addRule(RelativeLayout.ABOVE, seekBarLayout.getId());

        filterInAppBannerLayout = new RelativeLayout(context);
        filterInAppBannerLayout.setLayoutParams(filterInAppBannerLayoutParams);

        // Banner is only added while the filter in-app is not owned
        if (!JBGLCapturePremiumService.getService().getOwnedInApp(JBGLCapturePremiumService.InAppType.FILTER)) {
        	// When the filter in-app is owned no banner view is created, and filterInAppBanner
        	// keeps its default.
        	filterInAppBanner = JBGLCapturePremiumService.getService().getInAppBanner(context, JBGLCapturePremiumService.InAppType.FILTER);
        	filterInAppBanner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        	filterInAppBannerLayout.addView(filterInAppBanner);
        }
	}
	
	
	/**
	 * Same pattern as the banner animator, but the hide distance is just the seek bar's own
	 * measured height, and it slides back to offset 0 to show.
	 */
	private Animator seekBarViewAnimatorWithThemeView(final View view, boolean showHide) {
		
		Animator animator = null;
		
		final int distance;
		if (showHide) {
			
			distance = seekBarLayout.getMeasuredHeight();
						
			if (showHide != view.isShown()) {
				
				// No visible change; only moves the view into place when the set ends
				animator = JBAnimator.getObjectAnimator(view, JBAnimator.Property.ALPHA, 1.0f, 1.0f);
				
				animator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						
						view.setVisibility(INVISIBLE);
						view.setTranslationY(distance);
					}
				});
			}
			else {
				
				animator = JBAnimator.getObjectAnimator(view, JBAnimator.Property.TRANSLATION_Y, distance);
				
				animator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						
						view.setVisibility(INVISIBLE);
					}
				});
			}
		}
		else {
			
			animator = JBAnimator.getObjectAnimator(view, JBAnimator.Property.TRANSLATION_Y, 0.0f);
			
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					
					view.setVisibility(VISIBLE);
				}
			});
		}
		
		return animator;
	}

	public void closeTheme() {
		
		// Does nothing until setOnListItemClickListener has supplied a callback.
		if (listLayoutCallback != null)  listLayoutCallback.themeLayoutClosed(this);
	}
	
	public void hideSeekBarViewWithAnimated(boolean animated, Runnable completion) {
		
		showHideSeekBarViewWithAnimated(animated, false, completion);
	}
	
	public boolean nowFilterInAppBannerShown() {
		
		return nowFilterInAppBannerShownWithFilter(JBGLCaptureThemeManager.getManager().getCurrentFilter());
	}
	
	public boolean nowFilterInAppBannerShownWithFilter(JBGLCaptureFilter filter) {
		
		// Banner is wanted only for a premium filter whose in-app has not been bought.
		return filter.premium && !JBGLCapturePremiumService.getService().getOwnedInApp(JBGLCapturePremiumService.InAppType.FILTER);
	}
	
	public void refreshThemeLayoutCurrentButton() {
		
		setThemeListScrollContentOffset(false, null);
	}
	
	public void refreshViewsForPurchased() {
		
		try {
			
			// Refreshes each group view that is a theme view; other group views are skipped.
			for (int i = 0; i < themeListLayout.listLayout.groupDetailList.size(); i++) {
	            View childView = themeListLayout.listLayout.groupDetailList.get(i).groupView;
	            
	            if (childView instanceof JBGLCaptureThemeView) {
	            	JBGLCaptureThemeView themeView = (JBGLCaptureThemeView)childView;
	            	themeView.refreshViews();
	            }
	        }
	        
            // The current group's tag is used as its index into groupDetailList, so tags must
            // match list positions.
            int currentGroupIndex = (Integer) themeListLayout.listLayout.currentGroupView.getTag();
			ArrayList<View> children = themeListLayout.listLayout.groupDetailList.get(currentGroupIndex).childList;
	        for (int i = 0; i < children.size(); i++) {
	            JBGLCaptureFilterView filterView = (JBGLCaptureFilterView)children.get(i);
	            filterView.refreshViews();
	        }
            
		} catch (Exception e) {
			// Any failure during the refresh is only printed, and the banner state below is still
			// updated.
			e.printStackTrace();
		}
        
        // Recomputed for the current filter, so after buying it turns false and the banner takes
        // its hiding path.
        filterInAppBannerShown = this.nowFilterInAppBannerShown();
		
		if (shown) {
			// Re-applies positions instantly, and only while the panel is marked shown.
			showHideSeekBarAndInAppBannerWithAnimated(false, null);
		}
	}
	
	public void release() {

		this.removeAllViews();
	}
	
	/**
	 * Whatever height the caller passes is replaced by the stacked total, so the parent always
	 * reserves room for all three views.
	 */
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		
		((ViewGroup.LayoutParams)params).height = themeLayoutSize.height;
		
		super.setLayoutParams(params);
	}
	
	public void setOnListItemClickListener(JBGLCaptureThemeListLayout.ThemeListLayoutCallback callback) {
		
		this.listLayoutCallback = callback;
		// The list also receives the callback, so clicks and close go to one listener.
		themeListLayout.setOnListItemClickListener(callback);
	}
	
	public void setThemeListScrollContentOffset(boolean animated, Runnable completion) {
		
		themeListLayout.scrollToSelectedChild(animated, completion);
	}
	
	public void showHideSeekBarAndInAppBannerWithAnimated(boolean animated, Runnable completion) {
		
		// Both flags are negated, because the animator builders treat true as hide.
		showHideSeekBarAndInAppBannerWithAnimated(animated, !filterInAppBannerShown, !seekBarLayout.shown, completion);
	}
	
	public void showHideSeekBarAndInAppBannerWithAnimated(final boolean animated, boolean inAppBannerShown, boolean seekBarShown, final Runnable completion) {
		
		AnimatorSet animatorSet = new AnimatorSet();
		
		Animator seekBarViewAnimator = seekBarViewAnimatorWithThemeView(seekBarLayout, seekBarShown);
		Animator filterInAppBannerAnimator = filterInAppBannerAnimatorWithThemeView(filterInAppBannerLayout, inAppBannerShown, seekBarShown);
		
		// Seek bar and banner animate together over the same duration.
		animatorSet.play(seekBarViewAnimator).with(filterInAppBannerAnimator);
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				
				// Without animation the completion already ran before start, so it is skipped here
				// to avoid a second call.
				if (animated && completion != null)  completion.run();
			}
		});
		
		if (animated) {
			animatorSet.setDuration(300L);
		}
		else {
			animatorSet.setDuration(0);
			
			// Runs before the zero-length set starts, so the caller's completion may see views
			// before the end listeners set their final visibility.
			if (completion != null)  completion.run();
		}
		
		// 애니메이션 실행
		animatorSet.start();
	}
	
	public void showHideSeekBarViewWithAnimated(boolean animated, boolean showHide, Runnable completion) {
		
		// Stored before the combined call, which reads it to choose the seek bar path.
		seekBarLayout.shown = showHide;

		showHideSeekBarAndInAppBannerWithAnimated(animated, completion);
	}
	
	public void showSeekBarViewWithAnimated(boolean animated, Runnable completion) {
		
		showHideSeekBarViewWithAnimated(animated, true, completion);
	}
}
/* JBGLCaptureThemeLayout end */
