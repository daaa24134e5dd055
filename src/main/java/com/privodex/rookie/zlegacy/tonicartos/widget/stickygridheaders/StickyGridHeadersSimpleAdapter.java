package com.privodex.rookie.zlegacy.tonicartos.widget.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A grid adapter whose items fall in sections: items with the same header id share one header,
 * which StickyGridHeadersGridView shows as a full row before them and keeps at the top while the
 * section scrolls.
 */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

    long getHeaderId(int position);

    View getHeaderView(int position, View convertView, ViewGroup parent);
}
