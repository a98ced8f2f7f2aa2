package org.tortador.protocol.json.rpc;

import org.tortador.json.JSONObject;

/**
 * The answer to a JSON-RPC call: code 0 with the marshalled result, or an error code with its
 * message.
 */
public class JSONRPCResult {

    private int code;

    private Object value;

    public JSONRPCResult(int code, Object value) {
        this.code = code;
        this.value = value;
    }

    public JSONRPCResult(int code, Throwable t) {
        // Keeps only the message, which may be null; the Throwable itself is not sent.
        this(code, t.getMessage());
    }

    public String toString() {
        JSONObject json = new JSONObject();
        // Code 0 renders {"result": value}; any other code renders {"error": {"code": code, "msg":
        // value}}.
        if (code == 0) {
            json.put("result", value);
        } else {
            JSONObject error = new JSONObject();
            error.put("code", Integer.valueOf(code));
            error.put("msg", value);
            json.put("error", error);
        }
        return json.toString();
    }
}
