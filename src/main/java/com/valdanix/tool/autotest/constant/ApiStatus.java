package com.valdanix.tool.autotest.constant;

/**
 * Change state of an API.
 */
public enum ApiStatus {
    NEW,//新增
    MODIFIED,//修改
    DELETED,//删除
    IGNORED;//忽略
}
