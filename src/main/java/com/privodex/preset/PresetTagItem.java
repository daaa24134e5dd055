/*
 * A tag entry built from an attribute map, holding an id, index, type, display name, language key
 * and two resource names. The constructor loads the attributes right away. Absent attributes keep
 * the defaults: id -1, index 0, type THEME, empty strings for the names, and null for the resource
 * names. The entry never reports itself as obtained or as checked for updates.
 */
package com.privodex.preset;

import com.privodex.lang.OptionMap;

public class PresetTagItem extends PresetItem {
  protected int mId = -1;
  protected int mIndex = 0;
  protected Type mType = Type.THEME;

  protected String mName = "";
  protected String mLanguageKey = "";

  protected String mNormalResourceName = null;
  protected String mSelectedResourceName = null;

  public PresetTagItem(OptionMap attributes) {
    this.initAttributes(attributes);
  }

  @Override
  public void initAttributes(OptionMap attributes) {
    if (attributes.containsKey("id")) {
      // The value must be a boxed Integer; any other type fails the cast and null fails unboxing.
      mId = (int) attributes.get("id");
    }
    if (attributes.containsKey("index")) {
      mIndex = (int) attributes.get("index");
    }
    if (attributes.containsKey("type")) {
      // Anything other than "style" or "function" becomes THEME.
      mType = Type.fromString((String) attributes.get("type"));
    }

    if (attributes.containsKey("name")) {
      mName = (String) attributes.get("name");
    }
    if (attributes.containsKey("language-key")) {
      mLanguageKey = (String) attributes.get("language-key");
    }
    if (attributes.containsKey("normal_resource_name")) {
      // Read through getString unlike the fields above, which cast the raw value.
      mNormalResourceName = attributes.getString("normal_resource_name");
    }
    if (attributes.containsKey("selected_resource_name")) {
      mSelectedResourceName = attributes.getString("selected_resource_name");
    }
  }

  public void setNormalResourceName(String name) {
    mNormalResourceName = name;
  }

  public void setSelectedResourceName(String name) {
    mSelectedResourceName = name;
  }

  /**
   * Tags are never treated as obtained.
   */
  @Override
  public boolean isObtained() {
    return false;
  }

  @Override
  public boolean isUpdatingChecked() {
    return false;
  }

  public int getId() {
    return mId;
  }

  public int getIndex() {
    return mIndex;
  }

  public String getName() {
    return mName;
  }

  public String getLanguageKey() {
    return mLanguageKey;
  }

  public String getNormalResourceName() {
    return mNormalResourceName;
  }

  public String getSelectedResourceName() {
    return mSelectedResourceName;
  }

  public Type getType() {
    return mType;
  }

  public enum Type {
    STYLE, THEME, FUNCTION;

    public static Type fromString(String mode) {
      if (mode.equals("style")) {
        return STYLE;
      }
      else if (mode.equals("function")) {
        return FUNCTION;
      }
      else {
        return THEME;
      }
    }
  }
}
