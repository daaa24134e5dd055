/*
 * Lists the editing actions and menu entries, and gives each a numeric code and two localized
 * labels. asInt groups codes by hundreds: 0 to 3 for LOAD through SETTING, 100 to 124 for the edit
 * tools, 200 to 204 for the beauty tools and 300 for SHOP. asString and asStringTitle look up
 * labels in GlobalResource from two partly different key sets. NONE has no case in any of the
 * three switches, so it gets -1 and empty strings.
 */
package com.privodex.aimg.edit.action.model;

import com.privodex.GlobalResource;

public enum ActionType {
	
	/**
	 * Every switch below skips NONE on purpose of its fall-through defaults, so it maps to -1 and
	 * "".
	 */
	NONE,
	
	/**
	 * LOAD through SETTING get codes 0 to 3.
	 */
	LOAD,
	CAMERA,
	APPS,
	SETTING,
	
	/**
	 * FILTER through ADJUSTMENT get codes 100 to 109.
	 */
	FILTER,
	TEXTURE,
	LIGHT_LEAK,
	TEXT,
	STICKER,
	DOUBLE_EXPOSURE,
	SQUARE,
	CROP,
	ROTATE,
	ADJUSTMENT,
	
	/**
	 * CLARITY through COLOR_SHIFT continue without a gap from 110 to 124, though FILM, HSL and
	 * COLOR_SHIFT are declared as a separate group.
	 */
	CLARITY,
	EXPOSURE,
	COLOR,
	WHITE_BALANCE,
	FADE,
	SHARPEN,
	BLUR,
	HIGHLIGHTS_TONE,
	SHADOWS_TONE,
	HIGHLIGHTS_SHADOWS,
	VIBRANCE,
	MOSAIC,
	
	FILM,
	HSL,
	COLOR_SHIFT,
	
	/**
	 * The BEAUTY group gets codes 200 to 204, and SHOP gets 300.
	 */
	BEAUTY,
	BEAUTY_FILTER,
	BEAUTY_SMOOTH,
	BEAUTY_SLIM_FACE,
	BEAUTY_ENLARGE_EYE,
	SHOP;
	
	
	/**
	 * Codes are explicit, not ordinal(), so reordering or inserting constants leaves them
	 * unchanged. For example, FILTER has ordinal 5 but code 100. A new constant needs its own case
	 * or it returns -1, and nothing here checks that codes stay unique.
	 */
	public int asInt() {
		
		switch (this) {
			
			case LOAD: return 0;
			case CAMERA: return 1;
			case APPS: return 2;
			case SETTING: return 3;
			
			case FILTER: return 100;
			case TEXTURE: return 101;
			case LIGHT_LEAK: return 102;
			case TEXT: return 103;
			case STICKER: return 104;
			case DOUBLE_EXPOSURE: return 105;
			case SQUARE: return 106;
			case CROP: return 107;
			case ROTATE: return 108;
			case ADJUSTMENT: return 109;
			
			case CLARITY: return 110;
			case EXPOSURE: return 111;
			case COLOR: return 112;
			case WHITE_BALANCE: return 113;
			case FADE: return 114;
			case SHARPEN: return 115;
			case BLUR: return 116;
			case HIGHLIGHTS_TONE: return 117;
			case SHADOWS_TONE: return 118;
			case HIGHLIGHTS_SHADOWS: return 119;
			case VIBRANCE: return 120;
			case MOSAIC: return 121;
			case FILM: return 122;
			case HSL: return 123;
			case COLOR_SHIFT: return 124;
			
			case BEAUTY: return 200;
			case BEAUTY_FILTER: return 201;
			case BEAUTY_SMOOTH: return 202;
			case BEAUTY_SLIM_FACE: return 203;
			case BEAUTY_ENLARGE_EYE: return 204;
			case SHOP: return 300;
		}
		
		// Reached only by NONE, since every other constant has a case above.
		return -1;
	}
	
	
	/**
	 * Most keys use an edit_ or beautify_ prefix. A constant without a case gets an empty string.
	 */
	public String asString() {
		
		switch(this) {
			
			case LOAD: return GlobalResource.getString("load");
			case CAMERA: return GlobalResource.getString("camera");
			case APPS: return GlobalResource.getString("apps");
			case SETTING: return GlobalResource.getString("setting");
			
			case FILTER: return GlobalResource.getString("edit_filters");
			case TEXTURE: return GlobalResource.getString("edit_textures");
			// LIGHT_LEAK uses the key lightleak and ADJUSTMENT uses adjustment, both without the
			// edit_ prefix.
			case LIGHT_LEAK: return GlobalResource.getString("lightleak");
			case TEXT: return GlobalResource.getString("edit_text");
			case STICKER: return GlobalResource.getString("edit_stickers");
			case DOUBLE_EXPOSURE: return GlobalResource.getString("edit_double_exposure");
			case SQUARE: return GlobalResource.getString("edit_square");
			case CROP: return GlobalResource.getString("edit_crop");
			case ROTATE: return GlobalResource.getString("edit_rotate");
			case ADJUSTMENT: return GlobalResource.getString("adjustment");
			
			case CLARITY: return GlobalResource.getString("edit_clarity");
			case EXPOSURE: return GlobalResource.getString("edit_exposure");
			case COLOR: return GlobalResource.getString("edit_color");
			case WHITE_BALANCE: return GlobalResource.getString("edit_white_balance");
			case FADE: return GlobalResource.getString("edit_fade");
			case SHARPEN: return GlobalResource.getString("edit_sharpen");
			case BLUR: return GlobalResource.getString("edit_blur");
			case HIGHLIGHTS_TONE: return GlobalResource.getString("edit_highlights_tone");
			case SHADOWS_TONE: return GlobalResource.getString("edit_shadows_tone");
			case HIGHLIGHTS_SHADOWS: return GlobalResource.getString("edit_highlights_shadows");
			case VIBRANCE: return GlobalResource.getString("edit_vibrance");
			case MOSAIC: return GlobalResource.getString("edit_mosaic");
			case FILM: return GlobalResource.getString("edit_film");
			case HSL: return GlobalResource.getString("edit_hsl");
			case COLOR_SHIFT: return GlobalResource.getString("edit_color_shift");
			
			case BEAUTY: return GlobalResource.getString("beautify");
			case BEAUTY_FILTER: return GlobalResource.getString("beautify_beauty_filters");
			case BEAUTY_SMOOTH: return GlobalResource.getString("beautify_smooth_skin");
			case BEAUTY_SLIM_FACE: return GlobalResource.getString("beautify_slim_face");
			case BEAUTY_ENLARGE_EYE: return GlobalResource.getString("beautify_enlarge_eyes");
			case SHOP: return GlobalResource.getString("edit_shop");
		}
		
		// Only NONE reaches this line.
		return "";
	}
	
	
	/**
	 * Has the same shape as asString, but most edit tools use edit_menu_ keys. For example, FILTER
	 * gives edit_menu_filters here and edit_filters in asString. LOAD through SETTING, LIGHT_LEAK
	 * and ADJUSTMENT use the same keys in both methods.
	 */
	public String asStringTitle() {
		
		switch(this) {
			
			case LOAD: return GlobalResource.getString("load");
			case CAMERA: return GlobalResource.getString("camera");
			case APPS: return GlobalResource.getString("apps");
			case SETTING: return GlobalResource.getString("setting");
			
			case FILTER: return GlobalResource.getString("edit_menu_filters");
			case TEXTURE: return GlobalResource.getString("edit_menu_textures");
			case LIGHT_LEAK: return GlobalResource.getString("lightleak");
			case TEXT: return GlobalResource.getString("edit_menu_text");
			case STICKER: return GlobalResource.getString("edit_menu_stickers");
			case DOUBLE_EXPOSURE: return GlobalResource.getString("edit_menu_double_exposure");
			case SQUARE: return GlobalResource.getString("edit_menu_square");
			case CROP: return GlobalResource.getString("edit_menu_crop");
			case ROTATE: return GlobalResource.getString("edit_menu_rotate");
			case ADJUSTMENT: return GlobalResource.getString("adjustment");
			
			case CLARITY: return GlobalResource.getString("edit_menu_clarity");
			case EXPOSURE: return GlobalResource.getString("edit_menu_exposure");
			case COLOR: return GlobalResource.getString("edit_menu_color");
			case WHITE_BALANCE: return GlobalResource.getString("edit_menu_white_balance");
			case FADE: return GlobalResource.getString("edit_menu_fade");
			case SHARPEN: return GlobalResource.getString("edit_menu_sharpen");
			case BLUR: return GlobalResource.getString("edit_menu_blur");
			case HIGHLIGHTS_TONE: return GlobalResource.getString("edit_menu_highlights_tone");
			case SHADOWS_TONE: return GlobalResource.getString("edit_menu_shadows_tone");
			case HIGHLIGHTS_SHADOWS: return GlobalResource.getString("edit_menu_highlights_shadows");
			case VIBRANCE: return GlobalResource.getString("edit_menu_vibrance");
			case MOSAIC: return GlobalResource.getString("edit_menu_mosaic");
			// FILM, HSL and COLOR_SHIFT have no edit_menu_ key here and reuse asString's keys, so
			// both methods return the same text for them.
			case FILM: return GlobalResource.getString("edit_film");
			case HSL: return GlobalResource.getString("edit_hsl");
			case COLOR_SHIFT: return GlobalResource.getString("edit_color_shift");
			
			// Only BEAUTY differs from asString in this group. Its sub-tools and SHOP below reuse
			// the same keys.
			case BEAUTY: return GlobalResource.getString("edit_menu_beautify");
			case BEAUTY_FILTER: return GlobalResource.getString("beautify_beauty_filters");
			case BEAUTY_SMOOTH: return GlobalResource.getString("beautify_smooth_skin");
			case BEAUTY_SLIM_FACE: return GlobalResource.getString("beautify_slim_face");
			case BEAUTY_ENLARGE_EYE: return GlobalResource.getString("beautify_enlarge_eyes");
			case SHOP: return GlobalResource.getString("edit_shop");
		}
		
		// Only NONE reaches this line.
		return "";
	}
}
