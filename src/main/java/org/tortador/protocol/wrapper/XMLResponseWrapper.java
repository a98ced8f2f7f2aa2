/*
 * Wraps a response so its writer renders Convertible objects as XML and prints everything else
 * unchanged. When no further wrapper sits beneath it, it sets the content type to text/xml with
 * the given charset. getWriter creates the XML writer lazily, once per response, and that writer
 * builds its converter on the first print(Object) call, using the response's character encoding.
 */
package org.tortador.protocol.wrapper;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.tortador.filter.wrapper.ResponseWrapper;
import org.tortador.io.OutputResolver;
import org.tortador.util.Convertible;
import org.tortador.util.ConvertorToXML;

/**
 * 
 * 针对XML格式增强的Response包装器，使用见对应的Filter
 *
 */
public class XMLResponseWrapper extends AbstractProtocolResponseWrapper {
    private PrintWriter out;

    public XMLResponseWrapper(HttpServletResponse resp, HttpServletRequest req) {
        super(resp);
    }

    public PrintWriter getWriter() throws IOException {
        // One writer per response; later calls reuse it so the converter built inside it persists.
        if (out == null) {
            out = new XMLPrintWriter(super.getWriter());
        }
        return out;
    }

    /***
     * 指定输出类型 此方法主要被原有代码调用 如果是最后一个处理该响应的过滤，则应该调用responseWrapper的setDefingType
     **/
    public void setDefineType(String defineType) {
        // 通过外力而不是通过contentType来指定的类型，则说明外力对类型最精确
        this.setCharEnc(defineType);
        // 这里强行设置了charset，以后就不太好能改得过来了
        ServletResponse inner = getResponse();
        if (inner instanceof ResponseWrapper) {
            ((ResponseWrapper) inner).setDefineType(defineType);
        } else {
            // Example: null or blank gives text/xml; UTF-8 gives text/xml;charset=UTF-8.
            if (defineType == null || "".equals(defineType.trim())) {
                inner.setContentType("text/xml");
            } else {
                inner
                        .setContentType(new StringBuffer().append(
                                "text/xml;charset=").append(defineType)
                                .toString());
            }
        }
    }

    public boolean requireStopChain() {
        return false;
    }

    class XMLPrintWriter extends PrintWriter {
        private boolean isFirst = true;
        private ConvertorToXML convToXML;

        XMLPrintWriter(PrintWriter out) {
            super(out);
        }

        public void print(Object obj) {
            // The converter writes back through this same writer via OutputResolver, so the XML
            // goes to the wrapped stream.
            if (isFirst) {
                convToXML = new ConvertorToXML(new OutputResolver(this),
                        XMLResponseWrapper.this.getCharacterEncoding());
                isFirst = false;
            }
            if (obj instanceof Convertible) {
                ((Convertible) obj).accept(convToXML);
            } else {
                super.print(obj);
            }
        }

        public void println(Object obj) {
            // A Convertible goes through print so it is converted; no line separator is added for
            // it.
            if (obj instanceof Convertible) {
                print(obj);
            } else {
                super.println(obj);
            }
        }
    }
}
