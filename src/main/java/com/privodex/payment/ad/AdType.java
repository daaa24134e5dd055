package com.privodex.payment.ad;

/**
 * The ad network an AdId belongs to.
 */
public enum AdType {

    ADMOB,
    FACEBOOK,

    ;
}
