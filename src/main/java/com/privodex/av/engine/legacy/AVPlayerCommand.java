/*
 * Holds one player command: its type, code, options and an optional completion callback. The
 * static getCommand factories build commands, which are handed to a Callback's onCommanded, and
 * runCompletion lets the handler signal that the command is done.
 */
package com.privodex.av.engine.legacy;

import com.privodex.lang.OptionMap;

public class AVPlayerCommand {

    private Type mType;
    private String mCode;
    private OptionMap mOption;
    private Runnable mCompletion;

    public static AVPlayerCommand getCommand(Type type, String code, OptionMap option) {
        return new AVPlayerCommand(type, code, option, null);
    }

    public static AVPlayerCommand getCommand(Type type, String code, OptionMap option, Runnable completion) {
        return new AVPlayerCommand(type, code, option, completion);
    }

    public AVPlayerCommand(Type type, String code, OptionMap option, Runnable completion) {
        mType = type;
        mCode = code;
        // A null option becomes a new empty OptionMap, so getOption never returns null.
        if (option == null) mOption = new OptionMap();
        else mOption = new OptionMap(option);
        mCompletion = completion;
    }

    public Type getType() {
        return mType;
    }

    public String getCode() {
        return mCode;
    }

    public OptionMap getOption() {
        return mOption;
    }

    /**
     * Does nothing when the command was built without a completion.
     */
    public void runCompletion() {
        if (mCompletion != null) mCompletion.run();
    }

    public enum Type {
        CONTROL_PLAY_PAUSE,
        CONTROL_SEEK,
        CHANGE_SET,
        CHANGE_UPDATE,
        REFRESH_FRAME,
        REFRESH_PASSRANGE,
        GET_CACHING_BITMAP;
    }

    public interface Callback {
        void onCommanded(AVPlayerCommand command);
    }

}
