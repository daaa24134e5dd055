/*
 * Callbacks a texture list host implements; JBTextureCategoryStickyLayout calls the click, finish
 * and cache-check methods.
 */
package com.privodex.rookie.zlegacy.ui.texture;

import com.privodex.rookie.util.old.Executor;

public interface JBTextureListDelegate
{
    public void textureListClickListener(int position);
    public void textureListFinishListener(boolean changeFilter, Executor executor);
    public void textureListAnimationEnd(boolean flag);
    public void textureListCacheChackListener();
}
