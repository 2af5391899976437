/*
 * Parses a required flag case-insensitively; null, empty or unrecognized text falls back to
 * OPTIONAL instead of failing.
 */
package com.valdanix.tool.autotest.constant;

public enum ParamRequiredType {
    REQUIRED, OPTIONAL;

    public static ParamRequiredType toTypeWithDefault(String type) {
        for (ParamRequiredType requiredType : values()) {
            if (requiredType.name().equalsIgnoreCase(type)) {
                return requiredType;
            }
        }
        //为空的默认为非必须
        return OPTIONAL;
    }
}
