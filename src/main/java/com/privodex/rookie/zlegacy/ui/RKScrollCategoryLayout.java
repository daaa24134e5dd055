/*
 * Shows a grid of filter categories (RKFilterCategoryLayout) over a full-size black background and
 * sizes that grid from the display metrics and the number of themes in ActionFilterController. On
 * tablets the view moves left by its own computed width after its first layout, and
 * RKScrollCategoryLayoutParent slides it back in through setTranslateSubLayout, getLayoutWidth and
 * getScrollVelocity. On phones it starts invisible and is shown or hidden with a 400 ms slide plus
 * fade. While an animation runs, the static AnimationCommon.isAnimationWorking flag and
 * GlobalInteraction's event ignoring are switched on, and the animation end listeners switch them
 * off again. When a hide animation ends with a category selected, the delegate given to
 * setOnFilterCategoryDelegate is called, so that delegate has to be set before then.
 */
package com.privodex.rookie.zlegacy.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalThread;
import com.privodex.rookie.R;
import com.privodex.rookie.action.ActionFilterController;
import com.privodex.rookie.util.animation.AnimationCommon;
import com.privodex.rookie.util.old.Common;
import com.privodex.rookie.util.old.OSVersionException;
import com.privodex.rookie.util.old.Utils;
import com.privodex.zlegacy.GlobalInteraction;

import java.util.ArrayList;

/**
 * 필터 트리로 들어가기 전에 필터그룹으로 들어갈 수 있게 해주는 레이아웃
 * 
 */
public class RKScrollCategoryLayout extends RelativeLayout implements View.OnTouchListener {

	// 배경 뷰
	private View bgImageView;
	// 이 레이아웃의 실질적인 클래스
	private RKFilterCategoryLayout categoryLayout;
	// 이 레이아웃의 크기
	private int layoutWidth;
	private int layoutHeight;
	/**
	 * Kept here as well as in the grid, so that the end of the hide animation can call
	 * onCategoryAnimationEnd on it.
	 */
	private RKFilterCategoryLayout.CategoryClickDelegate filterGroupClickListener;
	private final float SCROLL_DURATION = 650;
	/**
	 * The phone grid has two columns and five rows; setFilterGroupLayoutParams fits the item size
	 * to these counts.
	 */
	private final int PHONE_COLUMNS_COUNT = 2;

	private final int PHONE_LINE_COUNT = 5;
	
	/**
	 * Pixels the parent moves per 10 ms tick. It stays 1 until onSizeChanged reports a non-zero
	 * width.
	 */
	private float mVelocity = 1;
	
	// 액션 컨트롤러에서 들어왔는지 여부
	private boolean enterFromActionController = false;
	
	/**
	 * Holds the setEnter value from the last animated toggle and is reset to false after a hide
	 * ends; onTouch passes it back in.
	 */
	public boolean isReturnToFilterController() {
		return enterFromActionController;
	}

	/**
	 * init has to run first, because setDefaultState on tablets relies on the layoutWidth that
	 * init's sizing computes.
	 */
	public RKScrollCategoryLayout(Context context) {
		super(context);
		init(context);
		setDefaultState();
	}
	
	/************************************************************************************
	 * initialize
	 ************************************************************************************/
	/**
	 * initialize
	 * 
	 * @param context
	 */
	private void init(Context context) {

		categoryLayout = new RKFilterCategoryLayout(context);
		
		bgImageView = new View(context);
		bgImageView.setBackgroundColor(Color.BLACK);
		// Puts the background on a hardware layer, which the alpha fade in
		// getGroupLayoutToggleAnimation then animates.
		bgImageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

		setFilterGroupLayoutParams();
		
		// The background is added first, so it draws under the category grid.
		addView(bgImageView);
		addView(categoryLayout);
	}
	
	/**
	 * 필터그룹을 클릭했을 경우
	 * 
	 * @param listener
	 */
	public void setOnFilterCategoryDelegate(RKFilterCategoryLayout.CategoryClickDelegate listener) {
		filterGroupClickListener = listener;
		categoryLayout.setOnFilterGroupClickDelegate(listener);
	}
	
	/**
	 * set default value
	 */
	private void setDefaultState() {
		
		// 태블릿의 경우 레이아웃이 그려진 뒤 자신의 너비만큼 왼쪽으로 옮겨 둔다.
		if (Common.isTablet) {
		
			// Waits for the first layout so the view exists before it is shifted. The listener
			// removes itself, so later layouts never reset the translation the parent applies.
			getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@Override
				public void onGlobalLayout() {
					
					OSVersionException.removeOnGlobalLayoutListener(RKScrollCategoryLayout.this, this);
					
					// Puts the panel fully off-screen to the left; setTranslateSubLayout later
					// subtracts the same layoutWidth.
					setTranslationX(-layoutWidth);
				}
			});
		} else {
			// 폰의 경우 터치 리스너를 등록해준다            
			setOnTouchListener(this);
			// 처음에 해당 레이아웃을 보여주면 안되는 경우가 있기 때문에 INVISIBLE로 만들어 준다
			setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 현재 화면의 실정에 맞게 화면을 지정해준다. 
	 */
	private void setFilterGroupLayoutParams() {	
		
		// Clears the grid before setUI fills it again, because onConfigurationChange calls this
		// method again.
		categoryLayout.clean();
		
		Context context = getContext();

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			context.getResources().getDrawable(Utils.getResourceIdFromFileName(context, ActionFilterController.themes.get(0).getFilterGroupImage(), "drawable"), null);
		} else {
			context.getResources().getDrawable(Utils.getResourceIdFromFileName(context, ActionFilterController.themes.get(0).getFilterGroupImage(), "drawable"));
		}
		
		float itemWidth = context.getResources().getDimension(R.dimen.filter_category_item_width);
		float itemHeight = context.getResources().getDimension(R.dimen.filter_category_item_height);
		float spacing = context.getResources().getDimension(R.dimen.filter_category_item_spacing);
		
		int screenWidth  = context.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		
		int textWidth  = (int)context.getResources().getDimension(R.dimen.filter_category_text_item_width);
		int textHeight = (int)context.getResources().getDimension(R.dimen.filter_category_text_item_height);
		
		int imageSize = ActionFilterController.themes.size();
		
		int imageWidth;
		int imageheight;			
		
		if (Common.isTablet) {	
			
			//태블릿 landscape 상태이면
			if(Common.isTablet && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				
				// Two columns in landscape. Example: 8 themes gives middle 4; with screenHeight
				// 1600, itemHeight 200 and itemWidth 150, ratio is 2, imageheight is 400,
				// layoutWidth is 600 and imageWidth is 300. This needs at least two themes,
				// because middle is used as an integer divisor.
				int middle = imageSize/2;
				
				float ratio = screenHeight / (itemHeight*middle);
				
				// screenHeight / middle is integer division, so the remainder is dropped before
				// Math.round.
				imageheight = Math.round(screenHeight / middle);
				
				layoutWidth = (int)(itemWidth * 2.0f * ratio);
				imageWidth = layoutWidth / 2;
				
			// 태블릿 portrait 상태이면
			} else {
				// One column in portrait: each theme gets an equal share of the screen height, and
				// the width scales by the same ratio.
				float ratio = screenHeight / (itemHeight*imageSize);
				
				imageWidth = (int)(itemWidth * ratio);
				imageheight = Math.round(screenHeight / imageSize);
				
				layoutWidth = imageWidth;
			}
			
			// Tablet items get no text area.
			textWidth = 0;
			textHeight = 0;
			
			layoutHeight = screenHeight;
						
		} else {	
			
			float scale = context.getResources().getDisplayMetrics().density;
			
			Log.i("imageSpacing", "실수 : " + spacing);
			
			// On fractional densities such as 1.5, the spacing and item size are rounded to whole
			// pixels before the ratio is computed.
			double densityFraction = scale - Math.floor(scale);
			if(densityFraction > 0) {
				
				Log.i("imageSpacing", "실수 초기 값: " + spacing);
				spacing = Math.round(spacing);			
				Log.i("imageSpacing", "실수 처리 값: " + spacing);
				
				Log.i("image", "width 1 : " + itemWidth);
				Log.i("image", "height 1 : " + itemHeight);
				
				itemWidth = Math.round(itemWidth);
				itemHeight = Math.round(itemHeight);
				
				Log.i("image", "width 2 : " + itemWidth);
				Log.i("image", "height 2 : " + itemHeight);
				
			}
	
			Log.i("display", "width : " + screenWidth);
			Log.i("display", "height : " + screenHeight);
			Log.w("iamge", "W : " + itemWidth);
			Log.w("iamge", "H : " + itemHeight);
			
			// 가로 칸 수에 맞춘 이미지 비율
			float iamgeRatio = ((screenWidth/PHONE_COLUMNS_COUNT)-spacing)/itemWidth;
	
			Log.i("Ratio", "iamgeRatio : " + iamgeRatio);
			
			imageWidth = (int)(itemWidth*iamgeRatio);
			imageheight = (int)(itemHeight*iamgeRatio);
			
			Log.e("child", "width : " + imageWidth);
			Log.e("child", "height : " + imageheight);
			
			int totalChildHeight = imageheight*PHONE_LINE_COUNT;
			
			layoutWidth = screenWidth;
			// If five rows are taller than the screen, the size is fitted to the height instead.
			// Example: screenHeight 1600 gives imageheight 320 and imageWidth (10 + 300) * 1600 /
			// (210 * 5) ≈ 472. Setting layoutWidth to 0 makes the grid use wrap width with a fixed
			// height.
			if(totalChildHeight>screenHeight) {
				imageheight = screenHeight/PHONE_LINE_COUNT;
				imageWidth = (int)((spacing+itemWidth)*(screenHeight/((itemHeight+spacing)*5.0f))); 
	
				layoutWidth = 0;
				layoutHeight = screenHeight;
			}
			
			// The text area scales by the same factor as the image width relative to the item
			// width.
			float lRatio = (float)imageWidth/itemWidth;
			
			textWidth = (int)(textWidth*lRatio);
			textHeight = (int)(textHeight*lRatio);
		}

		LayoutParams groupParams;
		
		// A phone whose rows fit gets full width and wrap height. Tablets and phones whose rows
		// overflow get wrap width and a fixed layoutHeight.
		if(layoutWidth == screenWidth)
			groupParams = new LayoutParams(layoutWidth, LayoutParams.WRAP_CONTENT);
		else
			groupParams = new LayoutParams(LayoutParams.WRAP_CONTENT, layoutHeight);
		
		groupParams.addRule(CENTER_IN_PARENT);
		categoryLayout.setLayoutParams(groupParams);
		
		categoryLayout.setUI(imageWidth, imageheight, textWidth, textHeight);
		
		RelativeLayout.LayoutParams layoutParmas = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		bgImageView.setLayoutParams(layoutParmas);
	}

	/**
	 * 다시 들어왔을 때 리플레쉬해주기
	 */
	public void refreshViews() {
		categoryLayout.refreshViews();
	}

	/************************************************************************************
	 * control of this layout's animation
	 ************************************************************************************/
	/**
	 * 보이고 안보이게만 설정해주는 메소드
	 * 
	 * @param setEnter
	 */
	public void toggleGroupLayoutState(boolean setEnter, boolean isAnimated) {
		toggleGroupLayoutState(setEnter, isAnimated, null);
	}

	/**
	 * 보이고 안보이게만 설정해주는 메소드
	 * 
	 * @param setEnter
	 * @param isAnimated
	 * @param completion
	 */
	public void toggleGroupLayoutState(boolean setEnter, boolean isAnimated, Runnable completion) {
		
		// 태블릿은 애니메이션 필요가 없다.
		if (Common.isTablet)
			return;
		
		// Only animated calls store setEnter and refresh the group borders.
		if (isAnimated) {
			
			enterFromActionController = setEnter;
			
			categoryLayout.refreshGroupBorder();
		}
	
		// set animating views
		AnimatorSet animatorSet = new AnimatorSet();
		// The direction comes from isAnimated: true slides the panel in and false slides it out,
		// while setEnter is only stored.
		animatorSet.playTogether( getGroupLayoutToggleAnimation(isAnimated) );	
		animatorSet.setDuration(400);
		
		if (completion != null) {
			// The completion runs when the whole set ends.
			animatorSet.addListener(new AnimatorListenerAdapter() {
				
				@Override
				public void onAnimationEnd(Animator animation) {
					
					completion.run();
				}
			});
		}
		
		
		animatorSet.start();
	}
	

	
	/**
	 * get animation listener
	 * @param in
	 * @return
	 */
	public Animator.AnimatorListener getGroupLayoutAnimatorListener(final boolean in) {
		
		Animator.AnimatorListener listener;
		
		if (in) {
			listener = new Animator.AnimatorListener()
			{
				@Override
				public void onAnimationStart(Animator animation)
				{
					AnimationCommon.isAnimationWorking = true;
					GlobalInteraction.beginIgnoringAllEvents();
					
					// The view becomes visible at the start, so the slide up from below the screen
					// can be seen.
					setVisibility(View.VISIBLE);
				}
	
				@Override
				public void onAnimationEnd(Animator animation)
				{	
					AnimationCommon.isAnimationWorking = false;
					GlobalInteraction.endIgnoringAllEvents();
					
					categoryLayout.setTouchEnable(true);
					System.gc();
					
				}
	
				@Override
				public void onAnimationCancel(Animator animation) {}
	
				@Override
				public void onAnimationRepeat(Animator animation) {}
			};
		} else {
			
			// 애니메이션이 끝나고 변화 가능하도록
			listener = new Animator.AnimatorListener()
			{
				@Override
				public void onAnimationStart(Animator animation)
				{	
					
					AnimationCommon.isAnimationWorking = true;
					GlobalInteraction.beginIgnoringAllEvents();
					
				}
	
				@Override
				public void onAnimationEnd(Animator animation)
				{
					
					// Hides the view after it has slid out. The flags are then cleared through
					// GlobalThread.runAsync with a 0.01f delay argument.
					setVisibility(View.INVISIBLE);
					System.gc();
					
					GlobalThread.runAsync(new Runnable() { public void run() {
						AnimationCommon.isAnimationWorking = false;
						GlobalInteraction.endIgnoringAllEvents();
						
						enterFromActionController = false;
						
						// The delegate is told only when a category was actually chosen, not when
						// the panel was just dismissed.
						if(categoryLayout.isSelectedCategory())
							filterGroupClickListener.onCategoryAnimationEnd();
					}}, 0.01f);			
				}
	
				@Override
				public void onAnimationCancel(Animator animation) {}
	
				@Override
				public void onAnimationRepeat(Animator animation) {}
			};
			
		}
		
		return listener;
	}
	
	/**
	 * set animating views
	 * @return a animating array
	 */
	public ArrayList<Animator> getGroupLayoutToggleAnimation(boolean in) {
		
		// Slides the grid by the full screen height: in goes from below the screen to 0, out goes
		// the other way, and the background fades between alpha 0 and 1.
		int height = getResources().getDisplayMetrics().heightPixels;
		Animator animator1;
		Animator animator2;
		
		if (in) {		
			
			animator1 = GlobalAnimator.getObjectAnimator(categoryLayout, GlobalAnimator.Property.TRANSLATION_Y, height, 0);
			animator2 = GlobalAnimator.getObjectAnimator(bgImageView, GlobalAnimator.Property.ALPHA, 0, 1.0f);

		} else {	
			
			animator1 = GlobalAnimator.getObjectAnimator(categoryLayout, GlobalAnimator.Property.TRANSLATION_Y, 0, height);
			animator2 = GlobalAnimator.getObjectAnimator(bgImageView, GlobalAnimator.Property.ALPHA, 1.0f, 0);
		}
		
		animator1.setDuration(400);
		animator2.setDuration(400);
		
		// The listener is attached only to the translation animator, so its start and end fire
		// once per toggle.
		Animator.AnimatorListener listener = getGroupLayoutAnimatorListener(in);
		animator1.addListener(listener);
		
		ArrayList<Animator> animatorArray = new ArrayList<Animator>();
		animatorArray.add(animator1);
		animatorArray.add(animator2);
		
		return animatorArray;
	}
		
	/**
	 * 너비에 맞춰 스크롤 속도를 계산한다.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		
		super.onSizeChanged(w, h, oldw, oldh);
	
		// About 2/13 of the width per tick. Example: w 1300 gives 200 px per 10 ms tick, so a
		// full-width slide takes about seven ticks. A width of 0 keeps the previous value.
		if(w!=0)
			mVelocity = w * 0.15384616f;
	}
	
	/************************************************************************************
	 * public method which be used by RKScrollCategoryLayoutParent
	 ************************************************************************************/
	/**
	 * 부모 뷰에서 위치 변화시 이 레이아웃의 위치도 변화시킨다.
	 * 
	 * @param tx
	 */
	public void setTranslateSubLayout(float tx) {
		
		// Maps the parent's drag offset onto this view: tx 0 gives -layoutWidth (hidden), and tx
		// equal to layoutWidth gives 0 (fully shown).
		tx -= layoutWidth;
		setTranslationX(tx);
	}
	
	public float getScrollVelocity() {
		
		return mVelocity;
	}
	
	public int getLayoutWidth() {
		
		return layoutWidth;
	}
	
	/**
	 * onconfigurationchange가 왔을 때 호출
	 */
	public void onConfigurationChange() {
		
		// Recomputes the sizes for the new display metrics and orientation.
		setFilterGroupLayoutParams();
	}
	
	/************************************************************************************
	 * implements onTouchListener for animating(phone just)
	 ************************************************************************************/
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Touches are used up while any animation runs, so a tap cannot start a second toggle.
		if (AnimationCommon.isAnimationWorking)
			return true;
		
		if( event.getAction()==MotionEvent.ACTION_UP ) {
			// On a phone, lifting a finger on the layout starts the hide animation, because
			// isAnimated is false, and then tells the grid the selection was cancelled.
			toggleGroupLayoutState(enterFromActionController, false);
			categoryLayout.filterGroupCancelListener();
		}
		
		return true;
	}

}
