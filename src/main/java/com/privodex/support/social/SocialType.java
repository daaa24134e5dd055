/*
 * Lists the social targets and maps each one to an Android package name and a display name; NONE
 * maps to empty strings for both. The two Flickr constants share the display name "Flickr". They
 * resolve to different packages through getFilckrPackageName.
 */
package com.privodex.support.social;

public enum SocialType {
    INSTAGRAM,
    FACEBOOK,
    TWITTER,
    WEIBO,
    TUMBLR,
    FLICKR_YAHOO, FLICKR,
    SNAPCHAT,
    TIKTOK,
    NONE;

    public String getPackageName() {
        if (this == INSTAGRAM) return "com.instagram.android";
        else if (this == FACEBOOK) return "com.facebook.katana";
        else if (this == TWITTER) return "com.twitter.android";
        else if (this == TUMBLR) return "com.tumblr";
        else if (this == FLICKR_YAHOO || this == FLICKR) return getFilckrPackageName();
        else if (this == WEIBO) return  "com.sina.weibo";
        else if (this == SNAPCHAT) return  "com.snapchat.android";
        else if (this == TIKTOK) return  "com.ss.android.ugc.trill";
        else return  "";
    }

    /**
     * Any constant other than FLICKR_YAHOO, even a non-Flickr one, gets the second package name
     * here. getPackageName only calls this for the two Flickr constants.
     */
    public String getFilckrPackageName() {
        if (this == FLICKR_YAHOO) return "com.yahoo.mobile.client.android.flickr";
        else return  "com.flickr.android";
    }

    public String getName() {
        if (this == INSTAGRAM) return "Instagram";
        else if (this == FACEBOOK) return "Facebook";
        else if (this == TWITTER) return "Twitter";
        else if (this == TUMBLR) return "Tumblr";
        else if (this == FLICKR_YAHOO || this == FLICKR) return "Flickr";
        else if (this == WEIBO) return  "Weibo";
        else if (this == SNAPCHAT) return  "Snapchat";
        else if (this == TIKTOK) return  "Tiktok";
        else return  "";
    }
}
