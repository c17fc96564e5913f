/*
 * Describes the twelve navigation pages, each bundling a numeric id, a section number, a title
 * string resource and an icon drawable resource. Two static lookups turn a stored number back into
 * a page by testing a fixed subset of constants in turn, and fall back to MY_TREASURES when
 * nothing matches.
 */
package com.pritaro.enums;

import com.pritaro.R;

public enum PageHolder {

  MY_TREASURES(1, R.string.my_treasures, 1, R.drawable.menu_icon_diamond),

  MISSING_TREASURES(2, R.string.missing_treasures, 2, R.drawable.menu_icon_radar),

  FOUND_TREASURES(3, R.string.found_treasures, 3, R.drawable.menu_icon_radar),

  SCANNER(4, R.string.scanner, 4, R.drawable.menu_icon_scanner),

  INBOX(5, R.string.inbox, 5, R.drawable.menu_icon_envelope),

  MAP(6, R.string.map, 6, R.drawable.menu_icon_map),

  PROFILE(7, R.string.profile, 7, R.drawable.menu_icon_profile),

  SETTINGS(8, R.string.settings, 8, R.drawable.menu_icon_settings),
  
  CONTACT_US(9, R.string.contact_us, 9, R.drawable.menu_icon_contact_us),
  
  SHARE_UP(10, R.string.share_app, 10, R.drawable.menu_icon_share),

  TROUBLE(11, R.string.i_am_in_trouble, 11, R.drawable.trouble),
  
  LOG_OUT(12, R.string.signout, 12, R.drawable.menu_icon_home);
  
  /**
   * For every constant, id and sectionNumber hold the same value, running 1 to 12 in declaration
   * order.
   */
  int id;

  int pageTitle;

  int sectionNumber;

  int drawableIconRecourse;

  private PageHolder(int id, int pageTitle, int sectionNumber, int drawableIconRecourse) {
    this.id = id;
    this.pageTitle = pageTitle;
    this.sectionNumber = sectionNumber;
    this.drawableIconRecourse = drawableIconRecourse;
  }

  /**
   * Only seven pages are tested, so 9 returns CONTACT_US while ids 3, 10, 11 and 12, or an unknown
   * id such as 0, all return MY_TREASURES.
   */
  public static PageHolder getPageHolderById(int id) {
    return SCANNER.id == id ? SCANNER
        : CONTACT_US.id == id ? CONTACT_US
          : MISSING_TREASURES.id == id ? MISSING_TREASURES : MAP.id == id ? MAP : SETTINGS.id == id ? SETTINGS : INBOX.id == id ? INBOX : PROFILE.id == id ? PROFILE : MY_TREASURES ;
  }
  
  /**
   * Six pages are tested, so 12 returns LOG_OUT while section 4 (SCANNER) or 99 falls through to
   * MY_TREASURES.
   */
  public static PageHolder getPageHolderBySectionNumber(int sectionNumber) {
    return MISSING_TREASURES.sectionNumber == sectionNumber ? MISSING_TREASURES : MAP.sectionNumber == sectionNumber ? MAP : SETTINGS.sectionNumber == sectionNumber? SETTINGS : INBOX.sectionNumber == sectionNumber ? INBOX : PROFILE.sectionNumber == sectionNumber ? PROFILE :  LOG_OUT.sectionNumber == sectionNumber ? LOG_OUT : MY_TREASURES;
  }

  public int getPageTitle() {
    return pageTitle;
  }

  public int getId() {
    return id;
  }

  public int getSectionNumber() {
    return sectionNumber;
  }

  public int getDrawableIconRecourse() {
    return drawableIconRecourse;
  }

}
