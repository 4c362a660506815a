/*
 * Builds and owns a set of menu objects and controllers described by property keys of the form
 * name.attribute. The constructor scans all keys, creates each object that has a type and is not
 * listed in another object's children, then routes every key to its named object or controller
 * through setAttribute. Objects are created by a type switch or by reflection and registered by
 * name, while controllers are made by reflection from a controllerType key and cached.
 * resolveCallback wraps a configured method name on one of these objects in a ButtonMethodInvoker.
 */
package com.wb.bdj.menu;

import com.wb.bdj.controller.custom.TinyController;
import com.wb.bdj.controller.foundation.ApplicationController;
import com.wb.bdj.controller.foundation.MenuNavigator;
import com.wb.bdj.imagecache.ImageCache;
import com.wb.bdj.logging.Log;
import com.wb.bdj.util.FileUtil;
import com.wb.bdj.util.DelimitedScanner;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

public class MenuManager {

  /**
   * Holds only the top-level objects made by the constructor, keyed by getId(); objectsByName
   * holds every object returned by createMenuObject, keyed by its property name.
   */
  public final Hashtable        objectsById  = new Hashtable();
  protected final Hashtable     objectsByName= new Hashtable();

  /**
   * Controllers created by createController, keyed by name; a name whose creation failed is not
   * stored, so it is tried again on the next lookup.
   */
  private final Hashtable       controllers  = new Hashtable();
  final Properties              properties;
  final ImageCache              loader;
  final String                  ownerKey;
  TopMenu                       rootMenu     = null;

  public MenuManager(ImageCache loader, String[] menuDefFilePath, String ownerKey) throws IOException {
    this(loader, loadProperties(menuDefFilePath), ownerKey);
  }

  /**
   * Loads the files in order into one Properties, so a key in a later file overrides the same key
   * from an earlier one. A missing file is skipped unless its path is exactly menu_base.prop, and
   * any other IOException propagates.
   */
  private static Properties loadProperties(String[] menuDefFilePath) throws IOException {
    Properties props = new Properties();
    for (int i = 0; i < menuDefFilePath.length; i++) {
      String path = menuDefFilePath[i];
      try {
        InputStream in = FileUtil.openInputStream(path);
        props.load(in);
        in.close();
      } catch (FileNotFoundException fnfex) {
        if ("menu_base.prop".equals(path)) throw fnfex;
      }
    }
    return props;
  }

  public TopMenu getRootMenu() {
    return rootMenu;
  }

  public MenuManager(ImageCache loader, Properties menuProperties, String key) {

    this.properties = menuProperties;
    this.loader = loader;
    this.ownerKey = key;

    // Two passes are needed, because which names are children is known only once every key has
    // been seen.
    Enumeration keys = properties.keys();

    ArrayList buttonKeys = new ArrayList();
    HashSet childKeys = new HashSet();
    String keyName;

    while (keys.hasMoreElements()) {
      /*
       * Collect the names listed as children and the names that declare a type
       */
      keyName = (String) keys.nextElement();

      if (keyName.endsWith(".children")) {
        // The name is the text before the first dot, so main.children gives main.
        String name = keyName.substring(0, keyName.indexOf('.'));
        String childStr = properties.getProperty(name + ".children");

        if (childStr != null && (childStr = childStr.trim()).length() > 0) {
          // Child lists are comma separated and each entry is trimmed, so "play, setup" records
          // play and setup.
          DelimitedScanner tokenEnum = new DelimitedScanner(childStr, ",");
          while (tokenEnum.hasNext()) {
            childKeys.add(tokenEnum.next().trim());
          }
        }
      } else if (keyName.endsWith(".type")) {

        buttonKeys.add(keyName.substring(0, keyName.indexOf('.')));
      }

    } // end while

    for (int k = 0; k < buttonKeys.size(); k++) {
      // only objects that are not listed as a child of another object are created here

      if (!childKeys.contains(buttonKeys.get(k))) {
        MenuObject mo = createMenuObject((String) buttonKeys.get(k), null, properties);
        if (mo != null) {
          // A later object with the same id replaces the earlier one in objectsById.
          if (objectsById.put(mo.getId(), mo) != null);
        }
      }
    }

    // Stays null when no object is named root; the cast requires that object to be a TopMenu.
    rootMenu = (TopMenu) objectsByName.get("root");

    // Runs after the top-level objects exist so their attribute keys can find them; a key whose
    // prefix names no object may create a controller.
    applyProperties();
  }

  /**
   * Returns null when key.type is missing or empty, or when reflective creation fails. The type is
   * trimmed first, so surrounding spaces don't matter, and Button and MenuButton both yield a
   * MenuButton.
   */
  public MenuObject createMenuObject(String key, Menu parent, Properties properties) {
    String type = properties.getProperty(key + ".type");
    if (type != null) type = type.trim();

    MenuObject mo = null;

    if ("Menu".equals(type))
      mo = new Menu(key, parent, properties, this);
    else if ("MenuButton".equals(type))
      mo = new MenuButton(key, parent, properties, this);
    else if ("EpisodeButton".equals(type))
      mo = new EpisodeButton(key, parent, properties, this);
    else if ("EpisodeMenu".equals(type))
      mo = new EpisodeMenu(key, parent, properties, this);
    else if ("Button".equals(type))
      mo = new MenuButton(key, parent, properties, this);
    else if ("RootMenu".equals(type))
      mo = new RootMenu(key, parent, properties, this);
    else if ("BitmapTextMenu".equals(type))
      mo = new BitmapTextMenu(key, parent, properties, this);
    else if ("OtfFontTextMenu".equals(type)) 
      mo = new OtfFontTextMenu(key, parent, properties, this);
    else if ("DynamicallyAssembledMenuButton".equals(type))
      mo = new DynamicallyAssembledMenuButton(key, parent, properties, this);
    else if ("TopMenu".equals(type))
      mo = new TopMenu(key, parent, properties, this);
    else if ("CarouselMenu".equals(type))
      mo = new CarouselMenu(key, parent, properties, this);
    else if ("SceneSelectionMenu".equals(type))
      mo = new SceneSelectionMenu(key, parent, properties, this);
    else if ("SceneSelectionsButton".equals(type))
      mo = new SceneSelectionsButton(key, parent, properties, this);
    else if ("PlayPauseResumeButton".equals(type))
      mo = new PlayPauseResumeButton(key, parent, properties, this);
    else if ("AudioSubtitleMenu".equals(type))
      mo = new AudioSubtitleMenu(key, parent, properties, this);
    else if ("FeatureCommentaryAudioSubtitleMenu".equals(type))
      mo = new FeatureCommentaryAudioSubtitleMenu(key, parent, properties, this);
    else if ("AudioSubtitleButton".equals(type))
      mo = new AudioSubtitleButton(key, parent, properties, this);
    else if ("MovieTimelineMenu".equals(type))
      mo = new MovieTimelineMenu(key, parent, properties, this);
    else if ("FloatingMenu".equals(type))
      mo = new FloatingMenu(key, parent, properties, this);
    else if ("RadioGroup".equals(type))
      mo = new RadioGroup(key, parent, properties, this);
    else if ("PlaylistMenu".equals(type))
      mo = new PlaylistMenu(key, parent, properties, this);
    else if ("DiscMenuButton".equals(type))
      mo = new DiscMenuButton(key, parent, properties, this);
    else if ("ImeMenu".equals(type))
      mo = new ImeMenu(key, parent, properties, this);
    else if ("ImeButton".equals(type))
      mo = new ImeButton(key, parent, properties, this);
    else if ("FactTrackMenu".equals(type))
      mo = new FactTrackMenu(key, parent, properties, this);
    else if ("PipPod".equals(type))
      mo = new PipPod(key, parent, properties, this);
    else if ("AnimatedMenuButton".equals(type))
      mo = new AnimatedMenuButton(key, parent, properties, this);
    else if ("EasterEggButton".equals(type))
      mo = new EasterEggButton(key, parent, properties, this);
    else if ("OtfComplexTextMenu".equals(type))
      mo = new OtfComplexTextMenu(key, parent, properties, this);
    else if ("StillGalleryMenu".equals(type))
      mo = new StillGalleryMenu(key, parent, properties, this);
    else if ("DiscStatusMenu".equals(type))
      mo = new DiscStatusMenu(key, parent, properties, this);
    else if ("DiscIndicator".equals(type))
      mo = new DiscIndicator(key, parent, properties, this);
    else if ("DiscSensitiveMenu".equals(type))
      mo = new DiscSensitiveMenu(key,parent,properties,this);
    else if ("DiscSensitiveParentMenu".equals(type)) 
      mo = new DiscSensitiveParentMenu(key,parent,properties,this);
    else if ("CountryButton".equals(type))
      mo = new CountryButton(key, parent, properties, this);
    else if ("ProgressBarMenu".equals(type))
    	mo = new ProgressBarMenu(key, parent, properties, this);
    else if ("BDAMessageOtfTextMenu".equals(type))
    	mo = new BDAMessageOtfTextMenu(key, parent, properties, this);
    else
      // any other type is taken as a class name and created by reflection
      if (type != null && type.length() > 0) {

        try {
          // Any other type must be a fully qualified class name with a public constructor taking
          // (String, Menu, Properties, MenuManager); a missing constructor or a class that is not
          // a MenuObject falls to the final catch and is logged.
          Class c = Class.forName(type);
          Constructor cst = c.getConstructor(new Class[] {
              String.class,
              Menu.class,
              Properties.class,
              MenuManager.class });

          Object[] values = new Object[] { key, parent, properties, this };
          mo = (MenuObject) cst.newInstance(values);

        } catch (InstantiationException iex) {
          Log.logInfo(new Object(), "ERROR: (InstantiationException) bad config: " + key + ".type=" + type + " : " + iex);

        } catch (IllegalAccessException iex) {
          Log.logInfo(new Object(), "ERROR: (IllegalAccessException) bad config: " + key + ".type=" + type + " : " + iex);

        } catch (ClassNotFoundException iex) {
          Log.logInfo(new Object(), "ERROR: (ClassNotFoundException) bad config: " + key + ".type=" + type + " : " + iex);

        } catch (IllegalArgumentException ile) {
          Log.logInfo(new Object(), "ERROR: (IllegalArgumentException) bad config: " + key + ".type=" + type + " : " + ile);

        } catch (InvocationTargetException tex) {
          // Logs the exception thrown inside the constructor rather than its wrapper.
          Log.logInfo(new Object(), "ERROR: (InvocationTargetException) bad config: " + key + ".type=" + type + " : " + tex.getTargetException());

        } catch (Exception ex) {
          Log.logInfo(new Object(), "ERROR: bad config: " + key + ".type=" + type + " : " + ex);
        }
      }

    // Registering under the key replaces any earlier object with that name.
    if (mo != null) {
      if (objectsByName.put(key, mo) != null);
    }

    return mo;
  }

  public MenuObject getMenuObject(String key) {
    return (MenuObject) objectsByName.get(key);
  }

  /**
   * Returns the cached controller or tries to create one, yielding null when key.controllerType is
   * absent or creation fails.
   */
  public TinyController getController(String key) {
    TinyController tc = (TinyController) controllers.get(key);
    if (tc == null) tc = createController(key);
    return tc;
  }

  public Hashtable getMenuObjects() {
    return objectsById;
  }

  /**
   * Searches every named object, so children registered through createMenuObject are included;
   * isInstance also matches subclasses, and the result order follows the Hashtable and is
   * unspecified.
   */
  public MenuObject[] getMenuObjectsOfType(Class type) {
    ArrayList objectList = new ArrayList();
    for (Iterator contents = objectsByName.values().iterator(); contents.hasNext();) {
      Object obj = contents.next();
      if (type.isInstance(obj)) objectList.add(obj);
    }
    return (MenuObject[]) objectList.toArray(new MenuObject[objectList.size()]);
  }

  /**
   * The class named by key.controllerType needs a public constructor taking one String, which
   * receives the key. tc is assigned only after construction and the cast succeed, so every
   * failure path returns null and nothing is cached.
   */
  private TinyController createController(String key) {

    TinyController tc = null;
    try {

      if (controllers.containsKey(key)) {
        tc = (TinyController) controllers.get(key);
        return tc;
      }

      String controllerType = properties.getProperty(key + ".controllerType");
      if (controllerType != null) {
        Class clazz = Class.forName(controllerType.trim());
        tc = (TinyController) clazz.getConstructor(
            new Class[] {String.class })
            .newInstance(new Object[] {key });
        controllers.put(key, tc);

      } else {
        Log.logDebug(this, "ERROR: bad config: " + key + " is not defined as a controller");
        return null;
      }
    } catch (ClassNotFoundException cnex) {
      Log.logException(this, cnex);
      return tc;
    } catch (IllegalAccessException ex) {
      Log.logException(this, ex);
      return tc;
    } catch (InstantiationException iex) {
      Log.logException(this, iex);
      return tc;
    } catch (Exception ex) {
      Log.logException(this, ex);
      return tc;
    }
    return tc;
  }

  /**
   * Each key is split at its first dot, so play.x=100 calls setAttribute("x", "100") on the object
   * or controller named play. Keys with no dot or a leading dot are skipped, values are trimmed,
   * and the type and children keys are passed on too; key order is unspecified.
   */
  private void applyProperties() {
    Iterator i = this.properties.keySet().iterator();
    while (i.hasNext()) {
      String key = (String) i.next();
      String value = properties.getProperty(key).trim();

      int dotIndex = key.indexOf('.');
      if (dotIndex <= 0) continue;
      String base = key.substring(0, dotIndex);
      Object target = objectsByName.get(base);
      if (target == null) {
        target = controllers.get(base);
        if (target == null) target = createController(base); // may be null
      }

      // instanceof is false for null, so names with neither an object nor a controller are
      // skipped.
      if(target instanceof ConfigurableObject) { 
        ConfigurableObject config = (ConfigurableObject) target;
        
        if (config != null) config.setAttribute(key.substring(dotIndex + 1), value, this);
      }
    }

  }

  /**
   * Protected so a subclass can supply its own invoker; it declares NoSuchMethodException so
   * resolveCallback can log a misconfigured method name.
   */
  protected ButtonMethodInvoker createMethodRef(Object targetObj, String methodName, String[] valueArray) throws NoSuchMethodException {
    return new ButtonMethodInvoker(targetObj, methodName, valueArray);
  }

  /**
   * Looks for a menu object named targetName first, then an existing controller, creating one only
   * when createIfNotFound is true. Returns null when no target is found or the method cannot be
   * bound.
   */
  ButtonMethodInvoker resolveCallback(String targetName, String name, String[] value, boolean createIfNotFound) {
    MenuObject mo = this.getMenuObject(targetName);
    ButtonMethodInvoker ref = null;

    try {
      if (mo != null) {
        ref = createMethodRef(mo, name, value);

      } else { // target is probably a controller

        ConfigurableObject co = (ConfigurableObject) controllers.get(targetName);

        if (co == null)
          if (createIfNotFound) co = createController(targetName);
        if (co != null) ref = createMethodRef(co, name, value);
      }
    } catch (NoSuchMethodException nsme) {
      // Joins the values with commas for the log, so {"a", "b"} prints a,b and a null array prints
      // nothing.
      String valueStr = "";
      for (int m = 0; value != null && m < value.length; m++) {
        valueStr += value[m];
        if (m < value.length - 1) valueStr += ",";
      }
      Log.logError(this, "ERROR: bad config, NoSuchMethodException: " + targetName + "." + name + "," + valueStr);
      Log.logException(this, nsme);
    }

    return ref;
  }

  /**
   * True when the loaded properties contain no keys at all.
   */
  public boolean isEmpty() {
    return properties.isEmpty();
  }

  /**
   * Looks up this manager's owner by ownerKey in the application's shared menu table; the cast
   * requires that entry to be a MenuNavigator.
   */
  public MenuNavigator getOwner() {
    return (MenuNavigator) ApplicationController.menus.get(ownerKey);
  }

}
