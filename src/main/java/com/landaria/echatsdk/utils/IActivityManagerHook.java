/*
 * Works around failures of isTopOfTask on Android 7.0 to 9 by replacing the process's cached
 * IActivityManager with a dynamic proxy. iActivityManagerHook finds the android.util.Singleton
 * that holds the instance (in ActivityManagerNative up to 7.1, in ActivityManager from 8.0), reads
 * its mInstance field and stores the proxy there. The proxy forwards each call to the original
 * object, except that an isTopOfTask call that throws is logged and answered with false. If the
 * Singleton or its instance is missing, or any reflective step throws, the hook is skipped and the
 * error is only logged.
 */
package com.landaria.echatsdk.utils;

import android.app.ActivityManager;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Replaces the system IActivityManager with a proxy that swallows failures of isTopOfTask().
 */
@SuppressWarnings({"ConstantConditions", "rawtypes", "unchecked"})
public class IActivityManagerHook {
    private static final String TAG = "IActivityManagerHook";

    // Does nothing outside API 24–28. It must run after the IActivityManager instance exists,
    // since a null mInstance makes it return without hooking.
    public static void iActivityManagerHook() {
        // IActivityManager hook
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            Log.i(TAG, "IActivityManager hook ...");
            try {
                Class clazz = Class.forName("android.util.Singleton");
                Object singletonObject;
                // API 24–25 keep the Singleton in ActivityManagerNative; API 26–28 keep it in
                // ActivityManager.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    singletonObject = getIActivityManagerSingletonInstanceN(clazz);
                } else {
                    singletonObject = getIActivityManagerSingletonInstance(clazz);
                }
                if (singletonObject == null) {
                    return;
                }
                //获取Singleton中获取mInstance字段
                Field mInstanceField = clazz
                        .getDeclaredField("mInstance");
                // mInstance is private in Singleton, so access checks are turned off before it is
                // read and later written.
                mInstanceField.setAccessible(true);
                Object mInstance = mInstanceField.get(singletonObject);
                if (mInstance == null) {
                    Log.w(TAG, "Not found IActivityManager instance.");
                    return;
                }
                //创建动态代理对象
                ActivityManagerInvocationHandler handler = new ActivityManagerInvocationHandler(mInstance);
                //系统的IActivityManager类
                Class<?> iActivityManagerInterface = Class.forName("android.app.IActivityManager");
                //把之前是mInstance,替换成我们传入的Proxy.newProxyInstance(..)代理对象
                Object mInstanceProxy = Proxy.newProxyInstance(iActivityManagerInterface.getClassLoader(), new Class<?>[]{iActivityManagerInterface}, handler);
                //替换，把之前的mInstance替换成mInstanceProxy
                mInstanceField.set(singletonObject, mInstanceProxy);
                Log.i(TAG, "IActivityManager hook success.");
            } catch (Throwable e) {
                // Catching Throwable keeps reflective errors, such as a missing class or field,
                // from reaching the caller; if one occurs before the set, the original instance
                // stays in place.
                Log.e(TAG, e);
            }
        }
    }

    // Returns the value of the first field of ActivityManagerNative whose declared type is exactly
    // Singleton, or null with a warning when there is no such field or its value is still null.
    private static Object getIActivityManagerSingletonInstanceN(Class<?> clazz) throws ClassNotFoundException, IllegalAccessException {
        //Class ActivityManagerNative 的字节码
        Class<?> IActivityManagerSingletonClass = Class.forName("android.app.ActivityManagerNative");
        //获取ActivityManagerNative中所有字段
        Field[] declaredFields = IActivityManagerSingletonClass.getDeclaredFields();
        //找到类型是Singleton<android.app.IActivityManager> gDefault 字段
        Field singletonStaticField = null;
        for (Field field : declaredFields) {
            // Matching is by type, not by field name.
            if (field.getType() == clazz) {
                singletonStaticField = field;
                break;
            }
        }
        Object singletonInstance = null;
        if (singletonStaticField != null) {
            //获取gDefault静态字段的实例
            singletonStaticField.setAccessible(true);
            // get(null) reads the field as static; it would throw for an instance field.
            singletonInstance = singletonStaticField.get(null);
        }
        if (singletonInstance == null) {
            Log.w(TAG, "Not found IActivityManager singleton field in class ActivityManagerNative.");
        }
        return singletonInstance;
    }

    // Runs the same search as getIActivityManagerSingletonInstanceN, over ActivityManager's
    // declared fields.
    private static Object getIActivityManagerSingletonInstance(Class<?> clazz) throws IllegalAccessException {
        //Class ActivityManager 的字节码
        Class<?> IActivityManagerSingletonClass = ActivityManager.class;
        //获取ActivityManager中所有字段
        Field[] declaredFields = IActivityManagerSingletonClass.getDeclaredFields();
        //找到类型是Singleton<android.app.IActivityManager> 的字段
        Field singletonStaticField = null;
        for (Field field : declaredFields) {
            if (field.getType() == clazz) {
                singletonStaticField = field;
                break;
            }
        }
        Object singletonInstance = null;
        if (singletonStaticField != null) {
            //获取该静态字段的实例
            singletonStaticField.setAccessible(true);
            singletonInstance = singletonStaticField.get(null);
        }
        if (singletonInstance == null) {
            Log.w(TAG, "Not found IActivityManager singleton field in class ActivityManagerNative.");
        }
        return singletonInstance;
    }

    /**
     * 创建的动态代理类 用于替换掉mInstance对象
     */
    private static class ActivityManagerInvocationHandler implements InvocationHandler {

        //之前的ActivityManager对象 mInstance对象
        private Object original;

        /**
         * Holds the real IActivityManager, which every proxied call is forwarded to.
         */
        public ActivityManagerInvocationHandler(Object original) {
            this.original = original;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
            Log.i(TAG, "invoke: " + method.getName() + "()");
            // Each invocation is logged by name. For isTopOfTask, the call is made on the
            // original, and any exception is logged and turned into false so the caller never sees
            // it.
            if (method.getName() == "isTopOfTask") {
                boolean ret = false;
                try {
                    ret = (Boolean) method.invoke(original, args);
                    Log.i(TAG, "isTopOfTask() invoke success");
                } catch (Exception e) {
                    Log.w(TAG, "isTopOfTask() invoke exception: ", e);
                }
                return ret;
            }
            //其他的方法,直接默认执行就行了.
            Object result;
            // Other methods pass straight through; the reflective wrapper is removed so the caller
            // gets the exception the real method threw.
            try {
                result = method.invoke(original, args);
            } catch (InvocationTargetException e) {
                throw ActivityManagerInvocationHandler.<RuntimeException>rethrow(e.getCause());
            }
            return result;
        }

        /**
         * Throws t unchanged. The unchecked cast to T, inferred as RuntimeException at the call
         * site, lets a checked cause pass without being declared; the RuntimeException return type
         * only lets the caller write throw, and the method never returns.
         */
        private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
            throw (T) t;
        }
    }
}
