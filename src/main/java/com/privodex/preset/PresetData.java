/*
 * Holds an ordered list of groups alongside a key-to-group map, and resolves a flat item index
 * across all groups to a group and a local position. refreshGroupIndex gives each group its
 * starting position in the flat sequence, and the index lookups call it first. The cached
 * positions are only recomputed after invalidateGroupIndex clears the flag. addGroup and
 * insertGroup do not clear it, so callers must invalidate after changing groups or item counts.
 */
package com.privodex.preset;

import com.privodex.lang.Enumerable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class PresetData<G extends PresetGroup> {
  /**
   * Shared instance handed out for unknown keys, so anything added to it is seen by every holder
   * of EMPTY.
   */
  public static final PresetData EMPTY = new PresetData();

  protected boolean mGroupIndexed;
  protected List<G> mGroups = new ArrayList<G>();
  /**
   * Insertion-ordered, so map iteration follows the order keys were first put, which insertGroup
   * does not change.
   */
  protected Map<String, G> mGroupMap = new LinkedHashMap<String, G>();

  public void addGroup(String key, G group) {
    mGroups.add(group);
    mGroupMap.put(key, group);
  }

  public void insertGroup(int index, String key, G group) {
    mGroups.add(index, group);
    mGroupMap.put(key, group);
  }

  /**
   * Assigns running front indexes: groups of 3, 0 and 2 items get 0, 3 and 3; the empty group's
   * back index is then 2.
   */
  public void refreshGroupIndex() {
    if (!mGroupIndexed) {
      mGroupIndexed = true;
      int frontIndex = 0;
      for (G group : mGroups) {
        group.setItemFrontIndex(frontIndex);
        frontIndex += group.getItemCount();
      }
    }
  }

  public void invalidateGroupIndex() {
    mGroupIndexed = false;
  }

  public boolean containKey(String key) {
    return mGroupMap.containsKey(key);
  }

  public G getGroup(String key) {
    return mGroupMap.get(key);
  }

  public G getGroup(int index) {
    return mGroups.get(index);
  }

  public List<G> getGroups() {
    return mGroups;
  }

  public Map<String, G> getGroupMap() {
    return mGroupMap;
  }

  /**
   * Returns the first group whose back index reaches itemIndex, so empty groups are skipped
   * naturally; with no groups the result is -1.
   */
  public int getGroupIndex(int itemIndex) {
    refreshGroupIndex();
    for (int i = 0; i < mGroups.size(); i++) {
      if (itemIndex <= mGroups.get(i).getItemBackIndex()) {
        return i;
      }
    }

    // Indexes past the end fall into the last group.
    return mGroups.size() - 1;
  }

  public int getTotalItemCount() {
    int itemCount = 0;
    for (G group : mGroups) {
      itemCount += group.getItems().size();
    }
    return itemCount;
  }

  public PresetItem getItem(int groupIndex, int itemIndex) {
    if (mGroups.get(groupIndex) != null) {
      return mGroups.get(groupIndex).getItem(itemIndex);
    }
    return null;
  }

  /**
   * With groups of 3 and 2 items, itemIndex 4 resolves to group 1 (back index 4) and local
   * position 4 - 3 = 1.
   */
  public PresetItem getItem(int itemIndex) {
    G group = mGroups.get(getGroupIndex(itemIndex));
    return group.getItem(itemIndex - group.mItemFrontIndex);
  }

  public void enumerateAllItem(Enumerable enumerable) {
    enumerateAllItem(enumerable, new AtomicBoolean(false));
  }

  /**
   * Walks groups in map order rather than list order, checking stop after each group as well as
   * inside each group's own loop.
   */
  public void enumerateAllItem(Enumerable enumerable, AtomicBoolean stop) {
    for (String key : mGroupMap.keySet()) {
      mGroupMap.get(key).enumerateItem(enumerable, stop);
      if (stop.get()) {
        break;
      }
    }
  }

  /**
   * Returns the position within the owning group, not the flat index; -1 when no group holds the
   * object.
   */
  public int groupItemIndexOf(Object object) {
    refreshGroupIndex();

    int index = -1;
    for (G group : mGroups) {
      index = group.mItems.indexOf(object);
      if (index != -1) {
        break;
      }
    }

    return index;
  }

  /**
   * Adds the owning group's front index, so item 1 of a group starting at 3 yields 4.
   */
  public int totalItemIndexOf(Object object) {
    refreshGroupIndex();

    int index = -1;
    for (G group : mGroups) {
      index = group.mItems.indexOf(object);
      if (index != -1) {
        return (group.mItemFrontIndex + index);
      }
    }

    return index;
  }

}
