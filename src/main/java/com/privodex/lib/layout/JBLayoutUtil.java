/*
 * Reads a size string, keeping only the default entry when the string lists several sizes.
 */
package com.privodex.lib.layout;

import com.privodex.lib.others.geometry.JBSize;

public class JBLayoutUtil {

	public static float getDefaultScale() { return 2.0f; }
	
	public static JBSize<Float> getFloatSize(String sizeString) {
		// PX corrected
		// "default:50|2:50"
		JBSize<Float> size;
		int pxIndex = sizeString.indexOf("default:");
		if (pxIndex >= 0) {
			// 8 is the length of "default:". For "default:50|2:50", startIndex is 8 and endIndex
			// is 10, so "50" goes to JBSize.getFloatSize; without a "|", the rest of the string is
			// used.
			int startIndex = (pxIndex + 8);
			int endIndex = sizeString.indexOf("|");
			
			String p;
			if (endIndex >= 0) {
				p = sizeString.substring(startIndex, endIndex);
			} else {
				p = sizeString.substring(startIndex);
			}
			
			size = JBSize.getFloatSize(p);
		} else {
			// Strings without "default:" are passed on whole.
			size = JBSize.getFloatSize(sizeString);
		}
		
		return size;
	}
	
}
