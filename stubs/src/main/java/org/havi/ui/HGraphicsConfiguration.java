// Stand-in for the Blu-ray player's BD-J platform: the graphics plane's configuration.
package org.havi.ui;

public class HGraphicsConfiguration extends HScreenConfiguration {
}
