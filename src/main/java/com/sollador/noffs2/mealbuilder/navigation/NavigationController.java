package com.sollador.noffs2.mealbuilder.navigation;

import android.os.Bundle;

import com.sollador.noffs2.domain.DisplayRow;

/**
 * Contract for moving between screens; the BUNDLE_ keys name the arguments handed to each fragment
 * or intent.
 */
public interface NavigationController{
  
  /**
   * Keys below are shared by the sender of a bundle and the fragments that read it, so renaming
   * one breaks both sides.
   */
  public static final String BUNDLE_DISPLAY_ROW_IDENTIFIER = "identifier";

  public static final String BUNDLE_MODULE_NAME = "moduleName";
  
  public static final String BUNDLE_SOURCE = "source";
  
  public static final String BUNDLE_TOP_NAV_TYPE = "topNavType";
  
  public static final String BUNDLE_RSS_TYPE = "rssType";
  
  public static final String BUNDLE_EXTRA = "extra";
  
  public static final String BUNDLE_LABEL = "label";
  
  public static final String BUNDLE_EXTRAS = "extras";
  
  public static final String BUNDLE_EXTRA_IMAGE_SHOW_TITLE = "showTitle";
  
  public static final  String BUNDLE_EXTRA_IMAGE_TITLE_START_INDEX = "titleStartIndex";
  
  public static final String BUNDLE_EXTRA_RSS_OPEN_BROWSER = "openBrowser";
  
  public static final String BUNDLE_EXTRA_AD_BANNER_FEED = "adBannerFeed";
  
  public static final String BUNDLE_EXTRA_AD_BANNER_POSITION = "adBannerPosition";

  public static final String BUNDLE_EXTRA_AD_BANNER_DEFAULT_IMAGE = "adBannerDefaultImage";

  public static final String BUNDLE_EXTRA_AD_BANNER_DEFAULT_ACTION = "adBannerDefaultAction";

  public static final String BUNDLE_EXTRA_AD_BANNER_DEFAULT_LINK = "adBannerDefaultLink";

  /**
   * Whether we are currently online.
   * 
   * @return Whether we are currently online.
   */
  public boolean isOnline();

  /**
   * Load the Fragment for Displayrow.
   * 
   * @param row
   * @param fragmentPanelID
   * @param topLevelNav
   * @param messageBundle
   */
  public void loadFragment(DisplayRow row, int fragmentPanelID, boolean topLevelNav, Bundle messageBundle);

  /**
   * Load the Fragment for Displayrow. Figure out the ID in this method.
   * 
   * @param row
   */
  public void navigate(DisplayRow row);

}
