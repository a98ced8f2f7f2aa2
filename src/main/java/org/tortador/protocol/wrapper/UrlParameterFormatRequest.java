/*
 * Collects request parameters from two sources into one multi-valued map: first those the
 * container already parsed, then name=value pairs read straight from the raw body and decoded by
 * the subclass's decode. The constructor runs parse once. After that, the getters use the map, or
 * fall back to the container when the map was never created. The map stays null for an empty body,
 * for a request carrying a servlet error, or when reading fails before the map is built.
 */
package org.tortador.protocol.wrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.tortador.util.Collector;
import org.tortador.util.IteratorEnumeration;

abstract public class UrlParameterFormatRequest extends
        AbstractProtocolRequestWrapper {
    /**
     * Maps each name to an ArrayList of String values in arrival order; null means the container's
     * own parameters are used.
     */
    protected HashMap paramMap;

    public UrlParameterFormatRequest(HttpServletRequest req) {
        super(req);
        parse(req);
    }

    protected void parse(HttpServletRequest req) {
        String pair;
        if (req.getAttribute("javax.servlet.error.exception") != null) {
            // 有servlet或者jsp异常时不用解析了
            return;
        }

        InputStream is = null;
        try {
            int readed;
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[64];
            is = req.getInputStream();
            while ((readed = is.read(buf)) != -1) {
                body.write(buf, 0, readed);
            }

            // 解释InputStream中的URL形式的编码
            // 1. is转换为两个参数
            // 2， 解析两个参数
            if (body.size() > 0) {

                // 先将不采用URL编码的参数给获取过来
                paramMap = new HashMap();
                String encoding = req.getCharacterEncoding();

                try {
                    // Container parameters go in first, so for a name present in both sources its
                    // container values come before those from the body.
                    Enumeration first = req.getParameterNames();
                    while (first.hasMoreElements()) {
                        String name = (String) first.nextElement();
                        String[] values = req.getParameterValues(name);
                        for (int i = 0; i < values.length; i++) {
                            addParameter(name, values[i]);
                        }
                    }
                } catch (Throwable ex) {
                    // 获取容器解析的参数失败时只记录信息，继续解析输入流
                    System.err.println(ex.getMessage());
                }

                // 再将参数接收到，此时没有采用servlet规范，避免考揭出InputStream
                String[] pairs = null;
                String key, value;
                // The body is read whole, then decoded at once with the platform charset.
                String paramStr = body.toString();

                // Example: body a=1&b&a=2 gives a -> [1, 2] after any container values; b has no
                // '=' and is dropped.
                pairs = paramStr.split("&");
                pair = null;
                for (int i = 0; i < pairs.length; i++) {
                    pair = pairs[i];
                    if (pair.indexOf("=") > -1) {
                        // Only the first '=' splits key from value, so x=1=2 yields key x and
                        // value 1=2.
                        key = decode(pair.substring(0, pair.indexOf("=")),
                                encoding);
                        value = decode(pair.substring(pair.indexOf("=") + 1),
                                encoding);
                        addParameter(key, value);
                    }
                }
            }
        } catch (IOException ex) {
            System.err.println(ex.getMessage());
        } catch (IllegalStateException e) {
            // 这个exception表示已经有人将输入流解析过了，处理方法：直接取原来的方式
            System.err.println(e.getMessage());
        } catch (Exception e) {
            System.err.println(e.getMessage());
        } finally {
            // The input stream is released whatever happened during reading.
            Collector.release(is);
        }
    }

    /**
     * Subclasses supply the decoding of one key or value, given the request's character encoding,
     * which may be null.
     */
    protected abstract String decode(String value, String encoding);

    /**
     * Appends to the existing list for the key or starts a new one; duplicate values are kept.
     */
    private void addParameter(String key, String value) {
        ArrayList list = (ArrayList) paramMap.get(key);
        if (list == null)
            list = new ArrayList();
        list.add(value);
        paramMap.put(key, list);
    }

    // 获取参数
    public String getParameter(String key) {
        String param = null;
        try {
            // The container's value wins; the map is consulted only when that is null, and then
            // its first stored value is returned.
            param = super.getParameter(key);
        } catch (Throwable e) {
            // 容器获取参数失败时只记录信息，改用自行解析的参数
            System.out.println(e.getMessage());
        }
        if ((param == null) && (paramMap != null)) {
            ArrayList value = (ArrayList) paramMap.get(key);
            return value == null ? null : (String) value.get(0);
        } else {
            return param;
        }
    }

    public Map getParameterMap() {
        if (paramMap == null) {
            return super.getParameterMap();
        }
        // Builds a fresh map of String arrays on every call and returns it read-only, so callers
        // cannot alter paramMap.
        Map newMap = new HashMap();
        for (Iterator ite = paramMap.entrySet().iterator(); ite.hasNext();) {
            Map.Entry entry = (Map.Entry) ite.next();
            newMap.put(entry.getKey(), ((ArrayList) entry.getValue())
                    .toArray(new String[] {}));
        }
        return Collections.unmodifiableMap(newMap);
    }

    public Enumeration getParameterNames() {
        if (paramMap == null) {
            return super.getParameterNames();
        }
        return new IteratorEnumeration(paramMap.keySet().iterator());
    }

    public String[] getParameterValues(String key) {
        if (paramMap == null) {
            return super.getParameterValues(key);
        }
        // A name absent from the map returns null here even if the container knows it.
        ArrayList value = (ArrayList) paramMap.get(key);
        if (value == null) {
            return null;
        }
        return (String[]) value.toArray(new String[] {});
    }
}
