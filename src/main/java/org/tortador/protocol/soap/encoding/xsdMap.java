/*
 * Converts between java.util.Map values and SOAP elements whose children are item elements, each
 * holding a key element followed by a value element. getValue decodes each pair through Parameter
 * into a new HashMap. When a value refers to an object not yet resolved, getValue records a
 * deferred edge, and setEdges fills that entry in once the referenced value exists. getEntry goes
 * the other way: it writes one item per map entry and hands each non-null key and value to the
 * encoding that SoapConfig picks for its runtime class.
 */
package org.tortador.protocol.soap.encoding;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.tortador.protocol.soap.AbstractEncoding;
import org.tortador.protocol.soap.Entry;
import org.tortador.protocol.soap.ParamBag;
import org.tortador.protocol.soap.Parameter;
import org.tortador.protocol.soap.RingException;
import org.tortador.protocol.soap.SoapConfig;
import org.tortador.protocol.soap.SoapException;
import org.tortador.protocol.soap.transport.http.WSDLDocument;
import org.tortador.protocol.soap.util.ObjectMap;

public class xsdMap extends AbstractEncoding {

    public Class getType() {
        return java.util.Map.class;
    }

    public String getSoapType() {
        return "Map";
    }

    /**
     * Declares Map as a complex type based on the Map type under the given namespace prefix,
     * without listing any members.
     */
    public String getXSDdef(String indent, String nsPrefix, WSDLDocument doc) {
        return indent + "<complexType name=\"Map\" base=\"" + nsPrefix + ":Map\" />\n";
    }

    public Object getValue(Parameter param, Entry input, HashMap resolved, List references, String uri)
        throws SoapException {
        HashMap map = new HashMap();
        List children = input.getChildren();
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                Entry item = (Entry) children.get(i);
                if (item.getLocal().equals("item")) {
                    List itemChildren = item.getChildren();
                    // Only the first two children are checked, and only by position, so an item
                    // with fewer than two children, or with key and value in the other order, is
                    // skipped.
                    if (itemChildren.size() < 2)
                        continue;
                    Entry keyEntry = (Entry) itemChildren.get(0);
                    if (!keyEntry.getLocal().equals("key"))
                        continue;
                    Entry valueEntry = (Entry) itemChildren.get(1);
                    if (!valueEntry.getLocal().equals("value"))
                        continue;

                    // A pair whose key or value fails to decode is left out of the map instead of
                    // failing the whole map; a value that refers to an object still being decoded
                    // is recorded as an edge, and setEdges puts it under its key later.
                    Parameter key = null;
                    try {
                        key = new Parameter(keyEntry, null, resolved, references, null);
                        Parameter value = new Parameter(valueEntry, null, resolved, references, null);
                        map.put(key.getValue(), value.getValue());
                    }
                    catch (RingException re) {
                        if (key != null)
                            references.add(new ParamBag.Edge(param, re.to(), String.valueOf(key.getValue())));
                    }
                    catch (Exception e) {}
                }
            }
        }
        return map;
    }

    /**
     * Called for each edge that getValue recorded, once the referenced object is decoded; edgeName
     * is String.valueOf of the decoded key, so the value is put under that string.
     */
    public void setEdges(Parameter parent, Parameter child, String edgeName)
        throws Exception {
        ((HashMap)parent.getValue()).put(edgeName, child.getValue());
    }

    public Entry getEntry(Entry parent, String name, Object po, Class cl,
        ObjectMap objects, String xsdPrefix, String xsiPrefix)
        throws SoapException {

        SoapConfig sconf = SoapConfig.getInstance();

        Entry e = super.getEntry(parent, name, po, cl, objects, xsdPrefix, xsiPrefix);
        if (po == null)
            return e;

        Map map = (Map)po;
        Iterator keys = map.keySet().iterator();
        while (keys.hasNext()) {
            Object key = keys.next();
            Object value = map.get(key);
            // A failure while encoding one entry drops that entry, and the loop goes on with the
            // next key.
            try {
                Entry item = new Entry(e, "item");
                // A null key or value is still written as a key or value element marked nil
                // through setNull, so each item keeps the key-then-value layout that getValue
                // checks for.
                if (key == null) {
                    Entry k = new Entry(item, "key");
                    setNull(k, xsiPrefix);
                }
                else {
                    sconf.getEncEntry(item, "key", key, key.getClass(), objects, null, xsiPrefix);
                }
                if (value == null) {
                    Entry v = new Entry(item, "value");
                    setNull(v, xsiPrefix);
                }
                else {
                    sconf.getEncEntry(item, "value", value, value.getClass(), objects, null, xsiPrefix);
                }
            }
            catch (Exception ex) {
                // ignore
            }
        }

        return e;
    }

}
