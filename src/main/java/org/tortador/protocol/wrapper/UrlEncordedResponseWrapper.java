/*
 * Wraps a response for URL-encoded exchanges. setDefineType stores the given value as the
 * character encoding and passes it down the wrapper chain, and the filter chain is never asked to
 * stop.
 */
package org.tortador.protocol.wrapper;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.tortador.filter.wrapper.ResponseWrapper;

/**
 * 
 * URL编码格式的Response包装器，具体使用见对应的Filter
 *
 */
public class UrlEncordedResponseWrapper extends AbstractProtocolResponseWrapper {

    public UrlEncordedResponseWrapper(HttpServletResponse resp,
            HttpServletRequest req) {
        super(resp);
    }

    /***
     * 指定输出类型
     * 此方法主要被原有代码调用
     * 如果是最后一个处理该响应的过滤，则应该调用responseWrapper的setDefingType
     **/
    public void setDefineType(String defineType) {
        this.setCharEnc(defineType);
        ServletResponse inner = getResponse();
        // Only an inner ResponseWrapper receives the value; a plain container response is left
        // untouched.
        if (inner instanceof ResponseWrapper) {
            ((ResponseWrapper) inner).setDefineType(defineType);
        }
    }

    public boolean requireStopChain() {
        return false;
    }
}
