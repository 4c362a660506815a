// Stand-in for the Blu-ray player's BD-J platform: asynchronous picture-in-picture.
package org.bluray.media;

public interface AsynchronousPiPControl extends PiPControl {
}
