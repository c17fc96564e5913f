/*
 * Defines three size choices, each with label and icon resources and the exact text stored for it.
 * That text joins an icon file name and a label with a comma.
 */
package com.pritaro.enums;

import com.pritaro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public enum Size {

  SMALL(R.string.small, R.drawable.icon_picbutton_weight_small, "icon_picbutton_weight_small.png,Small"),

  MEDIUM(R.string.medium, R.drawable.icon_picbutton_weight_medium, "icon_picbutton_weight_medium.png,Medium"),

  LARGE(R.string.large, R.drawable.icon_picbutton_weight_large, "icon_picbutton_weight_large.png,Large");

  int stringResource;

  int drawableResource;

  String parseValue;

  private Size(int stringResource, int drawableResource, String _parseValue) {
    this.stringResource = stringResource;
    this.drawableResource = drawableResource;
    this.parseValue = _parseValue;
  }

  /**
   * Matches the whole joined text, so "icon_picbutton_weight_medium.png,Medium" returns MEDIUM.
   * "Medium" alone, null or any other text returns null.
   */
  public static Size findByParseValue(String _parseValue) {
    return SMALL.parseValue.equals(_parseValue) ? SMALL : MEDIUM.parseValue.equals(_parseValue) ? MEDIUM : LARGE.parseValue.equals(_parseValue) ? LARGE : null;
  }

  public int getStringResource() {
    return stringResource;
  }

  public int getDrawableResource() {
    return drawableResource;
  }

  public String getParseValue() {
    return parseValue;
  }

  /**
   * Returns three maps in declaration order, each holding "drawable_id" and "string_id".
   */
  public static List<HashMap<String, Integer>> getListMap() {
    List<HashMap<String, Integer>> result = new ArrayList<HashMap<String, Integer>>();
    for (Size _color : values()) {
      HashMap<String, Integer> _holder = new HashMap<String, Integer>();
      _holder.put("drawable_id", _color.getDrawableResource());
      _holder.put("string_id", _color.getStringResource());
      result.add(_holder);
    }
    return result;
  }

}
