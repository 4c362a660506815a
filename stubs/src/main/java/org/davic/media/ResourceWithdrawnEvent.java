// Stand-in for the Blu-ray player's BD-J platform: a resource was taken away.
package org.davic.media;

import javax.media.Controller;
import javax.media.ControllerEvent;

public class ResourceWithdrawnEvent extends ControllerEvent {
  public ResourceWithdrawnEvent(Controller source) {
    super(source);
  }
}
