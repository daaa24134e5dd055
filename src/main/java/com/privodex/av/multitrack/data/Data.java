/*
 * Builds indented text in a buffer and keeps a separate numbered list of paths. Callers set or
 * shift the tab depth, then append lines that start with that many tab characters. appendPath
 * gives out ids 0, 1, 2 and so on, and toString prints the text, a blank line, then the id-to-path
 * map in insertion order.
 */
package com.privodex.av.multitrack.data;

import com.privodex.lang.Log;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class Data {

    public interface Appendable {
        public void appendTo(Data data);
        public void appendBeginTo(Data data);
        public void appendExtraTo(Data data);
        public boolean appendExtraEnabled();
        public void appendBasicTo(Data data);
        public void appendEndTo(Data data);
    }

    /**
     * Depth starts at 1, so lines appended before any change get one tab.
     */
    int mTabCountInt = 1;
    private StringBuffer mTextBuffer = new StringBuffer();
    private Map<String, String> mPaths = new LinkedHashMap<>();
    private Integer mPathId = 0;

    /**
     * Each call takes a new id even for a repeated path, so the same path twice gets two ids; the
     * first call returns 0 and stores it under key "0".
     */
    public int appendPath(String path) {
        int pathId = mPathId;
        String key = pathId + "";
        mPaths.put(key, path);
        mPathId += 1;

        return pathId;
    }

    public StringBuffer getTextBuffer() {
        return mTextBuffer;
    }

    public String getText() {
        return mTextBuffer.toString();
    }

    public String toString() {
        StringBuffer textBuffer = new StringBuffer();
        textBuffer.append(mTextBuffer);
        textBuffer.append("\n\n");
        textBuffer.append(mPaths.toString());
        return textBuffer.toString();
    }

    /**
     * A negative depth is clamped to 0 and logged instead of rejected.
     */
    public void appendTabCountChange(int tabCount) {
        if (tabCount < 0) {
            tabCount = 0;
            Log.logInfo("appendTabCountChange lower 0");
        }
        mTabCountInt = tabCount;
    }

    /**
     * Example: depth 1 with shift -3 gives -2, which is clamped to 0.
     */
    public void appendTabCountShift(int tabCountShift) {
        int tabCount = mTabCountInt;
        tabCount += tabCountShift;
        if (tabCount < 0) {
            tabCount = 0;
            Log.logInfo("appendTabShift lower 0");
        }
        mTabCountInt = tabCount;
    }

    public void appendTabString(String line) {
        appendTab();
        mTextBuffer.append(line);
        mTextBuffer.append("\n");
    }

    /**
     * Locale.US keeps number formatting, such as a dot decimal separator, the same on every device
     * locale.
     */
    public void appendTabFormat(String text, Object... args) {
        appendTab();
        mTextBuffer.append(String.format(Locale.US, text, args));
        mTextBuffer.append("\n");
    }

    public void appendString(String string) {
        mTextBuffer.append(string);
    }

    public void appendTab() {
        for (int i = 0; i < mTabCountInt; i++) {
            mTextBuffer.append("\t");
        }
    }

}
