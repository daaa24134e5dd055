package com.privodex.aimg.edit.manager;

import com.privodex.GlobalControl;

import java.io.File;

/**
 * Paths of the editor's temporary pictures: the preview and the original JPG of each history
 * step, by its file index, in the app's temp folder.
 */
public class StoreManager {

	private static StoreManager manager;

	public static synchronized StoreManager getManager() {
		if (manager == null) {
			manager = new StoreManager();
		}
		return manager;
	}

	private String getTempCacheDirectory() {
		File directory = new File(GlobalControl.getTempPath(), "edit");
		if (!directory.exists()) {
			directory.mkdirs();
		}
		return directory.getPath();
	}

	public String getTempCachePreviewJPGPathWithIndex(int index) {
		return getTempCacheDirectory() + "/preview_" + index + ".jpg";
	}

	public String getTempCacheOriginalJPGPathWithIndex(int index) {
		return getTempCacheDirectory() + "/original_" + index + ".jpg";
	}
}
