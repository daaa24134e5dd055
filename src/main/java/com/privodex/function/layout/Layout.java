package com.privodex.function.layout;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One collage layout of a collection: its slots and shapes (elements), its stamps (attachments)
 * and the slot tag of each slot in order of appearance.
 */
public class Layout {

	public static enum Type {
		/* 0 */ NONE,
		/* 1 */ BASIC,
		/* 2 */ JOIN,
		/* 3 */ MAGAZINE;

		/**
		 * Unknown strings and null map to NONE.
		 */
		static public Type fromString(String string) {
			if ("basic".equals(string)) {
				return BASIC;
			}
			else if ("join".equals(string)) {
				return JOIN;
			}
			else if ("magazine".equals(string)) {
				return MAGAZINE;
			}

			return NONE;
		}
	}

	public Type type = Type.NONE;
	public String name;
	public boolean premium = false;

	private LayoutCollection collection;
	private List<LayoutAttachment> attachments = new ArrayList<LayoutAttachment>();
	private List<LayoutElement> elements = new ArrayList<LayoutElement>();

	// Grows on set, so the parser can write the tag of slot n before slot n exists.
	private List<Integer> slotIndexes = new ArrayList<Integer>() {
		@Override
		public Integer set(int index, Integer element) {
			while (size() <= index) {
				add(null);
			}
			return super.set(index, element);
		}
	};

	public Layout(Map<String, String> attributeMap) {
		this.type = Type.fromString(attributeMap.get("type"));
		this.name = attributeMap.get("name");
		if (attributeMap.containsKey("premium")) {
			this.premium = Integer.parseInt(attributeMap.get("premium")) == 1;
		}
	}

	public void setCollection(LayoutCollection collection) { this.collection = collection; }

	public List<LayoutAttachment> getAttachments() { return this.attachments; }

	public List<LayoutElement> getElements() { return this.elements; }

	public List<Integer> getSlotIndexes() { return this.slotIndexes; }

	public void log() {
		Log.i("Layout", "Layout : " + this.name + " type " + this.type + " elements " + this.elements.size() + " attachments " + this.attachments.size() + " slots " + this.slotIndexes);
	}
}
