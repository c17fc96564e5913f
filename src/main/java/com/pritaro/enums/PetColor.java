/*
 * Maps pet coat colours to a label string resource, an icon drawable resource and the exact text
 * stored for the colour. It converts stored text back to a constant and builds icon and label
 * lists for pickers.
 */
package com.pritaro.enums;

import com.pritaro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public enum PetColor {

  BLACK(R.string.black, R.drawable.colors_human_black, "Black"),

  BROWN(R.string.brown, R.drawable.colors_human_brown, "Brown"),

  GRAY(R.string.gray, R.drawable.colors_human_gray, "Gray"),

  RED(R.string.red, R.drawable.colors_human_red, "Red"),

  TAN(R.string.tan, R.drawable.colors_human_blond, "Tan"),

  WHITE(R.string.white, R.drawable.colors_human_white, "White"),

  YELLOW(R.string.yellow, R.drawable.colors_human_yellow, "Yellow");

  int stringResource;

  int drawableResource;

  /**
   * Exact, case-sensitive text used by findByParseValue, so "black" matches nothing.
   */
  String parseValue;

  private PetColor(int stringResource, int drawableResource, String _parseValue) {
    this.stringResource = stringResource;
    this.drawableResource = drawableResource;
    this.parseValue = _parseValue;
  }

  /**
   * Compares each constant's text with the argument in declaration order. Unknown text yields
   * null, and so does a null argument, because String.equals returns false for null.
   */
  public static PetColor findByParseValue(String _parseValue) {
    return BLACK.parseValue.equals(_parseValue) ? BLACK
        : BROWN.parseValue.equals(_parseValue) ? BROWN
          : GRAY.parseValue.equals(_parseValue) ? GRAY : RED.parseValue.equals(_parseValue) ? RED
            : TAN.parseValue.equals(_parseValue) ? TAN
              : WHITE.parseValue.equals(_parseValue) ? WHITE : YELLOW.parseValue.equals(_parseValue) ? YELLOW : null;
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
   * Builds a new list of seven maps, one per constant in declaration order, each under the keys
   * "drawable_id" and "string_id".
   */
  public static List<HashMap<String, Integer>> getListMap() {
    List<HashMap<String, Integer>> result = new ArrayList<HashMap<String, Integer>>();
    for (PetColor _color : values()) {
      HashMap<String, Integer> _holder = new HashMap<String, Integer>();
      _holder.put("drawable_id", _color.getDrawableResource());
      _holder.put("string_id", _color.getStringResource());
      result.add(_holder);
    }
    return result;
  }

}
