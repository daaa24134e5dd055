/*
 * Holds the one text being edited, its time offset and a list of callbacks, and fans edit,
 * playback and notice events out to those callbacks in registration order. editText marks a text
 * EDITING and returns any previous one to IDLE. confirmEditingText and cancelEditingText re-enable
 * its animation, return it to IDLE and clear both fields, and confirm also caches a clone of its
 * value. A static list is updated by newManager and releaseManager.
 */
package com.privodex.function.letter.edit;

import com.privodex.function.letter.LetterText;
import com.privodex.function.letter.LetterTextValue;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;

import java.util.ArrayList;
import java.util.List;

public class LetterTextEditManager {

    private List<LetterTextEdit.Callback> mCallbacks;

    private GLBuffer mBuffer;
    private LetterText mEditingText;
    private LetterTextValue mCachingTextValue;
    private Time mEditingOffset;

    private static List<LetterTextEditManager> managers;

    /**
     * Creates a new list each time, and newManager calls it on every creation, so the static list
     * only ever holds the latest manager.
     */
    private static void initManagers() {
        managers = new ArrayList<LetterTextEditManager>();
    }

    public static LetterTextEditManager newManager() {
        initManagers();

        LetterTextEditManager manager = new LetterTextEditManager();
        manager.init();

        managers.add(manager);

        return manager;
    }

    /**
     * After this the manager's callback list is null, so addCallback, removeCallback and the
     * perform methods must not be called on it.
     */
    public static void releaseManager(LetterTextEditManager manager) {
        manager.release();

        managers.remove(manager);
    }

    public void init() {
        mCallbacks = new ArrayList<LetterTextEdit.Callback>();
    }

    public void release() {
        mEditingText = null;

        if (mBuffer != null) {
            mBuffer.release();
        }

        mBuffer = null;

        mCallbacks.clear();
        mCallbacks = null;
    }

    public void addCallback(LetterTextEdit.Callback callback) {
        mCallbacks.add(callback);
    }

    public void removeCallback(LetterTextEdit.Callback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * Dispatch iterates the live ArrayList, so a callback that registers or unregisters during
     * dispatch triggers ConcurrentModificationException.
     */
    public void performEditCallback(OptionMap options, OptionMap callbackOptions) {
        for (LetterTextEdit.Callback callback : mCallbacks) {
            callback.onTextEditCallback(mEditingText, options, callbackOptions);
        }
    }

    public void performPlayingCallback(Time playOffset, OptionMap options) {
        for (LetterTextEdit.Callback callback : mCallbacks) {
            callback.onTextPlayingCallback(mEditingText, playOffset, options);
        }
    }

    public void performNoticeCallback(OptionMap options) {
        for (LetterTextEdit.Callback callback : mCallbacks) {
            callback.onTextNoticeCallback(options);
        }
    }

    public void confirmEditingText() {
        // Runs before the text reference is dropped, because it only acts while mEditingText is
        // set.
        setEditingTextAnimationEnable(true);

        if (mEditingText != null) {
            mEditingText.setState(LetterText.State.IDLE);
        }

        if (mEditingText != null) {
            // The clone is kept as the cached value and survives later cancels until the next
            // confirm replaces it.
            mCachingTextValue = mEditingText.getValue().clone();
        }

        mEditingText = null;
        mEditingOffset = null;
    }

    public void cancelEditingText() {
        setEditingTextAnimationEnable(true);

        if (mEditingText != null) {
            mEditingText.setState(LetterText.State.IDLE);
        }

        mEditingText = null;
        mEditingOffset = null;
    }

    /**
     * Both arguments must be non-null; the text's state is set and the offset is cloned
     * unconditionally.
     */
    public void editText(LetterText editingText, Time offset) {
        if (mEditingText != null) {
            mEditingText.setState(LetterText.State.IDLE);
        }

        editingText.setState(LetterText.State.EDITING);

        mEditingText = editingText;
        mEditingOffset = offset.clone();
    }

    public void setEditingTextAnimationEnable(boolean enabled) {
        if (mEditingText != null) {
            mEditingText.getValue().editOptionMap(OptionMap.getMap("animation-enable", enabled));
        }
    }

    public LetterText getEditingText() {
        return mEditingText;
    }

    public LetterTextValue getEditingTextValue() {
        if (mEditingText != null) {
            return mEditingText.getValue();
        }

        return null;
    }

    /**
     * Returns the value cached by the last confirm, or null if nothing has been confirmed yet.
     */
    public LetterTextValue getCachingTextValue() {
        if (mCachingTextValue != null) {
            return mCachingTextValue;
        }

        return null;
    }

    public Time getEditingOffset() {
        return mEditingOffset;
    }

    public void editOptionMap(Object... objectOptions) {
        editOptionMap(OptionMap.getMap(objectOptions));
    }

    /**
     * Requires an editing text. Callbacks receive the caller's options plus a copy with "refresh"
     * added: true only when a "text" key is present, so a color-only edit sends false.
     */
    public void editOptionMap(OptionMap options) {
        mEditingText.editOptionMap(options);

        OptionMap callbackOptions = new OptionMap();
        callbackOptions.putAll(options);

        boolean refresh = false;

        if (options.containsKey("text")) {
            refresh = true;
        }

        callbackOptions.put("refresh", refresh);
        performEditCallback(options, callbackOptions);
    }

    public void playOptionMap(Time playOffset, Object... objectOptions) {
        playOptionMap(playOffset, OptionMap.getMap(objectOptions));
    }

    /**
     * A valid offset is wrapped by a Time-typed "duration" option if one is present, then shifted
     * by the editing offset, which must then be non-null. An invalid offset is forwarded as
     * Time.invalid() without that shift.
     */
    public void playOptionMap(Time playOffset, OptionMap options) {
        if (playOffset.isValid()) {
            if (options.containsKey("duration")) {
                Object durationObj = options.get("duration");
                if (durationObj instanceof Time) {
                    playOffset = playOffset.modulo((Time)durationObj);
                }
            }

            performPlayingCallback(playOffset.add(getEditingOffset()), options);
        } else {
            performPlayingCallback(Time.invalid(), options);
        }
    }
}
