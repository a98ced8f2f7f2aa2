/*
 * Dispatches marshalling to an ordered list of serializers, using the first one whose canSerialize
 * accepts the value's class.
 */
package org.tortador.protocol.json.rpc.serialize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Marshalls a value through the first registered Serializer that can serialize its class.
 */
public class JSONSerializer implements Serializable {

    private static final long serialVersionUID = -5314536389219766416L;

    private List serializers = new ArrayList();

    /**
     * Order decides the result: BeanSerializer accepts any class, so it comes last and the
     * narrower ones get their classes first.
     */
    public void registerDefaultSerializers() {
        registerSerializer(new SimpleSerializer());
        registerSerializer(new ArraySerializer());
        registerSerializer(new MapSerializer());
        registerSerializer(new BeanSerializer());
    }

    private void registerSerializer(Serializer s) {
        s.setOwner(this);
        serializers.add(s);
    }

    public Object marshall(Object o) throws Exception {
        // Null is returned as it is, before any serializer is asked.
        if (o == null) {
            return null;
        }
        for (Iterator i = serializers.iterator(); i.hasNext();) {
            Serializer s = (Serializer) i.next();
            if (s.canSerialize(o.getClass(), null)) {
                return s.marshall(o);
            }
        }
        // Reached only when no registered serializer accepts; once the defaults are registered,
        // BeanSerializer accepts every class.
        throw new IllegalArgumentException("no serializer for " + o.getClass().getName());
    }
}
