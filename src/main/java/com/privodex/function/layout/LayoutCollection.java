/*
 * Holds one named group of layouts read from XML attributes: its kind (text or image), display
 * text, thumbnail image name, and sizes that the constructor multiplies by LayoutUtil's default
 * scale. The parser appends Layout objects to the live list from getLayouts, and the collection
 * reports its thumbnail drawable, its first layout's type and a log dump.
 */
package com.privodex.function.layout;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSizeF;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LayoutCollection {

	/**
	 * Maps the XML "type" value to a constant; matching is exact and case-sensitive, so any other
	 * string, such as "Text", becomes NONE.
	 */
	public static enum Type {
		/* 0 */ NONE,
		/* 1 */ TEXT,
		/* 2 */ IMAGE;
		
		static public Type fromString(String string) {
			if (string.equals("text")) {
				return TEXT;
			}
			else if (string.equals("image")) {
				return IMAGE;
			}

			return NONE;
		}

		public String asString() {
			if (this == TEXT) {
				return "text";
			} else if (this == IMAGE) {
				return "image";
			}

			return "none";
		}
	}
	
    public Type type = Type.TEXT;
    public String name = "Default";
    public String text = "Default";
    public AGSizeF ratio = new AGSizeF();
    public AGSizeF size = new AGSizeF();
    public float textFontSize = 0.0f;
    public String imageName;
    public AGSizeF imageSize = new AGSizeF();

    private List<Layout> layouts = new ArrayList<Layout>();
    
    public boolean premium = false;

    /**
     * Size, font size and image size are all multiplied by LayoutUtil.getDefaultScale (2), so a
     * parsed size of 100 by 50 is stored as 200 by 100.
     */
    public LayoutCollection(Map<String, String> recommendAttribute) {

        this.type = Type.fromString(recommendAttribute.get("type"));
        this.name = recommendAttribute.get("name");

        this.text = recommendAttribute.get("text");
        this.imageName = recommendAttribute.get("image");
        this.size.set(LayoutUtil.getFloatSize(recommendAttribute.get("size")));
        this.size.set(this.size.width * LayoutUtil.getDefaultScale(), this.size.height * LayoutUtil.getDefaultScale());

        // Without text_font_size the font size falls back to 15, which is 30 after scaling; a
        // non-numeric value throws NumberFormatException.
        if(recommendAttribute.containsKey("text_font_size"))
            this.textFontSize = Float.parseFloat(recommendAttribute.get("text_font_size")) * LayoutUtil.getDefaultScale();
        else
            this.textFontSize = 15 * LayoutUtil.getDefaultScale();

        if(recommendAttribute.containsKey("image_size"))
            this.imageSize.set(AGSizeF.fromString(recommendAttribute.get("image_size")));
        else
            this.imageSize.set(20, 20);

        // Scaling runs after either branch, so the 20 by 20 default becomes 40 by 40 and an
        // explicit image_size is doubled as well.
        this.imageSize.set(this.imageSize.width * LayoutUtil.getDefaultScale(), this.imageSize.height * LayoutUtil.getDefaultScale());

        if (recommendAttribute.containsKey("premium")) {
            // Only the integer 1 marks the collection premium; other numbers give false and
            // non-numeric text throws.
            this.premium = Integer.parseInt(recommendAttribute.get("premium")) == 1;
        }
    }

    public LayoutCollection() { }

    public List<Layout> getLayouts() {return this.layouts;}
    
    public Drawable getThumbnailDrawable() {

        Drawable thumbnailBitmap = GlobalResource.getDrawable(this.imageName);

        return thumbnailBitmap;
    }

    public Bitmap getThumbnailBitmap() {
        return null;
    }

    /**
     * Reports the type of the first layout added, or NONE while the list is empty.
     */
    public Layout.Type getFirstLayoutType() {
        Layout layout = this.layouts.isEmpty() ? null : this.layouts.get(0);
        if(layout != null)
            return layout.type;

        return Layout.Type.NONE;
    }

	/**
	 * Logs the collection name under the "Layout" tag, then lets each layout log itself in list
	 * order.
	 */
	public void log() {

		String log = "";
		log += "Collection : " + this.name;
		Log.i("Layout", log);
		
		for (Layout layout : getLayouts()) {
			layout.log();
		}
	}
}
