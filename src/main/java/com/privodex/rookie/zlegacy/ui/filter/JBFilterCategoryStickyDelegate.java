package com.privodex.rookie.zlegacy.ui.filter;

/**
 * Listener of JBFilterCategoryStickyLayout, the sticky filter grid.
 */
public interface JBFilterCategoryStickyDelegate {

    /**
     * A filter was tapped; called on a worker thread, so the change of filter can be processed
     * there.
     */
    void stickyListClickListener(int groupIndex, int filterIndex);

    /**
     * The grid asks to be closed (an item was applied, or close was tapped) after the delay in ms.
     */
    void stickyListFinishListener(boolean isFinished, float delay);

    /**
     * The close animation ended; selectItem tells whether a filter was tapped while it was open.
     */
    void stickyListAnimationEnd(boolean selectItem);
}
