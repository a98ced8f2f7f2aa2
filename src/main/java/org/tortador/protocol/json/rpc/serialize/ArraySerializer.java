/*
 * Marshalls arrays and collections into a JSONArray, putting the result of ser.marshall for each
 * element, in order.
 */
package org.tortador.protocol.json.rpc.serialize;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;

import org.tortador.json.JSONArray;

/**
 * Arrays and collections as a JSONArray of their marshalled elements.
 */
public class ArraySerializer extends AbstractSerializer {

    private static final long serialVersionUID = -6744405418471151287L;

    public Class[] getSerializableClasses() {
        return new Class[] { Object[].class, Collection.class };
    }

    public Class[] getJSONClasses() {
        return new Class[] { JSONArray.class };
    }

    /**
     * Any array class, and any class that is a Collection.
     */
    public boolean canSerialize(Class javaClass, Class jsonClass) {
        // Primitive arrays pass too, though getSerializableClasses names only Object[]; any
        // jsonClass other than null or JSONArray is refused.
        return (javaClass.isArray() || Collection.class.isAssignableFrom(javaClass))
                && (jsonClass == null || jsonClass == JSONArray.class);
    }

    public Object marshall(Object o) throws Exception {
        JSONArray array = new JSONArray();
        if (o instanceof Collection) {
            // Elements come in the collection's own iterator order, so a HashSet gives no fixed
            // order.
            for (Iterator i = ((Collection) o).iterator(); i.hasNext();) {
                array.put(ser.marshall(i.next()));
            }
        } else {
            // Array.get boxes primitive elements, so int[] {1, 2} hands ser.marshall Integer 1 and
            // then Integer 2.
            for (int i = 0; i < Array.getLength(o); i++) {
                array.put(ser.marshall(Array.get(o, i)));
            }
        }
        return array;
    }
}
