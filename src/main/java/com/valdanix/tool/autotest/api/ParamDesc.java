/*
 * Lombok-built holder for one parameter's name, type, request type and required flag, each kept as
 * a string.
 */
package com.valdanix.tool.autotest.api;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

/**
 * 参数描述
 */
@Data
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class ParamDesc {
    private String paramName;

    private String paramType;

    private String requestType;

    private String required;

}
