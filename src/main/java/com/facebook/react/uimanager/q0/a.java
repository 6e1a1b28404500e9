/*
 * Keeps two static registries of callbacks that wait for a view whose native id tag matches,
 * shared by every caller in the process. b(View) fires and prunes them when a view is passed in.
 * Views without a String native id tag are ignored.
 */
package com.facebook.react.uimanager.q0;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Callbacks waiting for a view with a given native id. They run once, when such a view is
 * dispatched, and are then removed.
 */
public class a {

  /**
   * Single-view callbacks; each one runs for the first matching view and is then removed.
   */
  private static final List<b> a_4 = new ArrayList<>();
  /**
   * Each key is called once per id in its set. Ids are removed as they are served, and a key is
   * dropped once its set is empty.
   */
  private static final Map<a_2, Set<String>> b = new HashMap<>();

  private static String a(View view) {
    final Object maybeNativeId = view.getTag(com.facebook.react.R.id.view_tag_native_id);
    String nativeId = null;
    if (maybeNativeId instanceof String) {
      nativeId = (String) maybeNativeId;
    }
    return nativeId;
  }

  public static void b(View view) {
    String nativeId = a(view);
    if (nativeId == null) {
      return;
    }

    for (Iterator<b> iterator = a_4.iterator();
        iterator.hasNext(); ) {
      b cb = iterator.next();
      if (nativeId != null && nativeId.equals(cb.a())) {
        cb.a(view);
        iterator.remove();
      }
    }

    // An entry whose set is already empty is dropped here even if this view matched none of its
    // ids.
    for (Iterator<Map.Entry<a_2, Set<String>>> iterator =
            b.entrySet().iterator();
        iterator.hasNext(); ) {
      Map.Entry<a_2, Set<String>> entry = iterator.next();
      Set<String> nativeIds = entry.getValue();
      if (nativeIds.contains(nativeId)) {
        entry.getKey().a(view, nativeId);
        nativeIds.remove(nativeId);
      }
      if (nativeIds.isEmpty()) {
        iterator.remove();
      }
    }
  }

  public interface b {
    void a(View view);

    String a();
  }

  public interface a_2 {
    void a(View view, String nativeId);
  }
}
