package org.tortador.reflect;

import java.lang.reflect.InvocationTargetException;

/**
 * Loads classes through the context class loader and creates instances reflectively. Failures come
 * back unchecked; an exception thrown by a constructor comes back as itself when unchecked.
 */
public class ProcessorLoader {

	/**
	 * Only static methods, so no instances.
	 */
	private ProcessorLoader() {
	}

	public static Class getClass(String className) {
		// The context loader comes first, so classes visible to the running web application are
		// found.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = ProcessorLoader.class.getClassLoader();
		}
		try {
			// initialize is true, so static initializers run on first load.
			return Class.forName(className.trim(), true, loader);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("Class " + className + " not found.", e);
		}
	}

	/**
	 * A blank package means the class name stands alone.
	 */
	public static Class getClass(String packageName, String className) {
		if (packageName == null || "".equals(packageName.trim())) {
			return getClass(className);
		}
		// For example, " org.a " and "B" give "org.a.B". The whole name is trimmed again in
		// getClass(String).
		return getClass(packageName.trim() + "." + className);
	}

	public static Object getInstance(Class clazz, Object[] args, Class[] paramTypes) {
		try {
			// Only a public constructor whose parameter types match paramTypes exactly is found.
			return clazz.getConstructor(paramTypes).newInstance(args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getTargetException();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			// A checked exception from the constructor is wrapped.
			throw new IllegalStateException(cause.getMessage(), cause);
		} catch (Exception e) {
			// Covers no matching constructor, no access and abstract classes.
			throw new IllegalArgumentException("Cannot create " + clazz.getName() + ": " + e, e);
		}
	}
}
