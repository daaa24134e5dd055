/*
 * Groups gallery pictures into albums by bucket id and serves one selected album at a time through
 * a single shared instance. addPictureInfo fills a map from bucket id to its pictures and a list
 * of bucket ids in first-seen order, so album i is keyList[i]; every reader goes through that
 * list. A reload clears both with removeKeyList and removeHashMap, and removeKeyList also resets
 * the selected index to 0.
 */
package com.privodex.support.gallery.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The pictures of every album, albums in the order their first picture was added. The selected
 * album (setIndex) is the one getPictureInfo and getPictureInfoSize read.
 */
public class GalleryPictureInfoList {

    private static GalleryPictureInfoList instance;

    // Bucket ids in album order
    private List<Integer> keyList = new ArrayList<>();
    private HashMap<Integer, List<GalleryPictureInfo>> hashMap = new HashMap<>();
    private int index = 0;

    public static synchronized GalleryPictureInfoList getInstance() {
        if (instance == null) {
            instance = new GalleryPictureInfoList();
        }
        return instance;
    }

    public void removeKeyList() {
        keyList.clear();
        index = 0;
    }

    public void removeHashMap() {
        hashMap.clear();
    }

    public void addPictureInfo(GalleryPictureInfo pictureInfo) {
        List<GalleryPictureInfo> pictures = hashMap.get(pictureInfo.getBucketId());
        // The first picture of a bucket creates its album and appends the bucket id, so albums
        // keep first-added order and never hold zero pictures.
        if (pictures == null) {
            pictures = new ArrayList<>();
            hashMap.put(pictureInfo.getBucketId(), pictures);
            keyList.add(pictureInfo.getBucketId());
        }
        pictures.add(pictureInfo);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public int getAlbumSize() {
        return keyList.size();
    }

    public List<GalleryPictureInfo> getAlbum(int albumIndex) {
        // An out-of-range index, including a stale selected index, reads as an empty album:
        // getPictureInfoSize then returns 0 and getAlbumName returns an empty string.
        if (albumIndex < 0 || albumIndex >= keyList.size()) return new ArrayList<>();
        return hashMap.get(keyList.get(albumIndex));
    }

    public String getAlbumName(int albumIndex) {
        List<GalleryPictureInfo> pictures = getAlbum(albumIndex);
        return pictures.isEmpty() ? "" : pictures.get(0).getBucket();
    }

    public GalleryPictureInfo getPictureInfo(int position) {
        return getAlbum(index).get(position);
    }

    public int getPictureInfoSize() {
        return getAlbum(index).size();
    }
}
