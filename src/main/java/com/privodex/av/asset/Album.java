/*
 * Holds one gallery album: its bucket id, cover URI, item count and display name. An album is read
 * from a cursor row or built as a synthetic all-media album marked by the sentinel id -99, whose
 * shown name comes from a string resource instead of the stored one.
 */
package com.privodex.av.asset;

import android.database.Cursor;
import android.net.Uri;

import com.privodex.GlobalResource;

import java.util.ArrayList;

public class Album {

    public final static String ALBUM_NAME_ALL  = "All Media";
    public final static int    ALBUM_ID_ALL = -99;

    public final int bucketId;
    public final Uri coverUri;
    public final long count;
    private String displayName;

    public ArrayList<Asset> assetList;

    public Album(int id, Uri coverUri, String name, long count){
        this.bucketId = id;
        this.coverUri = coverUri;
        this.displayName = name;
        this.count = count;
    }

    public static Album valueAll(long totalCount){
        return new Album(ALBUM_ID_ALL, null, ALBUM_NAME_ALL, totalCount);
    }

    public static Album valueOf(Cursor cursor){

        // Expects the cursor on a row with uri, bucket_id, bucket_display_name and count columns.
        // A null uri becomes Uri.parse("") rather than a null cover.
        String imageUri = cursor.getString(cursor.getColumnIndex("uri"));
        Album album = new Album(cursor.getInt(cursor.getColumnIndex("bucket_id")),
                Uri.parse(imageUri == null ? "" : imageUri),
                cursor.getString(cursor.getColumnIndex("bucket_display_name")),
                cursor.getLong(cursor.getColumnIndex("count")));

        return album;
    }

    public void setDisplayName(String name){
        displayName = name;
    }

    public String getDisplayName(){
        // The all-media album ignores setDisplayName and always shows the localized resource
        // string.
        if(isAll()){
            return GlobalResource.getString("gallery_list_all");
        }
        return displayName;
    }

    public boolean isAll(){
        return ALBUM_ID_ALL == bucketId;
    }

    @Override
    public String toString() {
        return "Album{" +
                "bucketId='" + bucketId + '\'' +
                ", coverUri=" + coverUri +
                ", count=" + count +
                ", displayName='" + displayName + '\'' +
                ", assetList=" + assetList +
                '}';
    }
}
