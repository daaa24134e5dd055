/*
 * Registers the app with GlobalFeature, using the package name as both name and identifier when
 * none are given; the Application itself is not passed on.
 */
package com.privodex.zlegacy;

import android.app.Application;

import com.privodex.GlobalFeature;

public class GlobalHelper {

	public static void register(Application application) { 
		register(application, application.getPackageName(), application.getPackageName());
	}
	
	public static void register(Application application, String name, String identifier) { 
		GlobalFeature.registerApp(name, identifier, null, null, 0);
	}
}
