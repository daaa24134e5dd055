package com.privodex.support.social;

import android.view.View;

import java.util.HashMap;
import java.util.Locale;

/**
 * A save/share view that reports what the user chose through OnEventListener.
 */
public interface SocialViewable {

    View getView();

    void setOnEventListener(OnEventListener listener);

    interface OnEventListener {
        void onSocialViewEvented(SocialViewable socialView, Event event, HashMap<String, Object> info);
    }

    enum Event {
        BACK, HOME, SAVED, PROMOTION, EDIT_MORE_PIC,
        EDIT, INSTAGRAM, FACEBOOK, TWITTER_WEIBO, TUMBLR, FLICKR, SNAPCHAT, TIKTOK, MORE,
        NONE;

        /**
         * Maps a share button tag of SocialShareView ("edit", "instagram", ... "more") to its event;
         * an unknown tag gives NONE.
         */
        public static Event fromString(String tag) {
            if (tag == null) return NONE;
            switch (tag.toLowerCase(Locale.US)) {
                case "edit": return EDIT;
                case "instagram": return INSTAGRAM;
                case "facebook": return FACEBOOK;
                case "twitter":
                case "weibo": return TWITTER_WEIBO;
                case "tumblr": return TUMBLR;
                case "flickr": return FLICKR;
                case "snapchat": return SNAPCHAT;
                case "tiktok": return TIKTOK;
                case "more": return MORE;
                default: return NONE;
            }
        }

        /**
         * The app a share event goes to; TWITTER_WEIBO is Weibo in China and Twitter elsewhere.
         * Events that are no share give SocialType.NONE.
         */
        public SocialType asSocialType() {
            switch (this) {
                case INSTAGRAM: return SocialType.INSTAGRAM;
                case FACEBOOK: return SocialType.FACEBOOK;
                case TWITTER_WEIBO: return "CN".equals(Locale.getDefault().getCountry()) ? SocialType.WEIBO : SocialType.TWITTER;
                case TUMBLR: return SocialType.TUMBLR;
                case FLICKR: return SocialType.FLICKR;
                case SNAPCHAT: return SocialType.SNAPCHAT;
                case TIKTOK: return SocialType.TIKTOK;
                default: return SocialType.NONE;
            }
        }
    }
}
