/*
 * Wraps Java reflection lookups and calls so that every failure is printed as a stack trace and
 * returned as null instead of thrown.
 */
package com.privodex.zlegacy;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class GlobalClass {

	private static String TAG = GlobalClass.class.getSimpleName();

	public static Class<?> forName(String className) { 

		Class<?> classOfName = null;
		try {
			classOfName = Class.forName(className);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return classOfName;
	}

	/**
	 * Class.getConstructor finds only public constructors; a null class or no match gives null.
	 */
	public static Constructor getConstructor(Class<?> classOfConstructor, Class<?>... paramSet) { 

		Constructor constructor = null;
		if (classOfConstructor != null) { 

			try {
				constructor = classOfConstructor.getConstructor(paramSet);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return constructor;
	}

	/**
	 * A null constructor fails inside the try with NullPointerException and, like any construction
	 * error, comes back as null.
	 */
	public static Object newInstance(Constructor constructor, Object... paramInstances) { 

		Object instanceOfConstructor = null;
		try {
			instanceOfConstructor = constructor.newInstance(paramInstances);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return instanceOfConstructor;
	}

	public static Method getMethod(Class<?> classOfMethod, String methodName, Class<?>... paramSet) { 

		Method methodOfName = null;
		try {
			methodOfName = classOfMethod.getMethod(methodName, paramSet);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return methodOfName;
	}
	
	/**
	 * A void or null-returning method also yields null, so null alone does not mean failure;
	 * exceptions thrown by the invoked method arrive wrapped and are swallowed here too.
	 */
	public static Object invoke(Object instance, Method getMethod, Object... paramInstances) { 
		
		Object getObject = null;
		
		try {
			getObject = getMethod.invoke(instance, paramInstances);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return getObject;
	}
	
}
