// Stand-in for the Blu-ray player's BD-J platform: a service (a title on a disc).
package javax.tv.service;

public interface Service {
}
