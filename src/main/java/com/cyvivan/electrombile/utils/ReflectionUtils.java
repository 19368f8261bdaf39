package com.cyvivan.electrombile.utils;

import java.lang.reflect.Method;

/**
 * 反射调用指定类中声明的方法，失败时返回null
 */
public class ReflectionUtils {
    public static Object invokeDeclaredMethod(String className, String methodName,
                                              Class[] parameterTypes, Object[] args, Object target) {
        Class cls;
        Method method;
        try {
            cls = Class.forName(className);
            // Finds only methods declared on that class itself, not inherited ones; pass null as
            // target for static methods.
            method = cls.getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (Exception ignored) {

        }
        // Any failure, including an exception thrown by the target, returns null, just as a void
        // or null-returning method does.
        return null;
    }

}
