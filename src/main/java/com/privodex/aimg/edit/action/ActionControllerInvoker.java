/*
 * Runs an image-processing step given by a class or class name, calling its static
 * createProcessedImage through reflection. The string overload resolves the class and delegates to
 * the Class overload. Both print any exception's stack trace and return null instead of throwing.
 */
package com.privodex.aimg.edit.action;

import android.content.Context;

import com.privodex.aimg.engine.Image;

import java.lang.reflect.Method;
import java.util.HashMap;

public class ActionControllerInvoker {
	
	// Calls the class's static createProcessedImage(Context, Image, HashMap, HashMap) by reflection.
	public static Image createProcessedImage(Class className, Context context, Image sourceImage, HashMap<String, Object> adjustment, HashMap<String, Object> option) {
		Method method;
		
		Image inst = null;
		
		try {
			// getMethod finds only public methods with exactly these parameter types; if none
			// exists, NoSuchMethodException is caught below and null is returned.
			method = className.getMethod("createProcessedImage", Context.class, Image.class, HashMap.class, HashMap.class);
			
			// The null receiver works only for a static method; a non-static match or a non-Image
			// result throws, which is caught and gives null.
			inst = (Image) method.invoke(null, context, sourceImage, adjustment, option);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return inst;
	}
	
	public static Image createProcessedImage(String className, Context context, Image sourceImage, HashMap<String, Object> adjustment, HashMap<String, Object> option) {
		
		Class actionControllerClass;
		
		Image createdImage = null;
		
		try {
			// An unknown or unqualified name throws ClassNotFoundException, which is caught,
			// giving null.
			actionControllerClass = Class.forName(className);
			createdImage = createProcessedImage(actionControllerClass, context, sourceImage, adjustment, option);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return createdImage;
	}
	
}
