package com.privodex.function.layout;

import com.privodex.ag.geometry.AGRectF;

import java.util.Map;

/**
 * A decoration put on a layout (a stamp), with its frame as fractions of the layout size.
 */
public class LayoutAttachment {

	public static enum Type {
		/* 0 */ NONE,
		/* 1 */ STAMP;

		static public Type fromString(String string) {
			if ("stamp".equals(string)) {
				return STAMP;
			}
			return NONE;
		}
	}

	public Type type;
	public String source;
	public AGRectF frame = new AGRectF();

	public LayoutAttachment(Map<String, String> attributeMap) {
		this.type = Type.fromString(attributeMap.get("type"));
		this.source = attributeMap.get("source");
		if (attributeMap.containsKey("frame")) {
			this.frame = AGRectF.fromString(attributeMap.get("frame"));
		}
	}
}
