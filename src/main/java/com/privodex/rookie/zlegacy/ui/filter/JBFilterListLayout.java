/*
 * A full-screen filter picker that lays a background image under a two-column grid of filters
 * grouped by theme, with shadow strips and a close button layered over the grid.
 * setListScrollLayoutAdapter must run before showLayout, because the hide animation clears the
 * adapter when it ends. showLayout slides the list and background up from the bottom and scrolls
 * to the selected filter. Tapping an item hands the chosen theme and filter to the listener on a
 * background task, then asks the listener to close with the result applied. The listener learns
 * when the layout closes and whether an item was picked.
 */
package com.privodex.rookie.zlegacy.ui.filter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.GlobalThread;
import com.privodex.rookie.R;
import com.privodex.rookie.action.ActionFilterController;
import com.privodex.rookie.filter.ThemeObject;
import com.privodex.rookie.service.ImageService;
import com.privodex.rookie.util.animation.AnimationCommon;
import com.privodex.rookie.util.animation.AnimatorCreator;
import com.privodex.rookie.util.old.Size;
import com.privodex.ui.LayeredScrollLayout;
import com.privodex.zlegacy.GlobalInteraction;

import java.util.ArrayList;

public class JBFilterListLayout extends RelativeLayout {
	
	private static final String TAG = "JBFilterListLayout";

	/**
	 * Number of grid cells per row; used to turn filter counts into row counts and to offset the
	 * scroll position per group.
	 */
	private static final int LAYOUT_COLUMNS_NUM = 2;	
	
	/**
	 * Sits under the grid and slides with it, so both move as one panel during show and hide.
	 */
	private ImageView backgroundView;
	private LayeredScrollLayout listScrollLayout;

	private JBFilterListScrollAdapter listScrollAdapter;
	private JBFilterListHeaderAdapter listHeaderAdapter;
	
	/**
	 * Starting grid row of each theme, in theme order; passed to the scroll layout as its section
	 * boundaries.
	 */
	private ArrayList<Integer> listScrollRowIndexes;
	
	private AnimatorSet listAnimatorSet;
	
	private int scrollLayoutWidth = 0;
	private int scrollItemSpacing = 0;
	private int selectedGridFilterIndex = 0;

	/**
	 * Set when an item is tapped, reset on each show, and reported to the listener when the hide
	 * animation ends.
	 */
	private boolean selectedItem;
	
	private OnListener onListener;
	
	@SuppressWarnings("deprecation")
	public JBFilterListLayout(final Context context) {
		
		super(context);
		
		// Starts hidden; the show animation makes it visible when it begins.
		setVisibility(INVISIBLE);
		
		RelativeLayout.LayoutParams params = null;
		
		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		backgroundView = new ImageView(getContext());
		backgroundView.setLayoutParams(params);
		backgroundView.setAdjustViewBounds(true);
		backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(backgroundView);
		
		//
		// List
		//
		
		int longSideX = (int)GlobalFeature.getDisplaySize().width;
		int longSideY = (int)GlobalFeature.getDisplaySize().height;
		
		// The grid width is 90% of the shorter screen side and the remainder becomes the item
		// spacing, e.g. a 1080x1920 display gives 972 and 108.
		scrollLayoutWidth = (int)(0.9f * Math.min(longSideX, longSideY));
		scrollItemSpacing = Math.min(longSideX, longSideY) - scrollLayoutWidth;

		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);

		//
		// List View
		//
		
        listScrollRowIndexes = new ArrayList<>();
		int indexCount = 0;
		// Each theme starts at the running row total, and its rows are its filter count halved
		// with integer division. Themes of 6, 5 and 4 filters give starting rows 0, 3 and 5,
		// because 5 filters count as 2 rows.
		for (int themeIndex = 0; themeIndex < ActionFilterController.themes.size(); themeIndex++) {
			ThemeObject theme = ActionFilterController.themes.get(themeIndex);
			listScrollRowIndexes.add(indexCount);
		
			indexCount += theme.getFilterCount() / LAYOUT_COLUMNS_NUM;
		}
        
		listScrollLayout = new LayeredScrollLayout(context);

		listScrollLayout.getGridView().setClipToPadding(true);
		listScrollLayout.getGridView().setGravity(Gravity.CENTER_HORIZONTAL);
		listScrollLayout.getGridView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		
		/////////////////////////
		
		int headerShadowHeight = GlobalResource.getPxInt(100.0f);
		
		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerShadowHeight);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		ImageView headerShadowView = new ImageView(context);
		headerShadowView.setLayoutParams(params);
		headerShadowView.setScaleType(ImageView.ScaleType.FIT_XY);

		Drawable headerShadowDrawable = GlobalResource.getDrawable("shadow_top");
		// Horizontal tiling is set only when the resource is a bitmap; any other drawable is shown
		// stretched by FIT_XY.
		if (headerShadowDrawable instanceof BitmapDrawable) {
			((BitmapDrawable)headerShadowDrawable).setTileModeX(Shader.TileMode.REPEAT);
		}

		headerShadowView.setImageDrawable(headerShadowDrawable);
		

		///////////////////

		int footerShadowHeight = GlobalResource.getPxInt(100.0f);
		
		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, footerShadowHeight);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			
		ImageView footerShadowView = new ImageView(context);
		footerShadowView.setLayoutParams(params);
		footerShadowView.setScaleType(ImageView.ScaleType.FIT_XY);

		Drawable footerShadowDrawable = GlobalResource.getDrawable("shadow_bottom");
		if (footerShadowDrawable instanceof BitmapDrawable) {
			((BitmapDrawable)footerShadowDrawable).setTileModeX(Shader.TileMode.REPEAT);
		}

		footerShadowView.setImageDrawable(footerShadowDrawable);
		
		
		//
		// 하단 닫기 버튼
		//
		
		int closeButtonBottomPadding = (int)context.getResources().getDimension(R.dimen.filter_list_close_button_bottom_padding);
		int closeButtonWidth = (int)context.getResources().getDimension(R.dimen.filter_list_close_button_width);
		int closeButtonHeight = (int)context.getResources().getDimension(R.dimen.filter_list_close_button_height);
		
		// The view is twice the button height plus the bottom padding, and the top padding removes
		// one button height, so the drawable sits at the bottom while the whole taller view takes
		// clicks.
		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, closeButtonHeight * 2 + closeButtonBottomPadding);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		ImageView closeButtonView = new ImageView(context);
		Drawable closeButtonDrawable = GlobalResource.getDrawable("bottom_close");
		closeButtonView.setLayoutParams(params);
		closeButtonView.setPadding(0,  closeButtonHeight, 0, closeButtonBottomPadding);
		closeButtonDrawable.setBounds(0, 0, closeButtonWidth, closeButtonHeight);
		closeButtonView.setImageDrawable(closeButtonDrawable);
		closeButtonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCloseButtonClick();
			}
		});

		/////////////////////////
		
		listScrollLayout.getMiddleLayout().addView(headerShadowView);
		listScrollLayout.getTopLayout().addView(footerShadowView);
		
		listScrollLayout.getTopLayout().addView(closeButtonView);
		
		addView(listScrollLayout);
	}
	
	//
	// Methods
	// 
	
    public void setOnListener(OnListener onListener) {
        this.onListener = onListener;
    }
	
	public void setBackgroundBitmap(Bitmap bitmap) {
		backgroundView.setImageBitmap(bitmap);
	}

	/**
	 * Builds the grid from the preview image size and the device type, reusing existing adapters
	 * but initialising them again on each call. It has to run again after every hide, because the
	 * hide animation clears the adapter when it ends.
	 */
	public void setListScrollLayoutAdapter() {
		Size previewImageSize = ImageService.sharedInstance().getPreviewSize();

		// 화면 크기
		int displayWidth = (int) GlobalFeature.getDisplaySize().width;
		int itemWidth, itemHeightFooter, itemHeightIcon, itemHeightSection;
		// Phones and tablets use different fixed item, footer, icon and section sizes in dp.
		if (GlobalFeature.getScreenType().isPhone()) {
			itemWidth = GlobalResource.getPxInt(132.0f);
			itemHeightFooter = GlobalResource.getPxInt(22.0f);
			itemHeightIcon = GlobalResource.getPxInt(66.0f);
			itemHeightSection = GlobalResource.getPxInt(49.0f);
		} else {
			itemWidth = GlobalResource.getPxInt(220.0f);
			itemHeightFooter = GlobalResource.getPxInt(26.0f);
			itemHeightIcon = GlobalResource.getPxInt(78.0f);
			itemHeightSection = GlobalResource.getPxInt(80.0f);
		}

		// Item image height keeps the preview aspect ratio at the chosen item width; a 396 px item
		// with a 720x1280 preview gives a ratio of 0.55 and a height of 704.
		float imageRatio = (float)itemWidth / (float)((Integer)previewImageSize.width).intValue();
		int itemHeightImage = (int) ((float)((Integer)previewImageSize.height).intValue() * imageRatio);

		// 2칸 사이의 가로 간격
		int itemSpacing = (int) (((float) displayWidth - (float) itemWidth * 2.0f) / 3.0f - ((float) displayWidth - (float) itemWidth * 2.0f) / 2.0f) * 2;
		
		listScrollLayout.setClipToPadding(false);
		
		if (listScrollAdapter == null) {
			listScrollAdapter = new JBFilterListScrollAdapter(getContext());
		}
		
		if (listHeaderAdapter == null) {
			listHeaderAdapter = new JBFilterListHeaderAdapter();
		}
		
		listScrollAdapter.init(itemWidth, itemHeightImage, itemHeightFooter, itemHeightIcon, 2);
		listScrollLayout.setAdapter(listScrollAdapter, listHeaderAdapter, itemHeightSection, listScrollRowIndexes, 2);

		listScrollLayout.getGridView().setHorizontalSpacing(itemSpacing);
		
		// A fully transparent selector stops the grid drawing its default highlight on touch.
		listScrollLayout.getGridView().setSelector(new ColorDrawable(0));

		listScrollLayout.getGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onListScrollLayoutItemClick(parent, view, position, id);
			}
		});
	}

	//
	// Animator
	// 
	
	private ArrayList<Animator> getShowAnimatorList() {
		ArrayList<Animator> animatorList = new ArrayList<>();

		// Both views start one full layout height below their place and slide to zero offset, so
		// the layout must already be measured or the slide has no distance.
		Animator listLayoutAnimator = AnimatorCreator.createTranslateYAnimator(listScrollLayout, (float)getMeasuredHeight(), 0.0f, null);
		Animator backgroundViewAnimator = AnimatorCreator.createTranslateYAnimator(backgroundView, (float)getMeasuredHeight(), 0.0f, null);

		listLayoutAnimator.setDuration(400L);
		backgroundViewAnimator.setDuration(400L);

		animatorList.add(listLayoutAnimator);
		animatorList.add(backgroundViewAnimator);

		return animatorList;
	}

	public AnimatorSet getShowLayoutAnimatorSet() {
		// This local set is separate from the field of the same name; showLayout stores the
		// returned set in the field.
		AnimatorSet listAnimatorSet = new AnimatorSet();
		listAnimatorSet.playTogether(getShowAnimatorList());
		listAnimatorSet.addListener(new GlobalAnimator.AnimationListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				// Input is blocked for the whole animation, and the layout turns visible and jumps
				// to the selected filter as the slide starts.
				Log.i(TAG, "showLayout onAnimationStart");
				// 애니메이션 중 버튼 클릭 무시 설정
				GlobalInteraction.beginIgnoringAllEvents();

				// 레이아웃 보이기
				setVisibility(VISIBLE);
				
				scrollToPosition();
			}

			@Override
			public void onAnimationCompleted(Animator animation) {
				Log.i(TAG, "showLayout onAnimationCompleted");
				// 애니메이션 중 버튼 클릭 무시 해제
				GlobalInteraction.endIgnoringAllEvents();
			}
		});
		return listAnimatorSet;
	}
	
	private ArrayList<Animator> getHideAnimatorList() {
		ArrayList<Animator> animatorList = new ArrayList<>();

		// Mirror of the show slide: both views move from their place down by the measured height
		// over 400 ms.
		Animator listLayoutAnimator = AnimatorCreator.createTranslateYAnimator(listScrollLayout, 0.0f, (float)getMeasuredHeight(), null);
		Animator backgroundViewAnimator = AnimatorCreator.createTranslateYAnimator(backgroundView, 0.0f, (float)getMeasuredHeight(), null);

		listLayoutAnimator.setDuration(400L);
		backgroundViewAnimator.setDuration(400L);

		animatorList.add(listLayoutAnimator);
		animatorList.add(backgroundViewAnimator);

		return animatorList;
	}

	public AnimatorSet getHideLayoutAnimatorSet() {
		AnimatorSet listAnimatorSet = new AnimatorSet();
		listAnimatorSet.playTogether(getHideAnimatorList());
		listAnimatorSet.addListener(new GlobalAnimator.AnimationListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				Log.i(TAG, "hideLayout onAnimationStart");
				// 애니메이션 중 버튼 클릭 무시 설정
				GlobalInteraction.beginIgnoringAllEvents();
			}

			@Override
			public void onAnimationCompleted(Animator animation) {
				// Once the panel is off screen, it is hidden, input is released, the adapter
				// contents and background bitmap are dropped, and the listener learns whether an
				// item was picked.
				Log.i(TAG, "hideLayout onAnimationCompleted");
				// 레이아웃 감추기
				setVisibility(INVISIBLE);
				
				// 애니메이션 중 버튼 클릭 무시 해제
				GlobalInteraction.endIgnoringAllEvents();	
				
				if (listScrollAdapter != null) {
					listScrollAdapter.clear();
				}
				listScrollLayout.clearAdapter();
				
				backgroundView.setImageBitmap(null);

				
				if (onListener != null) {
					onListener.onFilterListLayoutEnded(selectedItem);
				}
			}
		});
		return listAnimatorSet;
	}
	
	//
	// Actions
	// 
	
	public void onCloseButtonClick() {
		// Closes without applying a filter; the listener must be set before the button can be
		// tapped.
		onListener.onFilterListLayoutClosed(false, 0.0f);
	}
	
	/**
	 * Ignores taps while any animation is running. Otherwise it maps the grid position to a filter
	 * index, shows pressed and progress state, and runs the selection on a background task.
	 */
	public void onListScrollLayoutItemClick(AdapterView<?> parent, final View view, int position, long id) {
		if (AnimationCommon.isAnimationWorking) {
			return;
		}
		
		// The grid position is converted to a base position by the scroll layout before it is
		// looked up as a total filter index.
		final int selectedFilterTotalIndex = listScrollLayout.getBasePosition(position);

		selectedItem = true;
		
		final JBFilterListItemView listItemView = (JBFilterListItemView)view;
		listItemView.setForcePressed(true);
		
		listItemView.progressBar.startProgress();

		// Of the returned array, element 0 is passed as the theme index and element 2 as the
		// filter index.
		int[] groupFilterIndex = ActionFilterController.getGroupFilterIndexFromTotalIndex(selectedFilterTotalIndex);

		ProcessAsyncTask processAsyncTask = new ProcessAsyncTask(groupFilterIndex, new Runnable() {
			@Override
			public void run() {
				listItemView.setForcePressed(false);
			}
		});
		// The argument is not read by the task.
		processAsyncTask.execute("");
	}
		
	//
	// Class
	// 
	
    private class ProcessAsyncTask extends AsyncTask<Object, Integer, Void> {
    	
    	/**
    	 * Input is blocked from construction until onPostExecute, so the calls to begin and end
    	 * stay paired for each task.
    	 */
    	private int[] groupFilterIndex;
        private Runnable completion;
        
		public ProcessAsyncTask(int[] groupFilterIndex, Runnable completion) {
			
			super();

			GlobalInteraction.beginIgnoringAllEvents();
				
			this.groupFilterIndex = groupFilterIndex;
			this.completion = completion;
        }

        @Override
        protected Void doInBackground(Object... obj) {
			// Runs off the main thread, so the listener's click handler must not touch views
			// directly.
			onListener.onFilterListLayoutClicked(groupFilterIndex[0], groupFilterIndex[2]);
			
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
        	
        	// Back on the main thread: the pressed state is cleared first, then the listener is
        	// told to close with the filter applied, and only then is input released.
        	if (completion != null) {
        		completion.run();
        	}
        	
			onListener.onFilterListLayoutClosed(true, 0.0f);

			GlobalInteraction.endIgnoringAllEvents();
        }

    }
	
	//
	// Methods
	//
	
	public void cacheVisibleViewCount(final int visibleCount, final Runnable completion) {
		// 보이는 셀들을 캐시시킨다.
		for (int rowIndex = 0; rowIndex <= visibleCount; rowIndex ++) {
			listScrollAdapter.cacheBitmap(rowIndex);
		}
		
		if (completion != null) {
			GlobalThread.runAsync(new Runnable() {
				@Override
				public void run() {
					completion.run();
				}
			}, 0.01f);
		}
	}
	
    /**
     * Caches bitmaps starting at the first visible position and then posts the completion to the
     * main thread.
     */
    public void cacheVisibleViews(final int listScrollHeight, final Runnable completion) {
    	int firstBasePosition = listScrollLayout.getFirstVisibleBasePosition();
    	
    	// Rows that fit in the given height are doubled to count cells in two columns; a 1000 px
    	// height with 300 px items gives 3 rows, so 6 cells.
    	int visibleCount = (int)((float)listScrollHeight / listScrollAdapter.getItemHeight()) * 2;
    	
    	// 어댑터 아이템 수를 넘지 않도록 제한
    	if (visibleCount > listScrollAdapter.getCount() - 1) {
    		visibleCount = listScrollAdapter.getCount() - 1;
    	}
    	
    	// 보이는 셀들을 캐시시킨다.
        for (int rowIndex = firstBasePosition; rowIndex <= firstBasePosition + visibleCount; rowIndex ++) {
        	listScrollAdapter.cacheBitmap(rowIndex);
        }
        
        
        if (completion != null) {
        	GlobalThread.runAsyncOnMain(new Runnable() {
				@Override
				public void run() {
					completion.run();
				}
			});
		}
	}
	
    /**
     * Clears the selection flag so each showing reports its own result when it is hidden.
     */
    public void showLayout() {
		selectedItem = false;
		
		listAnimatorSet = getShowLayoutAnimatorSet();
		listAnimatorSet.start();
	}
	
	public void hideLayout() {
		hideLayout(null);
	}

	/**
	 * A fresh hide set is built on each call and the optional completion runs when the whole set
	 * ends.
	 */
	public void hideLayout(final Runnable completion) {
		listAnimatorSet = getHideLayoutAnimatorSet();
		listAnimatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (completion != null) {
					completion.run();
				}
			}
		});
		listAnimatorSet.start();
	}
	
	

	public void scrollToPosition() {
		// Adds two grid positions (LAYOUT_COLUMNS_NUM) for each group index to the selected
		// filter's total index; group 1 with total index 7 gives position 9.
		selectedGridFilterIndex = ActionFilterController.getTotalIndexFromGroupFilterIndex(ActionFilterController.selectedFilterGroup, ActionFilterController.selectedFilterIndex) + ActionFilterController.selectedFilterGroup * LAYOUT_COLUMNS_NUM;
		
		// The position is set at once and then scrolled to the top with zero duration, so the list
		// opens already at the selected filter.
		listScrollLayout.getGridView().setSelection(selectedGridFilterIndex);
		listScrollLayout.getGridView().smoothScrollToPositionFromTop(selectedGridFilterIndex, 0, 0);
	}
	
	/**
	 * onFilterListLayoutClicked is called on a background thread, while the other two callbacks
	 * are called from the close button, the task's post-execute step and the hide animation's end.
	 */
	public interface OnListener {
	    public void onFilterListLayoutClicked(int themeIndex, int filterIndex);
	    public void onFilterListLayoutClosed(final boolean isAppliable, float closingDelay);
	    public void onFilterListLayoutEnded(boolean selectedItem);
	}

}
