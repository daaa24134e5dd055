/*
 * Shows the assets of one PickerService loader as a three-column grid, with a fast scroll bar kept
 * in step with the RecyclerView. The loader id comes from the arguments set by newInstance and is
 * restored from saved state, and it filters which service load callbacks this fragment applies.
 * onCreateView makes sure the service has a selected album. onActivityCreated then builds the
 * adapter, layout manager and spacing, registers for loads and applies any cursor already cached.
 * Each cursor goes through setCursor, which updates the count, the empty-state view, the adapter,
 * the first-load album and the scroll bar. Grid and preview taps are forwarded to listeners, which
 * the host PickerActivity supplies by default.
 */
package com.privodex.support.picker.fragment;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.av.asset.Album;
import com.privodex.av.asset.Asset;
import com.privodex.lang.Log;
import com.privodex.support.gallery.ui.GalleryFastScrollBar;
import com.privodex.support.picker.PickerActivity;
import com.privodex.support.picker.PickerFeature;
import com.privodex.support.picker.PickerService;
import com.privodex.support.picker.adapter.PickerGridCursorAdapter;
import com.privodex.support.picker.adapter.PickerPreviewItemAdapter;
import com.privodex.support.picker.model.GridSpacing;
import com.privodex.support.picker.ui.PickerGridFrameLayout;
import com.privodex.support.picker.ui.order.PickerOrderLayout;
import com.privodex.util.UIUtil;

import java.util.Objects;

/**
 * One instance serves as the grid's click and preview-click target and as a PickerService
 * asset-load listener.
 */
public class PickerGridFragment extends Fragment implements PickerGridCursorAdapter.OnAssetItemClickListener, PickerGridCursorAdapter.OnAssetItemPreviewClickListener, PickerService.OnAssetLoadListener {

    /**
     * The same key is used for the creation arguments and for the saved instance state.
     */
    static final String KEY_LOADER_ID = "KEY_LOADER_ID";
    public static final String TAG = "PickerGridFragment";

    // 멤버 변수 ---------------------------------------------------------------

    private Context  mContext;

    /**
     * The loader id is stored in the arguments, and onCreate reads it back from there.
     */
    public static PickerGridFragment newInstance(int loaderId) {

        PickerGridFragment fragment = new PickerGridFragment();

        Bundle args = new Bundle();
        args.putInt(KEY_LOADER_ID, loaderId);
        fragment.setArguments(args);

        return fragment;
    }

    /** LoaderID */
    private int mLoaderId;

    /** FrameLayout */
    private PickerGridFrameLayout mFrameLayout;

    /** GridAdapter */
    public PickerGridCursorAdapter mGridAdapter;

    /** Preview RecyclerView Adapter */
    protected PickerPreviewItemAdapter mPreviewAdapter;

    /** LayoutManager */
    private GridLayoutManager mLayoutManager;

    /** Grid Item Click Listener */
    private OnAssetItemClickListener mOnAssetItemClickListener;

    /** Grid Item preview Click Listener */
    private OnAssetItemPreviewClickListener mOnAssetItemPreviewClickListener;

    /** 한 줄에 3개 */
    private int mGridViewSpanCount = 3;

    /** 그리드뷰 간의 간격 */
    private int mGridSpacing = GlobalResource.getPxInt(1.0f);

    /** 그리드뷰 끝의 간격 */
    private boolean mIncludeEdge = false;

    /** 현재 갤러리에서 보여지는 사진, 동영상 갯수 */
    private int mMediaCount;

    // 콜백 메소드 --------------------------------------------------------------

    /** Grid Item Click 리스너 */
    public interface OnAssetItemClickListener {
        /**
         * Receives the tapped asset together with the bitmap the grid cell provided.
         */
        void onAssetItemClicked(Asset asset, Bitmap previewImage);
    }

    /** Preview Item Click 리스너 */
    public interface OnAssetItemPreviewClickListener {
        /**
         * Receives the adapter position and asset of a preview tap.
         */
        void onPickerItemPreviewClicked(int position, Asset asset);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // 노티 모드
        if (context instanceof PickerActivity) {
            // The listeners and mContext are set only when the host is a PickerActivity. Otherwise
            // they stay null and taps are only logged, unless listeners are registered through the
            // register methods.
            mOnAssetItemClickListener = (OnAssetItemClickListener) context;
            mOnAssetItemPreviewClickListener = (OnAssetItemPreviewClickListener) context;
            mContext = context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 키 받아옴
        mLoaderId = Objects.requireNonNull(getArguments()).getInt(KEY_LOADER_ID, 2);

        // 리스너 등록
        PickerService.service().addLoadListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 피쳐에서 ID 받아옴
        View view =  inflater.inflate(PickerFeature.feature().getGridFragmentId(), null);

        // The layout must contain a PickerGridFrameLayout, because later code uses mFrameLayout
        // unchecked. If several exist, the last one found is kept.
        UIUtil.enumerateChild(view, (child, indexPath, flags) -> {
            if (child instanceof PickerGridFrameLayout) {
                mFrameLayout = ((PickerGridFrameLayout) child);
            }
        });

        // 저장된 상태가 있으면 복구
        if (savedInstanceState != null) {
            // After recreation, the saved loader id replaces the one read from the arguments.
            mLoaderId = savedInstanceState.getInt(KEY_LOADER_ID);
        }

        // 서비스
        PickerService service = PickerService.service();

        // 현재 선택된 앨범 정보가 없을 경우
        if (!(service.hasSelectedAlbum())) {

            // Falls back to the service's first album, or to Album.valueAll(0) when none exists.
            // For loader 2, setCursor later replaces this with Album.valueAll and the real count.
            Album album = service.getAlbum(0);
            if (album != null) {
                service.setSelectedAlbum(album);
            } else {
                service.setSelectedAlbum(Album.valueAll(0));
            }
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // GridAdapter
        mGridAdapter = new PickerGridCursorAdapter(getContext(), null, this);
        // Stable ids let the RecyclerView match items across cursor swaps.
        mGridAdapter.setHasStableIds(true);
        mGridAdapter.setOnAssetItemPreviewClickListener(this);
        mFrameLayout.getRecyclerView().setAdapter(mGridAdapter);

        // 레이아웃 매니저
        mLayoutManager = new GridLayoutManager(getContext(), mGridViewSpanCount);
        mFrameLayout.getRecyclerView().setLayoutManager(mLayoutManager);

        // 장식 아이템
        mFrameLayout.getRecyclerView().addItemDecoration(new GridSpacing(mGridViewSpanCount, mGridSpacing, mIncludeEdge));

        // OnScrollChangeListener
        mFrameLayout.getRecyclerView().setOnScrollChangeListener(new View.OnScrollChangeListener() { @Override public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            // Every grid scroll is forwarded so the fast scroll bar thumb follows the content.
            onScrollViewScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        }});

        // 서비스 리스너
        PickerService service = PickerService.service();
        service.addLoadListener(this);

        // 로더 및 서비스에서 커서 불러오기
        Cursor cursor = service.getCursor(mLoaderId);
        // A null cursor means the service has not loaded yet. The data then arrives through the
        // load callbacks.
        if (cursor != null)
            setCursor(cursor);
    }

    public void restartLoadMedia() {
        // Results come back through onPickerServiceLoadAsset for whichever loader ids the service
        // reloads.
        PickerService.service().restartLoadMedias();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setLoaderId(int loaderId) {
        // Only changes the id used for filtering. It neither reloads nor swaps the current cursor.
        mLoaderId = loaderId;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        PickerService.service().removeLoadListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mOnAssetItemPreviewClickListener = null;
        mOnAssetItemClickListener = null;
    }

    // AssetLoad 리스너 메소드 --------------------------------------------------

    @Override
    public void onPickerServiceLoadAsset(PickerService service, Cursor cursor, int loaderId) {

        // 메시지 Loader (정리 필요)
        if (mLoaderId != loaderId)
            return;

        // Only reached when the callback's loader id equals mLoaderId. For example, a fragment on
        // loader 2 ignores cursors for any other loader.
        setCursor(cursor);
    }

    @Override
    public void onPickerServicePreloadAsset(PickerService service, Cursor cursor, int loaderId) {

        // 메시지 Loader (정리 필요)
        if (mLoaderId != loaderId)
            return;

        // The preload path skips null or already closed cursors before calling setCursor.
        if (cursor != null) {
            if (!cursor.isClosed())
                setCursor(cursor);
        }
    }

    /** 서비스로부터 불러온 커서 어댑터에 적용하는 작업 */
    public void setCursor(Cursor cursor) {

        // A closed cursor is not applied. Only an assertion log is written.
        if (!cursor.isClosed()) {

            // The count is cached so getMediaCount and the first-load album can use it without
            // touching the cursor again.
            mMediaCount = cursor.getCount();

            // 전체 사진 및 동영상 개수가 0일 시, 데이터가 없음을 전달하기 위한 텍스트 호출
            if (cursor.getCount() > 0) {
                // A count of zero shows the empty-state layout, and any positive count hides it.
                mFrameLayout.hideNoPhotosVideosLayout();
            } else {
                mFrameLayout.showNoPhotosVideosLayout();
            }

            // The adapter is null until onActivityCreated, so a cursor arriving earlier only
            // updates the count and the empty state.
            if (mGridAdapter != null)
                mGridAdapter.swapCursor(cursor);

            PickerService service = PickerService.service();

            // 첫 번째 커서 로딩 했을 때만 작동
            if (service.isFirstLoading() && mLoaderId == 2) {
                // The flag is cleared first, so this runs once. For example, a first cursor of 120
                // rows on loader 2 sets the selected album to Album.valueAll(120).
                service.setFirstLoading(false);
                service.setSelectedAlbum(Album.valueAll(mMediaCount));
            }

            // 커서 및 어댑터를 통한 데이터가 변경될 때마다 호출
            mFrameLayout.post(() -> {
                // Posted so the RecyclerView's measured height is current when the bar is sized.
                // The thumb listener is installed again on every cursor.
                refreshFastScrollBar(false);
                mFrameLayout.getFastScrollBar().setOnFastScrollChangeListener(new GalleryFastScrollBar.OnFastScrollChangeListener() { @Override public void onThumbChanged(GalleryFastScrollBar fastScrollBar, float thumbYOffset) {
                    onScrollBarThumbChanged(thumbYOffset);
                }});
            });

        } else {
            Log.ast("Attempted to access a cursor after it has been closed");
        }
    }

    /** Gallery layout 전체의 미디어 개수 return */
    public int getMediaCount() {
        // Holds the row count of the last cursor setCursor accepted, and 0 before any.
        return mMediaCount;
    }

    /** Grid Item Click 콜백 리스너 등록 */
    public void registerOnGalleryItemClickListener(OnAssetItemClickListener onAssetItemClickListener) {
        mOnAssetItemClickListener = onAssetItemClickListener;
    }

    /** Grid Item Click 콜백 리스너 해제 */
    public void unRegisterOnGalleryItemClickListener() {
        mOnAssetItemClickListener = null;
    }

    /** Grid Item Preview Click 콜백 리스너 등록 */
    public void registerOnGalleryItemPreviewClickListener(OnAssetItemPreviewClickListener onAssetItemPreviewClickListener) {
        mOnAssetItemPreviewClickListener = onAssetItemPreviewClickListener;
    }

    /** Grid Preview Item Click 콜백 리스너 해제 */
    public void unRegisterOnGalleryItemPreviewClickListener() {
        mOnAssetItemPreviewClickListener = null;
    }

    /** Grid View 가 스크롤 되었을 때, 스크롤 바의 핸들 위치를 갱신하는 리스너 */
    protected void onScrollViewScrollChanged(int l, int t, int oldl, int oldt) {

        // A no-argument Handler posts to the current thread's Looper, so the scroll values are
        // read after this scroll event is processed.
        new Handler().post(new Runnable() { @Override public void run() {
            int scrollViewVisibleHeight = mFrameLayout.getRecyclerView().computeVerticalScrollRange();
            int displayHeight   = mFrameLayout.getRecyclerView().computeVerticalScrollExtent();

            // The ratio equals the scroll offset divided by the scrollable distance. For example,
            // a range of 3000, an extent of 1000 and an offset of 500 give 500 / 2000 = 0.25.
            float ratio = (float) mFrameLayout.getRecyclerView().computeVerticalScrollOffset() / (float) (scrollViewVisibleHeight - displayHeight);

            mFrameLayout.getFastScrollBar().setThumbPositionRatio(ratio);
            // Shows the bar on each scroll and hides it again with an animation.
            mFrameLayout.getFastScrollBar().showAndHideAnimated(1.0f);
        }});
    }

    /** 스크롤 핸들 박스를 움직였을 때, Grid View Item 을 이동하게 하는 리스너 */
    protected void onScrollBarThumbChanged(float thumbYOffset) {

        int scrollViewVisibleHeight = mFrameLayout.getRecyclerView().computeVerticalScrollRange();
        // Turns the thumb offset into a fraction of the track. For example, an offset of 200 on a
        // track of 800 gives 0.25.
        float thumbScrollRatio = thumbYOffset / mFrameLayout.getFastScrollBar().getTrackLength();

        float position = (float) scrollViewVisibleHeight * thumbScrollRatio;
        float scroll = mFrameLayout.getRecyclerView().computeVerticalScrollOffset();

        int movePosition = (int) (position - scroll);

        // scrollBy is relative, so the grid moves by the difference. Continuing the example, a
        // range of 3000 makes the target 750, and a current offset of 500 gives a scroll of 250.
        mFrameLayout.getRecyclerView().scrollBy(0, movePosition);
    }

    /** Grid Item Click 콜백 리스너 (갤러리 -> 프리뷰) */
    @Override
    public void onAssetItemClicked(Asset asset, Bitmap bitmap, int selectedItem_new_BottomY) {

        // A null asset or a missing host listener only logs, so no scroll or callback happens.
        if (asset != null) {

            if (mOnAssetItemClickListener != null) {

                // 선택된 아이템이 없을 때
                if (PickerService.service().selectedItemList.size() == 0) {
                    // With nothing selected yet, the auto-scroll waits 350 ms. Otherwise it is
                    // posted with no delay.
                    autoScrollPickerRecyclerView(selectedItem_new_BottomY, 350);
                }

                else {
                    autoScrollPickerRecyclerView(selectedItem_new_BottomY, 0);
                }

                // The scroll is only scheduled at this point, so the host's click handling runs
                // before the scroll.
                mOnAssetItemClickListener.onAssetItemClicked(asset, bitmap);

            } else {
                Log.d(TAG, "mOnGalleryItemClickListener is null");
            }
        } else {
            Log.d(TAG, "asset is null");
        }
    }

    private void autoScrollPickerRecyclerView(int selectedItem_new_BottomY, long delayMillis) {

        new Handler().postDelayed(new Runnable() { @Override public void run() {

            // Checked when the delayed task runs, because the fragment may have been detached by
            // then. In that case getActivity is null and nothing scrolls.
            if (getActivity() instanceof PickerActivity) {

                // 화면에 보여지는 높이의 픽셀
                PickerOrderLayout laterCustomLayout = ((PickerOrderLayout) ((PickerActivity) getActivity()).getRootLayout().getOrderLayout());
                // The visible grid height equals the display height minus the content height of
                // the host's order layout.
                int scrollViewHeight = GlobalFeature.getDisplaySize().height - laterCustomLayout.getContentLayoutHeight();

                // 선택한 아이템 하단의 위치 픽셀
                int selectItemRecyclerLayoutRelativeBottomY = selectedItem_new_BottomY;

                // Scrolls only when the item's bottom falls below the visible area, and only by
                // the overshoot. For example, a display of 2000 minus a layout of 400 leaves 1600,
                // so a bottom of 1750 scrolls by 150.
                if (selectItemRecyclerLayoutRelativeBottomY > scrollViewHeight) {
                    mFrameLayout.getRecyclerView().smoothScrollBy(0, (selectItemRecyclerLayoutRelativeBottomY - scrollViewHeight));
                }
            }
        }}, delayMillis);
    }

    /** 현재 로더 ID 를 상태에 저장해둔다. */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // LoaderID
        outState.putInt(KEY_LOADER_ID, mLoaderId);
    }

    /** Grid Item Preview Click 콜백 리스너 (프리뷰 -> 전체 스크린) */
    @Override
    public void onGalleryItemPreviewClicked(int position, Asset asset) {
        // A null listener quietly drops the preview tap.
        if (mOnAssetItemPreviewClickListener != null) {
            mOnAssetItemPreviewClickListener.onPickerItemPreviewClicked(position, asset);
        }
    }

    /** ScrollView의 높이와 스크롤 바의 여백이 변경 됐을 때, 마운트 함수를 호출하여 변경된
     * 데이터 값들을 유효화 시키기 위한 함수 */
    public void refreshFastScrollBar(boolean isLayout) {
        if (mFrameLayout != null) {
            // Uses the measured height, so it must run after layout. This is why setCursor posts
            // it.
            mFrameLayout.getFastScrollBar().setViewHeightAndMargin(
                    mFrameLayout.getRecyclerView().getMeasuredHeight(),
                    (int) GlobalResource.getDimension("gallery_photo_fast_scroll_top_and_bottom_margin"),
                    (int) GlobalResource.getDimension("gallery_photo_fast_scroll_right_margin"));

            // Pass true when the margins or height change outside a layout pass, so the frame lays
            // itself out again.
            if (isLayout)
                mFrameLayout.requestLayout();
        }
    }
}
