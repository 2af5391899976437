/*
 * Holds one controller sheet as an ordered list of ApiExcelModel entries and flattens them back
 * into rows. Each interface row is directly followed by its test cases, with the title row first
 * when asked.
 */
package com.valdanix.tool.autotest.model;

import com.valdanix.tool.autotest.util.ExcelModelUtil;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * 一个controller的excel文件
 */
@Getter
public class ExcelTemplateModel {

    private final String fileName;

    private final List<ApiExcelModel> apiExcelModels = new ArrayList<>();

    public ExcelTemplateModel(String fileName) {
        this.fileName = fileName;
    }

    public ApiExcelModel getApiExcelModel(int i) {
        return apiExcelModels.get(i);
    }

    /**
     * Replaces in place and keeps the order, so a model returned by ExcelModelUtil.updateIfModify
     * can be put back at its index.
     */
    public void updateApiExcelModel(int i, ApiExcelModel model) {
        apiExcelModels.set(i, model);
    }

    public void addApiExcelModel(ApiExcelModel model) {
        apiExcelModels.add(model);
    }

    /**
     * The last one added, null while there is none.
     */
    public ApiExcelModel getLastApiExcelModel() {
        return apiExcelModels.isEmpty() ? null : apiExcelModels.get(apiExcelModels.size() - 1);
    }

    /**
     * Each interface row followed by its test cases.
     */
    public List<List<String>> toExcelModelListWithoutTitle() {
        List<List<String>> rows = new ArrayList<>();
        for (ApiExcelModel model : apiExcelModels) {
            // The rows are the models' own lists, not copies, so later edits to them show in the
            // result.
            rows.add(model.getInterfaces());
            rows.addAll(model.getTestCases());
        }
        return rows;
    }

    /**
     * For example, two models with one case each give five rows: title, interface, case,
     * interface, case.
     */
    public List<List<String>> toExcelModelList() {
        List<List<String>> rows = new ArrayList<>();
        rows.add(ExcelModelUtil.getTitles());
        rows.addAll(toExcelModelListWithoutTitle());
        return rows;
    }
}
