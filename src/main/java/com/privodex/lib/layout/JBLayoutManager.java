/*
 * Keeps layout collections, keyed by name, in one static map that setLayouts fills from
 * JBLayoutParser and that callers query through a lazily created shared instance.
 */
package com.privodex.lib.layout;

import java.util.HashMap;
import java.util.Map;

public class JBLayoutManager {

	// SharedInstance

	private final String TAG = "JBLayoutManager";
	/**
	 * Created on the first getManager call; the collections map is static, so every instance,
	 * including ones built with the public constructor, reads the same data.
	 */
	private static JBLayoutManager sharedInstance;

	
// Value
	
	private static Map<String, JBLayoutCollection> collections = new HashMap<String, JBLayoutCollection>();
	
	
// Constructor

	public static JBLayoutManager getManager() {
		if (sharedInstance == null) sharedInstance = new JBLayoutManager();
		return sharedInstance;
	}

	public JBLayoutManager() {
	}

// Public - Other methods
	
	public static void setLayouts(String layoutsName) {
		// Clearing first means each call replaces all collections instead of merging them with
		// earlier ones.
		collections.clear();
		collections.putAll(JBLayoutParser.parse(layoutsName));
	}

	public JBLayoutCollection getCollection(String key) {
		return collections.get(key);
	}
	
	public JBLayout getLayout(String key) {
		// Linear search by layout name across all collections. HashMap order is unspecified, so
		// when two collections hold the same name, either match may be returned; null means no
		// match.
		for (String k : collections.keySet()) {
			for (JBLayout layout : collections.get(k).getLayouts()) {
				if (layout.name.equals(key)) {
					return layout;
				}
			}
		}
		return null;
	}
	
}
