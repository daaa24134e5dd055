/*
 * Coordinates navigation between the album list and the photo grid of the current gallery screen,
 * and forwards photo picks and cancels to listeners set by the host. It holds the selected album
 * index and the saved grid scroll offset, which showPhotoList passes to the photo grid. The grid
 * is reached through the GalleryViewManager of the most recently resumed gallery. getManager()
 * creates one shared instance lazily; newManger() replaces it, which drops its listeners and saved
 * positions.
 */
package com.privodex.support.gallery.manager;

import android.view.View;
import android.widget.ImageView;

import com.privodex.support.gallery.model.GalleryPictureInfo;
import com.privodex.support.gallery.model.GalleryPictureInfoList;
import com.privodex.support.gallery.ui.GalleryPhotoListItemLayout;
import com.privodex.support.gallery.ui.GalleryPhotoListView;

/**
 * Routes the gallery's UI events: album taps open the photo grid, back returns to the album list,
 * a photo tap goes to the photo pick-up listener and cancel to the cancel listener.
 */
public class GalleryControlManager implements GalleryPhotoListView.OnPhotoListListener {

    public interface OnPhotoPickUpListener {
        void onPhotoTouchEvent(ImageView view, GalleryPictureInfo pictureInfo, int orientation);
    }

    public interface OnCancelClickListener {
        void onCancelClickEvent();
    }

    private static GalleryControlManager manager;

    private OnPhotoPickUpListener photoPickUpListener;
    private OnCancelClickListener cancelClickListener;

    // Album index and scroll offset of the photo grid
    private int selectedPhotoListPosition = 0;
    private int selectedPhotoListOffset = 0;

    public static void newManger() {
        manager = new GalleryControlManager();
    }

    public static GalleryControlManager getManager() {
        if (manager == null) {
            newManger();
        }
        return manager;
    }

    public void setPhotoPickUpListener(OnPhotoPickUpListener listener) {
        this.photoPickUpListener = listener;
    }

    public void setCancelClickListener(OnCancelClickListener listener) {
        this.cancelClickListener = listener;
    }

    public void setSelectedPhotoListPosition(int position) {
        this.selectedPhotoListPosition = position;
    }

    public int getSelectedPhotoListPosition() {
        return selectedPhotoListPosition;
    }

    public void setSelectedPhotoListOffset(int offset) {
        this.selectedPhotoListOffset = offset;
    }

    public int getSelectedPhotoListOffset() {
        GalleryViewManager viewManager = GalleryViewManager.getManager();
        if (viewManager != null && viewManager.getPhotoListView() != null) {
            // While the grid exists, its live scroll offset takes precedence; the stored value is
            // only the fallback.
            return viewManager.getPhotoListView().scrollPhotoListOffsetY;
        }
        return selectedPhotoListOffset;
    }

    public void onAlbumClick(int albumIndex) {
        selectedPhotoListPosition = albumIndex;
        // A newly chosen album opens at the top.
        selectedPhotoListOffset = 0;
        showPhotoList(0);
    }

    // Opens the photo grid of the selected album at the saved offset.
    public void showPhotoListViewImmediately() {
        showPhotoList(selectedPhotoListOffset);
    }

    public void showAlbumListViewImmediately() {
        GalleryViewManager viewManager = GalleryViewManager.getManager();
        if (viewManager == null) return;

        if (viewManager.getPhotoListView() != null) {
            // Asks the grid to save its scroll offset before the list mode switches to albums.
            viewManager.getPhotoListView().performSavePhotoListOffset();
        }
        viewManager.setListMode(GalleryViewManager.ListMode.ALBUM);
    }

    private void showPhotoList(final int offset) {
        final GalleryViewManager viewManager = GalleryViewManager.getManager();
        if (viewManager == null) return;

        // An album index past the list (the pictures changed) falls back to the first album.
        if (selectedPhotoListPosition >= GalleryPictureInfoList.getInstance().getAlbumSize()) {
            selectedPhotoListPosition = 0;
        }
        // The album is selected in the shared picture list before the mode switch, because
        // setListMode runs refreshTitle, which reads the album name at the list's index.
        GalleryPictureInfoList.getInstance().setIndex(selectedPhotoListPosition);
        viewManager.setListMode(GalleryViewManager.ListMode.PHOTO);
        viewManager.setSortButtonImage();

        // The grid is made only after the root's first layout, so on a fresh screen this runs
        // later from createPhotoListView, and only the latest pending call is kept.
        viewManager.runWithPhotoListView(new Runnable() {
            @Override
            public void run() {
                viewManager.getPhotoListView().setVisibility(View.VISIBLE);
                viewManager.getPhotoListView().scrollPhotoListOffsetY = offset;
                viewManager.getPhotoListView().loadPhotoList(selectedPhotoListPosition, offset);
            }
        });
    }

    // Back from the photo grid shows the album list; from the album list it is a cancel.
    public void onBackButtonClick() {
        GalleryViewManager viewManager = GalleryViewManager.getManager();
        if (viewManager != null && viewManager.getListMode() == GalleryViewManager.ListMode.PHOTO) {
            showAlbumListViewImmediately();
        } else {
            onCancelButtonClick();
        }
    }

    public void onCancelButtonClick() {
        if (cancelClickListener != null) {
            cancelClickListener.onCancelClickEvent();
        }
    }

    /*-********************-*/
    /*-   photo list       -*/
    /*-********************-*/

    @Override
    public void onAdClick() {
    }

    @Override
    public void onItemClick(View view, int index) {
        // Without a pick-up listener the tap is ignored.
        if (photoPickUpListener == null) return;

        GalleryPictureInfo pictureInfo = GalleryPictureInfoList.getInstance().getPictureInfo(index);
        // Item cells hand over their inner picture view; any other view is cast directly and must
        // be an ImageView.
        ImageView imageView = (view instanceof GalleryPhotoListItemLayout) ? ((GalleryPhotoListItemLayout) view).getPictureImageView() : (ImageView) view;

        photoPickUpListener.onPhotoTouchEvent(imageView, pictureInfo, pictureInfo.getOrientation());
    }

    @Override
    public void onLoaded() {
    }
}
