/*
 * Creates an ActionController for an ActionType and initializes it with the stored edit and zoom
 * layouts. Callers set the layouts, and optionally a listener and adapter, before calling
 * newControllerWithActionType. A subclass supplies the controller through
 * actionControllerClassWithActionTag. The completion callback gets the controller from inside
 * init's callback, and release clears all four references.
 */
package com.privodex.aimg.edit.action;

import android.content.Context;

import com.privodex.aimg.edit.action.model.ActionType;
import com.privodex.aimg.edit.view.EditLayout;
import com.privodex.ui.zoom.ImageZoomLayout;

public class ActionControllerFactory {
	
	public EditLayout editLayout;
	public ImageZoomLayout imageLayout;
	
	public ActionController.OnActionControllerListener listener;
	
	public ActionController.Adapter adapter;
	
	/**
	 * Receives the controller after its init has called back.
	 */
	public interface ControllerRunnable { public void run(ActionController controller); }
	
	public void newControllerWithActionType(
			Context context,
			final ActionType actionType,
			final ControllerRunnable completion) {
		
		// This base class returns null, and then no init runs and completion is never called.
		final ActionController finalController = actionControllerClassWithActionTag(context, actionType);
		
		if (finalController != null) {
			
			// Completion runs only from the Runnable passed to init, not directly after this call.
			finalController.init(editLayout, imageLayout, new Runnable() {
				@Override
				public void run() {
					if (completion != null) { completion.run(finalController); }
				}
			});
		}
	}
	
	/**
	 * After this, set the layouts again before creating another controller, or init receives null
	 * layouts.
	 */
	public void release() {
		editLayout = null;
		imageLayout = null;
		
		listener = null;
		adapter = null;
	}
	
	public void setEditLayout(EditLayout editLayout) { this.editLayout = editLayout; }
	public void setImageLayout(ImageZoomLayout imageLayout) { this.imageLayout = imageLayout; }
	
	public void setOnActionControlListener(ActionController.OnActionControllerListener listener) { this.listener = listener; }
	public void setAdapter(ActionController.Adapter adapter) { this.adapter = adapter; }
	
	// Subclasses return the controller for the given action type.
	public ActionController actionControllerClassWithActionTag(Context context, ActionType actionType) { return null; }
	
}
