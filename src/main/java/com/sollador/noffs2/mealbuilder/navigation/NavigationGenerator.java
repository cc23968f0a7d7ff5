/*
 * Holds one process-wide set of module definitions and the parsed navigation tree. The
 * three-argument getInstance builds it once: it loads the default modules from the raw "modules"
 * resource, then the application modules from the given ID, and keys both by name. It then gives
 * that map to NavigationParser to build the root row. The no-argument getInstance throws until
 * that has happened. The instance also passes navigation events on to registered listeners and
 * finds rows by identifier.
 */
package com.sollador.noffs2.mealbuilder.navigation;

import android.content.Context;
import android.content.res.Resources;

import com.sollador.noffs2.domain.DisplayRow;
import com.sollador.noffs2.domain.Module;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigationGenerator {

  private final DisplayRow rootRow;

  /**
   * Set once by the three-argument getInstance; the null check and assignment are not
   * synchronized.
   */
  private static NavigationGenerator instance;
  /**
   * Keyed by module name; this same map object is handed to NavigationParser for its row lookups.
   */
  private Map<String, Module> moduleMap = new HashMap<String, Module>();

  private List<NavigationListener> navListeners;

  public Module getModule(String moduleName) {
    return moduleMap.get(moduleName);
  }

  private NavigationGenerator(Context context, Resources resources, int applicationModuleXMLID) {

    navListeners = new ArrayList<NavigationListener>();

    ModuleParser moduleParser = new ModuleParser(resources);

    // get the defaults. in mealbuilder these get overidden.
    int navigationDefaults = resources.getIdentifier("modules", "raw", context.getPackageName());
    // Default modules go in first so that application modules with the same name replace them;
    // within one list, a repeated name keeps its last entry.
    List<Module> defaultModules = moduleParser.getModules(navigationDefaults);
    for (Module module : defaultModules) {
      this.moduleMap.put(module.getName(), module);
    }
    // get the overidden package.
    List<Module> applicationModules = moduleParser.getModules(applicationModuleXMLID);
    for (Module module : applicationModules) {
      this.moduleMap.put(module.getName(), module);
    }

    // parse our navigation.
    NavigationParser parser = new NavigationParser(context, resources, moduleMap);
    rootRow = parser.getDisplayRows();
  }

  /**
   * After the first call, the arguments are ignored and the existing instance is returned.
   */
  public static NavigationGenerator getInstance(Context context, Resources resources, int applicationModuleXMLID) {
    if (NavigationGenerator.instance == null) {
      NavigationGenerator.instance = new NavigationGenerator(context, resources, applicationModuleXMLID);
    }
    return NavigationGenerator.instance;
  }

  public void addNavigateListener(NavigationListener navListener) {
    navListeners.add(navListener);
  }

  /**
   * Listeners are called synchronously in registration order; nothing removes them, and a listener
   * added twice is called twice.
   */
  public void notifyNavigateListener(DisplayRow navEvent) {
    for (NavigationListener navListener : navListeners) {
      navListener.navigationChange(navEvent);
    }
  }

  public static NavigationGenerator getInstance() {
    if (NavigationGenerator.instance == null) {
      throw new IllegalStateException("not initialized.");
    }
    return NavigationGenerator.instance;
  }

  /**
   * The root row itself is never compared; only its descendants are searched.
   */
  public DisplayRow forIdentifier(String identifier) {
    return searchChildNodes(identifier, rootRow.getNodes());
  }

  /**
   * Depth-first and pre-order: a row is checked before its children, and the first match wins. A
   * null identifier fails on the equals call. For example, with rows [A[B], C], a search for C
   * checks A, then B, then C.
   */
  private DisplayRow searchChildNodes(String identifier, List<DisplayRow> rows) {

    for (DisplayRow child : rows) {

      if (identifier.equals(child.getIdentifier())) {
        return child;
      }

      if (!child.getNodes().isEmpty()) {
        DisplayRow retVal = searchChildNodes(identifier, child.getNodes());

        if (retVal != null) {
          return retVal;
        }

      }
    }

    return null;
  }

}
