package org.tortador.protocol.json.rpc.serialize;

public abstract class AbstractSerializer implements Serializer {

    private static final long serialVersionUID = 3259487828096628376L;

    protected JSONSerializer ser;

    public void setOwner(JSONSerializer s) {
        this.ser = s;
    }

    public boolean canSerialize(Class javaClass, Class jsonClass) {
        boolean ok1 = false;
        boolean ok2 = false;
        Class[] os = getSerializableClasses();
        for (int i = 0; i < os.length; i++) {
            if (javaClass == os[i]) {
                ok1 = true;
            }
        }
        if (jsonClass == null) {
            ok2 = true;
        } else {
            Class js[] = getJSONClasses();
            for (int i = 0; i < js.length; i++) {
                if (jsonClass == js[i]) {
                    ok2 = true;
                }
            }
        }
        if (ok1 && ok2)
            return true;
        return false;
    }
}
