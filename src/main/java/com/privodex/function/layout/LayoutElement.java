/*
 * Describes one element of a layout, built from XML attributes: a type, a frame held as fractions
 * of the layout size, an optional SVG outline, a source asset, a background colour and extra
 * options. getFrame and getDrawPath(AGSizeF) turn those fractions into pixels for a given size,
 * drawing either the frame rectangle or a path loaded from the SVG asset. Flags such as strength
 * and the PX-correction switches go into an options map, which the copy constructor and clone
 * carry over.
 */
package com.privodex.function.layout;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.util.AssetUtil;
import com.privodex.util.ParseUtil;
import com.larvalabs.svgandroid.SVGJBParser;

import java.util.HashMap;
import java.util.Map;

public class LayoutElement implements Cloneable {

	public static enum Type {
		/* 0 */ NONE,
		/* 1 */ SLOT,
		/* 2 */ SHAPE,
		/* 3 */ IMAGE,
		/* 4 */ GLASS;


		/**
		 * Exact, case-sensitive match; any other string gives NONE.
		 */
		static public Type fromString(String string) {
			if (string.equals("slot")) {
				return SLOT;
			}
			else if (string.equals("shape")) {
				return SHAPE;
			}
			else if (string.equals("image")) {
				return IMAGE;
			}
			else if (string.equals("glass")) {
				return GLASS;
			}

			return NONE;
		}

		public String asString() {
			if (this == SLOT) {
				return "slot";
			} else if (this ==  SHAPE) {
				return "shape";
			} else if (this ==  IMAGE) {
				return "image";
			} else if (this ==  GLASS) {
				return "glass";
			}
			
			return "none";
		}
	}

	private static String TAG = "LayoutElement";

	public Type type;
	public int tag;
	
	public AGRectF frame;
	
	public boolean usePathFile;
	public String pathFileName;
	
	public String source;

	public int backgroundColor;
		
	public boolean useTransparentMask;
	
	private Map<String, Object> options = new HashMap<String, Object>();

	/**
	 * Copies every field; the frame gets its own new AGRectF so later edits to one element's frame
	 * leave the other alone, while the options map is filled entry by entry and so shares the
	 * boxed values.
	 */
	public LayoutElement(LayoutElement layoutElement) {

		this.type = layoutElement.type;

        this.tag = layoutElement.tag;

		this.frame = new AGRectF();
		this.frame.set(layoutElement.frame);

        this.pathFileName = layoutElement.pathFileName;
		this.usePathFile = layoutElement.usePathFile;

		this.useTransparentMask = layoutElement.useTransparentMask;

        this.source = layoutElement.source;
		this.backgroundColor = layoutElement.backgroundColor;

		this.options.putAll(layoutElement.getOptions());
	}

	/**
	 * Attributes that are absent leave their field at the Java default: frame and source stay
	 * null, usePathFile false, and tag 0 until the parser assigns it.
	 */
	public LayoutElement(Map<String, String> setting) {

		this.type = Type.fromString(setting.get("type"));
		
		if (setting.containsKey("frame")) {
		    this.frame = AGRectF.fromString(setting.get("frame"));
		}
		
		if (setting.containsKey("source")) {
		    this.source = setting.get("source");
		}
		
		if (setting.containsKey("path")) {
			String key = setting.get("path");
			
			// Any value containing "file" switches to an SVG outline; every "file-" is removed, so
			// "file-heart" gives pathFileName "heart" and getSVGPath ends in "/heart.svg".
			if (key.contains("file")) {
			    this.usePathFile = true;
			    this.pathFileName = key.replace("file-", "");
			}
		}
		
		if (setting.containsKey("transparentMask")) {
			String key = setting.get("transparentMask");
			
			// Only the exact string "1" enables the transparent mask.
			this.useTransparentMask = key.equals("1");
		}
		
		if (setting.containsKey("backgroundColor")) {
		    String color = setting.get("backgroundColor");
			this.backgroundColor = ParseUtil.getColor(color);
		}
		// Basic value
		else {
	        // Without a backgroundColor attribute the colour is fully transparent.
	        this.backgroundColor = Color.argb(0, 0, 0, 0);
		}
		
		if (setting.containsKey("useViewPXCorrection")) {
			// Boolean.parseBoolean yields true only for "true" in any letter case; every other
			// value is stored as false rather than rejected.
			options.put("useViewPXCorrection", Boolean.parseBoolean(setting.get("useViewPXCorrection")));
		}
		
		if (setting.containsKey("useSavePXCorrection")) {
			options.put("useSavePXCorrection", Boolean.parseBoolean(setting.get("useSavePXCorrection")));
		}
		
		if (setting.containsKey("animateAppear")) {
			options.put("animateAppear", Boolean.parseBoolean(setting.get("animateAppear")));
		}
		
		if (setting.containsKey("strength")) {
			// A non-numeric strength throws NumberFormatException out of the constructor.
			options.put("strength", Float.parseFloat(setting.get("strength")));
		}
	}

	@Override
	public LayoutElement clone() {
		return new LayoutElement(this);
	}

	public Map<String, Object> getOptions() {
		return options;
	}

    /**
     * Works in the frame's raw units with no scaling: a rectangle over the frame, or the SVG path
     * as loaded. Any failure while opening or parsing the SVG is swallowed and leaves the result
     * null.
     */
    public Path getDrawPath() {

        Path drawPath = null;

        if (!usePathFile) {
            drawPath = new Path();
            drawPath.addRect(this.frame.toRectF(), Path.Direction.CW);
        }
        else {
            try {
                // Path
                drawPath = SVGJBParser.getPathFromInputStream(AssetUtil.open(getSVGPath()));

            } catch (java.lang.Exception e) {
            }
        }

        return drawPath;
    }

	/**
	 * Pixel version of getDrawPath for the given size; returns null when the SVG cannot be read.
	 */
	public Path getDrawPath(AGSizeF size) {

		Path drawPath = null;

        if (!usePathFile) {
            drawPath = new Path();
            drawPath.addRect(this.getFrame(size).toRectF(), Path.Direction.CW);
        }
        else {
            try {
                drawPath = SVGJBParser.getPathFromInputStream(AssetUtil.open(getSVGPath()));

                if (drawPath != null) {

                    RectF bounds = new RectF();
                    drawPath.computeBounds(bounds, true);

                    Matrix matrix = new Matrix();
                    // The SVG is moved so its bounds start at (0,0), multiplied by the whole size
                    // (the frame's own size is not used), then moved to the frame's scaled origin;
                    // with size 400 by 300 and frame origin (0.25,0.5) the path's top-left corner
                    // lands at (100,150).
                    matrix.postTranslate(-bounds.left, -bounds.top);
                    matrix.postScale(size.width, size.height);
                    matrix.postTranslate(frame.origin.x * size.width, frame.origin.y * size.height);

                    drawPath.transform(matrix);
                }

            } catch (java.lang.Exception e) {
                e.printStackTrace();
                drawPath = null;
            }
        }

		return drawPath;
	}

	/**
	 * Scales each fraction by the matching dimension: frame (0.5, 0, 0.5, 1) on 800 by 600 gives x
	 * 400, y 0, width 400, height 600.
	 */
	public AGRectF getFrame(AGSizeF size) {
        return new AGRectF(frame.origin.x * size.width, frame.origin.y * size.height, frame.size.width * size.width, frame.size.height * size.height);
	}

    public String getSVGPath() {
        return LayoutSetting.elementAssetPath + "/" + this.pathFileName + ".svg";
    }

    /**
     * The argument becomes the file extension, so "png" yields elementAssetPath + "/" + source +
     * ".png".
     */
    public String getSourcePath(String type) {
        return LayoutSetting.elementAssetPath + "/" + this.source + "." + type;
    }
}
