/*
 * Marshalls any object as a JSONObject of its readable bean properties, each value passed through
 * ser.marshall.
 */
package org.tortador.protocol.json.rpc.serialize;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;

import org.tortador.json.JSONObject;

/**
 * Any other object as a bean: a JSONObject of the marshalled values of its public getters.
 */
public class BeanSerializer extends AbstractSerializer {

    private static final long serialVersionUID = -1857201404287307473L;

    public Class[] getSerializableClasses() {
        return new Class[] { Object.class };
    }

    public Class[] getJSONClasses() {
        return new Class[] { JSONObject.class };
    }

    public boolean canSerialize(Class javaClass, Class jsonClass) {
        // Ignores javaClass and so accepts every class, which is why it must follow the
        // serializers for narrower classes.
        return jsonClass == null || jsonClass == JSONObject.class;
    }

    public Object marshall(Object o) throws Exception {
        JSONObject json = new JSONObject();
        // Stopping at Object leaves out getClass; getName gives property "name", and isActive on a
        // boolean gives "active".
        PropertyDescriptor[] props = Introspector.getBeanInfo(o.getClass(), Object.class).getPropertyDescriptors();
        for (int i = 0; i < props.length; i++) {
            // Write-only properties have no read method and are skipped.
            if (props[i].getReadMethod() != null) {
                json.put(props[i].getName(), ser.marshall(props[i].getReadMethod().invoke(o)));
            }
        }
        return json;
    }
}
