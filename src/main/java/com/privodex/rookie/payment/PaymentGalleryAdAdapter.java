/*
 * Supplies the gallery with ad views for two lists: a scroll banner for the album list and a small
 * native banner for the photo list. The gallery asks for heights and views, then calls load, reset
 * and release with the same host view. Each of those calls casts the host to the banner type its
 * get method creates, so only those views may be passed. Ads are used only when AdEngine reports
 * them as enabled.
 */
package com.privodex.rookie.payment;

import android.content.Context;
import android.view.View;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.payment.ad.AdEngine;
import com.privodex.payment.ad.banner.AdAbstractBanner;
import com.privodex.payment.ad.banner.AdNativeScrollBanner;
import com.privodex.payment.ad.banner.AdNativeSmallBanner;
import com.privodex.support.gallery.ad.GalleryAd;

public class PaymentGalleryAdAdapter implements GalleryAd.Adapter {

	@Override
	public boolean useAd() {
		return AdEngine.isAdEnabled();
	}

	/**
	 * A fixed gap added under the album ad when the gallery reserves the row height.
	 */
	public int getAlbumListAdBlankHeight() {
		return 38;
	}

	@Override
	public int getAlbumListAdViewHeight() {
		// On phones this is 300 + 38 = 338, and on other screens 410 + 38 = 448.
		return getAlbumListAdHeight() + getAlbumListAdBlankHeight();
	}

	public int getAlbumListAdHeight() {
		return GlobalFeature.getScreenType().isPhone() ? 300 : 410;
	}

	@Override
	public View getAlbumListAdView(Context context) {
		return new AdNativeScrollBanner(context, GlobalResource.getString("advertise_gallery_scroll"), getAlbumListAdHeight(), getAlbumListAdViewHeight(),
				0xFFE4E4E4, 0xFFFFFFFF,
				"ad_facebook_scroll_title", "ad_facebook_scroll_title");
	}

	@Override
	public void resetAlbumListAdView(View adHost) {
		AdNativeScrollBanner adView = (AdNativeScrollBanner) adHost;

		adView.resetAd();
	}

	@Override
	public void releaseAlbumListAdView(View adHost) {
		AdNativeScrollBanner adView = (AdNativeScrollBanner) adHost;

		adView.release();
	}

	@Override
	public void loadAlbumListAdView(View adHost, final Runnable loaded, final Runnable error, boolean test) {
		AdNativeScrollBanner adView = (AdNativeScrollBanner) adHost;

		adView.loadAd(test);

		adView.setOnAdBannerListener(new AdAbstractBanner.OnAdBannerListener() {
			@Override
			public void onAdLoaded() {
				if (loaded != null) loaded.run();
			}

			@Override
			public void onAdError(Error adError) {
				if (error != null) error.run();
			}
		});
	}

	public int getPhotoListAdViewHeightDip() {
		return GlobalResource.getDimensionInt("advertise_gallery_height");
	}

	@Override
	public int getPhotoListAdViewHeight() {
		return GlobalResource.getPxInt(getPhotoListAdViewHeightDip());
	}

	@Override
	public View getPhotoListAdView(Context context) {
		// The banner width is the short content side minus both side spaces. The container width
		// subtracts only the right space, so it keeps the left inset.
		int widthLeft = (int) GlobalResource.getDimension("gallery_photo_ad_space_width_left");
		int widthRight = (int) GlobalResource.getDimension("gallery_photo_ad_space_width_right");
		int width = GlobalFeature.getContentSize().getShortLength() - widthLeft - widthRight;
		int containerWidth = GlobalFeature.getContentSize().getShortLength() - widthRight;

		return new AdNativeSmallBanner(context, AdEngine.getAdmobAdIds(GlobalResource.getString("advertise_gallery_admob")), width, containerWidth, getPhotoListAdViewHeightDip(), GlobalResource.getColor("advertise_gallery"), GlobalResource.getDrawable("native_ad_gallery"));
	}

	@Override
	public void resetPhotoListAdView(View adHost) {
		AdNativeSmallBanner adView = (AdNativeSmallBanner) adHost;

		adView.resetAd();
	}

	@Override
	public void releasePhotoListAdView(View adHost) {
		AdNativeSmallBanner adView = (AdNativeSmallBanner) adHost;

		adView.release();
	}

	@Override
	public void loadPhotoListAdView(View adHost, final Runnable loaded, final Runnable error, boolean test) {
		AdNativeSmallBanner adView = (AdNativeSmallBanner) adHost;

		adView.loadAd(test);

		adView.setOnAdBannerListener(new AdAbstractBanner.OnAdBannerListener() {
			@Override
			public void onAdLoaded() {
				if (loaded != null) loaded.run();
			}

			@Override
			public void onAdError(Error adError) {
				if (error != null) error.run();
			}
		});
	}
}
