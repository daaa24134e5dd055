package com.privodex.support.social;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.GlobalThread;
import com.privodex.zlegacy.GlobalInteraction;
import com.privodex.zlegacy.control.ui.ControlTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocialSharePromotionView extends ViewGroup {
	
	protected static final String TAG = "SharePromoView";
	
	protected View overlayView;
	protected OnPromotionListener promotionListener;
	
	protected PromotionViewPager viewPager;
	protected List<ImageView> pageViewList;
	protected View lineLeft, lineRight;
	protected ImageView lineTitle;
	
	protected GestureDetector viewPagerGestureDetector; 

	/**
	 * Class for promotion view.
	 */
	@SuppressLint("ViewConstructor")
	public class PromotionView extends ViewGroup {

		private ImageView iconView, adIconView;
		private ControlTextView titleTextView, downloadTextView;

		private int textViewWidth = 0;

		private int iconLength = getIconLength();
		private Size adIconSize;

		/**
		 * Constructor using context parameter.
		 *
		 * @param context	The Context the view is running in, through which it can
		 *                 access the current theme, resources, etc.
		 * @see View#View(Context)
		 */
		public PromotionView(Context context, String promotionName) {
			super(context);

			// iconView
			iconView = new ImageView(context);
			iconView.setImageDrawable(SocialSharePromotionView.getDrawable(promotionName));
			// Both icons are measured once here with exact sizes. onLayout only positions them.
			iconView.measure(
					MeasureSpec.makeMeasureSpec(iconLength, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(iconLength, MeasureSpec.EXACTLY));

			// adIconView
			adIconSize = getAdIconSize();
			adIconView = new ImageView(context);
			adIconView.setImageDrawable(SocialSharePromotionView.getAdDrawable());
			adIconView.measure(
					MeasureSpec.makeMeasureSpec(adIconSize.getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(adIconSize.getHeight(), MeasureSpec.EXACTLY));

			// titleTextView
			titleTextView = new ControlTextView(context);
			titleTextView.setTypeface(getDefaultTypeface());
			titleTextView.setText(SocialSharePromotionView.getTitle(promotionName));
			titleTextView.setTextColor(0xFFE5E5E5);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTitleTextSize());
			titleTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			titleTextView.setIncludeFontPadding(false);

			// downloadTextView
			downloadTextView = new ControlTextView(context);
			downloadTextView.setTypeface(getDefaultTypeface());
			downloadTextView.setText(GlobalResource.getString("download_now"));
			downloadTextView.setTextColor(0xFF40B1DD);
			downloadTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getDownloadTextSize());
			downloadTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			downloadTextView.setIncludeFontPadding(false);

			// add view
			addView(iconView);
			addView(adIconView);
			addView(titleTextView);
			addView(downloadTextView);
		}

		/**
		 * Lays out child views.
		 *
		 * @param changed	Changed status.
		 * @param l			View's left.
		 * @param t			View's top.
		 * @param r			View's right.
		 * @param b			View's bottom.
		 */
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {

			float marginOffset = getMarginOffset();
			final int containerWidth = r - l;
			final int containerHeight = b - t;
			
			// iconView
			final int iconTop = (int) (((float) (containerHeight - iconLength) / 2.0f) - getIconPaddingOffsetY());
			final int iconBottom = iconTop + iconLength;
			// marginOffset moves the icon left when the screen is narrower than the design width.
			final int iconLeft = (int) (getIconPaddingOffsetX() - marginOffset);
			final int iconRight = iconLeft + iconLength;
			iconView.layout(iconLeft, iconTop, iconRight, iconBottom);
		
			
			// adIconView
			final int adIconLeft = (int) (iconLeft - getAdIconPaddingOffsetX());
			final int adIconTop = iconTop;
			final int adIconRight = adIconLeft + adIconSize.getWidth();
			final int adIconBottom = adIconTop + adIconSize.getHeight();
			adIconView.layout(adIconLeft, adIconTop, adIconRight, adIconBottom);

			// titleTextView, downloadTextView
			final int textViewLeft = iconRight + getTitlePaddingOffsetX();
			final int textViewRight = containerWidth - getTitleRight();
			final int textViewWidth = textViewRight - textViewLeft;

			// titleTextView
			final int titleTop = iconTop + getTitleTop();
			final int titleBottom = titleTop + getTitleLength();

			// downloadTextView
			final int downloadTop = iconBottom - getDownloadTop();
			final int downloadBottom = downloadTop + getDownloadLength();

			// Text is re-measured and refitted to one line only when the available width changes.
			// The cache starts at 0, so the first nonzero width always triggers it.
			if (this.textViewWidth != textViewWidth) {

				this.textViewWidth = textViewWidth;

				titleTextView.measure(
						MeasureSpec.makeMeasureSpec(textViewWidth, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(titleBottom - titleTop, MeasureSpec.EXACTLY));
				titleTextView.adjustTextSingleLine();

				downloadTextView.measure(
						MeasureSpec.makeMeasureSpec(this.textViewWidth, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(downloadBottom - downloadTop, MeasureSpec.EXACTLY));
				downloadTextView.adjustTextSingleLine();

			}

			titleTextView.layout(textViewLeft, titleTop, textViewRight, titleBottom);
			downloadTextView.layout(textViewLeft, downloadTop, textViewRight, downloadBottom);

		}

		/**
		 * Returns default Typeface.
		 *
		 * @return The default Typeface.
		 */
		private Typeface getDefaultTypeface() {

			return Typeface.create("sans-serif", Typeface.NORMAL);

		}

		/**
		 * Returns the length of app icon.
		 *
		 * @return The length of app icon.
		 */
		private int getIconLength() {

			if (GlobalFeature.getScreenType().isTablet()) {

				return (int)(GlobalResource.getPxInt(34.0f) * SocialShareView.getTabletScaleRatio());

			}

			return GlobalResource.getPxInt(34.0f);

		}

		/**
		 * Returns the size of ad icon.
		 *
		 * @return The size of ad icon.
		 */
		private Size getAdIconSize() {

			return new Size(GlobalResource.getPxInt(13.0f), GlobalResource.getPxInt(8.0f));

		}

		/**
		 * Returns the horizontal offset of app icon's padding-left.
		 *
		 * @return The horizontal offset of app icon's padding-left.
		 */
		private int getIconPaddingOffsetX() {

			if (GlobalFeature.getScreenType().isTablet()) {

				return (int)(GlobalResource.getPxInt(53.0f) * SocialShareView.getTabletScaleRatio());

			}

			return GlobalResource.getPxInt(36.0f);

		}

		/**
		 * Returns the vertical offset of app icon's padding-top.
		 *
		 * @return The vertical offset of app icon's padding-top.
		 */
		private float getIconPaddingOffsetY() {

			if (GlobalFeature.getScreenType().isTablet()) {

				return GlobalResource.getPx(4.0f) + (GlobalResource.getPx(2.0f) * SocialShareView.getTabletScaleRatio());

			}

			return GlobalResource.getPx(2.0f);

		}

		/**
		 * Returns the horizontal offset of ad icon's padding-right.
		 *
		 * @return The horizontal offset of ad icon's padding-right.
		 */
		private float getAdIconPaddingOffsetX() {

			return GlobalResource.getPx(3.0f);

		}

		/**
		 * Returns the size of title's text.
		 *
		 * @return The size of title's text.
		 */
		private float getTitleTextSize() {

			if (GlobalFeature.getScreenType().isTablet()) {

				return SocialShareView.getTabletScaleRatio() * 13.0f;

			}

			return 13.0f;

		}

		/**
		 * Returns the vertical offset of title's padding-top.
		 *
		 * @return The vertical offset of title's padding-top.
		 */
		private int getTitleTop() {

			return GlobalResource.getPxInt(1.0f);

		}

		/**
		 * Returns the size of download now's text.
		 *
		 * @return The size of download now's text.
		 */
		private float getDownloadTextSize() {

			if (GlobalFeature.getScreenType().isTablet()) {

				return SocialShareView.getTabletScaleRatio() * 9.0f;

			}

			return 9.0f;

		}

		/**
		 * Returns the vertical offset of download now's padding-bottom.
		 *
		 * @return The vertical offset of download now's padding-bottom.
		 */
		private int getDownloadTop() {

			if (GlobalFeature.getScreenType().isTablet()) {

				return (int)(GlobalResource.getPxInt(15.0f) * SocialShareView.getTabletScaleRatio());

			}

			return GlobalResource.getPxInt(15.0f);

		}

		/**
		 * Returns the length of download now's text height.
		 *
		 * @return The length of download now's text height.
		 */
		private int getDownloadLength() {

			if (GlobalFeature.getScreenType().isTablet()) {

				return (int)(GlobalResource.getPxInt(14.0f) * SocialShareView.getTabletScaleRatio());

			}

			return GlobalResource.getPxInt(14.0f);

		}

		/**
		 * Returns the length of right text padding.
		 *
		 * @return The length of right text padding.
		 */
		private int getTitleRight() {

			if (GlobalFeature.getScreenType().isTablet()) {

				return (int)(GlobalResource.getPxInt(15.0f) * SocialShareView.getTabletScaleRatio());

			}

			return GlobalResource.getPxInt(15.0f);

		}

		/**
		 * Returns the length of title's height.
		 *
		 * @return The length of title's height.
		 */
		private int getTitleLength() {

			if (GlobalFeature.getScreenType().isTablet()) {

				return (int)(GlobalResource.getPxInt(20.0f) * SocialShareView.getTabletScaleRatio());

			}

			return GlobalResource.getPxInt(20.0f);

		}

		/**
		 * Returns the horizontal offset of text's padding-left.
		 *
		 * @return The horizontal offset of text's padding-left.
		 */
		private int getTitlePaddingOffsetX() {

			if (GlobalFeature.getScreenType().isTablet()) {

				return (int)(GlobalResource.getPxInt(17.0f) * SocialShareView.getTabletScaleRatio());

			}

			return GlobalResource.getPxInt(11.0f);

		}

	}

	/**
	 * Class for promotion view pager.
	 */
	public class PromotionViewPager extends ViewPager {

		/**
		 * Constructor using context parameter.
		 *
		 * @param context	The Context the view is running in, through which it can
		 *                 access the current theme, resources, etc.
		 * @see View#View(Context)
		 */
		public PromotionViewPager(Context context) {
			super(context);
		}

	}

	/**
	 * Class for promotion view pager adapter.
	 */
	public class PromotionViewPagerAdapter extends PagerAdapter {

		protected List<String> promotionNames;

		/**
		 * Constructor using context parameter.
		 *
		 * @param context	The Context the view is running in, through which it can
		 *                 access the current theme, resources, etc.
		 */
		public PromotionViewPagerAdapter(Context context) {

			// prepare promotion names
			promotionNames = getAvailablePromotionNames(context);

		}

		/**
		 * Returns the number of associated pages.
		 *
		 * @return  The number of associated pages.
		 */
		@Override
		public int getCount() {
			return promotionNames.size();
		}

		/**
		 * Returns the promotion name at position.
		 *
		 * @param position  Position index to return the name for.
		 * @return  The promotion name for the item at position.
		 */
		public String getItem(int position) {
			return promotionNames.get(position);
		}

		/**
		 * Creates page view.
		 *
		 * @param container  The containing View in which the page will be shown.
		 * @param position  The page position to be instantiated.
		 * @return The promotion name of the page.
		 */
		@Override
		public Object instantiateItem(@NonNull ViewGroup container, int position) {

			// Pages are placed side by side by hand. Example: a width of 1080 and position 2 give
			// a left edge of 2160. The container's measured size is only set because the outer
			// constructor measures the pager before it sets this adapter.
			int offset = container.getMeasuredWidth() * position;

			String promotionName = promotionNames.get(position);
			PromotionView promotionView = new PromotionView(container.getContext(), promotionName);
			// The tag is the same String instance that is returned as the page key.
			// isViewFromObject and destroyItem compare by reference, so both rely on this exact
			// instance.
			promotionView.setTag(promotionName);

			// add view
			container.addView(promotionView, 0);

			// measure
			promotionView.measure(
					MeasureSpec.makeMeasureSpec(container.getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(container.getMeasuredHeight(), MeasureSpec.EXACTLY));

			// layout
			promotionView.layout(
					offset, 0,
					container.getMeasuredWidth() + offset, container.getMeasuredHeight());

			return promotionName;

		}

		/**
		 * Destroys page view.
		 *
		 * @param container  The containing View from which the page will be removed.
		 * @param position  The page position to be removed.
		 * @param object  The same object that was returned by instantiateItem(View, int).
		 */
		@Override
		public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
			// Looks up the child by page position and removes it only if its tag is this exact key
			// instance. Otherwise nothing is removed.
			PromotionView view = (PromotionView) container.getChildAt(position);
			if (view.getTag() == object) {
				container.removeView(view);
			}
		}

		/**
		 * Compares same with page view.
		 *
		 * @param view  Page view to check for association with object.
		 * @param object  Object to check for association with view.
		 * @return True means same.
		 */
		@Override
		public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
			// Reference comparison, not equals(): a different String with the same text does not
			// match.
			return view.getTag() == object;
		}

	}

	/**
	 * Class representing promotion listener interface.
	 */
	public interface OnPromotionListener {

		/**
		 * Callbacks user touched.
		 *
		 * @param promotionName  Name of currently selected promotion.
		 */
		public void onPromotionViewClicked(String promotionName);

	}

	/**
	 * Returns height of promotion view.
	 *
	 * @return Height of promotion view.
	 */
	public static float getPromotionViewHeight() {

		if (GlobalFeature.getScreenType().isTablet()) {

			return GlobalResource.getPx(82.0f) * SocialShareView.getTabletScaleRatio();

		}

		// On phones the view is 8 dp taller than the pager, leaving the top band for the title
		// image, which is also 8 dp tall there.
		return GlobalResource.getPx(74.0f);

	}

	/**
	 * Returns height of promotion page view.
	 *
	 * @return Height of promotion page view.
	 */
	public static float getPromotionPagerHeight() {

		if (GlobalFeature.getScreenType().isTablet()) {

			return GlobalResource.getPx(66.0f) * SocialShareView.getTabletScaleRatio();

		}

		return GlobalResource.getPx(66.0f);

	}
	
	/**
	 * Returns a value indicating whether promotion view is available.
	 * 
	 * @return Value indicating whether promotion view is available.
	 */
	public static boolean getAvailablePromotionView() {
		
		return getAvailableBannerCount() > 0;
		
	}
	
	/**
	 * Returns the number of available banner.
	 * 
	 * @return The number of available banner.
	 */
	public static int getAvailableBannerCount() {
		
		int count = 0;
		
		if (GlobalFeature.isAppExternalMode()) {
			
			// Starts at four candidates, or three if PicsPlay is installed, and drops one per
			// other installed package. Only installed packages count here, not which app is
			// running. The result is zero outside external mode.
			count = GlobalFeature.getInstalledPackage(GlobalFeature.getPicsPlayPackageName()) ? 3 : 4;
			
			if (GlobalFeature.getInstalledPackage(GlobalFeature.getMoldivPackageName())) {
				
				count--;
				
			}
			
			if (GlobalFeature.getInstalledPackage(GlobalFeature.getRookieCamPackageName())) {
				
				count--;
				
			}
			
			if (GlobalFeature.getInstalledPackage(GlobalFeature.getVideoLabPackageName())) {
				
				count--;
				
			}
			
		}
		
		return count;
		
	}

	/**
	 * Returns names of promotions whose packages are not installed yet,
	 * rotated by the number of previous calls.
	 *
	 * @param context	The Context the view is running in, through which it can
	 *                 access the current theme, resources, etc.
	 * @return List of names of promotions those aren't installed yet.
	 */
	public static List<String> getAvailablePromotionNames(Context context) {

		// The stored counter advances on every call, even when no promotion ends up listed. Each
		// new adapter therefore starts on a different page. commit() writes synchronously, so the
		// next call reads the new value.
		List<String> promotions = new ArrayList<>();
		List<String> reversePromotions = new ArrayList<>();

		if (GlobalFeature.isAppExternalMode()) {
			
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			int promotionNameCount = preferences.getInt("promotionNameCount", 0);
			
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("promotionNameCount", promotionNameCount + 1);
			editor.commit();

			if (!GlobalFeature.getAppPackageName().equals(GlobalFeature.getMoldivPackageName()) &&
					!GlobalFeature.getInstalledPackage(GlobalFeature.getMoldivPackageName())) {

				promotions.add("moldiv");

			}

			if (!GlobalFeature.getAppPackageName().equals(GlobalFeature.getVideoLabPackageName()) &&
					!GlobalFeature.getInstalledPackage(GlobalFeature.getVideoLabPackageName())) {

				promotions.add("videolab");

			}

			if (!GlobalFeature.getAppPackageName().equals(GlobalFeature.getRookieCamPackageName()) &&
					!GlobalFeature.getInstalledPackage(GlobalFeature.getRookieCamPackageName())) {

				promotions.add("rookie");

			}

			if (!GlobalFeature.getAppPackageName().equals(GlobalFeature.getPicsPlayPackageName()) &&
					!GlobalFeature.getInstalledPackage(GlobalFeature.getPicsPlayPackageName())) {

				promotions.add("picsplay");

			}

			int promotionCount = promotions.size();
			// One more slot than there are promotions, because CircularQueue keeps one slot empty
			// to tell full from empty. With exactly promotionCount slots, the last enqueue would
			// be dropped.
			int maxSize = promotionCount + 1;

			// Returning here keeps the modulo below from dividing by zero when no candidate is
			// left.
			if(promotionCount <= 0) {
				return promotions;
			}

			CircularQueue circularQueue = new CircularQueue(maxSize);

			for (int i = 0; i < promotions.size(); i++) {

				// The start index is the counter modulo the count, and the names wrap from there.
				// Example: three names [moldiv, videolab, rookie] with a counter of 4 give start
				// 1, so videolab, rookie and moldiv are enqueued in that order.
				circularQueue.enqueue(promotions.get(((promotionNameCount % promotionCount) + i) % promotionCount));
				circularQueue.toString();

			}

			for (int i = 0; i < promotionCount; i++) {

				// The queue is first in, first out, so the result keeps the rotated order rather
				// than reversing it.
				reversePromotions.add(circularQueue.dequeue());
				circularQueue.toString();

			}
			
		}

		// Outside external mode this list is always empty, so the adapter has no pages.
		return reversePromotions;

	}

	/**
	 * Returns drawable of promotion view.
	 *
	 * @param promotionName Name of promotion to return drawable.
	 * @return Drawable of promotion view.
	 */
	public static Drawable getDrawable(String promotionName) {

		if (promotionName.equals("picsplay")) {

			return GlobalResource.getDrawable("save_picsplay_i");

		} else if (promotionName.equals("moldiv")) {

			return GlobalResource.getDrawable("save_moldiv_i");

		} else if (promotionName.equals("rookie")) {

			return GlobalResource.getDrawable("save_rookie_i");

		} else if (promotionName.equals("videolab")) {

			return GlobalResource.getDrawable("save_videolab_i");

		}

		return null;

	}

	/**
	 * Returns drawable of ad icon.
	 *
	 * @return Drawable of ad icon.
	 */
	public static Drawable getAdDrawable() {

		return GlobalResource.getDrawable("save_ad");

	}

	/**
	 * Returns title of promotion view.
	 *
	 * @param promotionName Name of promotion to return title.
	 * @return Title of promotion view.
	 */
	public static String getTitle(String promotionName) {

		if (promotionName.equals("picsplay")) {

			return GlobalResource.getString("settings_picsplay");

		} else if (promotionName.equals("moldiv")) {

			return GlobalResource.getString("settings_moldiv");

		} else if (promotionName.equals("rookie")) {

			return GlobalResource.getString("settings_rookie_cam");

		} else if (promotionName.equals("videolab")) {

			return GlobalResource.getString("settings_moldiv_videolab");

		}

		return null;

	}

	/**
	 * Returns intent of promotion name.
	 *
	 * @param promotionName Name of promotion to return intent.
	 * @return Intent of promotion name.
	 */
	public static Intent getIntent(String promotionName) {

		// Samsung service mode opens the Google store paths; every other mode uses its own.
		GlobalFeature.ServiceMode serviceMode = GlobalFeature.getAppServiceMode() == GlobalFeature.ServiceMode.SAMSUNG ?
				GlobalFeature.ServiceMode.GOOGLE : GlobalFeature.getAppServiceMode();

		// Names other than the four keys give null here, as they do in getDrawable, getTitle and
		// getLogName.
		if (promotionName.equals("picsplay")) {

			return new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalFeature.getPicsPlayPath(serviceMode)));

		} else if (promotionName.equals("moldiv")) {

			return new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalFeature.getMoldivPath(serviceMode)));

		} else if (promotionName.equals("rookie")) {

			return new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalFeature.getRookieCamPath(serviceMode)));

		} else if (promotionName.equals("videolab")) {

			return new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalFeature.getVideoLabPath(serviceMode)));

		}

		return null;

	}

	/**
	 * Returns offset values for aligning line's position.
	 * 
	 * @return Offset values for aligning line's position.
	 */
	protected static float getMarginOffset() {
		
		float width = 0.0f, max = 0.0f;

		if (GlobalFeature.getScreenType().isTablet()) {

			width = GlobalResource.getPx(420.0f) * SocialShareView.getTabletScaleRatio();
			// On tablets the available width is the content width divided by the scale ratio, with
			// no 20 dp margin subtracted.
			max = GlobalFeature.getContentSize().width / SocialShareView.getTabletScaleRatio();

		} else {

			width = GlobalResource.getPx(340.0f);
			max = GlobalFeature.getContentSize().width - GlobalResource.getPx(20.0f);

		}

		// Zero whenever the design width fits. Phone example at density 1: a content width of 330
		// gives max 310, so the offset is (340 - 310) / 5 = 6.
		if (width < max) {

			return 0.0f;

		} else {

			return (width - max) / 5.0f;

		}
	}

	/**
	 * Returns line margin width for aligning line's position.
	 * 
	 * @return Line margin width for aligning line's position.
	 */
	protected static float getLineMarginWidth() {
		
		final float width = GlobalResource.getPx(340.0f);
		final float max = GlobalFeature.getContentSize().width - GlobalResource.getPx(20.0f);

		final float margin = GlobalResource.getPx(22.0f);
		
		if (width < max) {
			
			return margin;
			
		} else {
			
			// Same overflow rule as the phone branch of getMarginOffset: a fifth of the overflow
			// is taken off the 22 dp margin.
			return margin - ((width - max) / 5.0f);
			
		}
		
	}

	/**
	 * Returns height of line.
	 *
	 * @return Height of line.
	 */
	private static float getLineHeight() {

		float height = GlobalResource.getPx(0.5f);

		if (GlobalFeature.getScreenType().isTablet()) {

			height *= SocialShareView.getTabletScaleRatio();

		}

		// Clamped to at least one pixel so the half-dp line does not round away. Example: at
		// density 1 the height is 0.5, which is raised to 1.
		return height >= 1.0f ? height : 1.0f;

	}

	/**
	 * Returns log name of promotion.
	 *
	 * @param promotionName Name of promotion to return log name.
	 * @return Log name of promotion.
	 */
	public static String getLogName(String promotionName) {

		if (promotionName.equals("picsplay")) {

			return "PicsPlay";

		} else if (promotionName.equals("moldiv")) {

			return "Moldiv";

		} else if (promotionName.equals("rookie")) {

			return "RookieCam";

		} else if (promotionName.equals("videolab")) {

			return "MoldivVideoLab";

		}

		return null;

	}
	
	/**
	 * Constructor using context and width parameter.
	 * 
	 * @param context	The Context the view is running in, through which it can
	 *                 access the current theme, resources, etc.
	 * @see View#View(Context)
	 */
	public SocialSharePromotionView(Context context, int width) {
		super(context);
		
		// Init views
		lineLeft = new View(context);
		lineRight = new View(context);
		lineLeft.setBackgroundColor(0x33DDDDDD);
		lineRight.setBackgroundColor(0x33DDDDDD);
		
		lineTitle = new ImageView(context);
		lineTitle.setImageDrawable(GlobalResource.getDrawableForTablet("save_privodex", DisplayMetrics.DENSITY_HIGH));
		
		overlayView = new View(context);
		overlayView.setBackgroundColor(0x4C000000);
		overlayView.setAlpha(0.0f);
		
		viewPagerGestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {

			/**
			 * Not handled.
			 *
			 * @param e	Touched motion event.
			 */
			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}

			/**
			 * Not handled.
			 *
			 * @param e1	Motion event.
			 * @param e2	Motion event.
			 * @param velocityX	X movement.
			 * @param velocityY	Y movement.
			 */
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				return false;
			}

			/**
			 * Not handled.
			 *
			 * @param e	Motion event.
			 */
			@Override
			public void onLongPress(MotionEvent e) {
			}

			/**
			 * Not handled.
			 *
			 * @param e1	Motion event.
			 * @param e2	Motion event.
			 * @param distanceX	X movement.
			 * @param distanceY	Y movement.
			 */
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return false;
			}

			/**
			 * Not handled.
			 *
			 * @param e	Motion event.
			 */
			@Override
			public void onShowPress(MotionEvent e) {
			}

			/**
			 * Notifies the listener and opens the selected promotion's store page.
			 *
			 * @param e	Motion event.
			 */
			@Override
			public boolean onSingleTapUp(MotionEvent e) {

				int pageIndex = viewPager.getCurrentItem();
				PromotionViewPagerAdapter adapter = (PromotionViewPagerAdapter) viewPager.getAdapter();

				// callbacks touched
				if (promotionListener != null) {

					// The listener is told before the store activity is launched.
					promotionListener.onPromotionViewClicked(adapter.getItem(pageIndex));

				}

				// All events are ignored while the activity starts and are released after a 0.5
				// delay, blocking repeated taps meanwhile.
				GlobalInteraction.beginIgnoringAllEvents();
				GlobalControl.startActivityExternal(SocialSharePromotionView.getIntent(adapter.getItem(pageIndex)));

				GlobalThread.runAsync(new Runnable() {
					@Override
					public void run() {
						GlobalInteraction.endIgnoringAllEvents();
					}
				}, 0.5f);

				return false;

			}
		});
		
		// init view pager
		viewPager = new PromotionViewPager(context);
		// A limit of 3 keeps up to three pages on each side alive. With at most four promotions,
		// every page stays instantiated.
		viewPager.setOffscreenPageLimit(3);
		
		// Measured before setAdapter so that instantiateItem, which sizes pages from the
		// container's measured width and height, sees real values.
		viewPager.measure(
				MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec((int) SocialSharePromotionView.getPromotionPagerHeight(), MeasureSpec.EXACTLY));
		
		// Creating the adapter advances the stored rotation counter.
		viewPager.setAdapter(new PromotionViewPagerAdapter(context));
		
		viewPager.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				viewPagerGestureDetector.onTouchEvent(event);
				onViewPagerTouched(event);
				
				// Returning false lets the ViewPager still handle swipes. The gesture detector and
				// the overlay only observe the same events.
				return false;
			}
			
		});
		
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				onViewPagerScrolled(position, positionOffset, positionOffsetPixels);
			}
			
		});
		
		// init layout
		setMeasuredDimension(width, (int) SocialSharePromotionView.getPromotionViewHeight());
		
		addView(overlayView);
		addView(viewPager);
		addView(lineLeft);
		addView(lineRight);
		addView(lineTitle);
		
		// init page view

		Log.e(TAG, "getAvailableBannerCount : " + SocialSharePromotionView.getAvailableBannerCount());

		pageViewList = new ArrayList<>();
		// Dots appear only when there is more than one banner. Their count comes from
		// getAvailableBannerCount, not from the adapter.
		if (SocialSharePromotionView.getAvailableBannerCount() > 1) {
			
			for (int i = 0; i < SocialSharePromotionView.getAvailableBannerCount(); i++) {
				final ImageView pageView = new ImageView(context);
				pageViewList.add(pageView);

				Log.e(TAG, "------- save pagination start");
				pageView.setImageDrawable(GlobalResource.getDrawable("save_pagination"));
				Log.e(TAG, "------- save pagination fin");

				if (i == 0) {
					// The first dot starts bright; refreshPageView takes over once scrolling
					// begins.
					pageView.setAlpha(1.0f);
				} else {
					pageView.setAlpha(0.4f);
				}
				
				addView(pageView);
				
			}
			
		}
		
	}
	
	/**
	 * Refreshes page view's alpha value.
	 */
	protected void refreshPageView() {
		
		for (int i = 0; i < pageViewList.size(); i++) {
			
			ImageView pageView = pageViewList.get(i);
			// Runs on every scroll callback. Dot i is bright only while page i is current.
			if (i == viewPager.getCurrentItem()) {
				
				pageView.setAlpha(1.0f);
				
			} else {
				
				pageView.setAlpha(0.4f);
				
			}
			
		}
		
	}
	
	/**
	 * Lays out child views.
	 * 
	 * @param changed	Changed status.
	 * @param l			View's left.
	 * @param t			View's top.
	 * @param r			View's right.
	 * @param b			View's bottom.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		int width = r - l;
		int height = b - t;

		float marginOffset = SocialSharePromotionView.getMarginOffset();
		int lineMargin = (int) (getLineMarginLength() - marginOffset);
		// Centers the line inside the top band of height getLineTop. Example: a band of 8 and a
		// line of 1 give top 3 and bottom 4.
		int lineTop = (int) ((getLineTop() - SocialSharePromotionView.getLineHeight()) / 2.0f);
		int lineBottom = (int) (lineTop + SocialSharePromotionView.getLineHeight());

		int lineTitleWidth = getLineTitleWidth();
		
		int lineTitleLeft = (int) ((width - lineTitleWidth) / 2.0f);
		int lineTitleRight = lineTitleLeft + lineTitleWidth;
		
		lineTitle.layout(
				lineTitleLeft, 0,
				lineTitleRight, getLineTitleHeight());
		
		// The two lines run from the margin to the title image's edges, leaving a gap where the
		// title is drawn.
		lineLeft.layout(lineMargin, lineTop, lineTitleLeft, lineBottom);
		lineRight.layout(lineTitleRight, lineTop, width - lineMargin, lineBottom);
		
		// The press overlay covers everything from the line top down, pager included.
		overlayView.layout(0, lineTop, width, height);
		
		// view pager
		int viewPagerWidth = viewPager.getMeasuredWidth();
		int viewPagerHeight = viewPager.getMeasuredHeight();
		
		// The pager is pinned to the bottom using the size measured in the constructor. It is not
		// re-measured here.
		viewPager.layout(
				0, height - viewPagerHeight,
				viewPagerWidth, height);
		viewPager.getAdapter().notifyDataSetChanged();
		
		// page view
		int pageViewLength = getPageViewLength();
		// Dots are spaced one dot length apart, so n dots span (2n - 1) lengths, centered.
		// Example: 4 dots of 3 px in a width of 1080 span 21 px and sit at 529, 535, 541 and 547.
		int pageViewLeft = (width - (((pageViewList.size() * 2) - 1) * pageViewLength)) / 2;
		int pageViewTop = height - getPagePaddingOffsetY();
		
		for (int i = 0; i < pageViewList.size(); i++) {
			pageViewList.get(i).layout(
					pageViewLeft, pageViewTop,
					pageViewLeft + pageViewLength, pageViewTop + pageViewLength);
			pageViewLeft += pageViewLength * 2;
		}
		
	}
	
	/**
	 * Returns width of title line view.
	 * 
	 * @return Width of title line view.
	 */
	protected int getLineTitleWidth() {
		
		if (GlobalFeature.getScreenType().isTablet()) {

			return (int) (GlobalResource.getPxInt(98.0f) * SocialShareView.getTabletScaleRatio());

		} else {

			return GlobalResource.getPxInt(98.0f);

		}
		
	}
	
	/**
	 * Returns height of title line view.
	 * 
	 * @return Height of title line view.
	 */
	protected int getLineTitleHeight() {
		
		if (GlobalFeature.getScreenType().isTablet()) {

			return (int) (GlobalResource.getPxInt(8.0f) * SocialShareView.getTabletScaleRatio());

		} else {

			return GlobalResource.getPxInt(8.0f);

		}
		
	}
	
	/**
	 * Returns top location of line view.
	 * 
	 * @return Top location of line view.
	 */
	protected float getLineTop() {
		
		if (GlobalFeature.getScreenType().isTablet()) {

			// The tablet branch rounds the 8 dp to whole pixels before scaling; the phone branch
			// keeps the fraction.
			return GlobalResource.getPxInt(8.0f) * SocialShareView.getTabletScaleRatio();

		} else {

			return GlobalResource.getPx(8.0f);

		}
		
	}
	
	/**
	 * Returns page view's length (square).
	 * 
	 * @return Page view's length (square).
	 */
	protected int getPageViewLength() {
		
		if (GlobalFeature.getScreenType().isTablet()) {

			return (int) (GlobalResource.getPxInt(3.0f) * SocialShareView.getTabletScaleRatio());

		} else {

			return GlobalResource.getPxInt(3.0f);

		}
		
	}
	
	/**
	 * Returns vertical offset of page view's padding-top.
	 * 
	 * @return Vertical offset of page view's padding-top.
	 */
	protected int getPagePaddingOffsetY() {
		
		if (GlobalFeature.getScreenType().isTablet()) {

			return (int) (GlobalResource.getPxInt(16.0f) * SocialShareView.getTabletScaleRatio());

		} else {

			return GlobalResource.getPxInt(13.0f);

		}
		
	}
	
	/**
	 * Returns line's margin length.
	 * 
	 * @return Line's margin length.
	 */
	protected float getLineMarginLength() {
		
		if (GlobalFeature.getScreenType().isTablet()) {

			return (int) (GlobalResource.getPxInt(22.0f) * SocialShareView.getTabletScaleRatio());

		} else {

			return GlobalResource.getPx(22.0f);

		}
		
	}
	
	/**
	 * Sets {@link OnPromotionListener} callback.
	 * 
	 * @param listener OnPromotionListener callback object.
	 */
	public void setOnPromotionListener(OnPromotionListener listener) {
		
		promotionListener = listener;
		
	}
	
	/**
	 * Callbacks when {@link #viewPager} listener triggered.
	 * 
	 * @param position	Position of the first page currently displayed.
	 * @param positionOffset	Offset from the page at position.
	 * @param positionOffsetPixels	Offset in pixels from position.
	 */
	public void onViewPagerScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
		refreshPageView();
		
	}
	
	public void onViewPagerTouched(MotionEvent event) {
		
		switch (event.getActionMasked()) {
		
			case MotionEvent.ACTION_DOWN:
				// The overlay is visible only between down and up or cancel, as a press highlight.
				// Other actions leave it unchanged.
				overlayView.setAlpha(1.0f);
				break;
				
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				overlayView.setAlpha(0.0f);
				break;
			}
		
	}

	/**
	 * Fixed-size ring buffer that keeps one slot unused, so it holds at most maxSize - 1 strings.
	 * maxSize must be at least 1 or the modulo fails.
	 */
	public static class CircularQueue {

		private int mMaxSize;
		private int mFront = 0;
		private int mRear = 0;
		private String[] mQueue;

		public CircularQueue(int maxSize) {
			mMaxSize = maxSize;
			mQueue = new String[maxSize];
		}

		public void enqueue(String str) {
			// Silently drops the string when full. The rear index advances before writing, so the
			// first string lands in slot 1, not slot 0.
			if (!isFull()) {
				mRear = (mRear + 1) % mMaxSize;
				mQueue[mRear] = str;
			}
		}

		public String dequeue() {
			// Returns null when empty. Otherwise the front index advances first, mirroring
			// enqueue.
			if (isEmpty()) {
				return null;
			}
			mFront = (mFront + 1) % mMaxSize;
			return mQueue[mFront];
		}

		public boolean isFull() {
			return ((mRear + 1) % mMaxSize == mFront);
		}

		public boolean isEmpty() {
			return mFront == mRear;
		}

		@Override
		public String toString() {
			return "CircularQueue{" +
					"mMaxSize=" + mMaxSize +
					", mFront=" + mFront +
					", mRear=" + mRear +
					", mQueue=" + Arrays.toString(mQueue) +
					'}';
		}
	}
}
