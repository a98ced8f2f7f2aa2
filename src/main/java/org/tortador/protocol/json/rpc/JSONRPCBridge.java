/*
 * Dispatches a JSON-RPC request to a public method of a class that ProcessorLoader resolves from
 * the configured path and the request's serviceUrn. call reads serviceUrn, method and params and
 * splits the method expression on dots. It then either lists the class's public methods or creates
 * a fresh instance, picks a public method whose name, arity and argument types fit, invokes it,
 * and marshalls the return value through the serializer set up in the constructor. Code 0 marks
 * success, 591 a lookup failure and 490 a failure during invocation.
 */
package org.tortador.protocol.json.rpc;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.tortador.json.JSONArray;
import org.tortador.json.JSONObject;
import org.tortador.protocol.json.rpc.serialize.JSONSerializer;
import org.tortador.reflect.ProcessorLoader;

public class JSONRPCBridge implements Serializable {

    static final long serialVersionUID = -3172766882322399983L;

    private String serviceProcessPath;

    /**
     * Turns the invoked method's return value into JSON; its default serializers are registered
     * once, in the constructor.
     */
    private JSONSerializer ser = new JSONSerializer();

    public JSONRPCBridge(String serviceProcessPath) {
        this.serviceProcessPath = serviceProcessPath;

        // A registration failure is only printed, so construction of the bridge never fails
        // because of it.
        try {
            ser.registerDefaultSerializers();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JSONRPCResult call(JSONObject req) {
        String serviceUrn = null;

        String expr = null;
        JSONArray args = null;
        String instanceName = null;
        String methodName = null;

        // If any of these lookups throws NoSuchElementException, the caller gets the 591 result
        // instead of an exception.
        try {
            serviceUrn = req.getString("serviceUrn");
            expr = req.getString("method");
            args = req.getJSONArray("params");
        } catch (NoSuchElementException e1) {
            e1.printStackTrace();
            return new JSONRPCResult(591, "method not found (session may have timed out)");
        }

        // Only the first two dot-separated tokens are kept: "calc.add" gives instanceName "calc"
        // and methodName "add", "calc" alone leaves methodName null, and any third token is
        // ignored.
        StringTokenizer t = new StringTokenizer(expr, ".");
        if (t.hasMoreElements()) {
            instanceName = t.nextToken();
        }
        if (t.hasMoreElements()) {
            methodName = t.nextToken();
        }

        Object obj = null;

        // Listing needs no instance: getMethods returns every public method, including those
        // inherited from Object, and each overload is listed once per signature, so names can
        // repeat.
        if (expr.equals("system.listMethods") || "listMethods".equals(methodName)) {
            Class c = ProcessorLoader.getClass(serviceProcessPath, serviceUrn);
            Method[] methods = c.getMethods();
            JSONArray methodNames = new JSONArray();
            allInstanceMethods(serviceUrn, methodNames, methods);

            return new JSONRPCResult(0, methodNames);
        }

        // A normal call needs both tokens, but only the second is compared with method names.
        if (instanceName == null || methodName == null) {
            return new JSONRPCResult(591, "method not found (session may have timed out)");
        }

        Method method = null;
        try {
            Class c = ProcessorLoader.getClass(serviceProcessPath, serviceUrn);
            // A new instance is made for every call through its no-argument constructor; if that
            // fails, the catches below return 591.
            obj = c.newInstance();
            Method[] methods = c.getMethods();
            if (methods == null || methods.length == 0) {
                return new JSONRPCResult(591, "method not found (session may have timed out)");
            }
            for (int i = 0; i < methods.length; i++) {
                int mods = methods[i].getModifiers();
                if (!Modifier.isPublic(mods)) {
                    continue;
                }
                String name = methods[i].getName();
                if (name.equals(methodName)) {
                    // check the parameter types against the supplied arguments
                    Class[] parms = methods[i].getParameterTypes();
                    if (parms.length != args.length()) {
                        continue;
                    }
                    boolean match = true;
                    for (int j = 0; j < parms.length; j++) {
                        // Types are compared by class name. When the names differ, a Number
                        // argument can still match a primitive parameter through its wrapper's
                        // static TYPE field. For example, an Integer argument is named
                        // java.lang.Integer, which differs from int, but Integer.TYPE is int, so
                        // it matches; the same Integer against a long parameter fails.
                        if (!parms[j].getName().equals(args.get(j).getClass().getName())) {
                            Object arg = args.get(j);
                            if (!(arg instanceof Number)) {
                                match = false;
                                break;
                            }
                            try {
                                Field f = arg.getClass().getField("TYPE");
                                if (!parms[j].getName().equals(((Class) f.get(arg)).getName())) {
                                    match = false;
                                    break;
                                }
                            } catch (NoSuchFieldException e) {
                                match = false;
                                break;
                            }
                        }
                    }
                    // The first fitting method in getMethods order wins, and that order is not
                    // specified, so two overloads that both fit may resolve either way.
                    if (match) {
                        method = methods[i];
                        break;
                    }
                }
            }
            if (method == null) {
                return new JSONRPCResult(591, "method not found (session may have timed out)");
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
            return new JSONRPCResult(591, "method not found (session may have timed out)");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return new JSONRPCResult(591, "method not found (session may have timed out)");
        }

        JSONRPCResult jsresult;
        try {
            // The params values are passed to invoke exactly as they came from the JSON array,
            // with no conversion.
            List argv = new ArrayList();
            for (int i = 0; i < args.length(); i++) {
                argv.add(args.get(i));
            }
            Object ret = method.invoke(obj, argv.toArray());
            jsresult = new JSONRPCResult(0, ser.marshall(ret));
        } catch (InvocationTargetException e1) {
            e1.printStackTrace();
            // The result carries the exception thrown inside the invoked method, not the
            // reflection wrapper around it.
            jsresult = new JSONRPCResult(490, e1.getTargetException());
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
            jsresult = new JSONRPCResult(490, e1);
        } catch (Throwable e1) {
            e1.printStackTrace();
            Throwable t2 = e1;
            if (t2 instanceof InvocationTargetException) {
                t2 = ((InvocationTargetException) t2).getTargetException();
            }
            jsresult = new JSONRPCResult(490, t2);
        }
        return jsresult;
    }

    /**
     * Appends name.method for each given method, with no filtering and no removal of duplicates.
     */
    private void allInstanceMethods(String name, JSONArray ret, Method[] methods) {
        for (int i = 0; i < methods.length; i++) {
            String methodName = name + "." + methods[i].getName();
            ret.put(methodName);
        }
    }

}
