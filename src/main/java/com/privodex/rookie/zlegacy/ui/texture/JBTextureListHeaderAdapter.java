/*
 * Supplies LayeredScrollLayout headers that all show the one name given at construction, in upper
 * case, reusing a passed-in view instead of building a new JBTextureListHeaderItemView.
 */
package com.privodex.rookie.zlegacy.ui.texture;

import android.view.View;
import android.view.ViewGroup;

import com.privodex.ui.LayeredScrollLayout;

public class JBTextureListHeaderAdapter implements LayeredScrollLayout.HeaderAdapter {

    private String name;
    public JBTextureListHeaderAdapter(String name) {

        this.name = name;

    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        JBTextureListHeaderItemView view;
        if (convertView == null) {
            view = new JBTextureListHeaderItemView(parent.getContext());
        } else {
            // Any recycled view must be a JBTextureListHeaderItemView, or this cast throws
            // ClassCastException.
            view = (JBTextureListHeaderItemView) convertView;
        }

        view.text.setText(this.name.toUpperCase());
        return view;
    }

}
