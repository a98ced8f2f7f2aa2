/*
 * Flattens a MapData into a read-only map keyed by dotted paths; the map is built once in the
 * constructor, so later changes to the tree don't show in it.
 */
package org.tortador.data.servlet;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.tortador.data.MapData;

/**
 * A read-only TreeMap over a MapData: a nested node's names are reached as "node.name".
 */
public class ObjectTreeMap extends AbstractMap implements TreeMap {

	private Map	paths	= new LinkedHashMap();

	public ObjectTreeMap(MapData tree) {
		addPaths("", tree);
	}

	/**
	 * Recurses into nested nodes and extends the prefix each time, so a node "a" holding "b"
	 * holding "c" gives the key "a.b.c".
	 */
	private void addPaths(String prefix, MapData tree) {
		for (Iterator names = tree.getNames().iterator(); names.hasNext();) {
			String name = (String) names.next();
			Object value = tree.get(name);
			if (value instanceof MapData) {
				addPaths(prefix + name + ".", (MapData) value);
			} else {
				paths.put(prefix + name, value);
			}
		}
	}

	public Object get(Object key) {
		return paths.get(key);
	}

	public Set entrySet() {
		return Collections.unmodifiableMap(paths).entrySet();
	}
}
