/*
 * Records the declaring class and the method name before invoking, for example
 * "java.lang.String#length". Parameter types are left out, so overloads with one name share a
 * detail.
 */
package com.tencent.qmethod.pandoraex.monitor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Reflective calls, recorded. */
public class ReflectMonitor {
    public static Object invoke(Method method, Object receiver, Object... args)
            throws IllegalAccessException, InvocationTargetException {
        ApiCallRecorder.record("reflect", method.getDeclaringClass().getName() + "#" + method.getName());
        return method.invoke(receiver, args);
    }
}
