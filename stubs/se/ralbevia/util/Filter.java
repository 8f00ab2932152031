/*
 * Stand-in for Filter of the runtime library se.ralbevia.util, which can't be had: the cache of
 * the generated access code, holding each object once by its equals().
 */
package se.ralbevia.util;

import java.util.Vector;

public class Filter {
	private static Vector objects = new Vector();

	public static synchronized Object get(Object object) {
		int index = objects.indexOf(object);
		if(index < 0) {
			return null;
		}
		return objects.elementAt(index);
	}

	public static synchronized void add(Object object) {
		int index = objects.indexOf(object);
		if(index < 0) {
			objects.addElement(object);
		} else {
			objects.setElementAt(object, index);
		}
	}
}
