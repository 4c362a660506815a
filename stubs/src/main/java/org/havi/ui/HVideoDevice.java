// Stand-in for the Blu-ray player's BD-J platform: the video plane.
package org.havi.ui;

public class HVideoDevice extends HScreenDevice {
}
