/*
 * Represents a word as an ordered list of LetterItem objects with a left position and a width that
 * is computed only when needed. The width spans from the smallest getLeftInside to the largest
 * getRightInside among the items. It is cached until addItem marks it stale, and getWidth and
 * getRight trigger the recompute. Copies clone each item, so a copied word does not share items
 * with its source.
 */
package com.privodex.function.letter;

import java.util.ArrayList;
import java.util.List;

public class LetterWord implements Cloneable {

    /**
     * Set by the constructor and addItem; refreshWidth clears it after recomputing mWidth.
     */
    private boolean mWidthNeedsToRefresh;
    List<LetterItem> mItems;
    private float mLeft;
    private float mWidth;

    public LetterWord() {
        mWidthNeedsToRefresh = true;
        mItems = new ArrayList<>();
    }

    /**
     * Makes a deep copy: each item is cloned, and the cached width and its stale flag are carried
     * over, so the copy needs no recompute unless the source had one pending.
     */
    public LetterWord(LetterWord letterWord) {
        this();

        for (LetterItem letterItem : letterWord.mItems) {
            mItems.add(letterItem.clone());
        }

        mLeft = letterWord.mLeft;
        mWidth = letterWord.mWidth;
        mWidthNeedsToRefresh = letterWord.mWidthNeedsToRefresh;
    }

    @Override
    public LetterWord clone() {
        return new LetterWord(this);
    }

    public int size() {
        return mItems.size();
    }

    /**
     * Example: two items with inside lefts 10 and 30 and inside rights 25 and 50 give a width of
     * 50 - 10 = 40. The ±65536 start values are replaced by the first item's extents.
     */
    private void refreshWidth() {
        if (mWidthNeedsToRefresh) {
            float widthInside = 65536;
            float widthOutside = -65536;

            // 문자열 넓이 새로고침
            for (LetterItem letterItem : mItems) {
                if (widthInside > letterItem.getLeftInside()) {
                    widthInside = letterItem.getLeftInside();
                }

                if (widthOutside < letterItem.getRightInside()) {
                    widthOutside = letterItem.getRightInside();
                }
            }

            mWidth = widthOutside - widthInside;
            mWidthNeedsToRefresh = false;
        }
    }

    public void addItem(LetterItem letterItem) {
        mItems.add(letterItem);
        mWidthNeedsToRefresh = true;
    }

    /**
     * Changing the left edge does not mark the width stale, because the width depends only on item
     * extents.
     */
    public void setLeft(float left) {
        mLeft = left;
    }

    public float getLeft() {
        return mLeft;
    }

    public float getWidth() {
        refreshWidth();

        return mWidth;
    }

    public float getRight() {
        return mLeft + getWidth();
    }

    public List<LetterItem> getItems() {
        return mItems;
    }

    public LetterItem getItem(int index) {
        return mItems.get(index);
    }

    @Override
    public String toString() {
        String letterWord = "";

        // Joins the items' strings in list order with no separator.
        for (LetterItem item : mItems) {
            letterWord += item.toString();
        }

        return letterWord;
    }

}
