/*
 * Lays out each group as two adjacent children: the group view, then a hidden horizontal row
 * holding its children. addGroup tags the group view with its index, and that index is also its
 * position in groupDetailList. The group click listener reads the tag back to open that group, and
 * the child listener marks the clicked child selected. Both listeners update state before telling
 * the callback, so the callback already sees the new opened group and selected child.
 */
package com.privodex.zlegacy.glio.capture.ui.theme;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Horizontal row of theme buttons; each opens its filter buttons to its right. Only one group is
 * open at a time, and one filter button is selected. Group views are tagged with their index.
 */
public class GLIOCaptureThemeListLayout extends LinearLayout {

    public interface ThemeListLayoutCallback {
        void themeListGroupClicked(GLIOCaptureThemeListLayout listLayout, View groupView);
        void themeListItemClicked(GLIOCaptureThemeListLayout listLayout, View itemView);
        void themeLayoutClosed(GLIOCaptureThemeLayout themeLayout);
    }

    /**
     * childList holds the same views added to childLayout, so a child can be reached without
     * walking the layout.
     */
    public static class GroupDetailInfo {
        public View groupView;
        public LinearLayout childLayout;
        public ArrayList<View> childList;

        public GroupDetailInfo(View groupView, LinearLayout childLayout, ArrayList<View> childList) {
            this.groupView = groupView;
            this.childLayout = childLayout;
            this.childList = childList;
        }
    }

    /**
     * Index i here matches the Integer tag of its groupView, because each group is tagged with the
     * list size just before it is appended.
     */
    public ArrayList<GroupDetailInfo> groupDetailList = new ArrayList<>();

    private View openedGroupView;
    private View selectedChildView;
    private ThemeListLayoutCallback callback;

    public GLIOCaptureThemeListLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setCallback(ThemeListLayoutCallback callback) {
        this.callback = callback;
    }

    public void addGroup(View groupView, ArrayList<View> childList) {

        // The first group gets 0, the second 1, and so on; openGroup and the click listener depend
        // on this numbering.
        final int groupIndex = groupDetailList.size();
        groupView.setTag(groupIndex);

        LinearLayout childLayout = new LinearLayout(getContext());
        childLayout.setOrientation(HORIZONTAL);
        childLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Every new group starts closed; nothing is open until openGroup runs or a group is
        // clicked.
        childLayout.setVisibility(GONE);

        for (View child : childList) {
            childLayout.addView(child);
            // Setting the listener here replaces any click listener the child already had, and
            // likewise for the group view below.
            child.setOnClickListener(childClickListener);
        }

        groupView.setOnClickListener(groupClickListener);

        groupDetailList.add(new GroupDetailInfo(groupView, childLayout, childList));

        // The child row is added right after its group view, so opening a group shows its children
        // directly to its right.
        addView(groupView);
        addView(childLayout);
    }

    public View getOpenedGroupView() {
        return openedGroupView;
    }

    public View getSelectedChildView() {
        return selectedChildView;
    }

    /**
     * Opens the group at the index (closing the one open) without telling the callback.
     */
    public void openGroup(int groupIndex) {

        // Visits every group, so opening one closes all others and leaves at most one group
        // selected.
        for (int i = 0; i < groupDetailList.size(); i++) {
            GroupDetailInfo info = groupDetailList.get(i);
            boolean open = (i == groupIndex);
            info.childLayout.setVisibility(open ? VISIBLE : GONE);
            info.groupView.setSelected(open);
            if (open) openedGroupView = info.groupView;
        }
    }

    /**
     * Marks the child selected (and only it) without telling the callback.
     */
    public void selectChild(View childView) {

        // Deselects the previous child first, so only one child is ever marked selected; passing
        // null clears the selection.
        if (selectedChildView != null) {
            selectedChildView.setSelected(false);
        }
        selectedChildView = childView;
        if (childView != null) {
            childView.setSelected(true);
        }
    }

    private final OnClickListener groupClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The unboxing cast expects the Integer tag set in addGroup; a view whose tag was
            // replaced would not open its group.
            openGroup((int) view.getTag());
            if (callback != null) callback.themeListGroupClicked(GLIOCaptureThemeListLayout.this, view);
        }
    };

    private final OnClickListener childClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Selection is updated before the callback so that getSelectedChildView already
            // returns the clicked view.
            selectChild(view);
            if (callback != null) callback.themeListItemClicked(GLIOCaptureThemeListLayout.this, view);
        }
    };
}
