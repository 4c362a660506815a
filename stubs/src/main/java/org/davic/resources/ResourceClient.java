// Stand-in for the Blu-ray player's BD-J platform: the holder of a scarce resource.
package org.davic.resources;

public interface ResourceClient {
  boolean requestRelease(ResourceProxy proxy, Object requestData);
  void release(ResourceProxy proxy);
  void notifyRelease(ResourceProxy proxy);
}
