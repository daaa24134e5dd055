package com.privodex.aimg.edit.action.model;

/**
 * An entry of the edit history: a name and the preview picture saved for it.
 */
public abstract class ActionItem {

	public abstract String getName();

	public abstract String getPreviewJPGPath();
}
