/*
 * Runs a media picker screen that feeds the editor. It first loads the album list and asset
 * cursors for types 2, 3 and 4 into the shared PickerService, then inflates the layout whose id
 * comes from PickerFeature. Once storage permission is granted, onCreateAfterPermission builds a
 * ViewPager2 of asset grids, an album drop-down fragment and a bottom tray of picked items. Taps
 * are checked for size and audio format, added to the PickerService selection and mirrored as tray
 * items; a preview screen's returned position is replayed as a tap. The OK button reorders the
 * selection to match the tray and turns it into the first track of a new MultiTrack for
 * EditActivity.
 */
package com.privodex.support.picker;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.privodex.GR;
import com.privodex.GlobalAnimator;
import com.privodex.GlobalCodec;
import com.privodex.GlobalContext;
import com.privodex.GlobalControl;
import com.privodex.GlobalFont;
import com.privodex.GlobalLog;
import com.privodex.GlobalResource;
import com.privodex.GlobalThread;
import com.privodex.R;
import com.privodex.av.asset.Album;
import com.privodex.av.asset.Asset;
import com.privodex.lang.Log;
import com.privodex.support.picker.adapter.PickerGridFragmentAdapter;
import com.privodex.support.picker.fragment.PickerAlbumFragment;
import com.privodex.support.picker.fragment.PickerGridFragment;
import com.privodex.support.picker.ui.PickerRootLayout;
import com.privodex.support.picker.ui.PickerTitleLayout;
import com.privodex.support.picker.ui.order.PickerOrderLayout;
import com.privodex.support.picker.ui.order.ui.PickerOrderContentLayout;
import com.privodex.support.picker.ui.order.ui.PickerOrderTitleLayout;
import com.privodex.ui.FragmentActivity;
import com.privodex.ui.SelectedTextView;
import com.privodex.ui.order.ui.OrderItemLayout;
import com.privodex.ui.order.ui.OrderScrollView;
import com.privodex.util.UIUtil;
import com.privodex.ag.geometry.AGRatio;
import com.privodex.av.AVFeature;
import com.privodex.av.edit.EditActivity;
import com.privodex.av.edit.EditorBase;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.studio.StudioManager;
import com.privodex.av.multitrack.clip.AssetClip;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Receives callbacks from the album fragment, the grid pages, the title bar, the tray and
 * PickerService, and routes each one into the shared selection or the matching view change.
 */
public class PickerActivity extends FragmentActivity implements
		PickerAlbumFragment.OnAlbumDataClickListener,
		PickerAlbumFragment.OnAlbumFragmentClosedListener,
		PickerGridFragment.OnAssetItemClickListener,
		PickerGridFragment.OnAssetItemPreviewClickListener,
		PickerTitleLayout.OnPickerTitleLayoutClickListener,
		PickerService.OnChangeListener,
		OrderScrollView.OnOrderItemRemoveListener,
		PickerOrderLayout.OnPickerOkButtonClickListener {

	/**
	 * Only OK has an effect in onFinalizedEvent; BACK falls through without starting the editor.
	 */
	public enum FinalizedEvent {

		// 추가 완료
		OK,

		// 취소
		BACK;

	}

	private static final String TAG = "PickerActivity";

	// 한번에 접근 권한 요청
	private final int REQUEST_PERMISSION_CODE = 1;
	/**
	 * Sent with the app settings screen after a denial, so the return can retry setup.
	 */
	private final int REQUEST_AFTER_PERMISSION_SETTING = 2;
	/**
	 * Marks results from PickerPreviewActivity, which may carry a "position" extra to add.
	 */
	private final int REQUEST_AFTER_GALLERY_PREVIEW_ACTIVITY = 3;

	/**
	 * Found by walking the inflated tree in onCreate; stays null if the layout has no
	 * PickerRootLayout.
	 */
	protected PickerRootLayout mRootLayout;
	/**
	 * The FrameLayout tagged "album_fragment_container"; its id is where the album fragment is
	 * added and looked up.
	 */
	protected FrameLayout mAlbumFragmentContainer;

	/**
	 * Null until onCreateAfterPermission runs, which is why onResume and the settings return check
	 * it.
	 */
	protected PickerGridFragmentAdapter mGridAdapter;

	/**
	 * Set while returning from the preview screen so that onResume skips refreshing the grid
	 * fragments.
	 */
	protected boolean mIgnoringUpdate = false;

	protected Toast mToast;

	/**
	 * Starts the data load before permission is settled, then either sets up the views at once or
	 * waits for the permission result.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//
		// 퍼미션 허가 기다리지 않고 쿼리 시작
		//
		new Thread(() -> {

			LoaderManager loaderManager = LoaderManager.getInstance(PickerActivity.this);
			// PickerService is a shared singleton: the album and type chosen here are read later
			// by the grid pages and by getAsset.
			PickerService pickerService = PickerService.service();

			// Load all albums
			pickerService.setSelectedAlbum(Album.valueAll(0L));
			// The album is set to the "all" bucket before loading, so the cursors for all three
			// types cover every album.
			pickerService.loadAssets(PickerActivity.this, loaderManager,
					new int[]{2, 3, 4});
			pickerService.loadAlbum(PickerActivity.this,
					LoaderManager.getInstance(PickerActivity.this));

		}).run();

		//
		// 액티비티 설정
		//
		GlobalControl.setCurrentActivity(this);

		//
		// 피쳐
		//
		final int activityId = PickerFeature.feature().getActivityId();

		//
		// 레이아웃 설정
		//
		View rootLayout = getLayoutInflater().inflate(activityId, null);
		setContentView(rootLayout);

		// Each view in the inflated tree is visited; the two matches fill mRootLayout and
		// mAlbumFragmentContainer.
		UIUtil.enumerateChild(rootLayout, (view, i) -> {

			if (view instanceof PickerRootLayout) {

				mRootLayout = (PickerRootLayout) view;

				// The tray starts fully transparent; appendAssetItem fades it in on the first
				// pick.
				mRootLayout.getOrderLayout().setAlpha(0f);
				// The OK button is hidden and transparent until performShowAnimateOkButton reveals
				// it after a pick.
				if (mRootLayout.getOrderLayout() instanceof PickerOrderLayout) {
					((PickerOrderLayout) mRootLayout.getOrderLayout()).setOnPickerOkButtonClickListener(PickerActivity.this);
					((PickerOrderLayout) mRootLayout.getOrderLayout()).getPickerOkButton().setAlpha(0f);
					((PickerOrderLayout) mRootLayout.getOrderLayout()).getPickerOkButton().setVisibility(View.INVISIBLE);
				}


			} else if (view instanceof FrameLayout && view.getTag() != null && view.getTag().equals("album_fragment_container")) {

				mAlbumFragmentContainer = (FrameLayout) view;

			}

		});

		//
		// 퍼미션
		//
		String permissions[] = GlobalControl.getPermissionsForReadTotalAndWrite();
		// Granted permissions skip the request and go straight to onCreateAfterPermission.
		if (!GlobalControl.isGrantedPermissions(this, permissions)) {

			// When no rationale should be shown, the request is still made: a permanent denial
			// comes back at once and the app settings screen is opened from the result.
			if (GlobalControl.shouldShowPermissionsRequestRationale(permissions)) {

				Log.d(TAG, "외부 저장소 읽기 권한 요청");
				ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSION_CODE);

			} else {

				ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSION_CODE);

			}

		} else {

			onCreateAfterPermission();

		}

	}

	/**
	 * Wires the pager, tabs and listeners; it needs mRootLayout from onCreate, and running it
	 * twice would register the page callback and tab mediator again.
	 */
	private void onCreateAfterPermission() {

		PickerService.service().setOnChangeListener(this);

		// Must act on the pager before the adapter is set, since it edits the pager's inner
		// RecyclerView.
		reduceViewPagerDragSensitivity(mRootLayout.getViewPager());

		//
		// 프래그먼트 설정
		//
		mGridAdapter = new PickerGridFragmentAdapter(getSupportFragmentManager(),
				getLifecycle(),
				this,
				this);

		// Forced left to right so the page order, and the position-to-type mapping below, stay the
		// same in right-to-left locales.
		mRootLayout.getViewPager().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		mRootLayout.getViewPager().setAdapter(mGridAdapter);

		final float ITEM_OFFSET_PERCENT = 1f;
		final int ITEM_MARGIN = (GR.pxInt(ITEM_OFFSET_PERCENT));
		final int screenWidth = getResources().getDisplayMetrics().widthPixels;
		// The expression reduces to ITEM_MARGIN: with a 1080 px screen and margin m, 1080 - (1080
		// - 2m) - m = m.
		final int transitionX = screenWidth - (screenWidth - (ITEM_MARGIN * 2)) - ITEM_MARGIN;
		mRootLayout.getViewPager().setPageTransformer((page, position) -> {

			// The page at offset 1 is shifted right by one margin and the page at -1 left by one,
			// which opens a gap between pages during a swipe.
			page.setTranslationX(position * transitionX);

		});

		mRootLayout.getViewPager().registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				super.onPageScrolled(position, positionOffset, positionOffsetPixels);

			}

			@Override
			public void onPageSelected(int position) {

				super.onPageSelected(position);

				// 2: all, 3: videos, 4: photos
				int type;
				// Any position from 2 upward maps to type 4, so an extra page would also show
				// photos.
				if (position == 0) {
					type = 2;
				} else if (position == 1) {
					type = 3;
				} else {
					type = 4;
				}

				// Storing the type lets getAsset and the OK log read the page the user is on.
				PickerService.service().setSelectedType(type);

			}

			@Override
			public void onPageScrollStateChanged(int state) {

				super.onPageScrollStateChanged(state);

			}

		});

		//
		// 탭 설정
		//
		new TabLayoutMediator(mRootLayout.getTabLayout(), mRootLayout.getViewPager(),
				new TabLayoutMediator.TabConfigurationStrategy() {

					// Called once per page after attach, with the same position used to index
					// PickerGridFragmentAdapter.TITLES.
					@Override
					public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {

						addCustomTextView(tab, position);

					}

				}).attach();

		// 리스너 등록
		mRootLayout.getTitleLayout().setOnPickerTitleLayoutClickListener(this);
		// Tray removals come back through onOrderItemRemoving.
		mRootLayout.getOrderLayout().setOnOrderItemRemoveListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Skipped while the preview result is handled, and skipped before setup when no adapter
		// exists yet.
		if (!isIgnoringUpdate() && mGridAdapter != null) {
			mGridAdapter.refreshFragments();
		}
	}

	/**
	 * Replaces a tab's default view with a fixed 86 by 38 text view; position must be within
	 * TITLES or the lookup throws.
	 */
	private void addCustomTextView(@NonNull TabLayout.Tab tab, int position) {

		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				GlobalResource.getPxInt(86f),
				GlobalResource.getPxInt(38f));

		SelectedTextView selectedTextView = new SelectedTextView(getBaseContext());
		// Two color and alpha pairs and, below, two typefaces are given, which SelectedTextView
		// uses for its two states.
		selectedTextView.setTextColor(Color.WHITE, 0.5f, Color.WHITE, 1f);
		selectedTextView.setTextFont(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300),
				GlobalFont.getTypeface(GlobalFont.Style.REGULAR_700));
		selectedTextView.setLayoutParams(layoutParams);
		selectedTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		selectedTextView.setGravity(Gravity.CENTER);
		selectedTextView.setTextSize(14f);

		selectedTextView.setText(PickerGridFragmentAdapter.TITLES[position]);

		tab.setCustomView(selectedTextView);

	}

	/**
	 * Makes horizontal swipes harder to start so vertical scrolling in a grid is less often taken
	 * as a page change.
	 */
	private void reduceViewPagerDragSensitivity(ViewPager2 viewPager) {
		try {
			// Reads ViewPager2's private RecyclerView by reflection; if a library version renames
			// the field, the exception is printed and the default slop stays.
			Field recyclerViewField = ViewPager2.class.getDeclaredField("mRecyclerView");
			recyclerViewField.setAccessible(true);

			RecyclerView recyclerView = (RecyclerView) recyclerViewField.get(viewPager);

			Field touchSlopField = RecyclerView.class.getDeclaredField("mTouchSlop");
			touchSlopField.setAccessible(true);
			int touchSlop = (int) touchSlopField.get(recyclerView);
			// Triples the distance a finger must move before a drag starts, for example 8 px
			// becomes 24 px.
			touchSlopField.set(recyclerView, touchSlop * 3);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A full grant continues setup; any denial opens this app's system settings page instead.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {

			case REQUEST_PERMISSION_CODE: {

				// An empty grantResults (a cancelled request) leaves result false.
				boolean result = grantResults.length > 0;
				for (int index = 0; index < grantResults.length; index++) {
					// Each result must be granted: {GRANTED, DENIED} gives false.
					result &= grantResults[index] == PackageManager.PERMISSION_GRANTED;
				}

				if (result) {

					onCreateAfterPermission();

				} else {

					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					intent.setData(Uri.parse("package:" + getPackageName()));
					// The settings screen is started for result so onActivityResult can check the
					// grant again when the user comes back.
					startActivityForResult(intent, REQUEST_AFTER_PERMISSION_SETTING);

				}

				break;
			}
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		switch (requestCode) {

			// Setup runs only when it has not run yet and the user granted permissions in
			// settings; a second denial leaves the screen empty.
			case REQUEST_AFTER_PERMISSION_SETTING: {
				if (mGridAdapter == null && GlobalControl.isGrantedPermissions(this, GlobalControl.getPermissionsForReadTotalAndWrite())) {
					onCreateAfterPermission();
				}
				break;
			}

			case REQUEST_AFTER_GALLERY_PREVIEW_ACTIVITY: {

				// Set before onResume runs on return, so the grid is not refreshed while the
				// picked item is replayed.
				beginIgnoringUpdate();

				if (resultCode == Activity.RESULT_OK) {

					GlobalLog.logEvent("Gallery",
							GlobalLog.getParams(
									"GalleryPreviewMenu", "Plus"));

					if (data != null) {

						if (data.hasExtra("position")) {

							// The extra is the asset's row in the cursor of the currently selected
							// type, which getAsset reads.
							final int assetPosition = Objects.requireNonNull(data.getExtras()).getInt("position");

							// -1 means the preview returned no asset to add, so nothing is
							// appended.
							if (assetPosition != -1) {
								final Asset selectedAsset = getAsset(assetPosition);

								// Replayed as a normal tap 130 ms later, with no thumbnail, so the
								// same size and audio checks apply.
								mRootLayout.postDelayed(new Runnable() {
									@Override
									public void run() {
										onAssetItemClicked(selectedAsset, null);
									}
								}, 130);

							} else {

								try {
									throw new Throwable("Received fail...");
								} catch (Throwable e) {
									e.printStackTrace();
								}

							}

						} else {

							try {
								throw new Throwable("Received fail... Because Intent doesn't have extra");
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}

					} else {

						try {
							throw new Throwable("Received fail... Because getIntent() is null");
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}

				} else if (resultCode == Activity.RESULT_CANCELED) {
					GlobalLog.logEvent("Gallery",
							GlobalLog.getParams(
									"GalleryPreviewMenu", "Back"));
				}

				finishActivity(0);

				// The flag is cleared after 100 ms, before the 130 ms replay of the tap, so
				// onResume has already passed by then.
				mRootLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						endIgnoringUpdate();
					}
				}, 100);

				break;
			}

			// Any other request code lands here and continues setup without checking the grant
			// again.
			default: {
				onCreateAfterPermission();
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Reads from the type the pager currently shows.
	 */
	protected Asset getAsset(final int position) {
		return getAsset(PickerService.service().getSelectedType(), position);
	}

	/**
	 * Builds an Asset from one row of the type's cursor; a position outside the cursor yields
	 * null.
	 */
	protected Asset getAsset(final int type, final int position) {

		Cursor selectedTypeAssetCursor = PickerService.service().getCursor(type);
		// moveToPosition returns false for positions before the first row or past the last.
		if (selectedTypeAssetCursor.moveToPosition(position)) {
			return Asset.valueOf(selectedTypeAssetCursor, Asset.Type.UNKNOWN);
		} else {
			return null;
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		// Clearing the shared service keeps the next picker from seeing this session's selection
		// and cursors.
		super.onDestroy();
		PickerService.service().reset();
		GlobalControl.resetCurrentActivity(this);
	}

	/**
	 * Back first closes an open album drop-down; only a second back leaves the picker.
	 */
	@Override
	public void onBackPressed() {

		GlobalLog.logEvent("Gallery",
				GlobalLog.getParam("Menu", "Back"));

		final Fragment albumFragment = getPickerAlbumFragment();
		if (albumFragment != null && albumFragment.isVisible()) {
			onAlbumFragmentClosed();
		} else {

			// The caller gets RESULT_OK with "function" set to "picker_back", not RESULT_CANCELED.
			Intent intent = getIntent();
			setResult(Activity.RESULT_OK, intent);
			intent.putExtra("function", "picker_back");
			finish();

			overridePendingTransition(R.anim.activity_hold, R.anim.activity_top_to_bottom);

			// Stops the loaders and drops listeners so no callback reaches this finishing
			// activity.
			PickerService.service().stopLoaderOperators();
			PickerService.service().clearListener();
			GlobalControl.resetCurrentActivity(this);
		}
	}

	/**
	 * Picking the album that is already shown only flips the title arrow; other albums restart
	 * loading for the new bucket id.
	 */
	@Override
	public void onAlbumDataClick(Album albumData) {

		if (albumData == null) {
			return;
		}

		mRootLayout.getTitleLayout().changeArrowDirection(false);

		PickerService service = PickerService.service();
		// Albums are compared by bucketId only, so equal buckets never reload.
		if (service.getSelectedAlbum().bucketId != albumData.bucketId) {
			service.setSelectedAlbum(albumData);
			service.restartLoadMedias();
		}

	}

	/**
	 * The service calls this when its selected album changes, which keeps the title in step with
	 * the grid.
	 */
	@Override
	public void onPickerServiceChangeSelectedAlbum(PickerService pickerService, Album selectedAlbum) {
		mRootLayout.getTitleLayout().setCurrentAlbumDisplayName(selectedAlbum);
	}

	/**
	 * Adds the album list over the grid; the back stack entry lets onAlbumFragmentClosed remove it
	 * with popBackStack.
	 */
	private void startAlbumFragment() {

		PickerAlbumFragment albumFragment = PickerAlbumFragment.newInstance();

		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// The same slide animations are used for adding and for popping, so opening and closing
		// mirror each other.
		fragmentTransaction.setCustomAnimations(
				R.anim.fragment_slide_in_from_top, R.anim.fragment_slide_out_to_top,
				R.anim.fragment_slide_in_from_top, R.anim.fragment_slide_out_to_top);
		fragmentTransaction.add(mAlbumFragmentContainer.getId(), albumFragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();

	}

	/**
	 * Returns whatever fragment sits in the album container, or null when none was added or it was
	 * popped.
	 */
	private Fragment getPickerAlbumFragment() {

		Fragment fragment = getSupportFragmentManager().findFragmentById(mAlbumFragmentContainer.getId());

		return fragment;
	}

	@Override
	public void onAlbumFragmentClosed() {
		// Pops the entry pushed by startAlbumFragment; with an empty back stack this does nothing.
		getSupportFragmentManager().popBackStack();

		mRootLayout.getTitleLayout().changeArrowDirection(false);
	}

	/**
	 * Reports false only when a non-image file's audio track is raw or PCM, has more than two
	 * channels or exceeds 48000 Hz; any failure counts as supported.
	 */
	private boolean isSupportSound(Asset asset) {

		//
		// 지원하지 않는 오디오여도 무시하고 지원하려면 picker feature의 isIgnoringUnsupported를 true 해야함
		//
		if (PickerFeature.isIgnoringUnsupported()) {
			return true;
		}

		try {

			// The asset is reloaded from its id and type so its descriptor is opened from fresh
			// data.
			asset = Asset.valueOf(GlobalContext.context(), asset.id, asset.type);

			AssetFileDescriptor fd = asset.openDescriptor();
			// Images and assets whose descriptor is null skip the check and are treated as
			// supported.
			if (asset.type != Asset.Type.IMAGE && fd != null) {

				MediaExtractor extractor = new MediaExtractor();
				extractor.setDataSource(fd);

				String mime = "";
				int channelCount = 0;
				int sampleRate = 0;

				// Every track is scanned; if several are audio, the last one's values decide.
				for (int ix = 0; ix < extractor.getTrackCount(); ix++) {
					MediaFormat format = extractor.getTrackFormat(ix);
					if (format.getString(MediaFormat.KEY_MIME).contains("audio/")) {
						mime = format.getString(MediaFormat.KEY_MIME);

						// A format lacking channel count or sample rate keeps the earlier values,
						// which start at 0.
						try {
							channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
							sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}

				// Releasing the extractor and closing the descriptor happen only on this path; an
				// exception above skips both.
				extractor.release();
				fd.close();

				// Example: stereo "audio/mp4a-latm" at 44100 Hz passes, while six channels or
				// "audio/raw" fail. A video with no audio track leaves mime empty and counts at 0,
				// so it passes.
				return !mime.contains("raw") && !mime.contains("pcm") && channelCount <= 2 && sampleRate <= 48000;

			}

		} catch (Exception e) {
			Log.logInfo("isSupportSound Exception");
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Oversized files are rejected with a dialog; files with unsupported audio are added only
	 * through the dialog callback; others are added at once.
	 */
	@Override
	public void onAssetItemClicked(final Asset asset, final Bitmap assetThumbnail) {

		if (asset.type == Asset.Type.VIDEO) {
			GlobalLog.logEvent("Gallery",
					GlobalLog.getParam(
							"Menu", "AddVideoClip"));
		} else {
			GlobalLog.logEvent("Gallery",
					GlobalLog.getParam(
							"Menu", "AddPhotoClip"));
		}

		if (!GlobalCodec.isSupportAssetSize(asset)) {

			String title = null;
			String content = GlobalResource.getString("unsupported_file");
			String positiveText = GlobalResource.getString("ok");

			GlobalControl.showDialog(title, content, positiveText, null);

			return;

		} else {

			if (!isSupportSound(asset)) {

				String title = null;
				String content = GlobalResource.getString("unsupported_audio");
				String positiveText = GlobalResource.getString("ok");

				// The runnable after the first null is what appends the asset, so the user can
				// still add the file.
				GlobalControl.showDialog(title, content, positiveText, null, new Runnable() {

					@Override
					public void run() {

						appendAssetItem(asset, assetThumbnail);

					}

				}, null);

				return;
			}

		}

		appendAssetItem(asset, assetThumbnail);

	}

	/**
	 * Adds the asset to the selection, reveals the tray and OK button as needed, appends a tray
	 * item and refreshes the tray's title and time.
	 */
	private void appendAssetItem(Asset asset, Bitmap assetThumbnail) {

		PickerService.service().addSelectedAsset(asset);

		if (PickerService.service().selectedItemList.size() > 0) {

			//
			// 최초로 선택시
			//
			if (!mRootLayout.getOrderLayout().isShown() &&
					PickerService.service().selectedItemList.size() == 1) {
				// The fade in runs only for the first item while the tray is hidden, taking its
				// alpha from 0 to 1 in 200 ms.
				GlobalAnimator.animateViews(200, new GlobalAnimator.AnimatorsCallback() {

					@Override
					public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvhList, List<Animator> animatorList) {

						vvhList.add(GlobalAnimator.getVVH(mRootLayout.getOrderLayout(), GlobalAnimator.getAlphaHolder(1f)));

					}

					@Override
					public void animatorsCompleted(boolean forced) {
						GlobalAnimator.AnimatorsCallback.super.animatorsCompleted(forced);
					}
				});
			}

			// Called on every pick, so the OK button bubbles each time an item is added.
			performShowAnimateOkButton();

			if (!mRootLayout.getOrderLayout().isShown()) {
				mRootLayout.getOrderLayout().setVisibility(View.VISIBLE);

				// The grid's bottom guideline moves up by the tray's content height so the last
				// row is not covered.
				mRootLayout.getContainerLayout().setBottomGuidelineEnd(mRootLayout.getOrderLayout().getContentLayoutHeight());

				// Posted so the fast scroll bars are measured after the guideline change has been
				// laid out.
				mRootLayout.getContainerLayout().post(() -> {

					mGridAdapter.enumerateFragment((fragment) -> {
						fragment.refreshFastScrollBar(true);
					});

				});

			}

			// The tray item keeps the asset under "asset_item_info", the key that
			// onOkButtonClicked and onOrderItemRemoving read back.
			HashMap<String, Object> data = new HashMap<>();
			data.put("asset_item_info", asset);
			if (assetThumbnail != null) {
				data.put("asset_thumbnail", assetThumbnail);
			}
			mRootLayout.getOrderLayout().getContentLayout().addItemLayout(data);

		}

		// Title and time are refreshed from the service totals after the new asset is counted.
		if (mRootLayout.getOrderLayout().getContentLayout() instanceof PickerOrderContentLayout) {

			PickerOrderTitleLayout titleLayout = ((PickerOrderContentLayout) mRootLayout.getOrderLayout().getContentLayout()).getTitleLayout();
			titleLayout.setTitleText(PickerService.service().getSelectedAssetTitleText());
			titleLayout.setTimeText(PickerService.service().getSelectedAssetTimeText());

		}
	}

	/**
	 * Opens PickerPreviewActivity on the tapped item, passing the current tab index and the row
	 * position, unless the file is too large.
	 */
	@Override
	public void onPickerItemPreviewClicked(final int position, final Asset asset) {

		GlobalLog.logEvent("Gallery",
				GlobalLog.getParam("Menu", "Preview"));

		if (!GlobalCodec.isSupportAssetSize(asset)) {

			String title = null;
			String content = GlobalResource.getString("unsupported_file");
			String positiveText = GlobalResource.getString("ok");

			GlobalControl.showDialog(title, content, positiveText, null);

			return;
		}

		Intent intent = new Intent(PickerActivity.this, PickerPreviewActivity.class);
		// The tab index lets the preview choose the same type's list that the position refers to.
		intent.putExtra("current_selected_fragment", mRootLayout.getViewPager().getCurrentItem());
		intent.putExtra("selected_asset_position", position);
		startActivityForResult(intent, REQUEST_AFTER_GALLERY_PREVIEW_ACTIVITY);

		overridePendingTransition(R.anim.fragment_fade_in, R.anim.activity_hold);

	}

	/**
	 * Closes the album drop-down if open, otherwise leaves the picker the same way as the system
	 * back key.
	 */
	@Override
	public void onPickerTitleLayoutBackButtonClicked() {
		final Fragment albumFragment = getPickerAlbumFragment();
		if (albumFragment != null && albumFragment.isVisible()) {
			onAlbumFragmentClosed();
		} else {
			onBackPressed();
		}
	}

	/**
	 * Toggles the album drop-down: the arrow turns one way on open, and the close paths turn it
	 * back.
	 */
	@Override
	public void onPickerTitleLayoutTitleClicked() {

		final Fragment albumFragment = getPickerAlbumFragment();

		if (albumFragment != null && albumFragment.isVisible()) {

			GlobalLog.performSafety(() -> {

				GlobalLog.logEvent("Gallery",
						GlobalLog.getParam("Menu", "AlbumClose"));

			});

			onAlbumFragmentClosed();

		} else {

			GlobalLog.performSafety(() -> {

				GlobalLog.logEvent("Gallery",
						GlobalLog.getParam("Menu", "AlbumOpen"));

			});

			mRootLayout.getTitleLayout().changeArrowDirection(true);

			startAlbumFragment();

		}

	}

	@Override
	public void onOkButtonClicked() {

		okButtonEventLog();

		// The tray items are read here, on the calling thread, before the work moves to a new
		// thread.
		final List<OrderItemLayout> orderItemLayouts = mRootLayout.getOrderLayout().getContentLayout().getItems("asset_item_info");

		GlobalThread.runAsync(new Runnable() {

			@Override
			public void run() {

				//
				// 선택한 순서대로, 에셋 리스트를 갱신한다.
				//
				List<Asset> orderedAssetList = new ArrayList<>();
				// The tray's order, which the user may have changed by dragging, becomes the
				// selection order; items without an asset are skipped.
				for (int index = 0; index < orderItemLayouts.size(); index++) {

					Asset asset = (Asset) orderItemLayouts.get(index).getItemData().get("asset_item_info");

					if (asset != null) {
						orderedAssetList.add(asset);
					}

				}
				PickerService.service().refreshSelectedAssetList(orderedAssetList);

				// Called from the new thread; onFinalizedEvent moves its own work to the main
				// thread.
				onFinalizedEvent(FinalizedEvent.OK);

			}
		}, GlobalThread.Type.NEW);

	}

	/**
	 * Shows the OK button 80 ms later and plays its bubble; only a PickerOrderLayout tray has that
	 * button.
	 */
	protected void performShowAnimateOkButton() {

		if (mRootLayout.getOrderLayout() instanceof PickerOrderLayout) {

			new Handler().postDelayed(() -> {

				PickerOrderLayout pickerOrderLayout = ((PickerOrderLayout)mRootLayout.getOrderLayout());
				pickerOrderLayout.getPickerOkButton().setVisibility(View.VISIBLE);

				startOkButtonBubbleAnimation(pickerOrderLayout.getPickerOkButton());

			}, 80);

		}

	}

	/**
	 * Plays a 150 ms scale up to 1.2 with ease in, then 150 ms back to 1 with ease out, 300 ms in
	 * all, while the alpha goes to 1 over 200 ms at the same time.
	 */
	protected void startOkButtonBubbleAnimation(final View view) {

		final int duration = 150;

		AnimatorSet scaleUpAnimatorSet = new AnimatorSet();

		Animator scaleUpAnimator = GlobalAnimator.getObjectAnimator(view,
				GlobalAnimator.getScaleXYHolder(1f, 1f, 1.2f, 1.2f)).setDuration(duration);

		Animator scaleDownAnimator = GlobalAnimator.getObjectAnimator(view,
				GlobalAnimator.getScaleXYHolder(1.2f, 1.2f, 1f, 1f)).setDuration(duration);

		scaleUpAnimator.setInterpolator(GlobalAnimator.Interpolator.get(GlobalAnimator.Interpolator.EaseType.EaseIn, GlobalAnimator.Interpolator.CurveType.Quad));
		scaleDownAnimator.setInterpolator(GlobalAnimator.Interpolator.get(GlobalAnimator.Interpolator.EaseType.EaseOut, GlobalAnimator.Interpolator.CurveType.Quad));

		// Sequential play makes the button grow and then shrink back instead of both running at
		// once.
		scaleUpAnimatorSet.playSequentially(scaleUpAnimator, scaleDownAnimator);
		scaleUpAnimatorSet.start();

		GlobalAnimator.getObjectAnimator(view,
				new PropertyValuesHolder[]{GlobalAnimator.getAlphaHolder(1f)}
		).setDuration(200).start();

	}

	protected void stopOkButtonBubbleAnimation(View view) {
		view.clearAnimation();
	}

	/**
	 * Drops the removed tray item's asset from the selection; when none remain, it fades the tray
	 * out and resets it to the hidden state set up in onCreate.
	 */
	@Override
	public void onOrderItemRemoving(int position, boolean isByGesture) {

		if (isByGesture) {
			GlobalLog.logEvent("Gallery",
					GlobalLog.getParam("Menu", "DeleteClipGesture"));
		} else {

			GlobalLog.logEvent("Gallery",
					GlobalLog.getParam("Menu", "DeleteClip"));
		}

		PickerOrderContentLayout contentLayout = ((PickerOrderContentLayout) mRootLayout.getOrderLayout().getContentLayout());

		// The position is the tray's, which a drag may have reordered: the selection drops the
		// tray item's own asset.
		Object asset = contentLayout.getItems("asset_item_info").get(position).getItemData().get("asset_item_info");
		// The asset is found by identity in the selection list, so the index there may differ from
		// the tray position.
		PickerService.service().removeSelectedAsset(PickerService.service().selectedItemList.indexOf(asset));

		PickerOrderTitleLayout titleLayout = contentLayout.getTitleLayout();
		titleLayout.setTitleText(PickerService.service().getSelectedAssetTitleText());
		titleLayout.setTimeText(PickerService.service().getSelectedAssetTimeText());

		// While any item remains the tray stays up and the method returns here.
		if (PickerService.service().selectedItemList.size() == 0) {

			stopOkButtonBubbleAnimation(((PickerOrderLayout) mRootLayout.getOrderLayout()).getPickerOkButton());

		} else {
			return;
		}

		//
		// 선택된 아이템이 없어졌을 때 (애니메이션 진행)
		//
		GlobalAnimator.animateViews(150, new GlobalAnimator.AnimatorsCallback() {

			@Override
			public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvhList, List<Animator> animatorList) {

				// The tray fades to alpha 0 over 150 ms, and the guideline drops to 0 so the grid
				// fills the screen again.
				vvhList.add(GlobalAnimator.getVVH(mRootLayout.getOrderLayout(), GlobalAnimator.getAlphaHolder(0f)));

				mRootLayout.getContainerLayout().setBottomGuidelineEnd(0);

				mRootLayout.getContainerLayout().post(() -> {

					mGridAdapter.enumerateFragment((fragment) -> {
						fragment.refreshFastScrollBar(true);
					});

				});


			}

			@Override
			public void animatorsCompleted(boolean forced) {
				GlobalAnimator.AnimatorsCallback.super.animatorsCompleted(forced);

				// After the fade the tray and OK button are made invisible with alpha 0, so the
				// next first pick fades them in again.
				contentLayout.resetScrollViewState();

				mRootLayout.getOrderLayout().setVisibility(View.INVISIBLE);

				((PickerOrderLayout)mRootLayout.getOrderLayout()).getPickerOkButton().setVisibility(View.INVISIBLE);
				((PickerOrderLayout)mRootLayout.getOrderLayout()).getPickerOkButton().setAlpha(0f);
			}
		});

	}

	/**
	 * Left empty; the selection is already updated in onOrderItemRemoving.
	 */
	@Override
	public void onOrderItemRemoved(OrderItemLayout itemLayout) {

	}

	/**
	 * Shows a one-button dialog; completion may be null and then the button only closes it.
	 */
	private void showDialog(String text, Runnable completion) {

		String title = null;
		String content = text;

		GlobalControl.showPositiveDialog(title, content, new Runnable() {

			@Override
			public void run() {

				if (completion != null) {
					completion.run();
				}

			}

		});

	}

	/**
	 * Null if the inflated layout held no PickerRootLayout.
	 */
	public PickerRootLayout getRootLayout() {
		return mRootLayout;
	}

	/**
	 * Logs the Apply event with the current tab as category; a type other than 2, 3 or 4 logs an
	 * empty category.
	 */
	private void okButtonEventLog() {

		String category = "";

		if (PickerService.service().getSelectedType() == 2) {
			category = "All";
		} else if (PickerService.service().getSelectedType() == 3) {
			category = "Videos";
		} else if (PickerService.service().getSelectedType() == 4) {
			category = "Photos";
		}

		GlobalLog.logEvent("Gallery",
				GlobalLog.getParams(
						"Category", category,
						"Menu", "Apply",
						"CountTotalLength", PickerService.service().getSelectedAssetTimeText(),
						"CountTotalClips", String.valueOf(PickerService.service().selectedItemList.size()),
						"CountVideoClips", String.valueOf(PickerService.service().getSelectedAssetCount(Asset.Type.VIDEO)),
						"CountPhotoClips", String.valueOf(PickerService.service().getSelectedAssetCount(Asset.Type.IMAGE))));
	}

	/**
	 * The flag spans from the preview result until 100 ms later, so the onResume that follows sees
	 * it set.
	 */
	public void beginIgnoringUpdate() {
		mIgnoringUpdate = true;
	}

	public void endIgnoringUpdate() {
		mIgnoringUpdate = false;
	}

	public boolean isIgnoringUpdate() {
		return mIgnoringUpdate;
	}

	/**
	 * Works from PickerService.selectedItemList, which onOkButtonClicked has already reordered to
	 * match the tray.
	 */
	public void onFinalizedEvent(FinalizedEvent event) {

		// The picked assets, in their final order, become the clips of the editor's first track.
		if (event == FinalizedEvent.OK) {
			// The OK button calls this on its worker thread: the selection is read on the main thread,
			// which also removes items from it.
			GlobalThread.runAsync(() -> {
				List<Clip> clips = new ArrayList<>();
				// The project gets its id first: picked images are copied into its folder.
				long identifier = StudioManager.newProjectId();
				// Each selected asset becomes one clip, in selection order, all stored under the
				// same project path.
				for (Asset asset : PickerService.service().selectedItemList) {
					// An image has no length of its own; it lasts the picker's default duration.
					if (asset.type == Asset.Type.IMAGE && asset.duration.getValue() <= 0) {
						// The default is stored in milliseconds, matching Time.Type.M_MILLI.
						asset.duration.setValue(PickerService.service().defaultDuration(), Time.Type.M_MILLI);
					}
					clips.add(new AssetClip(new OptionMap("asset", asset, "track-path", StudioManager.getProjectPath(identifier))));
				}
				EditorBase.InitialOption option = new EditorBase.InitialOption();
				// The track uses the default ratio and the standard length from AVFeature, cast to
				// int.
				option.track = new MultiTrack(clips, AGRatio.defaults(), (int) AVFeature.defaultStandardLength());
				option.track.setIdentifier(identifier);
				// The option is registered before EditActivity starts, so the track is already
				// there when the editor opens.
				EditorBase.registerOption(option);
				startActivity(new Intent(this, EditActivity.class));
			}, GlobalThread.Type.MAIN);
		}
	}

}
