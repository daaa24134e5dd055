/*
 * Process-wide registry mapping keys to parsed preset data, reached through store().
 */
package com.privodex.preset;

import java.util.LinkedHashMap;
import java.util.Map;

public class PresetStore {
  private Map<String, PresetData> dataMap = new LinkedHashMap<>();

  /**
   * Loaded on the first call to store(), so the instance is created lazily by class
   * initialization.
   */
  private static class Holder {
    public static final PresetStore SINGLETON_INSTANCE = new PresetStore();
  }

  public static PresetStore store() {
    return Holder.SINGLETON_INSTANCE;
  }

  private PresetStore() {

  }

  /**
   * Missing keys return the shared EMPTY container rather than null; a key stored with null still
   * returns null.
   */
  public PresetData getData(String key) {
    if (dataMap.containsKey(key)) {
      return dataMap.get(key);
    }
    else {
      return PresetData.EMPTY;
    }
  }

  public void putData(String key, PresetData data) {
    dataMap.put(key, data);
  }
}
