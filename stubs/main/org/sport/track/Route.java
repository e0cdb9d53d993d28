// Stand-in for org.sport.track.Route: the track library's route record; the app only holds a reference to one.
package org.sport.track;

public class Route {
}
