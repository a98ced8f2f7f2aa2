/*
 * Replaces the request's parameters with a tree built from the XML body and merged with the
 * container's parameters, and answers all parameter lookups from that tree. Attribute methods
 * simply delegate. The body is parsed once in the constructor, using the request's character
 * encoding.
 */
package org.tortador.protocol.wrapper;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.tortador.data.MapData;
import org.tortador.data.XML2Java;
import org.tortador.data.servlet.ObjectTreeMap;
import org.tortador.data.servlet.TreeMap;
import org.tortador.protocol.ProtocolException;
import org.tortador.util.IteratorEnumeration;

/**
 * 
 * 针对XML格式增强的Request包装器，使用见对应的Filter
 *
 */
public class XMLRequestWrapper extends AbstractProtocolRequestWrapper {

    // 所有的值都用数组
    private final TreeMap treeMap;

    public XMLRequestWrapper(HttpServletRequest req) {
        super(req);
        try {
            XML2Java xml2Java;
            MapData data;

            if (req.getAttribute("javax.servlet.error.exception") == null) {
                xml2Java = XML2Java.getInstance();
                data = xml2Java.build(req.getInputStream(), req
                        .getCharacterEncoding());
            } else {
                // 有servlet或者jsp异常时不用解析了
                data = new MapData("root");
            }

            Map params = req.getParameterMap();
            if (params != null && params.size() > 0) {
                // Container parameters are merged into the parsed data before the tree is built.
                data.putAll(params, false);
            }

            treeMap = new ObjectTreeMap(data);
        } catch (IOException ex) {
            // An IOException from reading the body becomes a ProtocolException, so construction
            // fails instead of yielding an empty tree.
            throw new ProtocolException(ex);
        }
    }

    public String getParameter(String key) {
        // Tree values are read as String arrays; the first element is the parameter's value.
        String[] val = (String[]) treeMap.get(key);
        return val == null ? null : val[0];
    }

    public Map getParameterMap() {
        // The tree itself is returned, not a copy.
        return treeMap;
    }

    public Enumeration getParameterNames() {
        return new IteratorEnumeration(treeMap.keySet().iterator());
    }

    public String[] getParameterValues(String key) {
        return (String[]) treeMap.get(key);
    }

    public Object getAttribute(String key) {
        return super.getAttribute(key);
    }

    public Enumeration getAttributeNames() {
        return super.getAttributeNames();
    }

    public void setAttribute(String key, Object val) {
        super.setAttribute(key, val);
    }

    public void removeAttribute(String key) {
        super.removeAttribute(key);
    }
}
