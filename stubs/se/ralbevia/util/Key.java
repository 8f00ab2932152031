/*
 * Stand-in for Key of the runtime library se.ralbevia.util, which can't be had: only what the
 * generated code calls.
 */
package se.ralbevia.util;

public interface Key {
	public long key();
}
