/*
 * Groups one interface row of a sheet with the test-case rows that follow it. Its named getters
 * read cells of the interface row through ExcelModelUtil's column indexes.
 */
package com.valdanix.tool.autotest.model;

import com.valdanix.tool.autotest.util.ExcelModelUtil;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * 一个接口在excel中的行：接口行及其下方的测试用例行
 */
@Getter
public class ApiExcelModel {

    private final List<String> interfaces;

    private final List<List<String>> testCases = new ArrayList<>();

    public ApiExcelModel(List<String> interfaceRow) {
        this.interfaces = interfaceRow;
    }

    public void addTestCase(List<String> row) {
        testCases.add(row);
    }

    public String getUrl() {
        return ExcelModelUtil.getCell(interfaces, ExcelModelUtil.URL_INDEX);
    }

    public String getMethod() {
        return ExcelModelUtil.getCell(interfaces, ExcelModelUtil.METHOD_INDEX);
    }

    public String getStatus() {
        // Null when the row holds fewer than two cells.
        return ExcelModelUtil.getCell(interfaces, ExcelModelUtil.getStatusIndex());
    }

    public String getFunction() {
        return ExcelModelUtil.getCell(interfaces, ExcelModelUtil.FUNCTION_INDEX);
    }

    public void updateStatus(String status) {
        // Writes into the interface row list itself, so that list must be mutable and already hold
        // a status cell, or set throws.
        interfaces.set(ExcelModelUtil.getStatusIndex(), status);
    }
}
