/*
 * Reads a named field from an object by reflection, searching its class and then each superclass,
 * and for views chooses which field to read by matching the view's exact class against a list of
 * class names.
 */
package com.cyvazo.sdk.smartlook.settings;

import android.view.View;

import java.lang.reflect.Field;
import java.util.List;

public abstract class ReflectionUtils {

    private ReflectionUtils() {
    }

    /**
     * classNames and fields are paired by index and tried in order; a null name matches any view.
     * Any failure on a pair, such as an unknown class, missing field or failed cast, is swallowed
     * and the next pair is tried; null comes back if none succeeds.
     */
    static <T> T findFieldOnView(View root, List<String> classNames, List<String> fields, Class<T> type) {
        for (int i = 0; i < classNames.size(); i++) {
            try {
                // Compares Class objects with ==, so a subclass of the named class does not match.
                if ((classNames.get(i) == null) || (root.getClass() == Class.forName(classNames.get(i)))) {
                    return type.cast(getFieldValue(fields.get(i), root));
                }
            } catch (Exception ignored) {
            }
        }

        return null;
    }

    public static Object getFieldValue(String fieldName, Object object) throws NoSuchFieldException, IllegalAccessException {
        return readField(fieldName, object);
    }

    private static Object readField(String fieldName, Object target) throws NoSuchFieldException, IllegalAccessException {
        Field field = findDeclaredField(fieldName, target.getClass());
        field.setAccessible(true);
        return field.get(target);
    }

    private static Field findDeclaredField(String fieldName, Class clazz) throws NoSuchFieldException {
        Class<?> searchType = clazz;
        // Walk up the class hierarchy until Object is reached
        while (Object.class != searchType) {
            // The nearest class that declares the name wins, so a subclass field shadows a
            // superclass field of the same name.
            for (Field field : searchType.getDeclaredFields()) {
                if (fieldName.equals(field.getName())) {
                    return field;
                }
            }
            searchType = searchType.getSuperclass();
        }
        throw new NoSuchFieldException("Field " + fieldName + " not found for class " + clazz);
    }

}
