/*
 * Switches an Activity's window into and out of translucent mode by reflectively calling
 * non-public methods on Activity. Every failure, including a missing method or type, is caught and
 * dropped, so callers never see an error.
 */
package com.quanetia.android.framework.view.swipleback;

import android.app.Activity;

import java.lang.reflect.Method;

public final class Utils {
    private Utils() {

    }

    /**
     * Looks up the no-argument convertFromTranslucent on Activity, opens its access and invokes it
     * on the given activity.
     */
    public static void convertActivityFromTranslucent(Activity activity) {
        try {
            Method method = Activity.class.getDeclaredMethod("convertFromTranslucent");
            method.setAccessible(true);
            method.invoke(activity);
        } catch (Throwable t) {
        }
    }

    /**
     * Converts the activity to translucent by reflectively calling the hidden
     * convertToTranslucent method; failures are ignored.
     *
     * @param activity The Activity wants to be converted to translucent
     */
    public static void convertActivityToTranslucent(Activity activity) {
        try {
            Class<?>[] classes = Activity.class.getDeclaredClasses();
            Class<?> translucentConversionListenerClazz = null;
            // The nested listener type is found by its simple name because it cannot be referenced
            // directly; if several classes match, the last one wins.
            for (Class clazz : classes) {
                if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
                    translucentConversionListenerClazz = clazz;
                }
            }
            Method method = Activity.class.getDeclaredMethod("convertToTranslucent",
                    translucentConversionListenerClazz);
            method.setAccessible(true);
            // Wrapping null in an array passes one null listener argument, while a bare null would
            // be read as an empty argument list.
            method.invoke(activity, new Object[]{
                null
            });
        } catch (Throwable t) {
        }
    }


}
