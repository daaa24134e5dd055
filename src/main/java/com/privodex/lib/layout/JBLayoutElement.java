/*
 * Builds one layout element from a string attribute map, keeping its kind, a frame in units of the
 * layout size, an optional SVG path file, an image source, a background color and extra typed
 * options. Callers scale the frame to a concrete size with getFrame. getDrawPath turns the element
 * into an Android Path: either the frame rectangle, or an SVG outline loaded from the element
 * asset folder and moved to the frame origin. clone and the copy constructor give a separate
 * element with its own frame object and options map.
 */
package com.privodex.lib.layout;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import com.privodex.lib.others.geometry.JBRect;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.others.util.JBAssetUtil;
import com.privodex.lib.others.util.JBParseUtil;
import com.larvalabs.svgandroid.SVGJBParser;

import java.util.HashMap;
import java.util.Map;

public class JBLayoutElement implements Cloneable {
	
// Common
	
	private static String TAG = JBLayoutElement.class.getSimpleName();
	
	
// Enum
	
	public enum Type {
		NONE ,
		SLOT ,
		SHAPE ,
		IMAGE ,
		GLASS;
		/**
		 * Matching is exact and case-sensitive, and any other string, "none" included, maps to
		 * NONE; a null argument throws NullPointerException because equals is called on it.
		 */
		public static Type fromString(String type) {
			return  type.equals("slot") ? SLOT :
						type.equals("shape") ? SHAPE :
						type.equals("image") ? IMAGE :
						type.equals("glass") ? GLASS : NONE;

		}
		
		/**
		 * Inverse of fromString, so each constant round-trips through its string.
		 */
		public String asString() {
			return  (this == SLOT) ? "slot" :
						(this == SHAPE) ? "shape" :
						(this == IMAGE) ? "image" :
						(this == GLASS) ? "glass" : "none";
		}
	}

	
// Public - Member
	
	public Type type;
	public int tag;
	/**
	 * Stays null when the attribute map has no frame key.
	 */
	public JBRect<Float> frame;
	
	// shape
	public String pathFileName;
	public boolean usePathFile;
	public boolean useTransparentMask;
	
	// image(slot)
	public String source;
	
	// color
	public int backgroundColor;
	
// Private - Member
	
	private Map<String, Object> options = new HashMap<String, Object>();

	
// Copy
	
	public JBLayoutElement(JBLayoutElement original) {
		// common
		this.type = original.type;
		this.tag = original.tag;
		
		// Geometry
		this.frame = new JBRect<Float>();
		// Copies into a fresh JBRect instead of sharing the reference, so the two elements do not
		// hold the same frame object.
		this.frame.set(original.frame);

		// shape
		this.pathFileName = original.pathFileName;
		this.usePathFile = original.usePathFile;
		this.useTransparentMask = original.useTransparentMask;
		
		// image
		this.source = original.source;
		
		// Color
		this.backgroundColor = original.backgroundColor;

		// Other attribute
		this.options.putAll(original.getOptions());
	}
	
	
// Constructor
	
	public JBLayoutElement(Map<String, String> attribute) {
		// type
		this.type = Type.fromString(attribute.get("type"));
		
		// geometry
		
		if (attribute.containsKey("frame")) {
			this.frame = JBRect.getFloatRect(attribute.get("frame"));
		}
		
		// special
		// slot : image
		if (attribute.containsKey("source")) {
			this.source = attribute.get("source");
		}
		
		// shape : path file
		if (attribute.containsKey("path")) {
			// Any path value containing "file" switches to an SVG file: "file-heart" gives
			// pathFileName "heart", which getSVGPath turns into elementAssetPath + "/heart.svg".
			// Other path values leave usePathFile false, so the frame rectangle is drawn.
			if (attribute.get("path").contains("file")) {
				this.usePathFile = true;
				this.pathFileName = attribute.get("path").replace("file-", "");
			}
		}
		
		// shape : other options
		if (attribute.containsKey("transparentMask")) {
			// Only the exact string "1" turns the mask on; "true" or "yes" leave it false.
			if (attribute.get("transparentMask").equals("1")) {
				this.useTransparentMask = true;
			}
		}
		
		// Background color
		if (attribute.containsKey("backgroundColor")) {
			this.backgroundColor = JBParseUtil.getColor(attribute.get("backgroundColor"));
		} else {
			// Without a backgroundColor key the color is fully transparent, alpha 0.
			this.backgroundColor = Color.argb(0, 0, 0, 0);
		}
		
		// Other attribute
		
		if (attribute.containsKey("useViewPXCorrection")) {
			// Boolean.parseBoolean yields true only for "true" in any letter case; every other
			// value, "1" included, stores false.
			options.put("useViewPXCorrection", Boolean.parseBoolean(attribute.get("useViewPXCorrection")));
		}
		
		if (attribute.containsKey("useSavePXCorrection")) {
			options.put("useSavePXCorrection", Boolean.parseBoolean(attribute.get("useSavePXCorrection")));
		}

		if (attribute.containsKey("animateAppear")) {
			options.put("animateAppear", Boolean.parseBoolean(attribute.get("animateAppear")));
		}

		if (attribute.containsKey("strength")) {
			// A non-numeric strength throws NumberFormatException out of the constructor.
			options.put("strength", Float.parseFloat(attribute.get("strength")));
		}
	}
	
	/**
	 * Builds the copy through the copy constructor, so Object.clone and its
	 * CloneNotSupportedException never come into play.
	 */
	public JBLayoutElement clone() {
		return new JBLayoutElement(this);
	}

	
// Public - Get & Set
	
	public Path getDrawPath() {
		Path path = null;
		// The rectangle uses the frame as stored, without scaling it to any size.
		if (!usePathFile) {
			path = new Path();
			path.addRect(frame.getRectF(), Path.Direction.CW);
		} else {
			// Any failure opening or parsing the SVG is swallowed, and the method returns null.
			try {
				path = SVGJBParser.getPathFromInputStream(
						JBAssetUtil.open(getSVGPath()));
			} catch (Exception e) {}
		}
		return path;
	}
	
	public Path getDrawPath(JBSize<Float> size) {
		Path path = null;
		if (!usePathFile) {
			path = new Path();
			path.addRect(getFrame(size).getRectF(), Path.Direction.CW);
		} else {
			try {
				path = SVGJBParser.getPathFromInputStream(
						JBAssetUtil.open(getSVGPath()));
				
				if (path != null) {
					RectF rect = new RectF();
					path.computeBounds(rect, true);
					
					Matrix matrix = new Matrix();
					
					// The steps run in this order: shift the outline so its bounds start at 0,0,
					// scale it by the whole target size (not the frame size), then move it to the
					// scaled frame origin. With bounds starting at (5, 10), size 200x100 and frame
					// origin (0.1, 0.2), the point (5, 10) ends at (20, 20).
					matrix.postTranslate(-rect.left, -rect.top);
					
					matrix.postScale(size.width, size.height);
					
					matrix.postTranslate(frame.origin.x * size.width,
							frame.origin.y * size.height);
					
					path.transform(matrix);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				// On failure the stack trace is printed and the caller gets null.
				path = null;
			}
		}
		
		return path;
	}
	
	/**
	 * Example: origin (0.1, 0.2) and size (0.5, 0.5) scaled to 200x100 give x 20, y 20, width 100
	 * and height 50.
	 */
	public JBRect<Float> getFrame(JBSize<Float> scaledToSize) {
		Float x= frame.origin.x * scaledToSize.width;
		Float y= frame.origin.y * scaledToSize.height;
		Float width = frame.size.width * scaledToSize.width;
		Float height = frame.size.height * scaledToSize.height;
		
		return new JBRect<Float>(x ,y , width , height);
	}

	public Map<String, Object> getOptions() {
		// Returns the live map, so changes made by callers alter this element's options.
		return options;
	}

	public String getSVGPath() {
		return JBLayoutSetting.elementAssetPath + "/" + pathFileName + ".svg";
	}
	
	/**
	 * Example: source "photo" with extension "png" gives elementAssetPath + "/photo.png".
	 */
	public String getSourcePath(String extension) {
		return JBLayoutSetting.elementAssetPath + "/" + source + "." + extension;
	}
}
