/*
 * Callback that receives each row passed to notifyNavigateListener.
 */
package com.sollador.noffs2.mealbuilder.navigation;

import com.sollador.noffs2.domain.DisplayRow;

public interface NavigationListener {

  public void navigationChange(DisplayRow displayRow); 
  
}
