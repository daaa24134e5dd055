/*
 * A grid cell that stacks a bordered thumbnail, a half-transparent black pressed overlay and a
 * progress layout at one fixed size, with a right-aligned, shadowed label along the bottom edge.
 * setSize gives the cell its size, and the children are measured and laid out from that stored
 * width and height rather than the parent's specs. Children are laid out again only when the
 * bounds change, when a new size was set, or when the label text changes. The overlay shows while
 * the view is pressed or while forcePressed is set.
 */
package com.privodex.rookie.zlegacy.ui.texture;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.privodex.GlobalResource;
import com.privodex.rookie.R;
import com.privodex.rookie.util.old.ProgressLayout;
import com.privodex.rookie.zlegacy.ui.JBBorderedImageView;

public class JBTextureListItemView extends ViewGroup {
    private static final String TAG = "JBFilterListItemView";

    private final int ORANGE_COLOR = Color.rgb(0xFF, 0x88, 0x23);

    public JBBorderedImageView imageView;
    public View pressedView;
    public TextView textView;
    public ProgressLayout progressBar;
    
    public int itemPosition;

    private boolean forcePressed;
    private int itemWidth;
    private int itemHeight;
    private int itemPaddingBottom;
    /**
     * Set by setSize and cleared by onLayout, this forces one child layout even when the view's
     * own bounds did not change.
     */
    private boolean sizeChanged;

    public JBTextureListItemView(Context context) {
        super(context);

        imageView = new JBBorderedImageView(context);
        imageView.setBorderWidth(GlobalResource.getPxInt(2));
        imageView.setBorderColor(ORANGE_COLOR);
        pressedView = new View(context);
        pressedView.setVisibility(View.GONE);
        pressedView.setBackgroundColor(getPressedColor());
        textView = new TextView(context);
        textView.addTextChangedListener(new TextWatcher() {
            
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            public void afterTextChanged(Editable s) {
                onTextViewChanged();
            }
        });
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimension(R.dimen.texture_lightleak_thumbnail_list_text_size));
        textView.setTextColor(0xFFFFFFFF);
        textView.setGravity(Gravity.RIGHT);
        textView.setShadowLayer(GlobalResource.getPx(1.0f), 0.0f, 0.0f, Color.argb(0x80, 0x00, 0x00, 0x00));
        progressBar = new ProgressLayout(context, ProgressLayout.ProgressStyle.SMALL);


        // Children that cannot take focus let touches reach the enclosing AdapterView as item
        // clicks.
        imageView.setFocusable(false);
        imageView.setFocusableInTouchMode(false);
        progressBar.setFocusable(false);
        progressBar.setFocusableInTouchMode(false);
        textView.setFocusable(false);
        textView.setFocusableInTouchMode(false);


        addView(imageView);
        addView(pressedView);
        addView(textView);
        addView(progressBar);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs decide this view's own size; the children always get the stored item
        // size, with the label's height capped at the item height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        imageView.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
        progressBar.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
        pressedView.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
        textView.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.AT_MOST));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
         
        if(changed || sizeChanged) {
            
            sizeChanged = false;
            
            imageView.layout(0, 0, imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
            progressBar.layout(0, 0, progressBar.getMeasuredWidth(), progressBar.getMeasuredHeight());
            pressedView.layout(0, 0, pressedView.getMeasuredWidth(), pressedView.getMeasuredHeight());
            
            layoutTextView();
        }
    }
    
    /**
     * Runs after every text edit, because onLayout skips the children when neither the bounds nor
     * the size changed, so a new label would otherwise keep its old height and position.
     */
    protected void onTextViewChanged() {
        textView.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.AT_MOST));
        
        layoutTextView();
    }

    public boolean isForcePressed() {
        return forcePressed;
    }

    public void setSize(int width, int height, int paddingBottom) {
        
        // Only the total height is compared: setSize(300, 400, 20) sets params of 300x420, and a
        // later call with the same height and padding changes nothing, even if the width differs.
        // Before any params exist, the first call always applies.
        boolean sizeChange = (getLayoutParams() == null
                || getLayoutParams().height != height + paddingBottom);
        
        if(sizeChange) {
            itemWidth = width;
            itemHeight = height;
            itemPaddingBottom = paddingBottom;
            
            sizeChanged = true;

            // AbsListView.LayoutParams, because the cell is placed directly in a grid.
            setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight + itemPaddingBottom));
        }
    }

    public void setForcePressed(boolean forcePressed) {
        this.forcePressed = forcePressed;
        refreshPressedDrawableState();
    }

    public int getPressedColor() {
        return Color.argb(0x80, 0x00, 0x00, 0x00);
    }

    
    private void layoutTextView() {
        // The label's bottom sits one scaled pixel below the image: with itemHeight 400, label
        // height 40 and getPxInt(1) returning 3, top is 363 and bottom is 403, inside the bottom
        // padding.
        final int top =
                itemHeight - textView.getMeasuredHeight() + GlobalResource.getPxInt(1);

        int padding =  (int) getContext().getResources().getDimension(R.dimen.texture_lightleak_thumbnail_list_padding);
        
        // The left edge moves left by the padding while the right edge stays at the measured
        // width, so the box is wider than measured and the right-aligned text stays at the cell's
        // right edge.
        textView.layout(-padding,
                top, 
                textView.getMeasuredWidth(),
                top + textView.getMeasuredHeight());

        
    }
    
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        refreshPressedDrawableState();
    }

    protected void refreshPressedDrawableState() {
        // Pressed either by touch, through the drawable state, or by setForcePressed, which keeps
        // the overlay up without any touch.
        if (StateSet.stateSetMatches(PRESSED_STATE_SET, getDrawableState()) || isForcePressed()) {
            pressedView.setVisibility(View.VISIBLE);
        } else {
            pressedView.setVisibility(View.GONE);
        }
    }

    
}
