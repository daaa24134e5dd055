/*
 * Holds one item view for the order scroll view along with a key-to-value map of its data. Each
 * constructor runs init, which gives the view an id if it has none and then calls the initViews
 * and initConstraintSet hooks before applying the constraint set. clone asks OrderFeature for a
 * new instance with the same extended key, then copies this item's size, data and selected state
 * onto it.
 */
package com.privodex.ui.order.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.ui.order.OrderFeature;
import com.privodex.ui.ref.RefConstraintLayout;

import java.util.HashMap;

/**
 * Scroll view 안에 들어갈 아이템 레이아웃
 * 각 리스트 아이템 레이아웃 클래스와 beInstanced 클래스를 만들때는 이 클래스 상속 받아서 쓰면됨
 * init 등 아이템 레이아웃 뷰 결정
 */

@SuppressWarnings({"unused", "UnusedReturnValue", "BooleanMethodIsAlwaysInverted"})
public class OrderItemLayout extends RefConstraintLayout {

    private static final String TAG = "OrderItemLayout";

    protected ConstraintSet mSet;
    protected HashMap<String, Object> mItemData;
    // Stays null with the one-argument constructor; clone passes it to OrderFeature so the copy
    // gets the same item kind.
    protected String mExtendedClassKey = null;

    public OrderItemLayout(Context context) {

        super(context);

        init();
    }

    public OrderItemLayout(Context context, String extendedClassKey) {

        super(context);

        mExtendedClassKey = extendedClassKey;

        init();
    }

    // Runs from the constructor, so overridden hooks execute before a subclass's own field
    // initializers and must not depend on them.
    @SuppressWarnings("deprecation")
    private void init() {

        // 뷰에 아이디가 없으면 임의 값을 준다.
        if (getId() == NO_ID) {
            setId(View.generateViewId());
        }

        mItemData = new HashMap<>();

        mSet = new ConstraintSet();

        initViews();
        initConstraintSet();
        mSet.applyTo(this);
    }

    protected void initViews() {}

    protected void initConstraintSet() {}

    // ======================================================================================================
    // util
    // ======================================================================================================

    public void setItemData(String title, Object data) {

        mItemData.put(title, data);
    }

    public void setItemData(HashMap<String, Object> map) {

        // A null map is ignored; keys already present are overwritten by the new values.
        if (map != null)
            mItemData.putAll(map);
    }

    public HashMap<String, Object> getItemData() {

        return mItemData;
    }

    @Override
    @SuppressWarnings("deprecation")
    public OrderItemLayout clone() {

        // Width and height are 0 until the view has been laid out, so cloning an unmeasured item
        // yields 0×0 layout params.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(getWidth(), getHeight());
        OrderItemLayout clone = OrderFeature.feature().getOrderItemLayout(getContext(), mExtendedClassKey);

        clone.setLayoutParams(layoutParams);
        // putAll copies the entries into the clone's own map, so later puts on either map stay
        // separate, though the value objects are shared.
        clone.setItemData(mItemData);
        clone.setSelected(isSelected());

        return clone;
    }
}
