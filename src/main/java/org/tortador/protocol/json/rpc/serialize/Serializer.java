package org.tortador.protocol.json.rpc.serialize;

import java.io.Serializable;

/**
 * Turns Java values of some classes into JSON values: a JSONObject, a JSONArray, or a String,
 * Number or Boolean.
 */
public interface Serializer extends Serializable {

    /**
     * Gives the serializer the JSONSerializer it uses for nested values.
     */
    public void setOwner(JSONSerializer ser);

    public Class[] getSerializableClasses();

    public Class[] getJSONClasses();

    /**
     * A null jsonClass asks only whether javaClass is served.
     */
    public boolean canSerialize(Class javaClass, Class jsonClass);

    public Object marshall(Object o) throws Exception;
}
