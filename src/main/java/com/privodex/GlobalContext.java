/*
 * Process-wide wrapper around the Application that also starts the other global modules.
 * register() creates the wrapper only once, then calls each module's register in a fixed order,
 * GlobalCodec first. context() returns null before register() or after unregister().
 */
package com.privodex;

import android.app.Application;
import android.content.ContextWrapper;

import java.lang.ref.WeakReference;

public class GlobalContext extends ContextWrapper {

    private static class Holder {
        public static GlobalContext SINGLETON_INSTANCE = null;
    }

    public static GlobalContext context() {
        return Holder.SINGLETON_INSTANCE;
    }

    public static void register(Application application) {
        if (Holder.SINGLETON_INSTANCE == null) {
            Holder.SINGLETON_INSTANCE = new GlobalContext(application);
        }
        GlobalCodec.register();
        GlobalControl.register();
        GlobalPreferences.register();
        GlobalResource.register();
        GlobalFileProvider.register();
        GlobalFeature.registerDevice();
        GlobalFeature.registerDeviceAsync(true);
    }

    public static void clean(Application application) {
        GlobalCodec.clean();
    }

    /**
     * Clears only the wrapper; the codec pool stays until GlobalCodec.destroy().
     */
    public static void unregister() {
        Holder.SINGLETON_INSTANCE = null;
    }

    /**
     * getApplication() returns null once the Application has been collected.
     */
    private WeakReference<Application> refApplication;

    private GlobalContext(Application application) {
        super(application);
        this.refApplication = new WeakReference<>(application);
    }

    public Application getApplication() {
        return refApplication != null ? refApplication.get() : null;
    }

}
