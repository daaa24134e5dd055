/*
 * Collects unrelated static helpers: hex conversion of byte arrays and ByteBuffers, rate-limited
 * logging, formatting of microsecond times, conversion between file paths and MediaStore content
 * URIs, and dp-to-pixel rounding. The only shared state is mBeforePrintedLog, which
 * logPerSecString uses across every caller and tag. The other methods keep no state, and each
 * media lookup opens and closes its own cursor.
 */
package com.privodex.av.engine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.privodex.lang.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class JBPlayerLog {

	/**
	 * Time in milliseconds of the last line logPerSecString printed; 0 lets the first call print.
	 */
	static long mBeforePrintedLog = 0;

	/**
	 * Each pair of characters becomes one byte, with the first as the high nibble: "1F" becomes
	 * 0x1F (31). The input must have even length.
	 */
	public static byte[] hexStringToByteArray(String fixedData) {
	    int charCount = fixedData.length();
	    byte[] byteData = new byte[charCount / 2];
	    for (int i = 0; i < charCount; i += 2) {
	    	byteData[i / 2] = (byte) ((Character.digit(fixedData.charAt(i), 16) << 4) + Character.digit(fixedData.charAt(i + 1), 16));
	    }
	    return byteData;
	}
	
	/**
	 * Each byte becomes a space plus two uppercase hex digits, so {0x0A, 0xFF} gives " 0A FF",
	 * with a leading space.
	 */
	public static String byteArrayToHexString(byte[] data) {
	    StringBuilder stringBuilder = new StringBuilder();
	    for(byte d : data) {
	    	stringBuilder.append(String.format(" %02X", d&0xFF));
	    }
	    return stringBuilder.toString();
	}
	
	/**
	 * Prints a line only if more than 1000 ms have passed since the last printed line. The
	 * timestamp is shared across tags, so a call under one tag can suppress another tag's line;
	 * suppressed lines are dropped, not queued.
	 */
	public static void logPerSecString(String tagId, String log) {
		long nowLogTime = System.currentTimeMillis();
		if ( nowLogTime-mBeforePrintedLog > 1000) {
			Log.e(tagId, log);
			mBeforePrintedLog = nowLogTime;
		}
	}
	
	/**
	 * pTime is in microseconds and is divided by 1000 to get the Date's milliseconds. SS is the
	 * millisecond field with at least two digits, so 83,450,000 µs becomes 83,450 ms and is shown
	 * as "01:23:450".
	 */
	public static String getUsTimeString(long pTime) {
        Date date = new Date();
        date.setTime(pTime/1000);
        SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss:SS");
        return dateFormat.format(date);
	}
	
	/**
	 * The buffer position is saved, moved to offset for the relative get() calls, and restored at
	 * the end, so the caller's position does not change.
	 */
	public static String getByteBufferToString(ByteBuffer byteBuffer, int offset, int length) {
        int pos = byteBuffer.position();
        ((Buffer) byteBuffer).position(offset);

		// When fewer bytes than the limit are shown, "..." is appended before the closing brace
		boolean collapseSaves = length < byteBuffer.limit();
		int extraChars;
		if (collapseSaves) {
			extraChars = 5;
		} else {
			length = byteBuffer.limit();
			extraChars = 2;
		}
		// Each byte takes two digits plus a separator, minus one because the first byte has no
		// comma. Uncollapsed, length 2 needs 2+5=7 chars, "{ab,cd}"; collapsed, it needs 5+5=10,
		// "{ab,cd...}".
		int charCount = extraChars + (length * 3 - (length > 0 ? 1 : 0));
		char[] chars = new char[charCount];
		chars[0] = '{';
		chars[charCount - 1] = '}';
		if (collapseSaves) {
			chars[charCount - 2] = '.';
			chars[charCount - 3] = '.';
			chars[charCount - 4] = '.';
		}
		// Commas sit at index 3, 6 and so on, just before each byte after the first, whose digits
		// are at i*3+1 and i*3+2.
		for (int i = 1; i < length; i++) {
			chars[i * 3] = ',';
		}
        for (int i = 0; i < length; i++) {
            byte b = byteBuffer.get();
            int high = (b >> 4) & 0xf;
            int low = b & 0xf;
            // lowercase hex digits
            chars[i * 3 + 1] = (char) (high + (high > 9 ? 87 : 48));
            chars[i * 3 + 2] = (char) (low + (low > 9 ? 87 : 48));
		}

        ((Buffer) byteBuffer).position(pos);

        return new String(chars);
	}
	

	/**
	 * Returns the _ID of the first video row whose DATA column equals the given string, or 0 if
	 * there is no match or any exception occurs, including a null cursor. The finally block closes
	 * the cursor on every path.
	 */
	public static long getIdForFile(final Context context, final String uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Video.VideoColumns._ID }, MediaStore.Video.VideoColumns.DATA + " = ?", new String[] {uri}, null);
            if (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            Log.e("VIDURI", ".... some error message ....", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }


	/**
	 * Matches image rows with LIKE, so the path is used as a pattern. It returns the first row's
	 * content URI built by appending "/" and the id, or null if there is no row or the cursor is
	 * null.
	 */
	public static Uri getUriFromPath1(Context context, String path) {

        Uri uri = MediaStore.Images.Media.getContentUri("external");
        String[] projection = {MediaStore.Images.ImageColumns._ID};
        Cursor cursor = context.getContentResolver().query(uri, projection, MediaStore.Images.ImageColumns.DATA + " LIKE ?", new String[] { path }, null);
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
        cursor.close();
        return Uri.parse(uri.toString() + "/" + id);
    }

    /**
     * If a video row with exactly this DATA path exists, its id is appended to the video content
     * URI. Otherwise, a non-empty path is inserted as a new row and the URI the resolver returns
     * is passed back; an empty path gives null.
     */
    public static Uri getUriFromPath(Context context, String filePath) {
        Log.logInfo("getUriFromPath: " + filePath);
        Uri videosUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Video.VideoColumns._ID};
        Cursor cursor = context.getContentResolver().query(videosUri, projection, MediaStore.Video.VideoColumns.DATA + " = ? ", new String[] { filePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int videoIdIdx = cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID);
            long videoId = cursor.getInt(videoIdIdx);
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Integer.toString((int) videoId));
        }
        else {
            if (cursor != null) {
                cursor.close();
            }
            if (filePath.length() > 0) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.VideoColumns.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Same lookup-or-insert steps as getUriFromPath, against the audio table.
     */
    public static Uri getUriFromPathAudio(Context context, String filePath) {
        Log.logInfo("getUriFromPath: " + filePath);
        Uri videosUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Audio.AudioColumns._ID};
        Cursor cursor = context.getContentResolver().query(videosUri, projection, MediaStore.Audio.AudioColumns.DATA + "=? ", new String[] { filePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int videoIdIdx = cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID);
            long videoId = cursor.getInt(videoIdIdx);
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Integer.toString((int) videoId));
        }
        else {
            if (cursor != null) {
                cursor.close();
            }
            if (filePath.length() > 0) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.AudioColumns.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Same lookup-or-insert steps as getUriFromPath, against the images table.
     */
    public static Uri getUriFromPathImage(Context context, String filePath) {
        Log.logInfo("getUriFromPath: " + filePath);
        Uri videosUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.ImageColumns._ID};
        Cursor cursor = context.getContentResolver().query(videosUri, projection, MediaStore.Images.ImageColumns.DATA + "=? ", new String[] { filePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int videoIdIdx = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
            long videoId = cursor.getInt(videoIdIdx);
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.toString((int) videoId));
        }
        else {
            if (cursor != null) {
                cursor.close();
            }
            if (filePath.length() > 0) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.ImageColumns.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

	/**
	 * Starts from the URI's string form ("null" for a null uri) and replaces it with the first
	 * row's "_data" column. Any exception along the way keeps that starting value.
	 */
	public static String getPathFromUri(Context context, Uri uri) {
		String path = ""+uri;
		try {
			Cursor cursor = context.getContentResolver().query(uri, null, null, null, null); 
			cursor.moveToNext(); 
			path = cursor.getString(cursor.getColumnIndex("_data")); 
			cursor.close();
		}catch(Exception e) {
		}
		return path;
	}

	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel for non-negative values: 1.5 dp
	 * at density 3 gives 4.5+0.5=5.
	 */
	public static int dpToPx(float dp, int density) {
		return (int) (dp * density + 0.5f);
	}
}
