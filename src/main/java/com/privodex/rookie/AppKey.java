package com.privodex.rookie;

/**
 * Product ids here are the keys given to GlobalPayment. Note that FUNCTION_LAYOUT is the magazine
 * product and FUNCTION_BACKGROUND is the shape product.
 */
public class AppKey {

	/**
	 * Google Play RookieCam 인앱(기능)
	 */
	public static final String FUNCTION_FILTER = "rookie.iap001.filter";
	public static final String FUNCTION_STICKER = "rookie.iap002.sticker";
	public static final String FUNCTION_BACKGROUND = "rookie.iap003.shape";
	public static final String FUNCTION_LAYOUT = "rookie.iap004.magazine";
	
	/**
	 * Google Play RookieCam 인앱(프리미엄)
	 */
	public static final String PREMIUM_DISCOUNT = "rookie.full"; // 세일 상품
	public static final String PREMIUM_NORMAL = "rookie.full2"; // 기본 상품

	/**
	 * RookieCam 플러리(Flurry)
	 */
	public static final String FLURRY = "YOUR_FLURRY_API_KEY";
	
	
	/**
	 * 
	 * Request Code RookieCam 갤러리
	 */
	public static final int REQUEST_CODE_GALLERY_DEFAULT = 1000;
	/**
	 * Gallery codes 1000-1003 stay distinct from the camera code 5000, so results can be told
	 * apart by requestCode.
	 */
	public static final int REQUEST_CODE_GALLERY_FRONT = 1001;
	public static final int REQUEST_CODE_GALLERY_ADDITIONAL = 1002;
	public static final int REQUEST_CODE_GALLERY_DOUBLE_EXPOSURE = 1003;
	
	/**
	 * Request Code RookieCam 카메라
	 */
	public static final int REQUEST_CODE_CAMERA_DEFAULT = 5000;
}
