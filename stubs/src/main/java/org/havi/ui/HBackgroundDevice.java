// Stand-in for the Blu-ray player's BD-J platform: the background plane.
package org.havi.ui;

public class HBackgroundDevice extends HScreenDevice {
}
