// Stand-in for the Blu-ray player's BD-J platform: an application's attributes.
package org.dvb.application;

public interface AppAttributes {
  String getName();
}
