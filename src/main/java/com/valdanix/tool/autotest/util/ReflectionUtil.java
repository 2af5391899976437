package com.valdanix.tool.autotest.util;

import com.valdanix.tool.autotest.model.FieldModel;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class ReflectionUtil {

    /**
     * A plain object: not primitive, array, enum or interface, and not from the JDK.
     */
    public static boolean isPojo(Class clazz) {
        if (clazz.isPrimitive() || clazz.isArray() || clazz.isEnum() || clazz.isInterface()) {
            return false;
        }
        String name = clazz.getName();
        // Only the name is tested, so classes from other libraries count as plain objects.
        return !name.startsWith("java.") && !name.startsWith("javax.");
    }

    /**
     * The non-static fields of the class and of its superclasses.
     */
    public static List<FieldModel> getAllFieldName(Class clazz) {
        List<FieldModel> fields = new ArrayList<>();
        // The class's own fields come before its superclass's; DemoForm gives name, then age.
        for (Class c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Static fields such as DemoForm.MAX are skipped. Access modifiers do not matter,
                // since no value is read.
                if (!Modifier.isStatic(field.getModifiers())) {
                    fields.add(new FieldModel(field.getName(), field.getType()));
                }
            }
        }
        return fields;
    }
}
