/*
 * Describes what one camera supports and which flash, white balance and focus mode is currently
 * chosen, converting between one camera API's string names, another's integer codes and the app's
 * own enums. Setup code fills the supported lists through the setSupported... overloads. Each one
 * converts native values with a from... method and keeps only results whose isValid is true. The
 * is... methods then answer capability queries by list membership or area counts, and the as...
 * methods turn a chosen mode back into native form or into UI names and drawables. The default
 * flash and white balance modes are static, so every instance shares them.
 */
package com.privodex.lib.gl.camera;

import android.graphics.drawable.Drawable;

import com.privodex.lib.others.JBResource;

import java.util.ArrayList;
import java.util.List;

public class JBGLCameraApiFeature {

	protected final String TAG = JBGLCameraApiFeature.class.getSimpleName();

	public int cameraIdCount;

	/**
	 * Supported modes are kept in the order they were added. The setSupported... methods only
	 * append, so calling one twice leaves duplicate entries.
	 */
	protected List<WhiteBalanceMode> supportedWhiteBalanceModeList;
	protected List<FlashMode> supportedFlashModeList;
	protected List<FocusMode> supportedFocusModeList;

	/**
	 * Set only by the int[] focus overload; the String overload leaves it as it was, which is 0
	 * after construction.
	 */
	public float focusDistance;

	/**
	 * Zero means the feature is unsupported; isSupportedMetering and isSupportedFocus test these
	 * values for greater than zero.
	 */
	public int maxNumberMeteringArea;
	public int maxNumberFocusArea;

	public float deviceExposureStep;
	public int deviceMaxExposure;
	public int deviceMinExposure;

	/**
	 * The currently chosen modes, read and written directly; nothing here checks them against the
	 * supported lists.
	 */
	public WhiteBalanceMode whiteBalanceMode;
	public FlashMode flashMode;
	public FocusMode focusMode;

	/**
	 * Static and non-final, so a setter call changes the default for every instance built or reset
	 * afterwards, but not for fields already assigned.
	 */
	private static WhiteBalanceMode DEFAULT_WB_MODE = WhiteBalanceMode.AUTO;
	private static FlashMode DEFAULT_FLASH_MODE = FlashMode.AUTO;

	/**
	 * Starts with empty supported lists, so every isSupported... query returns false until a
	 * setter fills them. Focus starts at CONTINUOUS_PICTURE whatever the device supports.
	 */
	public JBGLCameraApiFeature() {
		supportedWhiteBalanceModeList = new ArrayList<WhiteBalanceMode>();
		whiteBalanceMode = DEFAULT_WB_MODE;
		
		supportedFlashModeList = new ArrayList<FlashMode>();
		flashMode = DEFAULT_FLASH_MODE;
		
		supportedFocusModeList = new ArrayList<FocusMode>();
		focusDistance = 0f;
		focusMode = FocusMode.CONTINUOUS_PICTURE;
	}

	public static FlashMode getDefaultFlashMode() {
		return DEFAULT_FLASH_MODE;
	}

	public static WhiteBalanceMode getDefaultWhiteBalanceMode() {
		return DEFAULT_WB_MODE;
	}

	public static void setDefaultFlashMode(FlashMode dEFAULT_FLASH_MODE) {
		DEFAULT_FLASH_MODE = dEFAULT_FLASH_MODE;
	}

	public static void setDefaultWhiteBalanceMode(WhiteBalanceMode dEFAULT_WB_MODE) {
		DEFAULT_WB_MODE = dEFAULT_WB_MODE;
	}

	/**
	 * Throws IndexOutOfBoundsException for an index outside 0 to size-1, as List.get does.
	 */
	public FlashMode getFlashModeAt(int index) {
		return supportedFlashModeList.get(index);
	}

	public FocusMode getFocusModeAt(int index) {
		return supportedFocusModeList.get(index);
	}

	/**
	 * Returns the live list, so changes made by the caller alter what the isSupported... methods
	 * report.
	 */
	public List<FlashMode> getSupportedFlashModeList() {
		return supportedFlashModeList;
	}

	public List<FocusMode> getSupportedFocusModeList() {
		return supportedFocusModeList;
	}

	public List<WhiteBalanceMode> getSupportedWhiteBalanceModeList() {
		return supportedWhiteBalanceModeList;
	}

	public WhiteBalanceMode getWhiteBalanceModeAt(int index) {
		return supportedWhiteBalanceModeList.get(index);
	}

	/**
	 * A front position forces flash to OFF whatever the default is; otherwise both modes go back
	 * to the current static defaults. Focus mode is left unchanged.
	 */
	protected void initCachedValue(boolean isFrontPosition) {

		if (isFrontPosition) 
			flashMode = FlashMode.OFF;
		else flashMode = DEFAULT_FLASH_MODE;
				
		whiteBalanceMode = DEFAULT_WB_MODE;

	}

	/**
	 * True only when AUTO is in the list, so a list holding just OFF and TORCH reports false.
	 */
	public boolean isSupportedFlash() {
		return isSupportedFlashMode(FlashMode.AUTO);
	}

	public boolean isSupportedFlashMode(FlashMode flashMode) {
		return supportedFlashModeList.contains(flashMode);
	}

	public boolean isSupportedFocus() {
		return (maxNumberFocusArea > 0);
	}

	public boolean isSupportedFocusMode(FocusMode focusMode) {
		return supportedFocusModeList.contains(focusMode);
	}

	public boolean isSupportedMetering() {
		return (maxNumberMeteringArea > 0);
	}

	/**
	 * Like isSupportedFlash, this tests for AUTO alone.
	 */
	public boolean isSupportedWhiteBalance() {
		return isSupportedWhiteBalanceMode(WhiteBalanceMode.AUTO);
	}
	
	public boolean isSupportedWhiteBalanceMode(WhiteBalanceMode wbMode) {
		return supportedWhiteBalanceModeList.contains(wbMode);
	}

	/**
	 * Adds all four real flash modes when true; false leaves the list as it is rather than
	 * clearing it.
	 */
	public void setSupportedFlashModeList(boolean supportedFlash) {
		if (supportedFlash) {
			supportedFlashModeList.add(FlashMode.OFF);
			supportedFlashModeList.add(FlashMode.AUTO);
			supportedFlashModeList.add(FlashMode.ON);
			supportedFlashModeList.add(FlashMode.TORCH);
		}
	}

	/**
	 * Each string passes through FlashMode.fromApiOneString, and unrecognised names become UNKNOWN
	 * and are dropped, e.g. ["off","red-eye","torch"] yields [OFF, TORCH]. A null list is ignored,
	 * but a null element throws NullPointerException in equals.
	 */
	public void setSupportedFlashModeList(List<String> nativeSupportedFlashModeList) {
		if (nativeSupportedFlashModeList != null) {
			for (String nativeFlash : nativeSupportedFlashModeList) {
				FlashMode flashMode = FlashMode.fromApiOneString(nativeFlash);
				if (flashMode.isValid()) {
					supportedFlashModeList.add(flashMode);
				}
			}
		}
	}

	/**
	 * Codes go through FocusMode.fromApiTwoInt, so INFINITY and FIXED can never be added here;
	 * codes outside 0 to 5 become UNKNOWN and are skipped.
	 */
	public void setSupportedFocusModeList(int[] nativeSupportedFocusModeList, int nativeMaxNumberFocusArea, float nativeFocusDistance) {
		focusDistance = nativeFocusDistance;
		maxNumberFocusArea = nativeMaxNumberFocusArea;
		if (nativeSupportedFocusModeList != null) {
			for (int nativeFocus : nativeSupportedFocusModeList) {
				FocusMode focusMode = FocusMode.fromApiTwoInt(nativeFocus);
				if (focusMode.isValid()) {
					supportedFocusModeList.add(focusMode);
				}
			}
		}
	}

	/**
	 * Names go through fromApiOneString, which has no name for OFF, so this overload never adds
	 * OFF.
	 */
	public void setSupportedFocusModeList(List<String> nativeSupportedFocusModeList, int nativeMaxNumberFocusArea) {
		maxNumberFocusArea = nativeMaxNumberFocusArea;
		if (nativeSupportedFocusModeList != null) {
			for (String nativeFocus : nativeSupportedFocusModeList) {
				FocusMode focusMode = FocusMode.fromApiOneString(nativeFocus);
				if (focusMode.isValid()) {
					supportedFocusModeList.add(focusMode);
				}
			}
		}
	}

	/**
	 * Codes 1, 2, 3, 5 and 6 map to modes; any other code, such as 4, becomes UNKNOWN and is
	 * skipped.
	 */
	public void setSupportedWhiteBalanceModeList(int[] nativeSupportedWhiteBalanceModeList) {
		if (nativeSupportedWhiteBalanceModeList != null) {
			for (int nativeWB : nativeSupportedWhiteBalanceModeList) {
				WhiteBalanceMode whiteBalanceMode = WhiteBalanceMode.fromApiTwoInt(nativeWB);
				if (whiteBalanceMode.isValid()) {
					supportedWhiteBalanceModeList.add(whiteBalanceMode);
				}
			}
		}
	}

	public void setSupportedWhiteBalanceModeList(List<String> nativeSupportedWhiteBalanceModeList) {
		if (nativeSupportedWhiteBalanceModeList != null) {
			for (String nativeWB : nativeSupportedWhiteBalanceModeList) {
				WhiteBalanceMode whiteBalanceMode = WhiteBalanceMode.fromApiOneString(nativeWB);
				if (whiteBalanceMode.isValid()) {
					supportedWhiteBalanceModeList.add(whiteBalanceMode);
				}
			}
		}
	}

	public enum WhiteBalanceMode {
		AUTO,
		DAY_LIGHT,
		CLOUDY_DAY_LIGHT,
		INCANDESCENT,
		FLUORESCENT,
		UNKNOWN;

		/**
		 * Matches exactly and is case-sensitive; a null argument throws NullPointerException.
		 */
		public static WhiteBalanceMode fromApiOneString(String wb) {
			return (wb.equals("auto")
					? AUTO
					: (wb.equals("daylight")
							? DAY_LIGHT 
							: (wb.equals("cloudy-daylight")
									? CLOUDY_DAY_LIGHT
									: (wb.equals("incandescent")
											? INCANDESCENT
											: (wb.equals("fluorescent")
													? FLUORESCENT
													: UNKNOWN)))));
		}

		public static WhiteBalanceMode fromApiTwoInt(int wb) {
			return (wb == 1
					? AUTO
					: (wb == 5
							? DAY_LIGHT
							: (wb == 6
									? CLOUDY_DAY_LIGHT
									: (wb == 2
											? INCANDESCENT
											: (wb == 3
													? FLUORESCENT
													: UNKNOWN)))));
		}
		
		/**
		 * Uses its own codes 0 to 4, matching asInt rather than fromApiTwoInt. Any other value
		 * falls back to AUTO rather than UNKNOWN, so fromInt(9) is AUTO.
		 */
		public static WhiteBalanceMode fromInt(int wb) {
			switch (wb) {
			case 0:
				return AUTO;
			case 1:
				return DAY_LIGHT;
			case 2:
				return CLOUDY_DAY_LIGHT;
			case 3:
				return INCANDESCENT;
			case 4:
				return FLUORESCENT;
			default:
				return WhiteBalanceMode.AUTO;
			}
		}

		/**
		 * Inverse of fromApiOneString; UNKNOWN yields an empty string.
		 */
		public String asApiOneString() {
			return (this == AUTO 
					? "auto" 
					: (this == DAY_LIGHT
							? "daylight"
							: (this == CLOUDY_DAY_LIGHT
									? "cloudy-daylight"
									: (this == INCANDESCENT
											? "incandescent"
											: (this == FLUORESCENT
													? "fluorescent"
													: "")))));
		}

		/**
		 * Inverse of fromApiTwoInt, e.g. DAY_LIGHT gives 5 and fromApiTwoInt(5) gives DAY_LIGHT
		 * back; UNKNOWN gives -1.
		 */
		public int asApiTwoInt() {
			return (this == AUTO
					? 1
					: (this == DAY_LIGHT ? 5
							: (this == CLOUDY_DAY_LIGHT
									? 6
									: (this == INCANDESCENT
											? 2
											: (this == FLUORESCENT
													? 3 
													: -1)))));
		}
		
		/**
		 * AUTO and UNKNOWN both give 0, so asInt followed by fromInt turns UNKNOWN into AUTO.
		 */
		public int asInt() {
			switch (this) {
			case DAY_LIGHT:
				return 1;
			case CLOUDY_DAY_LIGHT:
				return 2;
			case INCANDESCENT:
				return 3;
			case FLUORESCENT:
				return 4;
			default:
				return 0;
			}
		}
		
		/**
		 * These are UI names: INCANDESCENT is named tungsten, and UNKNOWN falls back to the auto
		 * name.
		 */
		public String asString() {
			switch (this) {
			case AUTO:
				return "wb_auto";
			case DAY_LIGHT: 
				return "wb_daylight";
			case CLOUDY_DAY_LIGHT: 
				return "wb_cloudy";
			case INCANDESCENT: 
				return "wb_tungsten";
			case FLUORESCENT: 
				return "wb_fluorescent";
			default :
				return "wb_auto";
			}
		}
		
		/**
		 * Looks up a drawable by name through JBResource; UNKNOWN gets the auto icon.
		 */
		public Drawable asDrawable() {
			switch (this) {
			case AUTO:
				return JBResource.getDrawable("camera_wb_auto");
			case DAY_LIGHT: 
				return JBResource.getDrawable("camera_wb_daylight");
			case CLOUDY_DAY_LIGHT: 
				return JBResource.getDrawable("camera_wb_cloudy");
			case INCANDESCENT: 
				return JBResource.getDrawable("camera_wb_tungsten");
			case FLUORESCENT: 
				return JBResource.getDrawable("camera_wb_fluorescent");
			default: 
				return JBResource.getDrawable("camera_wb_auto");
			}
		}
		
		/**
		 * Same as asDrawable with the sub names; AUTO and UNKNOWN both use the base name with no
		 * mode suffix.
		 */
		public Drawable asSubDrawable() {
			switch (this) {
			case AUTO: 
				return JBResource.getDrawable("camera_sub_wb");
			case DAY_LIGHT: 
				return JBResource.getDrawable("camera_sub_wb_daylight");
			case CLOUDY_DAY_LIGHT: 
				return JBResource.getDrawable("camera_sub_wb_cloudy");
			case INCANDESCENT: 
				return JBResource.getDrawable("camera_sub_wb_tungsten");
			case FLUORESCENT: 
				return JBResource.getDrawable("camera_sub_wb_fluorescent");
			default: 
				return JBResource.getDrawable("camera_sub_wb");
			}
		}

		public boolean isAuto() {
			return this == AUTO;
		}
		
		public boolean isValid() {
			return this != UNKNOWN;
		}
	}

	public enum FlashMode {
		OFF, 
		AUTO, 
		ON, 
		TORCH, 
		UNKNOWN;

		/**
		 * Matches exactly and is case-sensitive; any other name, such as "red-eye", gives UNKNOWN.
		 */
		public static FlashMode fromApiOneString(String flash) {
			return (flash.equals("off")
					? OFF
					: (flash.equals("auto")
							? AUTO
							: (flash.equals("on")
									? ON
									: (flash.equals("torch")
											? TORCH
											: UNKNOWN))));
		}

		/**
		 * Inverse of fromApiOneString; UNKNOWN gives an empty string.
		 */
		public String asApiOneString() {
			return (this == OFF
					? "off"
					: (this == AUTO
							? "auto"
							: (this == ON
									? "on"
									: (this == TORCH
											? "torch"
											: ""))));
		}

		/**
		 * OFF, TORCH and UNKNOWN all give 1; only AUTO and ON get their own codes, 2 and 3.
		 */
		public int asApiTwoAeInt() {
			return (this == AUTO
					? 2
					: (this == ON
							? 3 
							: 1));
		}

		/**
		 * Only ON and TORCH give non-zero codes. AUTO gives 0 like OFF, and only asApiTwoAeInt
		 * tells the two apart.
		 */
		public int asApiTwoFlashInt() {
			return (this == ON
					? 1 
					: (this == TORCH
							? 2 : 0));
		}
		
		public boolean isValid() {
			return this != UNKNOWN;
		}
	}

	public enum FocusMode {
		AUTO,
		INFINITY,
		MACRO,
		OFF,
		FIXED,
		EDOF,
		CONTINUOUS_PICTURE,
		CONTINUOUS_VIDEO,
		UNKNOWN;

		/**
		 * Has no name for OFF, so it never returns OFF; unmatched names give UNKNOWN.
		 */
		public static FocusMode fromApiOneString(String focus) {
			return (focus.equals("auto")
					? AUTO 
					: (focus.equals("infinity")
							? INFINITY 
							: (focus.equals("macro")
									? MACRO 
									: (focus.equals("fixed")
											? FIXED
											: (focus.equals("edof")
													? EDOF
													: (focus.equals("continuous-picture")
															? CONTINUOUS_PICTURE
															: (focus.equals("continuous-video")
																	? CONTINUOUS_VIDEO : UNKNOWN)))))));
		}

		/**
		 * INFINITY and FIXED have no code here, so they are never returned.
		 */
		public static FocusMode fromApiTwoInt(int focus) {
			return (focus == 1
					? AUTO
					: (focus == 2
							? MACRO
							: (focus == 0
									? OFF
									: (focus == 5
											? EDOF
											: (focus == 4
													? CONTINUOUS_PICTURE 
													: (focus == 3
															? CONTINUOUS_VIDEO : UNKNOWN))))));
		}

		/**
		 * OFF and UNKNOWN both give an empty string, since OFF has no name in this mapping.
		 */
		public String asApiOneString() {
			return (this == AUTO
					? "auto"
					: (this == INFINITY
							? "infinity"
							: (this == MACRO
									? "macro"
									: (this == FIXED 
											? "fixed"
											: (this == EDOF
													? "edof"
													: (this == CONTINUOUS_PICTURE
															? "continuous-picture"
															: (this == CONTINUOUS_VIDEO
																	? "continuous-video" : "")))))));
		}

		/**
		 * Round-trips with fromApiTwoInt; INFINITY, FIXED and UNKNOWN give -1.
		 */
		public int asApiTwoInt() {
			return (this == AUTO
					? 1
					: (this == MACRO
							? 2
							: (this == OFF
									? 0
									: (this == EDOF
											? 5
											: (this == CONTINUOUS_PICTURE 
													? 4
													: (this == CONTINUOUS_VIDEO
															? 3 : -1))))));
		}

		/**
		 * True only for AUTO, MACRO and the two continuous modes; INFINITY, OFF, FIXED, EDOF and
		 * UNKNOWN give false.
		 */
		public boolean isSetFocusArea() {
			return (this == AUTO || this == MACRO || this == CONTINUOUS_PICTURE || this == CONTINUOUS_VIDEO);
		}
		
		/**
		 * The setSupported... methods call this to drop values that did not match.
		 */
		public boolean isValid() {
			return this != UNKNOWN;
		}
	}

}
