/*
 * Describes seven intro screens, each with an image, a text resource, a margin, a text size and an
 * integer resource for large-text scaling. A lookup turns a screen number into its screen.
 */
package com.pritaro.enums;

import com.pritaro.R;

/**
 * ========< API of using enum >======== public static WelcomeScreen
 * getPageHolderById(int id) public int getImageRessource() public int
 * getTextRessource() public int getMargin() public int getTextSize()
 */
public enum WelcomeScreen {

   SCREEN1(1, R.drawable.intro_1, R.string.welcome_screen_text_1, 55, 25, R.integer.screen_1),

   SCREEN2(2, R.drawable.intro_2, R.string.welcome_screen_text_2, 65, 25, R.integer.screen_2),

   SCREEN3(3, R.drawable.intro_3, R.string.welcome_screen_text_3, 70, 25, R.integer.screen_3),

   SCREEN4(4, R.drawable.intro_4, R.string.welcome_screen_text_4, 65, 20, R.integer.screen_4),

   SCREEN5(5, R.drawable.intro_5, R.string.welcome_screen_text_5, 60, 25, R.integer.screen_5),

   SCREEN6(6, R.drawable.intro_6, R.string.welcome_screen_text_6, 65, 20, R.integer.screen_6),

   SCREEN7(7, R.drawable.intro_7, R.string.welcome_screen_text_7, 20, 20, R.integer.screen_7);

   /**
    * Has no getter and is read only by getPageHolderById.
    */
   int id;

   int imageRessource;

   int textRessource;

   int margin;

   int textSize;

   int bigTextScaleFactorResource;

   private WelcomeScreen(int id, int imageRessource, int textRessource, int margin, int textSize, int bigTextScaleFactorResource) {
      this.id = id;
      this.imageRessource = imageRessource;
      this.textRessource = textRessource;
      this.margin = margin;
      this.textSize = textSize;
      this.bigTextScaleFactorResource = bigTextScaleFactorResource;
   }

   /**
    * Ids 1 to 6 return their own screen, and any other id, such as 0 or 8, returns SCREEN7.
    */
   public static WelcomeScreen getPageHolderById(int id) {
      return SCREEN1.id == id ? SCREEN1 : SCREEN2.id == id ? SCREEN2 : SCREEN3.id == id ? SCREEN3 : SCREEN4.id == id ? SCREEN4 : SCREEN5.id == id ? SCREEN5 : SCREEN6.id == id ? SCREEN6 : SCREEN7;
   }

   public int getImageRessource() {
      return imageRessource;
   }

   public int getTextRessource() {
      return textRessource;
   }

   public int getMargin() {
      return margin;
   }

   public int getTextSize() {
      return textSize;
   }

   /**
    * Returns the R.integer resource id, not the factor itself, so callers must resolve it through
    * the app's resources to get the value.
    */
   public int getBigTextScaleFactor() {
      return this.bigTextScaleFactorResource;
   }
}
