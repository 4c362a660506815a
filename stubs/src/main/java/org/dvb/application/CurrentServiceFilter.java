// Stand-in for the Blu-ray player's BD-J platform: the applications of the current title.
package org.dvb.application;

public class CurrentServiceFilter extends AppsDatabaseFilter {
}
