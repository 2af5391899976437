/*
 * Answers the calls made on a dynamic annotation proxy, drawing attribute values from a map, so an
 * annotation instance can exist without any annotated element.
 */
package com.valdanix.tool.autotest.core;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * 注解代理：从属性表中回答注解的属性方法
 */
public class AnnotationInvocationHandler implements InvocationHandler {

	private final Class<? extends Annotation> type;

	private final Map<String, Object> attributes;

	public AnnotationInvocationHandler(Class<? extends Annotation> type, Map<String, Object> attributes) {
		this.type = type;
		this.attributes = attributes;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		switch (method.getName()) {
		case "annotationType":
			return type;
		case "toString":
			return "@" + type.getName() + attributes;
		case "hashCode":
			// Identity is used for hashCode and equals, so two proxies with equal attributes are
			// not equal, unlike JDK annotations, which compare member values.
			return System.identityHashCode(proxy);
		case "equals":
			return proxy == args[0];
		default:
			// An attribute missing from the map answers the method's default value.
			Object value = attributes.get(method.getName());
			return value != null ? value : method.getDefaultValue();
		}
	}
}
