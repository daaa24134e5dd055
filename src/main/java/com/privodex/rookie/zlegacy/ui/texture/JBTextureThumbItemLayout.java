/*
 * Builds one fixed-size thumbnail cell: a bordered square image with a caption under it and, when
 * the filter purchase key is not owned, a small round badge over the image's top-right corner. The
 * constructor reads the dimensions and then calls init, which stacks the children in an inner
 * RelativeLayout. setPaddingPositionAt is called per list position: it sets the side paddings,
 * widens the inner layout, shows or hides the badge from the texture list's premium flag, then
 * remeasures. onMeasure ignores the parent's specs and sizes from those fields, so it reflects the
 * last setPaddingPositionAt call.
 */
package com.privodex.rookie.zlegacy.ui.texture;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.rookie.R;
import com.privodex.rookie.texture.TextureController;
import com.privodex.rookie.zlegacy.ui.JBBorderedImageView;

public class JBTextureThumbItemLayout extends RelativeLayout {

    private static final String TAG = "ThumbItemLayout";

    // 썸네일 이미지
    public JBBorderedImageView image;
    
    // 텍스트
    public TextView text;
    
    // 아이콘
    public ImageView icon;

    // 뱃지 아이콘
    public ImageView badgeView;
    /**
     * Shared by every instance and created only by the first cell that builds a badge, so its size
     * and color come from that first call and are reused afterwards.
     */
    private static ShapeDrawable badgeDrawable;
    
    // 커스텀 뷰
    private RelativeLayout contentLayout;

    // 기본값
    private int layoutPaddingLeft;
    /**
     * The side paddings stay zero until setPaddingPositionAt sets them; onMeasure adds both to
     * layoutWidth.
     */
    private int layoutPaddingRight;
    private int layoutPaddingDefault;
    /**
     * layoutWidth is also the image's height, because the image is square, so the caption margin
     * and the badge offset both derive from it.
     */
    private int layoutWidth;
    private int layoutHeight;

    public JBTextureThumbItemLayout(Context context) {
    	
        super(context);

        // 레이아웃 계측값 지정
        layoutHeight = (int) (context.getResources().getDimension(R.dimen.texture_lightleak_thumbnail_list_height));
        layoutWidth = (int) (context.getResources().getDimension(R.dimen.texture_lightleak_thumbnail_size));
        // These values must be read before init, which sizes every child from them.
        layoutPaddingDefault = (int) (context.getResources().getDimension(R.dimen.filter_bot_sub_item_padding_short));

        // 자식이 UI 밖으로 나가는 것 허가
        setClipChildren(false);
        
        // 초기화
        init(context);
    }

    /**
     * These constructors neither read the dimensions nor call init, so the child views and
     * contentLayout stay null and every size field stays zero.
     */
    public JBTextureThumbItemLayout(Context context, AttributeSet attrs, int defStyle) {
        
    	super(context, attrs, defStyle);
    }

    public JBTextureThumbItemLayout(Context context, AttributeSet attrs) {
    	
        super(context, attrs);
    }

    private void init(Context context) {
        
        // 뷰의 기본 계측값
        int imageTopPadding     = (int) context.getResources().getDimension(R.dimen.texture_lightleak_thumbnail_image_top_padding);
        int textTopPadding      = (int) context.getResources().getDimension(R.dimen.texture_lightleak_thumbnail_text_top_padding);
        int textBottomPadding   = (int) context.getResources().getDimension(R.dimen.texture_lightleak_thumbnail_text_bottom_padding);

        // 커스텀 뷰
        contentLayout = new RelativeLayout(context);
        // Starts as wide as the image; setPaddingPositionAt later widens it by both side paddings.
        contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(layoutWidth, layoutHeight));
        // Clipping is turned off here and on this view so the badge, offset half its size above
        // and past the image edge, can draw outside the bounds.
        contentLayout.setClipChildren(false);

        // 썸네일 이미지
        image = new JBBorderedImageView(context);
        
        // 썸네일 이미지 레이아웃
        LayoutParams lp = new LayoutParams(layoutWidth, layoutWidth);
        lp.setMargins(0, imageTopPadding, 0, 0);
        image.setLayoutParams(lp);
        image.setBorderColor(Color.WHITE);
        image.setBgColor(Color.argb(128, 0, 0, 0));

        // 텍스트
        text = new TextView(context);
        
        // 텍스트 레이아웃
        lp = new LayoutParams(layoutWidth, LayoutParams.WRAP_CONTENT);
        // Places the caption just below the square image: top margin = image top padding + text
        // gap + image height, e.g. 4 + 6 + 60 = 70 px.
        lp.setMargins(0, imageTopPadding+textTopPadding+layoutWidth, 0, textBottomPadding);
        text.setLayoutParams(lp);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.texture_lightleak_thumbnail_text_size));
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        text.setIncludeFontPadding(false);
        text.setTextColor(Color.WHITE); 
        text.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        // Bold is faked through the paint flag on a normal sans-serif face.
        text.setPaintFlags(text.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);

        // 아이템을 col 에 추가
        contentLayout.addView(image);
        contentLayout.addView(text);

        //------------------------------------------------------------------------------------------
        // 필터를 구매하지 않았을 때
        //------------------------------------------------------------------------------------------
        if (!GlobalPayment.ownedFunctionKey("rookie.iap001.filter")) {

            // 포인트
            int pointLength = getBadgeLength();
            if (badgeDrawable == null) {
                // create a circle drawable (which is derived from the Drawable class)
                badgeDrawable = new ShapeDrawable(new OvalShape());
                // define the drawable shape's height and width
                badgeDrawable.setIntrinsicWidth(pointLength);
                badgeDrawable.setIntrinsicHeight(pointLength);
                // define the color of the drawable
                badgeDrawable.getPaint().setColor(getPointColor());
                badgeDrawable.getPaint().setStyle(Paint.Style.FILL);
                badgeDrawable.getPaint().setAntiAlias(true);
            }

            lp = new LayoutParams(pointLength, pointLength);

            // Badge
            badgeView = new ImageView(context);
            // Minimum size and layout params both use the badge length so the ImageView keeps the
            // drawable's size.
            badgeView.setMinimumWidth(pointLength);
            badgeView.setMinimumHeight(pointLength);
            badgeView.setImageDrawable(badgeDrawable);
            badgeView.setLayoutParams(lp);

            contentLayout.addView(badgeView);
        }

        // 레이아웃을 this 뷰 추가
        addView(contentLayout);
    }

    /**
     * 레이아웃 다시 측정
     */
    private void refreshMeasure() {
        // The specs are UNSPECIFIED because onMeasure replaces them anyway; the call only makes
        // the new padding-based sizes take effect.
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    /**
     * 입력값과 관계없이 고정 크기로 측정
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	
    	// Width = image width + left + right padding, e.g. 60 + 10 + 5 = 75 px for the first item
    	// when the default padding is 5.
    	super.onMeasure(
                MeasureSpec.makeMeasureSpec(layoutWidth + layoutPaddingLeft + layoutPaddingRight, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(layoutHeight, MeasureSpec.EXACTLY));
    }

    /**
     * 외부에서 아이템의 위치 설정
     */
    public void setPaddingPositionAt(int position, int size) {

        // 아이템의 위치에 따라 좌우측 여백 조정
        if (position == 0) {

            layoutPaddingLeft = 2*layoutPaddingDefault;
            layoutPaddingRight = layoutPaddingDefault;
        } else if (position >= size-1) {

            layoutPaddingLeft = layoutPaddingDefault;
            layoutPaddingRight = 2*layoutPaddingLeft;
        } else {

            layoutPaddingLeft = layoutPaddingDefault;
            layoutPaddingRight = layoutPaddingLeft;
        }

        // The cast holds because init gave contentLayout RelativeLayout params; leftMargin shifts
        // the content while the right padding only adds width.
        LayoutParams lp = (LayoutParams) contentLayout.getLayoutParams();
        lp.width = layoutWidth + layoutPaddingLeft + layoutPaddingRight;
        lp.height = layoutHeight;
        lp.leftMargin = layoutPaddingLeft;
        contentLayout.setLayoutParams(lp);

        //------------------------------------------------------------------------------------------
        // 구매한 컨텐츠라면 뱃지 표시 안함
        //------------------------------------------------------------------------------------------
        if (badgeView != null) {

            // 유료 컨텐츠라면 뱃지 보여줌
            if (position < TextureController.textureList.getItemSize() &&
                    TextureController.textureList.getItemInfo(position).isPremium()) {

                // Badge View
                int imageTopMargin = ((LayoutParams) image.getLayoutParams()).topMargin;
                int badgeHeight = getBadgeLength();
                // Centers the badge on the image's top-right corner: left = image width − half
                // badge, top = image top margin − half badge + GlobalResource.getPxInt(1.0f); e.g.
                // width 60, badge 8, top 4, 1 px gives left 56 and top 1.
                int badgeMarginLeft = layoutWidth - (badgeHeight / 2);
                int badgeMarginTop = imageTopMargin - (badgeHeight / 2) + GlobalResource.getPxInt(1.0f);
                LayoutParams badgelp = (LayoutParams) badgeView.getLayoutParams();

                badgelp.leftMargin = badgeMarginLeft;
                badgelp.topMargin = badgeMarginTop;
                badgeView.setLayoutParams(badgelp);
                // Alpha is toggled instead of visibility, so the badge view stays in the layout
                // either way.
                badgeView.setAlpha(1.0f);

            // 무료 컨텐츠라면 뱃지 숨김
            } else {
                badgeView.setAlpha(0.0f);
            }
        }

        refreshMeasure();
    }

    /**
     * Used both for the shared drawable's intrinsic size and for the badge view's bounds.
     */
    private int getBadgeLength() {

        return GlobalResource.getPxInt(8.0f);
    }

    private static int getPointColor() {

        return 0xFF3FB1DC;
    }

}
