// Stand-in for the Blu-ray player's BD-J platform: a withdrawn resource is back.
package org.davic.media;

import javax.media.Controller;
import javax.media.ControllerEvent;

public class ResourceReturnedEvent extends ControllerEvent {
  public ResourceReturnedEvent(Controller source) {
    super(source);
  }
}
