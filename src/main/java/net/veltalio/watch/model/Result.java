/*
 * Pairs an integer code with a RequestEvent in public mutable fields.
 */
package net.veltalio.watch.model;

import net.veltalio.watch.event.RequestEvent;

public class Result {
    public int code;
    public RequestEvent data;
}
