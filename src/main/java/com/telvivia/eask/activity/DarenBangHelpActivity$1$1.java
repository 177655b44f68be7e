/*
 * Raw Comparator held by the request callback; compare accepts any pair of Objects, while
 * compareItems works on two JSONObject entries directly.
 */
package com.telvivia.eask.activity;

import com.ali.fixHelper;

import java.util.Comparator;

import org.json.JSONObject;

class DarenBangHelpActivity$1$1 implements Comparator {
  final DarenBangHelpActivity$1 outer;

  static {
    fixHelper.fixfunc(new int[]{7363, 7364});
  }

  DarenBangHelpActivity$1$1(DarenBangHelpActivity$1 param1) {
    super();
    outer = param1;
  }

  public native int compareItems(JSONObject param1, JSONObject param2);

  @Override
  public native int compare(Object param1, Object param2);
}
