/*
 * Base for serializers that declare which Java classes and JSON classes they handle, deciding
 * whether they apply by exact class identity. setOwner hands subclasses the JSONSerializer through
 * the protected ser field.
 */
package org.tortador.protocol.json.rpc.serialize;

public abstract class AbstractSerializer implements Serializer {

    private static final long serialVersionUID = 3259487828096628376L;

    protected JSONSerializer ser;

    public void setOwner(JSONSerializer s) {
        this.ser = s;
    }

    /**
     * Subclasses are not accepted: javaClass must be identical to a listed class. A null jsonClass
     * matches anything; otherwise it must be identical to one returned by getJSONClasses.
     */
    public boolean canSerialize(Class javaClass, Class jsonClass) {
        boolean javaClassMatches = false;
        boolean jsonClassMatches = false;
        Class[] serializableClasses = getSerializableClasses();
        for (int i = 0; i < serializableClasses.length; i++) {
            if (javaClass == serializableClasses[i]) {
                javaClassMatches = true;
            }
        }
        if (jsonClass == null) {
            jsonClassMatches = true;
        } else {
            Class jsonClasses[] = getJSONClasses();
            for (int i = 0; i < jsonClasses.length; i++) {
                if (jsonClass == jsonClasses[i]) {
                    jsonClassMatches = true;
                }
            }
        }
        if (javaClassMatches && jsonClassMatches)
            return true;
        return false;
    }
}
