/*
 * Shows the picker's album list in a RecyclerView inside the PickerAlbumFrameLayout found in the
 * inflated view, with rows fed by album cursors from the PickerService singleton. The fragment
 * registers itself as that service's album-load listener when its view is created. It shows any
 * cached cursor at once, asks for a reload on every resume and takes new cursors in
 * onPickerServiceLoadAlbum. The host context must implement both listener interfaces declared
 * here. A tap on an album first tells the host to close the list, then hands it the chosen Album.
 */
package com.privodex.support.picker.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.privodex.R;
import com.privodex.av.asset.Album;
import com.privodex.support.picker.PickerFeature;
import com.privodex.support.picker.PickerService;
import com.privodex.support.picker.adapter.PickerAlbumCursorAdapter;
import com.privodex.support.picker.model.AlbumSpacing;
import com.privodex.support.picker.ui.PickerAlbumFrameLayout;
import com.privodex.util.UIUtil;

/**
 * Acts as the adapter's row-click target and as the service's album-load callback, so both kinds
 * of event arrive in this fragment.
 */
public class PickerAlbumFragment extends Fragment implements PickerAlbumCursorAdapter.OnAlbumItemClickListener, PickerService.OnAlbumLoadListener {

    private final static String TAG = "PickerAlbumFragment";

    // 필드 --------------------------------------------------------------------

    private Context mContext;

    // 리사이클러 뷰 프레임 레이아웃
    public PickerAlbumFrameLayout mItemLayout;

    // 커서 어댑터
    private PickerAlbumCursorAdapter mCursorAdapter;

    // 교체된 앨범 정보 리스너
    private OnAlbumDataClickListener mOnAlbumDataClickListener;

    // Album Fragment Closed 리스너
    private OnAlbumFragmentClosedListener mOnAlbumFragmentClosedListener;

    // 생성자 ------------------------------------------------------------------

    public static PickerAlbumFragment newInstance() {
        return new PickerAlbumFragment();
    }

    // 콜백 메소드 --------------------------------------------------------------

    /** 식별된 앨범 정보를 전달하기 위한 Listener */
    public interface OnAlbumDataClickListener {
        void onAlbumDataClick(Album item);
    }

    /** Album Fragment Closed 인터페이스 */
    public interface OnAlbumFragmentClosedListener {
        void onAlbumFragmentClosed();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // 노티 모드
        mContext = context;
        // These casts throw ClassCastException unless the attaching context implements both
        // OnAlbumDataClickListener and OnAlbumFragmentClosedListener.
        mOnAlbumDataClickListener = (OnAlbumDataClickListener) context;
        mOnAlbumFragmentClosedListener = (OnAlbumFragmentClosedListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 피쳐에서 ID 받아옴
        View view =  inflater.inflate(PickerFeature.feature().getAlbumFragmentId(), null);

        // Walks the whole inflated tree and keeps the last PickerAlbumFrameLayout it meets. The
        // layout must contain one, because the lines below use mItemLayout without a check.
        UIUtil.enumerateChild(view, (child, indexPath, flags) -> {
            if (child instanceof PickerAlbumFrameLayout) {
                mItemLayout = ((PickerAlbumFrameLayout) child);
            }
        });

        // 옵션 설정
        mItemLayout.getRecyclerView().setHasFixedSize(true);
        mItemLayout.getRecyclerView().setNestedScrollingEnabled(false);

        // 커서 어댑터
        mCursorAdapter = new PickerAlbumCursorAdapter(getContext(), null, this);
        mItemLayout.getRecyclerView().setAdapter(mCursorAdapter);

        // 레이아웃 매니저
        mItemLayout.getRecyclerView().setLayoutManager(new LinearLayoutManager(getContext()));

        // 장식 아이템
        int verticalSpacing = mContext.getResources().getDimensionPixelSize(R.dimen.av_picker_album_vertical_spacing);
        int topSpacing = mContext.getResources().getDimensionPixelSize(R.dimen.av_picker_album_top_spacing);
        mItemLayout.getRecyclerView().addItemDecoration(new AlbumSpacing(verticalSpacing, topSpacing));

        // 서비스 리스너
        PickerService service = PickerService.service();
        // The listener is registered before the cached cursor is read, so a load that finishes
        // after this point still reaches swapCursor.
        service.setAlbumLoadListener(this);

        // 앨범 정보 연결
        Cursor cachedAlbumCursor = service.getAlbumListCursor();
        // With no cached cursor the list stays empty until the service delivers one through
        // onPickerServiceLoadAlbum.
        if (cachedAlbumCursor != null && mCursorAdapter != null) {
            mCursorAdapter.swapCursor(cachedAlbumCursor);
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onResume() {
        super.onResume();

        PickerService service = PickerService.service();
        if (service != null) {
            // The reload result comes back asynchronously through onPickerServiceLoadAlbum, not
            // from this call.
            service.restartLoadAlbum();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears the service's album listener so it no longer calls into this destroyed fragment.
        PickerService.service().setAlbumLoadListener(null);
        mOnAlbumDataClickListener = null;
    }

    // PickerServiceLoadAlbum 리스너 메소드 ----------------------------------------

    @Override
    public void onPickerServiceLoadAlbum(PickerService service, Cursor cursor) {
        // 커서 교체
        mCursorAdapter.swapCursor(cursor);
    }

    // AlbumView 클릭 리스너 메소드 ------------------------------------------------

    @Override
    public void onAlbumItemClick(final Album album) {
        // The host is told to close the album list before it receives the selected album.
        closeAlbumFragment();
        mOnAlbumDataClickListener.onAlbumDataClick(album);
    }

    public void closeAlbumFragment() {
        mOnAlbumFragmentClosedListener.onAlbumFragmentClosed();
    }
}
