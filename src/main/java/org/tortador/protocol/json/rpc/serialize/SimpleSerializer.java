/*
 * Passes its value classes through unchanged; JSONObject then writes numbers and booleans bare,
 * and strings and characters as quoted text.
 */
package org.tortador.protocol.json.rpc.serialize;

/**
 * Strings, characters, numbers and booleans, which are JSON values as they are.
 */
public class SimpleSerializer extends AbstractSerializer {

    private static final long serialVersionUID = 2110634262581929524L;

    /**
     * The same list serves as both the Java and the JSON classes, since each of these values is
     * already its own JSON form.
     */
    private static final Class[] CLASSES = new Class[] { String.class, Character.class, Integer.class, Long.class,
            Short.class, Byte.class, Double.class, Float.class, Boolean.class };

    public Class[] getSerializableClasses() {
        return CLASSES;
    }

    public Class[] getJSONClasses() {
        return CLASSES;
    }

    public Object marshall(Object o) {
        return o;
    }
}
