/*
 * Drives building a preset data object: parseData creates the container, then parses from the
 * default root key and target object, then runs the finalize hook. Subclasses supply the source
 * object and the walk over elements, attributes and values. Each element and value found is passed
 * to an optional adapter, which fills the container under construction. The data class and adapter
 * can come from the options map or be set before parseData is called.
 */
package com.privodex.preset;

import com.privodex.lang.OptionMap;

public abstract class PresetParser<T extends PresetData> {
  private Class<T> mDataClass;

  protected T mParsingData;
  protected PresetAdapter<T> mAdapter;

  /**
   * A value of the wrong type is logged and ignored, leaving that field unset.
   */
  public PresetParser(OptionMap options) {
    try {
      if (options.containsKey(Key.DATA_CLASS)) {
        mDataClass = (Class<T>) options.get(Key.DATA_CLASS);
      }
    }
    catch (ClassCastException e) {
      e.printStackTrace();
    }
    try {
      if (options.containsKey(Key.ADAPTER)) {
        mAdapter = (PresetAdapter<T>) options.get(Key.ADAPTER);
      }
    }
    catch (ClassCastException e) {
      e.printStackTrace();
    }
  }

  public void setDataClass(Class<T> dataClass) {
    mDataClass = dataClass;
  }

  public void setAdapter(PresetAdapter<T> adapter) {
    mAdapter = adapter;
  }

  /**
   * Without a data class a plain PresetData is built. If creation fails, the error is logged and
   * the previous container (null on the first call) is returned.
   */
  public T parseData() {
    try {
      if (mDataClass != null) {
        mParsingData = mDataClass.newInstance();
      }
      else {
        mParsingData = (T) PresetData.class.newInstance();
      }
      parse(defaultTargetKey(), defaultTargetObject());
    }
    catch (InstantiationException e) {
      e.printStackTrace();
    }
    catch (IllegalAccessException e) {
      e.printStackTrace();
    }
    catch (ClassCastException e) {
      e.printStackTrace();
    }
    finally {
      // Runs whether parsing succeeded or threw, so subclasses can release resources here.
      parseFinalized();
    }
    return mParsingData;
  }

  protected void parse(String key, Object object) {
    parseChild(key, object);
  }

  protected abstract void parseChild(String key, Object object);

  protected void parseFinalized() {

  }

  protected String defaultTargetKey() {
    return Key.ROOT_ELEMENT;
  }

  protected abstract Object defaultTargetObject();

  protected abstract void enumerateChildElement(String key, Object object);

  protected abstract void enumerateChildAttributes(String key, Object object);

  protected abstract void enumerateChildValue(String key, Object object);

  /**
   * Each attach or detach call is a no-op when no adapter is set.
   */
  protected void attachChildElement(String key) {
    if (mAdapter != null) {
      mAdapter.attachChildElement(mParsingData, key);
    }
  }

  protected void attachChildValue(String key, String value) {
    if (mAdapter != null) {
      mAdapter.attachChildValue(mParsingData, key, value);
    }
  }

  protected void attachChildAttributes(String key, OptionMap attributes) {
    if (mAdapter != null) {
      mAdapter.attachChildAttributes(mParsingData, key, attributes);
    }
  }

  protected void detachChildElement(String key) {
    if (mAdapter != null) {
      mAdapter.detachChildElement(mParsingData, key);
    }
  }

  public static class Key {
    public static final String ROOT_ELEMENT = "root";

    public static final String INPUT_STREAM = "input_stream";

    public static final String DATA_CLASS = "data_class";
    public static final String ADAPTER = "adapter";
  }
}
