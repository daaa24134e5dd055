package com.privodex.aimg.edit.action;

import com.privodex.aimg.edit.view.EditLayout;
import com.privodex.ui.zoom.ImageZoomLayout;

/**
 * Base of the editor's tools. A controller is made for one action type by
 * ActionControllerFactory and gets the working area and the picture's zoom layout in init.
 */
public abstract class ActionController {

	// Told when the tool's edit ends.
	public interface OnActionControllerListener {
	}

	// Hands the tool what it edits.
	public interface Adapter {
	}

	protected EditLayout editLayout;
	protected ImageZoomLayout imageLayout;

	/**
	 * Takes the layouts and runs completion once the tool is ready.
	 */
	public void init(EditLayout editLayout, ImageZoomLayout imageLayout, Runnable completion) {
		this.editLayout = editLayout;
		this.imageLayout = imageLayout;

		if (completion != null) {
			completion.run();
		}
	}
}
