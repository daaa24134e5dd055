/*
 * Picks the generated data-binding class for this module's two layouts. The layout resource ids
 * map to the small local constants 1 and 2, and getDataBinder uses that constant together with the
 * root view's tag to choose which binding to build. getLayoutId runs the lookup in reverse, from
 * tag string to layout id, and convertBrIdToString turns binding ids into names. Lookups that miss
 * give null or 0 rather than throwing, and collectDependencies returns one further mapper, from
 * the base adapters library.
 */
package com.privodex;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.privodex.databinding.AvEditorBindingImpl;
import com.privodex.databinding.AvPickerActivityBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_AVEDITOR = 1;

  private static final int LAYOUT_AVPICKERACTIVITY = 2;

  /**
   * Keys are R.layout ids and values are the local constants. A missing key reads back as 0, which
   * is why callers test for a value above 0 instead of testing whether the key is present.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.privodex.R.layout.av_editor, LAYOUT_AVEDITOR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.privodex.R.layout.av_picker_activity, LAYOUT_AVPICKERACTIVITY);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag on the inflated layout root tells which layout variant the view came from. Without
      // a tag no binding can be chosen, so this fails with an exception instead of returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_AVEDITOR: {
          // Only the variant tagged with the suffix _0 is recognised, so an av_editor view
          // carrying any other tag, such as layout/av_editor_1, throws here.
          if ("layout/av_editor_0".equals(tag)) {
            return new AvEditorBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for av_editor is invalid. Received: " + tag);
        }
        case  LAYOUT_AVPICKERACTIVITY: {
          if ("layout/av_picker_activity_0".equals(tag)) {
            return new AvPickerActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for av_picker_activity is invalid. Received: " + tag);
        }
      }
    }
    // Layout ids not in the lookup give null instead of an exception.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // For multi-root layouts the tag is read from the first view. For the two layouts here it is
    // only checked for null, and the method returns null in every case that does not throw.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Reverses INTERNAL_LAYOUT_ID_LOOKUP by tag string, so layout/av_editor_0 gives
    // R.layout.av_editor. An unknown tag or a null tag gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 has a name, _all. SparseArray returns null for any other id.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * The JVM initialises a nested holder class only on first access, so each table is built when
   * its lookup method is first called.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/av_editor_0", com.privodex.R.layout.av_editor);
      sKeys.put("layout/av_picker_activity_0", com.privodex.R.layout.av_picker_activity);
    }
  }
}
