/*
 * Parses size strings and supplies the fixed factor of 2 that layout sizes are multiplied by. For
 * "default:A|B" only A reaches AGSizeF.fromString; without "default:" the whole string does.
 */
package com.privodex.function.layout;

import com.privodex.ag.geometry.AGSizeF;

public class LayoutUtil {

	public static AGSizeF getFloatSize(String size) {
		
		int start = size.indexOf("default:");
		
		if (start >= 0) {
			int end = size.indexOf("|");

			String subString;
			if (end >= 0) {
				subString = size.substring("default:".length() + start, end);
			}
			else {
				subString = size.substring("default:".length() + start);
			}
			
			return AGSizeF.fromString(subString);
		}
		
		return AGSizeF.fromString(size);
	}

    public static float getDefaultScale() {
        return 2.0f;
    }
}
