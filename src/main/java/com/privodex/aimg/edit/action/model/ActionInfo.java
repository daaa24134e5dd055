/*
 * Records one editing step with a name, an information string, a creation time, a file index and a
 * data map. Preview and original JPG paths are not stored but derived from fileIndex through
 * StoreManager's temporary cache. Setting the index is what ties an entry to its cached images.
 */
package com.privodex.aimg.edit.action.model;

import com.privodex.GlobalResource;
import com.privodex.aimg.edit.manager.StoreManager;

import java.util.Date;
import java.util.HashMap;

public class ActionInfo extends ActionItem {
	
	/**
	 * Stamped at construction, also when the no-argument constructor is used.
	 */
	public Date date = new Date();
	
	public int fileIndex;
	public String name;
	public String information;
	
	public HashMap<String, Object> data;
	
	public static ActionInfo newAction() {
		// The name comes from the "original" resource string, and the information is empty.
		return new ActionInfo(getNewActionName(), "");
	}
	
	public static ActionInfo newAction(String name, String information) {
		return new ActionInfo(name, information);
	}
	
	public static String getNewActionName() {
		return GlobalResource.getString("original");
	}
	
	@Override
	public String getName() { return name; }
	
	@Override
	public String getPreviewJPGPath() { return StoreManager.getManager().getTempCachePreviewJPGPathWithIndex(fileIndex); }
	
	public int getFileIndex() { return fileIndex; }
	
	public String getInformation() { return information; }
	
	public String getFileIndexToString() { return String.format("%d", fileIndex); }
	
	public String getOriginalJPGPath() { return StoreManager.getManager().getTempCacheOriginalJPGPathWithIndex(fileIndex); }
	
	public ActionInfo() { }
	
	public ActionInfo(String name, String information) {
		this();
		this.name = name;
		this.information = information;
	}
	
	/**
	 * Changes which cached preview and original files the path getters resolve to.
	 */
	public void setFiletIndex(int fileIndex) { this.fileIndex = fileIndex; }
	
}
