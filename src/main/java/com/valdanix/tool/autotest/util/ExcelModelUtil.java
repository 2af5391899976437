/*
 * Maps between an endpoint description and its sheet row, with the fixed columns at indexes 0 to 7
 * and one cell per parameter after them. It builds a NEW interface row for an endpoint, and
 * rebuilds a MODIFIED one when the description, function or parameters drift. It also parses a row
 * back into an ApiItemDesc, splitting each parameter cell on ":" into name, type, request type and
 * an optional required flag.
 */
package com.valdanix.tool.autotest.util;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.valdanix.tool.autotest.api.ApiItemDesc;
import com.valdanix.tool.autotest.api.ParamDesc;
import com.valdanix.tool.autotest.constant.ApiStatus;
import com.valdanix.tool.autotest.constant.ParamRequiredType;
import com.valdanix.tool.autotest.exception.ApiErrorException;
import com.valdanix.tool.autotest.model.ApiExcelModel;

import java.util.ArrayList;
import java.util.List;

/**
 * excel的列：id, status, description, function, caseTitle, method, url, assertion，之后为参数
 */
public class ExcelModelUtil {

    /**
     * These are fixed column positions, and the getters below give the others. All of them match
     * the order of ORIGINAL_TITLES.
     */
    public static final int DESCRIPTION_INDEX = 2;
    public static final int FUNCTION_INDEX = 3;
    public static final int METHOD_INDEX = 5;
    public static final int URL_INDEX = 6;

    private static final List<String> ORIGINAL_TITLES = ImmutableList.of(
            "id", "status", "description", "function", "caseTitle", "method", "url", "assertion");
    /**
     * Adds one "parameters" header over the first parameter column, so later parameter cells have
     * no header of their own.
     */
    private static final List<String> TITLES = ImmutableList.<String>builder()
            .addAll(ORIGINAL_TITLES).add("parameters").build();
    private static final String INTERFACE_ID_PREFIX = "interface_";
    private static final String PARAM_SPLIT = ":";

    public static int getIdIndex() {
        return 0;
    }

    public static int getStatusIndex() {
        return 1;
    }

    public static int getCaseTitleIndex() {
        return 4;
    }

    public static int getAssertionIndex() {
        return 7;
    }

    public static List<String> getOriginalTitles() {
        return ORIGINAL_TITLES;
    }

    public static List<String> getTitles() {
        return TITLES;
    }

    /**
     * The cell at index, null past the row's end.
     */
    public static String getCell(List<String> row, int index) {
        return index < row.size() ? row.get(index) : null;
    }

    public static ApiExcelModel convertToApiExcelModel(ApiItemDesc apiItem) {
        // A new row gets the id "interface_" plus the function name, for example "interface_get",
        // and status NEW.
        return new ApiExcelModel(toInterfaceRow(INTERFACE_ID_PREFIX + apiItem.getFunctionName(), ApiStatus.NEW, apiItem));
    }

    /**
     * Where the description, function or parameter cells differ from the api item's, a MODIFIED
     * row with the old id and the same test cases; else the model unchanged.
     */
    public static ApiExcelModel updateIfModify(ApiExcelModel model, ApiItemDesc apiItem) {
        List<String> row = model.getInterfaces();
        // The rebuilt row keeps the sheet's id, while status, url and method come from the
        // endpoint.
        List<String> newRow = toInterfaceRow(getCell(row, getIdIndex()), ApiStatus.MODIFIED, apiItem);
        // Url and method are not compared, and on a change the interface row's caseTitle,
        // assertion and former status are replaced. For example, a sheet row with only an id
        // parameter against a live get with id and token differs, so it becomes MODIFIED and keeps
        // its id.
        if (sameCell(row, newRow, DESCRIPTION_INDEX) && sameCell(row, newRow, FUNCTION_INDEX)
                && getParamCells(row).equals(getParamCells(newRow))) {
            return model;
        }
        ApiExcelModel modified = new ApiExcelModel(newRow);
        // The old model's test-case lists are reused, not copied.
        model.getTestCases().forEach(modified::addTestCase);
        return modified;
    }

    public static ApiItemDesc convertToApiItem(List<String> interfaceRow, String controllerName) {
        List<ParamDesc> paramDescs = new ArrayList<>();
        for (String cell : getParamCells(interfaceRow)) {
            // For example, "id:java.lang.Long:PATH:REQUIRED" splits into four parts, while
            // "id:java.lang.Long" gives two and fails, naming the controller and the cell.
            // Trailing empty parts are dropped by split.
            String[] parts = cell.split(PARAM_SPLIT);
            if (parts.length < 3) {
                throw new ApiErrorException("controller:" + controllerName + ", can not read the parameter:" + cell);
            }
            paramDescs.add(ParamDesc.builder().paramName(parts[0]).paramType(parts[1]).requestType(parts[2])
                    .required(ParamRequiredType.toTypeWithDefault(parts.length > 3 ? parts[3] : null).name()).build());
        }
        // ReturnType stays unset, because the row has no such column.
        return ApiItemDesc.builder()
                .url(getCell(interfaceRow, URL_INDEX))
                .requestMethod(getCell(interfaceRow, METHOD_INDEX))
                .description(getCell(interfaceRow, DESCRIPTION_INDEX))
                .functionName(getCell(interfaceRow, FUNCTION_INDEX))
                .paramDescs(paramDescs).build();
    }

    /**
     * Builds the eight fixed cells with caseTitle and assertion blank, then one joined cell per
     * parameter in the item's order.
     */
    private static List<String> toInterfaceRow(String id, ApiStatus status, ApiItemDesc apiItem) {
        List<String> row = new ArrayList<>();
        row.add(id);
        row.add(status.name());
        row.add(apiItem.getDescription());
        row.add(apiItem.getFunctionName());
        row.add("");
        row.add(apiItem.getRequestMethod());
        row.add(apiItem.getUrl());
        row.add("");
        for (ParamDesc paramDesc : apiItem.getParamDescs()) {
            // String.join writes "null" for a null part, so such a value survives as text in the
            // cell.
            row.add(String.join(PARAM_SPLIT, paramDesc.getParamName(), paramDesc.getParamType(),
                    paramDesc.getRequestType(), paramDesc.getRequired()));
        }
        return row;
    }

    /**
     * null, "" and a cell past a row's end are equal.
     */
    private static boolean sameCell(List<String> row, List<String> other, int index) {
        return Strings.nullToEmpty(getCell(row, index)).equals(Strings.nullToEmpty(getCell(other, index)));
    }

    /**
     * The parameter cells, after the assertion, end at the first blank one.
     */
    private static List<String> getParamCells(List<String> row) {
        List<String> cells = new ArrayList<>();
        // Starts at column 8. For example, cells "a", "", "b" there give only ["a"], and a row
        // ending at assertion gives none.
        for (int i = getAssertionIndex() + 1; !Strings.isNullOrEmpty(getCell(row, i)); i++) {
            cells.add(row.get(i));
        }
        return cells;
    }
}
