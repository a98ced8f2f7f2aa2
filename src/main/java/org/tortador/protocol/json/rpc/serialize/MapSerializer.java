/*
 * Marshalls a Map into a JSONObject keyed by String.valueOf of each key, with each value passed
 * through ser.marshall.
 */
package org.tortador.protocol.json.rpc.serialize;

import java.util.Iterator;
import java.util.Map;

import org.tortador.json.JSONObject;

/**
 * Maps as a JSONObject: each key's text names its marshalled value.
 */
public class MapSerializer extends AbstractSerializer {

    private static final long serialVersionUID = 4712098413706436125L;

    public Class[] getSerializableClasses() {
        return new Class[] { Map.class };
    }

    public Class[] getJSONClasses() {
        return new Class[] { JSONObject.class };
    }

    /**
     * Any class that is a Map.
     */
    public boolean canSerialize(Class javaClass, Class jsonClass) {
        return Map.class.isAssignableFrom(javaClass) && (jsonClass == null || jsonClass == JSONObject.class);
    }

    public Object marshall(Object o) throws Exception {
        JSONObject json = new JSONObject();
        for (Iterator i = ((Map) o).entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            // Keys with the same text, such as Integer 1 and "1", collapse into one name: the
            // later value wins and keeps the earlier position in the LinkedHashMap. A null key
            // becomes "null".
            json.put(String.valueOf(entry.getKey()), ser.marshall(entry.getValue()));
        }
        return json;
    }
}
