/*
 * Maps a request-type string to where a parameter is sent, matching constant names
 * case-insensitively; null or unknown text throws ApiErrorException rather than defaulting.
 */
package com.valdanix.tool.autotest.constant;

import com.valdanix.tool.autotest.exception.ApiErrorException;

public enum ParamRequestType {
    PATH,//路径参数
    BODY,//请求体参数
    PARAM,//url参数
    HEAD;//请求头参数

    public static ParamRequestType toType(String type) {
        for (ParamRequestType requestType : values()) {
            if (requestType.name().equalsIgnoreCase(type)) {
                return requestType;
            }
        }
        throw new ApiErrorException("can not find the type:" + type);
    }
}
