package com.privodex.function.layout;

/**
 * Where layout element files (SVG slot paths, images) live in the assets.
 */
public class LayoutSetting {

	public static String elementAssetPath = "layout/element";
}
