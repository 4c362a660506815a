// Stand-in for the Blu-ray player's BD-J platform: a filter over the applications database.
package org.dvb.application;

public abstract class AppsDatabaseFilter {
}
