/*
 * Base for preset entries: tracks an updating flag and a pricing type, and leaves obtained state,
 * update checking and attribute loading to subclasses. ItemType maps between the type, an int code
 * and text, choosing the type from an int, a string or an attribute map. Unknown input falls back
 * to NORMAL.
 */
package com.privodex.preset;

import com.privodex.lang.OptionMap;

public abstract class PresetItem {
  protected boolean mUpdating;
  protected ItemType mItemType;

  public void setUpdating(boolean updating) {
    mUpdating = updating;
  }

  public boolean isUpdating() {
    return mUpdating;
  }

  public abstract boolean isObtained();

  public abstract boolean isUpdatingChecked();

  public abstract void initAttributes(OptionMap attributes);

  public ItemType getItemType() {
    return mItemType;
  }

  public void setItemType(ItemType itemType) {
    mItemType = itemType;
  }

  public boolean isPremium() {
    return (mItemType == ItemType.PREMIUM);
  }

  public boolean isFreeAfterReview() {
    return (mItemType == ItemType.FREE_AFTER_REVIEW);
  }

  public boolean isFreeAfterInstagram() {
    return (mItemType == ItemType.FREE_AFTER_INSTAGRAM);
  }

  public enum ItemType {
    NORMAL (0, "normal"),
    PREMIUM (1, "premium"),
    FREE_AFTER_REVIEW (2, "free_after_review"),
    FREE_AFTER_INSTAGRAM (3, "free_after_instagram");

    private int value;
    private String text;

    ItemType(int value, String text) {
      this.value = value;
      this.text = text;
    }

    public int asInt() {
      return value;
    }

    public String asString() {
      return text;
    }

    /**
     * Unknown codes such as 7 yield NORMAL.
     */
    public static ItemType valueOf(int value) {
      for (ItemType item : values()) {
        if (item.asInt() == value) {
          return item;
        }
      }
      return NORMAL;
    }

    /**
     * Matches either the lowercase text or the constant name, so "premium" and "PREMIUM" both give
     * PREMIUM; "true" and "false" are tried on the first pass and map to PREMIUM and NORMAL.
     */
    public static ItemType from(String string) {
      for (ItemType item : values()) {
        if (item.asString().equals(string) || item.toString().equals(string)) {
          return item;
        }
        else if (string.equalsIgnoreCase("true")) {
          return PREMIUM;
        }
        else if (string.equalsIgnoreCase("false")) {
          return NORMAL;
        }
      }
      return NORMAL;
    }

    /**
     * Checked in priority order: a non-empty review flag wins over instagram, which wins over
     * premium.
     */
    public static ItemType from(OptionMap attributes) {
      if (attributes.getString("free_after_review").length() > 0 ||
          attributes.getString("free_with_review").length() > 0)
        return FREE_AFTER_REVIEW;
      else if (attributes.getString("free_after_instagram").length() > 0)
        return FREE_AFTER_INSTAGRAM;
      else if (attributes.getString("premium").length() > 0)
        return PREMIUM;
      else
        return NORMAL;
    }
  }

}
