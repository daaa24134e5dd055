/*
 * Callback through which the blend canvas reports that its bounce animation has finished.
 */
package com.privodex.rookie.zlegacy.ui.blendcanvas;

public interface BounceAnimationDelegate {
	void bounceAnimationEnd();
}
