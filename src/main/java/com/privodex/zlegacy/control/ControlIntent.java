package com.privodex.zlegacy.control;

import android.content.Intent;

/**
 * Intent helpers. A launching screen puts its request code into the "requestCode" extra.
 */
public class ControlIntent {

    public static final String EXTRA_REQUEST_CODE = "requestCode";

    public static class Util {

        /**
         * @return the "requestCode" extra, or -1 when the intent is null or has none.
         */
        public static int getRequestCode(Intent intent) {
            if (intent == null) return -1;
            return intent.getIntExtra(EXTRA_REQUEST_CODE, -1);
        }
    }
}
