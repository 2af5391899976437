/*
 * Describes one endpoint. ExcelModelUtil turns it into a sheet's interface row and builds it back
 * from one, leaving returnType unset; outside this package it is made only through the builder.
 */
package com.valdanix.tool.autotest.api;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

/**
 * 接口描述
 */
@Data
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class ApiItemDesc {
    private String url;

    private String description;

    private String requestMethod;

    private String functionName;

    private String returnType;

    private List<ParamDesc> paramDescs;

}
