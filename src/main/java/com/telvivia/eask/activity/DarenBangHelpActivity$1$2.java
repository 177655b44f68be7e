/*
 * Second raw Comparator of the request callback; compare takes any two Objects, and
 * compareItemsDesc takes two JSONObject entries to order them.
 */
package com.telvivia.eask.activity;

import com.ali.fixHelper;

import java.util.Comparator;

import org.json.JSONObject;

class DarenBangHelpActivity$1$2 implements Comparator {
  final DarenBangHelpActivity$1 outer;

  static {
    fixHelper.fixfunc(new int[]{7501, 7502});
  }

  DarenBangHelpActivity$1$2(DarenBangHelpActivity$1 param1) {
    super();
    outer = param1;
  }

  public native int compareItemsDesc(JSONObject param1, JSONObject param2);

  @Override
  public native int compare(Object param1, Object param2);
}
