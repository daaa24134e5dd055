/*
 * Holds string helpers: MD5 hex digests, a byte-width count and truncation in which a char with a
 * non-zero high byte counts as two, word and first-letter capitalization, and Base64 encoding and
 * decoding. toMD5String is also what SupportUtil uses to name its cached legacy files.
 */
package com.privodex.util;

import android.content.Context;
import android.util.Base64;

import com.privodex.GlobalControl;
import com.privodex.lang.Log;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class StringUtil {

    private static final String TAG = "StringUtil";

    /**
     * Each digest byte is ORed with 0x100 so toHexString always gives three digits and
     * substring(1, 3) keeps two with a leading zero, e.g. 0x0A becomes "10a" and then "0a"; the
     * result is 32 lowercase hex chars, or null if MD5 or UTF-8 is unavailable.
     */
    public static String toMD5String(String string) {

        String result;

        try {

            MessageDigest md = MessageDigest.getInstance("MD5");

            byte[] digest = md.digest(string.getBytes("UTF-8"));

            StringBuffer sb = new StringBuffer();

            for (int i = 0; i < digest.length; i++)
                sb.append(Integer.toHexString((digest[i] & 0xFF) | 0x100).substring(1, 3));

            result = sb.toString();

        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {

            return null;
        }

        return result;
    }

    public static String toMD5(String string) {

        return toMD5String(string);
    }

    // Characters with a non-zero high byte count as two bytes
    public static int getByteCount(String text) {

        int res = 0;
        char[] tempChars = text.toCharArray();

        for (int i = 0; i < tempChars.length; i++) {

            // For example 'a' (0x0061) adds 1, while a char such as 0xAC00 adds 2.
            if ((byte) ((tempChars[i] & 0xff00) >> 8) == 0) {
                res++;
            } else {
                res += 2;
            }
        }

        return res;
    }

    /**
     * The char that reaches or crosses the limit is kept: for "abc" with limit 2 the loop stops at
     * index 1 and returns "ab", but two two-byte chars with limit 3 stop at 4 bytes and both are
     * kept; a limit of 0 or less still keeps the first char.
     */
    public static String getLimitedText(String text, int limitByte) {
        String result = "";

        int maxLimitByte = limitByte;
        String limitText;

        char[] temp = text.toCharArray();

        byte maxByte = 0;

        int tempByteCount = 0;
        int maxByteCount = 0;

        for (int i = 0; i < text.length(); i++) {
            maxByte = (byte) ((temp[i] & 0xff00) >> 8);

            if (maxByte == 0) {
                tempByteCount++;
            } else {
                tempByteCount++;
                tempByteCount++;
            }

            if (tempByteCount >= maxLimitByte) {
                maxByteCount = i;
                break;
            }

            maxByteCount = i;
        }

        // False only for empty text, where the loop never runs and maxByteCount stays 0, so the
        // empty string is returned unchanged.
        if (maxByteCount + 1 <= text.length()) {
            limitText = text.substring(0, maxByteCount + 1);
        } else {
            limitText = text;
        }

        result = limitText;

        return result;
    }

    /**
     * The current time in milliseconds goes into the name, so each call produces a new file name.
     */
    private static String getFilePath() {

        return GlobalControl.getStorePath() + "/" + "Temp_" + System.currentTimeMillis() + ".txt";
    }

    /**
     * An IOException from opening or writing is logged under TAG and not rethrown, so the caller
     * gets no signal that the write failed.
     */
    private void writeTextUnException(String data, Context context) {

        try {

            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(getFilePath(), Context.MODE_PRIVATE));

            outputStreamWriter.write(data);
            outputStreamWriter.close();

        } catch (IOException e) {

            Log.e(TAG, "File write failed: " + e.toString());
        }
    }

    /**
     * Splits on single spaces and upper-cases each word's first char with the English locale, e.g.
     * "hello world" becomes "Hello World"; an empty word from two consecutive spaces makes
     * substring(0, 1) throw StringIndexOutOfBoundsException.
     */
    public static String toCapitalize(String str) {

        String result = "";

        String[] strList = str.split(" ");

        for (int i = 0; i < strList.length; i++) {

            String tempStr = strList[i];

            result += tempStr.substring(0, 1).toUpperCase(Locale.ENGLISH);
            result += tempStr.substring(1);

            if (i != strList.length - 1)
                result += " ";
        }

        return result;
    }

    /**
     * Uses the default locale, unlike toCapitalize; strings of length 0 or 1 are upper-cased
     * whole.
     */
    public static String toFirstCharUpperCase(String str) {
        String result = "";

        int strLength = str.length();

        if (strLength > 1) {
            result = str.substring(0, 1).toUpperCase() + str.substring(1);
        } else {
            result = str.toUpperCase();
        }

        return result;
    }

    /**
     * getBytes() uses the platform default charset, and Base64.DEFAULT wraps output lines and ends
     * with a newline, so the result may hold line breaks.
     */
    public static String getEncodedString(String str) {

        byte[] byteArray = Base64.encode(str.getBytes(), Base64.DEFAULT);
        return new String(byteArray, StandardCharsets.UTF_8);
    }

    public static String getDecodedString(String str) {
        if (str == null || str.isEmpty()) {
            return "";
        }

        byte[] byteArray = Base64.decode(str, Base64.DEFAULT);
        return new String(byteArray, StandardCharsets.UTF_8);
    }

}
