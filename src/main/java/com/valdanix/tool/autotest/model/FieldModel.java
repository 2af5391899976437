/*
 * Pairs a field's name with its declared type, as ReflectionUtil.getAllFieldName collects them.
 */
package com.valdanix.tool.autotest.model;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 字段描述
 */
@Data
@AllArgsConstructor
public class FieldModel {
    private String fieldName;

    private Class type;
}
