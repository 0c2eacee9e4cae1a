/*
 * Calls methods and reads fields by name through Java reflection; every lookup or invocation
 * failure is thrown straight to the caller.
 */
package com.wellevia.framework.base.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Reflect {

    public static Object invokeStaticMethod(Class clazz, String name, Class[] types, Object[] args) throws Exception {
        Method method = clazz.getMethod(name, types);
        return method.invoke(null, args);
    }

    public static Object invokeMethod(Object target, String name) throws Exception {
        return target.getClass().getMethod(name).invoke(target);
    }

    public static Object getFieldValue(Object target, String name) throws Exception {
        // getDeclaredField sees only fields declared on the runtime class itself, not inherited
        // ones.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
