package com.valdanix.tool.autotest.util;

import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

public class ControllerParserUtil {

    /**
     * Annotated with @Controller directly or through a meta-annotation such as @RestController.
     */
    public static boolean isController(Class clazz) {
        return AnnotatedElementUtils.hasAnnotation(clazz, Controller.class);
    }

    /**
     * The first path of the class's @RequestMapping, "" without one.
     */
    public static String getBaseUrl(Class clazz) {
        // Only a @RequestMapping declared on this class counts, not one on a superclass or one
        // that comes through a meta-annotation.
        RequestMapping requestMapping = (RequestMapping) clazz.getAnnotation(RequestMapping.class);
        return requestMapping == null ? "" : RequestMappingUtil.getMappingUrl(requestMapping);
    }
}
