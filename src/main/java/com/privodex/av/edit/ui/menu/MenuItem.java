package com.privodex.av.edit.ui.menu;

import com.privodex.ag.geometry.AGSize;
import com.privodex.av.edit.Command;
import com.privodex.lang.Log;

/**
 * One entry of a menu bar, as its MenuButton's XML style gives it: the type, the title, the tag
 * (for CLASS_NAME the commander class, otherwise the command key), the command mode, the view tag
 * that names the entry ("Shop", "Format", "crop", ...), the image and its size, and the margin.
 */
public class MenuItem {

    public static final String COMMANDER_PACKAGE = "com.privodex.av.edit.commander.";

    public enum Type {
        CLASS_NAME("class"),
        COMMAND("command");

        private final String mKey;

        Type(String key) {
            mKey = key;
        }

        /**
         * Matches the key or the constant name, ignoring case; anything else is COMMAND.
         */
        public static Type from(String key) {
            for (Type value : Type.values()) {
                if (value.mKey.equalsIgnoreCase(key) || value.name().equalsIgnoreCase(key)) {
                    return value;
                }
            }
            return COMMAND;
        }
    }

    protected Type mType;
    protected String mName;
    protected String mTag;
    protected String mMode;
    protected String mTagName;
    protected int mImageId;
    protected AGSize mSize;
    protected int mMargin;
    protected boolean mLongTouchEnabled;

    public MenuItem(Type type, String name, String tag, String mode, String tagName, int imageId, AGSize size, int margin) {
        mType = type;
        mName = name;
        mTag = tag;
        mMode = mode;
        mTagName = tagName;
        mImageId = imageId;
        mSize = size;
        mMargin = margin;
    }

    public Type getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    public String getTagName() {
        return mTagName;
    }

    public int getImageId() {
        return mImageId;
    }

    public AGSize getSize() {
        return mSize;
    }

    public double getLeftMargin() {
        return mMargin;
    }

    public boolean getLongTouchEnabled() {
        return mLongTouchEnabled;
    }

    public String getCommandKey() {
        return mTag != null ? mTag : "";
    }

    public Command.Mode getCommandMode() {
        return Command.Mode.from(mMode);
    }

    /**
     * The commander class the tag names: a full class name, or a simple name in the commander
     * package. Null when the tag names no class.
     */
    public Class getCommanderClass() {
        if (mTag == null) {
            return null;
        }
        String className = mTag.contains(".") ? mTag : COMMANDER_PACKAGE + mTag;
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            Log.logInfo("MENU ITEM NO COMMANDER " + className);
            return null;
        }
    }
}
