/*
 * Builds a full-screen overlay that slides up a two-column sticky-header grid of filters over a
 * captured screenshot of the current screen, and slides it away again. An open call resets the
 * pick flag, refreshes the adapter, animates the grid and close button in, and scrolls to the
 * selected filter. Picking an item runs a background task that applies the filter and then asks
 * the delegate to finish, after a short minimum delay. The close animation hides the overlay,
 * reports whether an item was picked, and releases the adapter and bitmap. The static
 * AnimationCommon.isAnimationWorking flag is shared with other code and blocks clicks while any
 * animation runs.
 */
package com.privodex.rookie.zlegacy.ui.filter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.rookie.R;
import com.privodex.rookie.action.ActionFilterController;
import com.privodex.rookie.service.ImageService;
import com.privodex.rookie.util.animation.AnimationCommon;
import com.privodex.rookie.util.animation.AnimatorCreator;
import com.privodex.rookie.util.old.Size;
import com.privodex.rookie.util.old.Utils;
import com.privodex.rookie.zlegacy.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;

public class JBFilterCategoryStickyLayout extends RelativeLayout {
	private Context context;
	private StickyGridHeadersGridView filterCategoryStickyView;
	/**
	 * Created on the first open and reused after that; each later open only resizes it through
	 * refreshInit.
	 */
	private Adapter_FilterStickyList filterCategoryStickyAdapter;
	private ImageView background, close, shadowBg;
	
	private AnimatorSet toggleAnimatorSet;
	
	/**
	 * A private mutable copy owned by this layout; dismiss recycles it.
	 */
	private Bitmap capturedBitmap;
	
	private int gridLayoutWidth = 0;
	private int gridItemSpacing = 0;
	private int selectdStickyFilterIndex = 0;
	/**
	 * Set by the first item click after an open, and reported to the delegate when the close
	 * animation ends.
	 */
	private boolean isSelectItem = false;
	
	private JBFilterCategoryStickyDelegate filterCategoryStickyListener;
	
	public JBFilterCategoryStickyLayout(
			Context context,
			JBFilterCategoryStickyDelegate filterListener) {
        super(context);
        
        this.context = context;
        this.filterCategoryStickyListener = filterListener;
        
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The overlay stays invisible until the open animation starts.
        setVisibility(INVISIBLE);

        init();
    }
	
	private void init() {
		// 디스플레이 정보 
		int displayWidth = getResources().getDisplayMetrics().widthPixels;
		int displayHeight = getResources().getDisplayMetrics().heightPixels;
		
		// 백그라운드 뷰 (이미지)
		LayoutParams bgParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		bgParams.addRule(ALIGN_PARENT_TOP);
		
		background = new ImageView(getContext());
		background.setLayoutParams(bgParams);
		background.setAdjustViewBounds(true);
		background.setScaleType(ImageView.ScaleType.FIT_XY);
		
		// 그리드 영역의 가로 폭 구하기 
		gridLayoutWidth = (int)(Math.min(displayWidth, displayHeight) * 0.9f);
		gridItemSpacing = Math.min(displayWidth, displayHeight) - gridLayoutWidth;
		
		// 스티키 그리드 뷰 
		LayoutParams stickyParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);		
		stickyParams.addRule(CENTER_HORIZONTAL);
				
		filterCategoryStickyView = new StickyGridHeadersGridView(getContext());
		filterCategoryStickyView.setClipToPadding(true);
		filterCategoryStickyView.setNumColumns(2);
		filterCategoryStickyView.setStickyHeaderIsTranscluent(true);
		filterCategoryStickyView.setGravity(Gravity.CENTER_HORIZONTAL);
		filterCategoryStickyView.setSelector(new StateListDrawable());
		filterCategoryStickyView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		filterCategoryStickyView.setLayoutParams(stickyParams);
		filterCategoryStickyView.setHeadersIgnorePadding(true);
		
		// 헤더 시작 인덱스 설정 
		ArrayList<Integer> headerStartIndex = new ArrayList<Integer>();
		
		// One header start index per theme, in theme order, which the grid uses to place the group
		// headers.
		for (int i=0; i<ActionFilterController.themes.size(); i++) {
			headerStartIndex.add(ActionFilterController.themes.get(i).getFilterStartIndex());
		}
		
		filterCategoryStickyView.setHeaderStartIndex(headerStartIndex);
		filterCategoryStickyView.setOnItemClickListener(itemClickListener);
		
		// 그리드 뷰 그림자 
		LayoutParams shadowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		shadowParams.addRule(ALIGN_PARENT_BOTTOM);
		shadowParams.addRule(CENTER_HORIZONTAL);
		
		shadowBg = new ImageView(context);
		shadowBg.setLayoutParams(shadowParams);
		shadowBg.setScaleType(ImageView.ScaleType.FIT_XY);
		shadowBg.setImageDrawable(Utils.getDrawable(context, R.drawable.shadow_bottom));
				
		// 닫기 버튼
		int closepaddingBottom = (int)(context.getResources().getDimension(R.dimen.filter_list_close_button_bottom_padding));
		int closeButtonWidth = (int)(context.getResources().getDimension(R.dimen.filter_list_close_button_width));
		int closeButtonHeight = (int)(context.getResources().getDimension(R.dimen.filter_list_close_button_height));
		
		LayoutParams closeParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		closeParams.addRule(ALIGN_PARENT_BOTTOM);
		closeParams.addRule(CENTER_HORIZONTAL);
		closeParams.setMargins(0, 0, 0, closepaddingBottom);
		
		close = new ImageView(context);
		close.setLayoutParams(closeParams);
		
		Drawable closeDrawable = Utils.getDrawable(context, R.drawable.bottom_close);
		// Fixes the close icon's drawn size to the dimension resources rather than its intrinsic
		// size.
		closeDrawable.setBounds(0, 0, closeButtonWidth, closeButtonHeight);
					
		close.setImageDrawable(closeDrawable);
		close.setOnClickListener(closeListener);
						
		// 레이아웃 최종 구성 
		addView(background);
		addView(filterCategoryStickyView);
        addView(shadowBg);
        addView(close);
	}
	
	// 캡쳐된 현재 화면 셋팅
	public void setBackgroundBitmap(Bitmap bitmap) {
		// The caller's bitmap is left untouched; only this copy is shown and later recycled.
		capturedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		
        background.setImageBitmap(capturedBitmap);
	}
	
	// 스티키 그리드뷰 셋팅 
	public void setStickyGridView() {
		// 사이즈 계산 - 필터 썸네일 사이즈 & 그리드 뷰의 아이템 간격
		Size previewSize = ImageService.sharedInstance().getPreviewSize();
		
		int stickyViewWidth = context.getResources().getDisplayMetrics().widthPixels;
		
		int filterListItemWidth = (int)(context.getResources().getDimension(R.dimen.filter_list_item_width));	// 리스트 아이템 넓이
		// Keeps the preview's aspect ratio: a 640x480 preview with a 300px item width gives
		// 300/640*480 = 225px.
		int filterListItemHeight = (int)(((Integer)previewSize.height).intValue() * ((float)filterListItemWidth / ((Integer)previewSize.width).intValue()));	// 리스트 아이템 높이 - 미리보기 이미지의 가로 세로비율에 맞추어 높이 수정
        int filterListVertcalSpacing = (int)(context.getResources().getDimension(R.dimen.filter_list_item_vertical_spacing)); // 아이템 간 세로 간격 
        int filterListHorizontalSpacing = (int)(stickyViewWidth - (filterListItemWidth * 2)) / 3;	// 아이템 간 가로 간격 
                        
		// 스티키 그리드 뷰 셋팅
		filterCategoryStickyView.setClipToPadding(false);
		
		// 스티키 그리드 뷰 어댑터 
        if (filterCategoryStickyAdapter == null) {
        	filterCategoryStickyAdapter = new Adapter_FilterStickyList(getContext().getApplicationContext(), filterListItemWidth, filterListItemHeight);
        }
        else {
            filterCategoryStickyAdapter.refreshInit(filterListItemWidth, filterListItemHeight);
        }
        filterCategoryStickyView.setAdapter(filterCategoryStickyAdapter);
	}
			
	// 현재 선택된 필터의 인덱스로 스크롤
	public void scrollToPosition() {
		// Adds two positions for each group index to the total index, e.g. total index 5 in group
		// 1 becomes position 7.
		selectdStickyFilterIndex = ActionFilterController.getTotalIndexFromGroupFilterIndex(ActionFilterController.selectedFilterGroup, ActionFilterController.selectedFilterIndex) + ActionFilterController.selectedFilterGroup*2;
		
		// setSelection jumps there at once, and the smooth scroll with zero duration pins that
		// item to the top.
		filterCategoryStickyView.setSelection(selectdStickyFilterIndex);
		filterCategoryStickyView.smoothScrollToPositionFromTop(selectdStickyFilterIndex, 0, 0);
	}
	
	// 필터 목록 열고 닫기 
	public void toggleCategoryList(boolean isOpen) {
		if (isOpen) {
			toggleStickyLayoutState(true);		// 열기 
		} else {
			toggleStickyLayoutState(false);		// 닫기
		}
	}
	
	// 필터 목록 애니메이션 처리 및 상태 처리 (열기&닫기)
	private void toggleStickyLayoutState(boolean isOpen) {
		// A new set is built for every toggle, so onBackPressed and the close button always check
		// the latest one.
		toggleAnimatorSet = new AnimatorSet();
		toggleAnimatorSet.playTogether(getToggleAnimators(isOpen));
		
		if (isOpen) {
			// 셋팅 후 열기 
			isSelectItem = false;
			setStickyGridView();
			
			toggleAnimatorSet.addListener(new Animator.AnimatorListener() {
	            @Override
	            public void onAnimationStart(Animator animation) {
                    AnimationCommon.isAnimationWorking = true;
	                setVisibility(View.VISIBLE);
	                // Scrolling runs here because the grid is only visible and positioned once the
	                // animation starts.
	                scrollToPosition();
	            }

	            @Override
	            public void onAnimationEnd(Animator animation) {
                    // Nudges the grid by 20px over 30ms once the slide-in finishes.
                    filterCategoryStickyView.smoothScrollBy(20, 30);
	                AnimationCommon.isAnimationWorking = false;
	            }

	            @Override
	            public void onAnimationCancel(Animator animation) {
	            }

	            @Override
	            public void onAnimationRepeat(Animator animation) {
	            }
	        });
		} else {
			// 애니 종료후 닫기 
			toggleAnimatorSet.addListener(new Animator.AnimatorListener() {
	            @Override
	            public void onAnimationStart(Animator animation) {
                    AnimationCommon.isAnimationWorking = true;
	            }

	            @Override
	            public void onAnimationEnd(Animator animation) {
	                // Ordering: hide, report the pick, clear the animation flag, then release
	                // resources, so the delegate still sees the flag cleared before the adapter is
	                // gone.
	                setVisibility(View.INVISIBLE);
	                filterCategoryStickyListener.stickyListAnimationEnd(isSelectItem);
	                AnimationCommon.isAnimationWorking = false;
	                dismiss();
	            }

	            @Override
	            public void onAnimationCancel(Animator animation) {
	            }

	            @Override
	            public void onAnimationRepeat(Animator animation) {
	            }
	        });
		}
		
		toggleAnimatorSet.start();
	}
	
	// 필터 목록 애니메이션 
	private ArrayList<Animator> getToggleAnimators(boolean isHidden) {
        // Called with isOpen, so true builds the opening animators and false the closing ones,
        // each 400ms and played together.
        final ArrayList<Animator> animators = new ArrayList<Animator>();
        Animator animator;
        
        int displayHeight = getResources().getDisplayMetrics().heightPixels;

        if (isHidden) {
        	// 스티키 그리드 애니메이션 
            animator = AnimatorCreator.createTranslateYAnimator(filterCategoryStickyView, displayHeight, 0, null);
                        
            animator.setDuration(400);
            animators.add(animator);
            
            // 닫기 버튼 애니메이션 
            animator = AnimatorCreator.createTranslateYAnimator(close, displayHeight, 0, null);
            
            animator.setDuration(400);
            animators.add(animator);
                                    
            // 백그라운드 애니메이션
            animator = AnimatorCreator.createAlphaAnimator(background, 0f, 1f, null);
            // The closing animation moves the background down by the screen height, so reopening
            // must reset its position because only its alpha is animated here.
            background.setY(0);
            
            animator.setDuration(400);
            animators.add(animator);
                        
        } else {
        	// 스티키 그리드 애니메이션 
        	animator = AnimatorCreator.createTranslateYAnimator(filterCategoryStickyView, 0, displayHeight, null);
            
        	animator.setDuration(400);
            animators.add(animator);

            // 닫기 버튼 애니메이션 
            animator = AnimatorCreator.createTranslateYAnimator(close, 0, displayHeight, null);
            
            animator.setDuration(400);
            animators.add(animator);
            
            // 백그라운드 애니메이션
            animator = AnimatorCreator.createTranslateYAnimator(background, 0, displayHeight, null);
            
            animator.setDuration(400);
            animators.add(animator);
        }

        return animators;
    }
	
	/**
	 *	리스너
	 */
	
	// 아이템 클릭 리스너 
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	// Clicks during any animation, or after the first pick in this open, are ignored.
        	if (AnimationCommon.isAnimationWorking) return;
        	// Only the first pick per open is handled.
        	if (isSelectItem) return;
        	
        	isSelectItem = true;
        	
        	// Relies on the adapter supplying JBFilterListItemView cells.
        	JBFilterListItemView filterItem = ((JBFilterListItemView)view);
        	
        	// Raises the spinner above the thumbnail and text while the filter is applied.
        	filterItem.progressBar.bringToFront();
        	filterItem.progressBar.startProgress();
        	
        	// totalIndex를 groupIndex으로 변환 
        	int[] groupFilterIndex = ActionFilterController.getGroupFilterIndexFromTotalIndex(position);
        	
        	// The task records its start time at construction, which is used for the minimum
        	// delay.
        	new FilterSelectProcessTask(groupFilterIndex).execute("");
        }
	};
	
	// 닫기 버튼 클릭 리스너 
	private OnClickListener closeListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
        	if (AnimationCommon.isAnimationWorking) return;
        	// Also ignores taps while this layout's own toggle is running.
        	if (toggleAnimatorSet != null && toggleAnimatorSet.isRunning()) return;
        	
            // Closes with no extra delay, unlike the item-pick path.
            filterCategoryStickyListener.stickyListFinishListener(true, 0f);
        }
   };
   
   /**
    * 백 버튼 누르기
    */
   public boolean onBackPressed() {
	   // Returns false while the open or close animation runs, and true otherwise.
	   if (toggleAnimatorSet != null && toggleAnimatorSet.isRunning()) {
		   return false;
	   }
		   
	   return true;
   }
   
   /**
   *	해제 
   */
  public void dismiss() {
	  // 그리드 뷰 아답터 해제 
	  filterCategoryStickyView.setAdapter(null);
	  
	  // 그리드 뷰 아답터 아답터 해제 
	  if (filterCategoryStickyAdapter != null) {
		  filterCategoryStickyAdapter.clear();
	  }
		  
	  // 백그라운드 이미지 해제 
	  background.setImageBitmap(null);
		  
	  // 백 그라운드 이미지 재활용 
	  if (capturedBitmap != null)   {
		  capturedBitmap.recycle();
		  capturedBitmap = null;
	  }
  }
   
   /**
    * 필터 클릭할 때 비동기 처리
    */
   private class FilterSelectProcessTask extends AsyncTask<Object, Integer, Void> {
	   
	   /**
	    * Minimum time in milliseconds between the click and the finish request.
	    */
	   private final float DEFAULT_DELAY_DURATION = 500f;
	   
	   private long startTime;

	   private int[] groupFilterIndex;
	   
		public FilterSelectProcessTask(int[] filterIndex){
			this.groupFilterIndex = filterIndex;
			startTime = System.currentTimeMillis();
		}
		
		protected Void doInBackground(Object... params) {
			// 선택한 필터로 변경 
        	filterCategoryStickyListener.stickyListClickListener(groupFilterIndex[0], groupFilterIndex[1]);
			return null;
		}
			
		protected void onPostExecute(Void result) {
			// Tops the elapsed time up to 500ms: 120ms elapsed gives a 380ms delay, and 700ms
			// gives 0.
			float delayDuration = (int)(System.currentTimeMillis() - startTime);
			if (delayDuration < DEFAULT_DELAY_DURATION) {
				delayDuration = DEFAULT_DELAY_DURATION - delayDuration;
			} else {
				delayDuration = 0;
			}
			
			// 필터 목록 종료 
			filterCategoryStickyListener.stickyListFinishListener(true, delayDuration);
		}
	}
}
