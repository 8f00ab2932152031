/*
 * Stand-in for Stream of the runtime library se.ralbevia.util, which can't be had: the generated
 * beans implement it and call none of its members.
 */
package se.ralbevia.util;

public interface Stream {
}
