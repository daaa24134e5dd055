/*
 * Draws one thumbnail cell of the order strip: a rounded image with a shadow, a selection outline
 * and a video duration label stacked over the same box, and a delete button in the top-start
 * corner. initViews creates the children with generated ids, and initConstraintSet places them; it
 * clones the current children, so it must run after initViews. setItemData fills the cell from a
 * map, using a copy of a supplied bitmap when there is one and otherwise loading the asset's
 * thumbnail URI through Glide, then sets the duration label. setSelected shows or hides the delete
 * area and outline.
 */
package com.privodex.support.picker.ui.order.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.bumptech.glide.request.RequestOptions;
import com.privodex.GR;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.engine.GlideApp;
import com.privodex.av.asset.Asset;
import com.privodex.ui.RoundedImageView;
import com.privodex.ui.order.ui.OrderItemLayout;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.zlegacy.GlobalStateList;

import java.util.HashMap;

public class PickerOrderItemLayout extends OrderItemLayout {

    /** - 이미지뷰 <br> */
    protected RoundedImageView mOrderItemImageView;

    /** - 이미지뷰 그림자 <br> */
    protected ImageView mItemShadowView;
    /**
     * Duration label drawn at the bottom of the image; it is shown only for video assets.
     */
    protected SingleLineTextView mTimeTextView;

    /** - 선택될 시에 나타나는 둥근 선 <br> */
    protected ImageView mItemRoundLineView;

    /** - 이미지뷰 상단 시작 쪽 삭제 버튼 레이아웃 <br> */
    protected ConstraintLayout mOrderItemDeleteLayout;
    /** - 이미지뷰 상단 시작 쪽 삭제 버튼 <br> */
    protected ImageView mOrderItemDeleteButton;

    public PickerOrderItemLayout(Context context) {
        super(context);
    }

    public PickerOrderItemLayout(Context context, String name) {
        super(context, name);
    }

    @Override
    protected void initViews() {
        mOrderItemImageView = new RoundedImageView(getContext());
        // Each child needs its own generated id, because ConstraintSet constraints refer to views
        // by id.
        mOrderItemImageView.setId(View.generateViewId());
        mOrderItemImageView.setRadius(GlobalResource.getPx(6));
        addView(mOrderItemImageView);

        mItemShadowView = new ImageView(getContext());
        mItemShadowView.setId(View.generateViewId());
        mItemShadowView.setImageDrawable(getItemShadowDrawable());
        // The shadow starts invisible and is shown only together with the duration label.
        mItemShadowView.setVisibility(View.INVISIBLE);
        addView(mItemShadowView);

        mTimeTextView = new SingleLineTextView(getContext());
        mTimeTextView.setId(View.generateViewId());
        mTimeTextView.setVisibility(View.INVISIBLE);
        mTimeTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));
        // End alignment pushes the duration text against the label's end edge, which sits 8 in
        // from the cell's end.
        mTimeTextView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
        mTimeTextView.setTextColor(Color.WHITE);
        mTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9.0f);
        addView(mTimeTextView);

        mItemRoundLineView = new ImageView(getContext());
        mItemRoundLineView.setId(View.generateViewId());
        mItemRoundLineView.setImageDrawable(getItemRoundLineDrawable());
        mItemRoundLineView.setVisibility(View.INVISIBLE);
        addView(mItemRoundLineView);

        // A 30 by 30 touch area holding the 20 by 20 button, so taps near the button still land in
        // it; it stays invisible until the item is selected.
        mOrderItemDeleteLayout = new ConstraintLayout(getContext());
        mOrderItemDeleteLayout.setId(View.generateViewId());
        mOrderItemDeleteLayout.setVisibility(View.INVISIBLE);
        addView(mOrderItemDeleteLayout);

        mOrderItemDeleteButton = new ImageView(getContext());
        mOrderItemDeleteButton.setId(View.generateViewId());
        mOrderItemDeleteLayout.addView(mOrderItemDeleteButton);
        mOrderItemDeleteButton.setImageDrawable(getOrderItemDeleteButtonDrawable());
    }

    @Override
    protected void initConstraintSet() {
        // Cloning here captures every child added in initViews.
        mSet.clone(this);

        // Image, shadow and outline all get the same box: 53 by 53 with a start and top margin of
        // 7. Because start and end are both tied to the parent, the box is centred in the width
        // left over after the margin; in a cell 60 wide, 60 - 7 - 53 leaves 0, so the image spans
        // 7 to 60.
        mSet.connect(mOrderItemImageView.getId(), ConstraintSet.START, 0, ConstraintSet.START, getImageViewLeftSideMargin());
        mSet.connect(mOrderItemImageView.getId(), ConstraintSet.END, 0, ConstraintSet.END);
        mSet.connect(mOrderItemImageView.getId(), ConstraintSet.TOP, 0, ConstraintSet.TOP, getImageViewTopMargin());
        mSet.connect(mOrderItemImageView.getId(), ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM);
        mSet.constrainWidth(mOrderItemImageView.getId(), getOrderItemImageViewSize().width);
        mSet.constrainHeight(mOrderItemImageView.getId(), getOrderItemImageViewSize().height);

        mSet.connect(mItemShadowView.getId(), ConstraintSet.START, 0, ConstraintSet.START, getImageViewLeftSideMargin());
        mSet.connect(mItemShadowView.getId(), ConstraintSet.END, 0, ConstraintSet.END);
        mSet.connect(mItemShadowView.getId(), ConstraintSet.TOP, 0, ConstraintSet.TOP, getImageViewTopMargin());
        mSet.connect(mItemShadowView.getId(), ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM);
        mSet.constrainWidth(mItemShadowView.getId(), getOrderItemImageViewSize().width);
        mSet.constrainHeight(mItemShadowView.getId(), getOrderItemImageViewSize().height);

        mSet.connect(mItemRoundLineView.getId(), ConstraintSet.START, 0, ConstraintSet.START, getImageViewLeftSideMargin());
        mSet.connect(mItemRoundLineView.getId(), ConstraintSet.END, 0, ConstraintSet.END);
        mSet.connect(mItemRoundLineView.getId(), ConstraintSet.TOP, 0, ConstraintSet.TOP, getImageViewTopMargin());
        mSet.connect(mItemRoundLineView.getId(), ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM);
        mSet.constrainWidth(mItemRoundLineView.getId(), getOrderItemImageViewSize().width);
        mSet.constrainHeight(mItemRoundLineView.getId(), getOrderItemImageViewSize().height);

        // The label shares the image's start margin, sits 8 from the end and 4 from the bottom,
        // and is 53 by 10, so it overlaps the lower edge of the image.
        mSet.connect(mTimeTextView.getId(), ConstraintSet.START, 0, ConstraintSet.START, getImageViewLeftSideMargin());
        mSet.connect(mTimeTextView.getId(), ConstraintSet.END, 0, ConstraintSet.END);
        mSet.connect(mTimeTextView.getId(), ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM);
        mSet.setMargin(mTimeTextView.getId(), ConstraintSet.END, GlobalResource.getPxInt(8));
        mSet.setMargin(mTimeTextView.getId(), ConstraintSet.BOTTOM, GlobalResource.getPxInt(4));
        mSet.constrainWidth(mTimeTextView.getId(), getOrderTimeTextViewSize().width);
        mSet.constrainHeight(mTimeTextView.getId(), getOrderTimeTextViewSize().height);

        // The delete area is tied to the cell's top-start corner with no margin, so it overlaps
        // the image's top-left corner, which is inset by 7.
        mSet.connect(mOrderItemDeleteLayout.getId(), ConstraintSet.START, 0, ConstraintSet.START);
        mSet.connect(mOrderItemDeleteLayout.getId(), ConstraintSet.TOP, 0, ConstraintSet.TOP);
        mSet.constrainWidth(mOrderItemDeleteLayout.getId(), getOrderItemDeleteTouchLayoutSize().width);
        mSet.constrainHeight(mOrderItemDeleteLayout.getId(), getOrderItemDeleteTouchLayoutSize().height);

        mSet.connect(mOrderItemDeleteButton.getId(), ConstraintSet.START, 0, ConstraintSet.START);
        mSet.connect(mOrderItemDeleteButton.getId(), ConstraintSet.TOP, 0, ConstraintSet.TOP);
        mSet.constrainWidth(mOrderItemDeleteButton.getId(), getOrderItemDeleteButtonSize().width);
        mSet.constrainHeight(mOrderItemDeleteButton.getId(), getOrderItemDeleteButtonSize().width);
    }

    public AGSize getOrderItemImageViewSize() {
        return new AGSize(GlobalResource.getPxInt(53),
                GlobalResource.getPxInt(53));
    }

    public AGSize getOrderItemDeleteTouchLayoutSize() {
        return new AGSize(GlobalResource.getPxInt(30),
                GlobalResource.getPxInt(30));
    }

    public AGSize getOrderItemDeleteButtonSize() {
        return new AGSize(GlobalResource.getPxInt(20),
                GlobalResource.getPxInt(20));
    }

    public AGSize getOrderTimeTextViewSize() {
        return new AGSize(GlobalResource.getPxInt(53),
                GlobalResource.getPxInt(10));
    }

    public int getImageViewTopMargin() {
        return GlobalResource.getPxInt(7);
    }

    public int getImageViewLeftSideMargin() {
        return GlobalResource.getPxInt(7);
    }

    /**
     * Passes the off name, the on name and the off name again to GlobalStateList, so the button's
     * look follows its state, as when onDragItem calls setPressed.
     */
    public Drawable getOrderItemDeleteButtonDrawable() {
        return GlobalStateList.getStateListDrawable(getOrderItemDeleteButtonResourceName(),
                getOrderItemDeleteButtonPressedResourceName(),
                getOrderItemDeleteButtonResourceName());
    }

    public Drawable getItemRoundLineDrawable() {
        return GlobalResource.getDrawable("gallery_select_line");
    }

    public Drawable getItemShadowDrawable() {
        return GlobalResource.getDrawable("gallery_select_shadow");
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            mOrderItemDeleteLayout.setVisibility(View.VISIBLE);
            mItemRoundLineView.setVisibility(View.VISIBLE);
        } else {
            mOrderItemDeleteLayout.setVisibility(View.INVISIBLE);
            mItemRoundLineView.setVisibility(View.INVISIBLE);
        }

        super.setSelected(selected);
    }

    /**
     * Takes one of the View visibility constants: VISIBLE, INVISIBLE or GONE.
     */
    public void setOrderItemDeleteLayoutVisibility(int visible) {
        mOrderItemDeleteLayout.setVisibility(visible);
    }

    public void setOrderItemDeleteButtonPressed(boolean pressed) {
        // Replaces the state-list drawable set in initViews with the single drawable that
        // GR.drawable returns for the chosen name.
        if (pressed) {
            mOrderItemDeleteButton.setImageDrawable(GR.drawable(getOrderItemDeleteButtonPressedResourceName()));
        } else {
            mOrderItemDeleteButton.setImageDrawable(GR.drawable(getOrderItemDeleteButtonResourceName()));
        }
    }

    @Override
    public void setItemData(HashMap<String, Object> itemData) {
        // The superclass always gets the map first; a null map then returns without changing any
        // view.
        super.setItemData(itemData);

        if (itemData == null) {
            return;
        }

        // A value of any type other than Asset under this key makes the cast throw.
        Asset assetData = (Asset) itemData.get("asset_item_info");
        Bitmap thumbnail = null;
        if (itemData.containsKey("asset_thumbnail")) {
            Bitmap thumbData = (Bitmap) itemData.get("asset_thumbnail");
            // A null or recycled bitmap is skipped. A usable one is copied as a mutable bitmap in
            // the same config, so the view does not share the caller's bitmap object.
            if (thumbData != null && !thumbData.isRecycled()) {
                thumbnail = thumbData.copy(thumbData.getConfig(), true);
            }
        }

        // With no asset, only a stack trace is printed; the thumbnail copy is dropped and the
        // image and label keep their previous contents.
        if (assetData == null) {
            try {
                throw new Throwable("assetData is null");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            // A supplied bitmap takes priority over loading from the URI; with neither, the image
            // view keeps whatever it showed before.
            if (thumbnail != null) {
                mOrderItemImageView.setImageBitmap(thumbnail);
            } else {
                Uri imageUri;
                if ((imageUri = assetData.getThumbnailUri()) != null) {
                    // frame(0) takes the first frame when the source is a video, override(100,
                    // 100) sets the decode size, and a failed load shows the av_picker_thumb_none
                    // placeholder.
                    RequestOptions thumbnailRequest = new RequestOptions().frame(0).override(100, 100);
                    GlideApp.with(getContext()).load(imageUri).error(R.drawable.av_picker_thumb_none).centerCrop().apply(thumbnailRequest).into(mOrderItemImageView);
                }
            }

            // The label is updated for every non-null asset, however its image was obtained.
            setTimeTextView(assetData);
        }

    }

    private void setTimeTextView(Asset data) {
        // toTimeString gets one pattern with hours and one with minutes and seconds; the second
        // one, for example, turns 1 and 15 into "01:15". Any other type clears the text.
        if (data.type == Asset.Type.VIDEO) {
            String time = data.duration.round().toTimeString("%d:%02d:%02d", "%02d:%02d");
            mTimeTextView.setText(time);
            showHideTimeTextView(true);
        } else {
            mTimeTextView.setText("");
            showHideTimeTextView(false);
        }
    }

    private void showHideTimeTextView(boolean isShow) {
        // The shadow and the label are toggled together; hiding them uses GONE, while their
        // initial state is INVISIBLE.
        if (isShow) {
            mItemShadowView.setVisibility(View.VISIBLE);
            mTimeTextView.setVisibility(View.VISIBLE);
        } else {
            mItemShadowView.setVisibility(View.GONE);
            mTimeTextView.setVisibility(View.GONE);
        }
    }

    /**
     * These names feed both the state list built in getOrderItemDeleteButtonDrawable and the
     * direct swap in setOrderItemDeleteButtonPressed.
     */
    public String getOrderItemDeleteButtonPressedResourceName() {
        return "gallery_delete_on";
    }

    public String getOrderItemDeleteButtonResourceName() {
        return "gallery_delete_off";
    }

}
