/*
 * Builds the picker title bar from its inflated children, showing or hiding the back button, the
 * add button, the album title and the preview play time. The constructors read four show flags
 * from XML attributes. onFinishInflate then picks children by view type and string tag, stores
 * them in fields, routes their clicks to the two listener interfaces and applies the flags. Each
 * child field stays null until inflation finishes. Listeners may be set at any time, because every
 * click handler checks for null when it fires. The public setters then update the title text, the
 * arrow image and the play time at runtime.
 */
package com.privodex.support.picker.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GR;
import com.privodex.GlobalFont;
import com.privodex.R;
import com.privodex.av.asset.Album;
import com.privodex.ui.StateImageView;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.TextAutoResizeLayout;
import com.privodex.util.UIUtil;

/**
 * 갤러리 타이틀의 백버튼과 'Gallery 보여주고 터치하면 앨범목록 가져오기' 기능을 위한 레이아웃
 */
public class PickerTitleLayout extends RefConstraintLayout {
    private final static String TAG = PickerTitleLayout.class.getSimpleName();

    private Context mContext = null;

    /** 백버튼 이미지 보여줄것인지 */
    private boolean mIsShowBackButton;
    /** 타이틀레이아웃 보여줄것인지 */
    private boolean mIsShowTitleLayout;
    /** 추가버튼 이미지 보여줄것인지 */
    private boolean mIsShowAddButton;
    /** 미리보기 플레이시간 보여줄것인지 */
    private boolean mIsShowVideoPreviewPlayTime;

    /** Picker */
    private StateImageView mBackButton;
    /**
     * Child views found by tag in onFinishInflate; a field stays null if no child with the
     * matching type and tag exists.
     */
    private StateImageView mAddButton;
    private TextView mTimeView;
    private ImageView mArrowView;
    private TextAutoResizeLayout mTitleView;
    private ConstraintLayout mTimeLayout;
    private ConstraintLayout mTitleLayout;
    /**
     * Both listeners are optional; while one is null, taps on its views do nothing.
     */
    private OnPickerTitleLayoutClickListener mOnPickerTitleLayoutClickListener;
    private OnPickerAddButtonClickListener mOnPickerAddButtonClickListener;

    public PickerTitleLayout(Context context) {
        super(context, null);
        initContext(context, null);
    }

    public PickerTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context, attrs);
    }

    public PickerTitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContext(context, attrs);
    }

    /**
     * Shared by all constructors. Defaults apply when an attribute is absent or attrs is null: the
     * back button and the title show, and the add button and the play time stay hidden.
     */
    private void initContext(Context context, AttributeSet attrs) {
        mContext = context;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PickerTitleLayout, 0, 0);
        try{
            mIsShowBackButton = typedArray.getBoolean(R.styleable.PickerTitleLayout_show_backButton, true);
            mIsShowTitleLayout = typedArray.getBoolean(R.styleable.PickerTitleLayout_show_titleLayout, true);
            mIsShowAddButton = typedArray.getBoolean(R.styleable.PickerTitleLayout_show_addButton, false);
            mIsShowVideoPreviewPlayTime = typedArray.getBoolean(R.styleable.PickerTitleLayout_show_videoPreviewPlayTime, false);
        }finally {
            // Recycled in finally so the TypedArray is released even if a read throws.
            typedArray.recycle();
        }
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each child handed to the callback is matched by both its class and its tag, so a view
        // with the right tag but the wrong type is ignored.
        UIUtil.enumerateChild(
                this,
                (view, index, tag) -> {
                    /** picker ui setting */
                    if(view instanceof StateImageView && tag.equals("back")) {
                        mBackButton = (StateImageView)view;
                        // Forces the button fully opaque whatever alpha the layout XML gave it.
                        mBackButton.setAlpha(1f);
                        mBackButton.setOnClickListener(view1 -> {
                            if(mOnPickerTitleLayoutClickListener != null) {
                                mOnPickerTitleLayoutClickListener.onPickerTitleLayoutBackButtonClicked();
                            }
                        });
                    }

                    if(view instanceof StateImageView && tag.equals("add")) {
                        mAddButton = (StateImageView)view;
                        mAddButton.setAlpha(1f);
                        mAddButton.setOnClickListener(view1 -> {
                            if(mOnPickerAddButtonClickListener != null) {
                                mOnPickerAddButtonClickListener.onPickerAddButtonClicked();
                            }
                        });
                    }

                    /**
                     * 타이틀 레이아웃 및 타이틀 텍스트 폰트 적용
                     */
                    if(view instanceof ConstraintLayout && tag.equals("title_layout")) {
                        mTitleLayout = (ConstraintLayout)view;
                        mTitleLayout.setOnClickListener(view1 -> {
                            if(mOnPickerTitleLayoutClickListener != null) {
                                mOnPickerTitleLayoutClickListener.onPickerTitleLayoutTitleClicked();
                            }
                        });
                    }
                    if(view instanceof TextAutoResizeLayout && tag.equals("title")) {
                        mTitleView = (TextAutoResizeLayout)view;
                        // The font goes on the inner textView, because the resize layout wraps the
                        // text view rather than being one.
                        mTitleView.textView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
                    }
                    if(view instanceof ConstraintLayout && tag.equals("time_layout")) {
                        mTimeLayout = (ConstraintLayout)view;
                    }
                    if(view instanceof TextView && tag.equals("time")) {
                        mTimeView = (TextView)view;
                    }
                    if(view instanceof ImageView && tag.equals("arrow")) {
                        mArrowView = (ImageView)view;
                    }
                }
        );

        // Hidden views use INVISIBLE rather than GONE, so they keep their space and anything
        // constrained to them stays in place.
        if(mBackButton != null) {
            if(mIsShowBackButton) {
                mBackButton.setVisibility(View.VISIBLE);
            } else {
                mBackButton.setVisibility(View.INVISIBLE);
            }
        }
        if(mTitleLayout != null) {
            if(mIsShowTitleLayout) {
                mTitleLayout.setVisibility(View.VISIBLE);
            } else {
                mTitleLayout.setVisibility(View.INVISIBLE);
            }
        }
        if(mTimeLayout != null) {
            if(mIsShowVideoPreviewPlayTime) {
                mTimeLayout.setVisibility(View.VISIBLE);
            } else {
                mTimeLayout.setVisibility(View.INVISIBLE);
            }
        }
        if(mAddButton != null) {
            if(mIsShowAddButton) {
                mAddButton.setVisibility(View.VISIBLE);
            } else {
                mAddButton.setVisibility(View.INVISIBLE);
            }
        }

    }


    public void setOnPickerTitleLayoutClickListener(OnPickerTitleLayoutClickListener listener) {
        mOnPickerTitleLayoutClickListener = listener;
    }

    /**
     * Back button taps and title area taps share this one listener, split into two callbacks.
     */
    public interface OnPickerTitleLayoutClickListener {
        void onPickerTitleLayoutBackButtonClicked();
        void onPickerTitleLayoutTitleClicked();
    }

    public void setOnPickerAddButtonClickListener(OnPickerAddButtonClickListener listener) {
        mOnPickerAddButtonClickListener = listener;
    }

    public interface OnPickerAddButtonClickListener {
        void onPickerAddButtonClicked();
    }
    /**
     * Returns null until inflation has found the "time_layout" child.
     */
    public ConstraintLayout getTimeLayout(){
        return mTimeLayout;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Swaps the arrow image by drawable name on each call; true shows the up arrow and false the
     * down arrow.
     */
    public void changeArrowDirection(boolean isUp) {
        if(isUp){
            mArrowView.setImageDrawable(GR.drawable("gallery_arrow_up"));
        }else{
            mArrowView.setImageDrawable(GR.drawable("gallery_arrow_down"));
        }
    }

    /**
     * Posting runs the text update on the view's UI thread, so callers on other threads can use
     * it; a null name is ignored.
     */
    private void setCurrentAlbumDisplayName(String displayName) {
        if(displayName != null && mTitleView != null){
            mTitleView.post(() -> {
                mTitleView.textView.setText(displayName);
                mTitleView.invalidate();
            });
        }
    }
    /**
     * Appends the item count after two spaces, e.g. display name "Camera" with count 42 gives
     * "Camera  (42)".
     */
    public void setCurrentAlbumDisplayName(Album album){
        setCurrentAlbumDisplayName(album.getDisplayName() + "  (" + album.count + ")");
    }

    /**
     * Runtime counterpart of the show_titleLayout attribute, and uses the same INVISIBLE rule;
     * call it only after inflation has assigned the title layout.
     */
    public void showHideTitleLayout(boolean isShow){
        if(isShow){
            mTitleLayout.setVisibility(View.VISIBLE);
        }else{
            mTitleLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Joins the two strings with three spaces, e.g. "00:05" and "01:30" give "00:05   01:30"; does
     * nothing if no "time" view was found.
     */
    public void setCurrentVideoPreviewPlaytime(String current, String duration) {
        if(mTimeView != null) {
            String preview = current + "   " + duration;
            mTimeView.setText(preview);
        }
    }

    /**
     * Runtime counterpart of the show_videoPreviewPlayTime flag; the time text view is invalidated
     * so it redraws with the new visibility.
     */
    public void showHideCurrentVideoPreviewPlayTime(boolean isShow){
        if(mTimeLayout != null){
            if(isShow){
                mTimeLayout.setVisibility(View.VISIBLE);
            }else{
                mTimeLayout.setVisibility(View.INVISIBLE);
            }
            mTimeView.invalidate();
        }
    }


}
