/*
 * Builds one item of the save home menu from an inflated image child and text child.
 * onFinishInflate walks the children once, keeps the two it recognises and styles the text, and
 * later calls push state into them. The setters record the value they receive and forward it only
 * when the matching child has been found, so calls made before inflation finishes change no view.
 * setSelected copies the item's selected state onto both children.
 */
package com.privodex.ui.save.home;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.ui.SelectedImageView;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

public class SaveHomeMenuItemLayout extends RefConstraintLayout {

    ///////////////////////////////////////////////////////////////////
    ///   Variable
    ///////////////////////////////////////////////////////////////////
    // MARK: - Variable

    protected SelectedImageView mImageView;
    /**
     * Text child found during inflation; it stays null if no TextView carries the expected id.
     */
    protected TextView mTextView;

    /**
     * Last drawable id passed to the one-argument setImageResource; the two-argument overload
     * leaves it unchanged.
     */
    protected int mImageResourceId;
    /**
     * Last string passed to setText, kept even when the text child is absent.
     */
    protected String mTextString;

    ///////////////////////////////////////////////////////////////////
    ///   LifeCycle & Initialize
    ///////////////////////////////////////////////////////////////////
    // MARK: - LifeCycle & Initialize

    //////////////////////////////////// Default Constructor

    public SaveHomeMenuItemLayout(@NonNull Context context) {
        this(context, null, 0);
    }

    public SaveHomeMenuItemLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SaveHomeMenuItemLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Enumerate
        UIUtil.enumerateChild(this, new UIUtil.UIUtilViewEnumerable() {
            @Override
            public void enumerateView(View view, int id) {
                // Children are matched both by type and by the id looked up by name through
                // GlobalResource, so a view of the right type with another id is ignored.
                if (view instanceof SelectedImageView) {
                    if (id == GlobalResource.getId("id", "ui_save_home_menu_item_image")) mImageView = (SelectedImageView) view;
                }
                if (view instanceof TextView) {
                    if (id == GlobalResource.getId("id", "ui_save_home_menu_item_text_view")) {
                        mTextView = (TextView) view;
                        mTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));

                        // Text color, dimmed while pressed
                        int pressedColor = Color.argb(128, 255, 255, 255);
                        // The first state list that matches the view's state wins: unpressed (the
                        // negated attribute) gives opaque white, and pressed gives white at alpha
                        // 128 of 255, roughly half transparent.
                        ColorStateList colorStateList = new ColorStateList(
                                new int[][]{
                                        new int[]{-android.R.attr.state_pressed},
                                        new int[]{ android.R.attr.state_pressed},
                                },
                                new int[] {
                                        Color.WHITE,
                                        pressedColor,
                                }
                        );
                        mTextView.setTextColor(colorStateList);
                    }
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////
    ///   UI
    ///////////////////////////////////////////////////////////////////
    // MARK: - UI

    @Override
    public void setSelected(boolean enabled) {
        // The layout's own state is updated first, then the same value goes to each child that
        // exists, so the image and text follow the item's selection together.
        super.setSelected(enabled);

        // Either child may be missing after inflation, so each is checked for null as in the
        // setters below.
        if (enabled) {
            if (mImageView != null) mImageView.setSelected(true);
            if (mTextView != null) mTextView.setSelected(true);
        }
        else {
            if (mImageView != null) mImageView.setSelected(false);
            if (mTextView != null) mTextView.setSelected(false);
        }
    }

    public void setImageResource(int drawableResId) {

        // The id is stored before the null check, so it is kept even if the image child was never
        // found.
        mImageResourceId = drawableResId;

        if (mImageView != null) {
            mImageView.setImageResource(drawableResId);
        }
    }

    /**
     * Passes a normal and a selected drawable together to the SelectedImageView; unlike the
     * one-argument form, nothing is recorded, and the call has no effect when the child is
     * missing.
     */
    public void setImageResource(int drawableResId, int drawableSelectedResId) {
        if (mImageView != null) {
            mImageView.setImageResource(drawableResId, drawableSelectedResId);
        }
    }

    public void setText(String text) {

        mTextString = text;

        if (mTextView != null) {
            mTextView.setText(text);
        }
    }

}
