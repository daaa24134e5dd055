/*
 * Supplies group header views for a LayeredScrollLayout, showing each theme's group name in upper
 * case.
 */
package com.privodex.rookie.zlegacy.ui.filter;

import android.view.View;
import android.view.ViewGroup;

import com.privodex.rookie.action.ActionFilterController;
import com.privodex.ui.LayeredScrollLayout;

/**
 * 필터 목록 - 헤더 아답터 
 */
public class JBFilterListHeaderAdapter implements LayeredScrollLayout.HeaderAdapter {

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
    	JBFilterListHeaderItemView view;
    	
        // Recycles convertView when one is given.
        if (convertView == null) {
        	view = new JBFilterListHeaderItemView(parent.getContext());
        } else {
        	view = (JBFilterListHeaderItemView)convertView;
        }
        
        // The position indexes the themes list directly.
        String filterGroupName = ActionFilterController.themes.get(position).getFilterGroupName();
        view.text.setText(filterGroupName.toUpperCase());

        return view;
    }

}
