/*
 * Reads the private mScroller field of a HorizontalScrollView through reflection and hands it back
 * as an OverScroller. The Field handle is looked up once and cached in static fields. getScroller
 * returns null when the lookup failed or when the stored value is not an OverScroller.
 */
package com.privodex.lang.extension;

import android.widget.HorizontalScrollView;
import android.widget.OverScroller;

import java.lang.reflect.Field;

public class HorizontalScrollViewExtension {

    static Class staticTargetClazz = null;
    static Field staticTargetScrollerField;

    private static void init() {
        
        // staticTargetClazz acts as the done flag and is set before the lookup, so a failed lookup
        // is never retried and leaves the Field null.
        if (staticTargetClazz == null) {

            staticTargetClazz = HorizontalScrollView.class;

            try {
                staticTargetScrollerField = HorizontalScrollView.class.getDeclaredField("mScroller");
                staticTargetScrollerField.setAccessible(true);
            }
            catch (NoSuchFieldException | NullPointerException | SecurityException e) {
                e.printStackTrace();
            }

        }

    }

    public static OverScroller getScroller(HorizontalScrollView horizontalScrollView) {
        
        HorizontalScrollViewExtension.init();

        OverScroller scroller = null;

        // Without both cached handles, reflection is skipped and the result stays null.
        if (staticTargetClazz != null && staticTargetScrollerField != null) {
            try {

                Object object = staticTargetScrollerField.get(horizontalScrollView);
                if (object != null && object instanceof OverScroller) {
                    scroller = (OverScroller) object;
                }

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return scroller;
        
    }

}
