// Stand-in for the Blu-ray player's BD-J platform: hands out the one scene.
package org.havi.ui;

public class HSceneFactory {
  private static final HSceneFactory instance = new HSceneFactory();
  private final HScene scene = new HScene();

  public static HSceneFactory getInstance() {
    return instance;
  }

  public HScene getDefaultHScene() {
    return scene;
  }
}
