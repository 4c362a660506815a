// Stand-in for the Blu-ray player's BD-J platform: a disc application's attributes.
package org.bluray.application;

public interface AppAttributes extends org.dvb.application.AppAttributes {
  boolean isDiscBound();
}
