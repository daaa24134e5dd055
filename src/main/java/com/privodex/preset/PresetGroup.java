/*
 * Keeps a group's items both in order and by key, and carries the group's offset into the flat
 * sequence that the owning data container assigns. The list and map are updated together by the
 * add, insert and remove methods, so items should only change through them to keep the two in
 * step. The group is itself an item, so groups can be treated like entries.
 */
package com.privodex.preset;

import com.privodex.lang.Enumerable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PresetGroup<T extends PresetItem> extends PresetItem {
  /**
   * Set by the container's index refresh; stale until that runs again.
   */
  protected int mItemFrontIndex;
  protected List<T> mItems = new ArrayList<T>();
  protected Map<String, T> mItemMap = new LinkedHashMap<String, T>();

  public PresetGroup() {

  }

  public void addItem(String key, T object) {
    mItems.add(object);
    mItemMap.put(key, object);
  }

  public void insertItem(int index, String key, T object) {
    mItems.add(index, object);
    mItemMap.put(key, object);
  }

  public void removeItem(String key) {
    T object = getItem(key);
    mItems.remove(object);
    // Removes the mapping only if it still points to the same object.
    mItemMap.remove(key, object);
  }

  public void removeItem(T object) {
    // Key lookup is by identity, so an equal but different object finds no key.
    String key = keyOf(object);
    mItems.remove(object);
    mItemMap.remove(key);
  }

  public int getItemFrontIndex() {
    return mItemFrontIndex;
  }

  public void setItemFrontIndex(int frontIndex) {
    mItemFrontIndex = frontIndex;
  }

  public int getItemBackIndex() {
    // A group starting at 3 with 2 items ends at 4; an empty group ends one before its front.
    return (mItemFrontIndex + mItems.size() - 1);
  }

  public int getItemCount() {
    return mItems.size();
  }

  public List<T> getItems() {
    return mItems;
  }

  public T getItem(int index) {
    return mItems.get(index);
  }

  public T getItem(String key) {
    return mItemMap.get(key);
  }


  public void enumerateItem(Enumerable<T> enumerable) {
    enumerateItem(enumerable, new AtomicBoolean());
  }

  /**
   * A null enumerable visits nothing; stop is read after each callback, so the item that set it is
   * still visited.
   */
  public void enumerateItem(Enumerable<T> enumerable, AtomicBoolean stop) {
    if (enumerable != null) {
      for (T object : mItems) {
        enumerable.enumerateObject(object);
        if (stop.get()) {
          break;
        }
      }
    }
  }

  public String keyOf(T object) {
    for (String key : mItemMap.keySet()) {
      if (mItemMap.get(key) == object) {
        return key;
      }
    }
    return null;
  }

  public int indexOf(T object) {
    return mItems.indexOf(object);
  }


}
