package com.valdanix.tool.autotest.util;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

public class RequestMappingUtil {

    /**
     * The first of value(), else of path(), else "".
     */
    public static String getMappingUrl(RequestMapping requestMapping) {
        // value and path are aliases in Spring, but this annotation instance does not merge them,
        // so both are read.
        if (requestMapping.value().length > 0) {
            return requestMapping.value()[0];
        }
        if (requestMapping.path().length > 0) {
            return requestMapping.path()[0];
        }
        return "";
    }

    /**
     * The method names joined by ","; with none set, Spring maps every method, so all are named.
     */
    public static String getHttpMethods(RequestMapping requestMapping) {
        // The ping mapping gives "GET,HEAD,POST,PUT,PATCH,DELETE,OPTIONS,TRACE", in the enum's
        // order.
        RequestMethod[] methods = requestMapping.method().length > 0 ? requestMapping.method() : RequestMethod.values();
        return Arrays.stream(methods).map(RequestMethod::name).collect(Collectors.joining(","));
    }
}
