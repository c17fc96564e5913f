/*
 * Defines five skin tones, each with label and swatch resources and an integer code stored for it.
 * The codes run 0 to 4 in declaration order, and a lookup turns a stored code back into a tone.
 */
package com.pritaro.enums;

import com.pritaro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public enum SkinColor {

   PALE(R.string.skin_pale, R.drawable.human_skin_color_pale, 0),

   LIGHT(R.string.skin_light, R.drawable.human_skin_color_light, 1),
   
   TAN(R.string.skin_tan, R.drawable.human_skin_color_tan, 2),
   
   EXOTIC(R.string.skin_exotic, R.drawable.human_skin_color_exotic, 3),
   
   DARK(R.string.skin_dark, R.drawable.human_skin_color_dark, 4);

   int stringResource;

   int drawableResource;
   
   int parseValue;

   private SkinColor(int stringResource, int drawableResource, int parseValue) {
      this.stringResource = stringResource;
      this.drawableResource = drawableResource;
      this.parseValue = parseValue;
   }

   /**
    * Codes 0 to 4 map to PALE through DARK, so 3 returns EXOTIC. Any other int, such as 5 or -1,
    * returns null, and callers must handle the missing tone.
    */
   public static SkinColor findByParseValue(int _parseValue) {
      return PALE.parseValue == _parseValue ? PALE : LIGHT.parseValue == _parseValue ? LIGHT : TAN.parseValue == _parseValue ? TAN : EXOTIC.parseValue == _parseValue ? EXOTIC : DARK.parseValue == _parseValue ? DARK : null;
   }

   public int getStringResource() {
      return stringResource;
   }

   public int getDrawableResource() {
      return drawableResource;
   }

   public int getParseValue() {
      return parseValue;
   }

   /**
    * Builds five maps, one per tone in declaration order, under "drawable_id" and "string_id".
    */
   public static List<HashMap<String, Integer>> getListMap() {
      List<HashMap<String, Integer>> result = new ArrayList<HashMap<String, Integer>>();
      for (SkinColor skineColor : values()) {
         HashMap<String, Integer> _holder = new HashMap<String, Integer>();
         _holder.put("drawable_id", skineColor.getDrawableResource());
         _holder.put("string_id", skineColor.getStringResource());
         result.add(_holder);
      }
      return result;
   }

}
