/*
 * Compile-time switches for logging, ads, payment, the guide and timeline debugging. Within this
 * code, Application passes the AD_* values to AdEngine and PAYMENT_DEBUG_PURCHASE to
 * GlobalPayment.register.
 */
package com.privodex.rookie;

import com.privodex.payment.ad.AdLocation;

public class AppDefine {

	public static final boolean LOG_APP_ONCE_ENABLED = true;
	public static final boolean LOG_CRASH_REPORT_ENABLED = true;
	
	public static final boolean LOG_PRINT_ENABLED = false;
	public static final boolean LOG_LOOPER_ENABLED = false;
	public static final boolean LOG_DEBUG_ENABLED = false;

	/**
	 * Java inlines static final boolean constants into the classes that read them, so changing one
	 * means recompiling those classes. AD_TEST_LOCATION is an enum value, not a constant
	 * expression, so it is read when the program runs.
	 */
	public static final boolean AD_LOG_KEY_ENABLED = false;
	public static final boolean AD_TEST_KEY_ENABLED = false;
	public static final boolean AD_TEST_DEVICE_ENABLED = false;
	public static final AdLocation AD_TEST_LOCATION = AdLocation.DEFAULT;

	public static final boolean DEVICE_INFORMATION_PRINT_ENABLED = false;
	public static final boolean AUTO_SAVE_SEQUENCE_ENABLED = false;
	
	public static final boolean PAYMENT_RESET = false;

	public static final boolean PICKER_IGNORING_UNSUPPORTED = false;
	
	public static final boolean GUIDE_PASS_ENABLED = false;

	/**
	 * With the values above, the real purchase flow is on, the debug purchase is off, and premium
	 * is not forced.
	 */
	public static final boolean PAYMENT_START = true;
	public static final boolean PAYMENT_DEBUG_PURCHASE = false;
	public static final boolean PAYMENT_ALWAYS_ENABLED = false;
	
	public static final boolean TIMELINE_I420_WHITE_BITMAP_ENABLED = false;
	public static final boolean TIMELINE_I420_DRAW_INDEX_ENABLED = false;
	public static final boolean TIMELINE_THUMBNAIL_LOAD_DISABLED = false;
	
	public static final boolean GUIDE_ALWAYS_SHOW_ENABLED = false;
}
