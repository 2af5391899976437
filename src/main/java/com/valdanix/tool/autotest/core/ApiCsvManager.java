/*
 * Turns each controller's Excel test-case sheet into CSV: for every ApiDesc it finds the workbook
 * by controller name, reads it through ApiExcelManager, skips sheets with nothing beyond the title
 * row, and writes a header plus one line per test case. updateCsv is the entry point; one-file
 * mode puts all controllers into a single testCase file, otherwise each controller gets its own
 * file. Each line joins test-case cells with the interface description rebuilt from the sheet,
 * fills path parameters into the URL and groups the other parameters into query, body and header
 * columns, all quoted and joined by the configured separator.
 */
package com.valdanix.tool.autotest.core;

import com.alibaba.fastjson.JSON;
import com.valdanix.tool.autotest.api.ApiDesc;
import com.valdanix.tool.autotest.api.ApiItemDesc;
import com.valdanix.tool.autotest.api.ParamDesc;
import com.valdanix.tool.autotest.configuration.VortexAutoTestConfigProperties;
import com.valdanix.tool.autotest.constant.ParamRequestType;
import com.valdanix.tool.autotest.exception.ApiErrorException;
import com.valdanix.tool.autotest.model.ApiExcelModel;
import com.valdanix.tool.autotest.model.ExcelTemplateModel;
import com.valdanix.tool.autotest.util.ExcelModelUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ApiCsvManager {

    private static final Logger log = LoggerFactory.getLogger(ApiCsvManager.class);
    /**
     * Tabs and line breaks are stripped from values so a value never splits a CSV row.
     */
    private static final Pattern SPECIAL_CHAR_PATTERN = Pattern.compile("\t|\r|\n"); //去除制表符和换行符
    /**
     * Extra header columns appended after the original titles, matching the query, body and header
     * fields that getCsvParamLine emits.
     */
    private static final String[] CSV_PARAMETERS = new String[]{"parameter", "parameterBody", "parameterHeader"};
    private static final String CSV_FILENAME = "testCase";
    /**
     * A cell holding exactly this marker means an intentionally empty value, as opposed to a blank
     * cell, which means the parameter is omitted.
     */
    private static final String EMPTY_STRING_PLACEHOLDER = "##";

    @Autowired
    VortexAutoTestConfigProperties properties;
    @Autowired
    private TmpDirManager dirManager;

    @Autowired
    ApiExcelManager apiExcelManager;

    private ExcelTemplateModel getExcelTemplateModel(ApiDesc apiDesc) {
        File excelFile = dirManager.getApiExcelFile(apiDesc.getControllerName());
        return apiExcelManager.readExcelModel(excelFile);
    }

    public void updateCsv(List<ApiDesc> apiDescs, boolean oneFileMode) {
        // In one-file mode the file is written even when every model was skipped, leaving only the
        // header line.
        if (oneFileMode) {
            List<ExcelTemplateModel> models = new ArrayList<>(apiDescs.size());
            for (ApiDesc apiDesc : apiDescs) {
                ExcelTemplateModel model = getExcelTemplateModel(apiDesc);
                if (model.toExcelModelListWithoutTitle().size() == 0) {
                    continue;
                }
                models.add(model);
            }
            File csvFile = dirManager.getApiCsvFile(CSV_FILENAME);
            writeToOneFileCsv(csvFile, models);
        } else {
            for (ApiDesc apiDesc : apiDescs) {
                // A controller without test rows is skipped before writeToCsv, so nothing is
                // written for it.
                File csvFile = dirManager.getApiCsvFile(apiDesc.getControllerName());
                ExcelTemplateModel excelTemplateModel = getExcelTemplateModel(apiDesc);
                //只有第一行的话不处理
                if (excelTemplateModel.toExcelModelListWithoutTitle().size() == 0) {
                    continue;
                }
                writeToCsv(csvFile, excelTemplateModel);
            }
        }
    }

    private void writeToOneFileCsv(File file, List<ExcelTemplateModel> models) {
        // FileWriter truncates any existing file; the header goes first, then each model's rows in
        // list order.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
            writeLine(writer, getCsvTitle());
            for (ExcelTemplateModel model : models) {
                writeContentToCsv(file, model, writer);
            }
        } catch (FileNotFoundException e) {
            log.error("没有找到文件，文件路径：" + file.getAbsolutePath(), e);
            throw new ApiErrorException("没有找到文件，文件路径：" + file.getAbsolutePath());
        } catch (IOException e) {
            log.error("写入文件错误，文件路径：" + file.getAbsolutePath(), e);
            throw new ApiErrorException("写入文件错误，文件路径：" + file.getAbsolutePath());
        }
    }

    private void writeToCsv(File file, ExcelTemplateModel excelTemplateModel) {
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
            writeLine(writer, getCsvTitle());
            writeContentToCsv(file, excelTemplateModel, writer);
        } catch (FileNotFoundException e) {
            log.error("没有找到文件，文件路径：" + file.getAbsolutePath(), e);
            throw new ApiErrorException("没有找到文件，文件路径：" + file.getAbsolutePath());
        } catch (IOException e) {
            log.error("写入文件错误，文件路径：" + file.getAbsolutePath(), e);
            throw new ApiErrorException("写入文件错误，文件路径：" + file.getAbsolutePath());
        }
    }

    /**
     * For each interface block, rebuilds the ApiItemDesc from its interface cells and the
     * controller name derived from the workbook file name, then writes one line per test case.
     */
    private void writeContentToCsv(File file, ExcelTemplateModel excelTemplateModel, BufferedWriter writer) throws IOException {
        for (ApiExcelModel apiExcelModel : excelTemplateModel.getApiExcelModels()) {
            try {
                ApiItemDesc apiItem = ExcelModelUtil.convertToApiItem(apiExcelModel.getInterfaces(), dirManager.getControllerName(excelTemplateModel.getFileName()));
                for (List<String> testCase : apiExcelModel.getTestCases()) {
                    writeLine(writer, mergeTestCaseToCsvLine(testCase, apiItem));
                }
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                log.error("写入到csv发生错误，文件路径：" + file.getAbsolutePath(), e);
                throw new ApiErrorException("文件名称:" + file.getName() + ",Function:" + apiExcelModel.getFunction() + "," + e.getMessage());
            }
        }
    }

    private String mergeTestCaseToCsvLine(List<String> testCase, ApiItemDesc apiItem) {
        // Parameter values start right after the assertion column; e.g. if the assertion is at
        // index 5, the i-th parameter descriptor reads index 6+i.
        int paramStartIndex = ExcelModelUtil.getAssertionIndex() + 1;//参数在assertion之后
        StringBuilder sb = new StringBuilder();
        // Fields go in a fixed order: id, status, description, function name, case title, request
        // method, URL and assertion, each quoted and followed by the separator, then the query,
        // body and header columns.
        sb.append(replaceSpecial(testCase.get(ExcelModelUtil.getIdIndex()))).append(getCsvSplit());
        sb.append(replaceSpecial(testCase.get(ExcelModelUtil.getStatusIndex()))).append(getCsvSplit());
        sb.append(replaceSpecial(apiItem.getDescription())).append(getCsvSplit());
        sb.append(replaceSpecial(apiItem.getFunctionName())).append(getCsvSplit());
        sb.append(replaceSpecial(testCase.get(ExcelModelUtil.getCaseTitleIndex()))).append(getCsvSplit());
        sb.append(replaceSpecial(apiItem.getRequestMethod())).append(getCsvSplit());
        sb.append(replaceSpecial(getUrl(apiItem.getUrl(), testCase, apiItem, paramStartIndex))).append(getCsvSplit());
        sb.append(replaceSpecial(testCase.get(ExcelModelUtil.getAssertionIndex()))).append(getCsvSplit());
        sb.append(getCsvParamLine(testCase, apiItem, paramStartIndex));
        return sb.toString();
    }

    private String replaceSpecial(String s) {
        // Null becomes an empty quoted field, and embedded quotes are doubled, e.g. a"b becomes
        // "a""b".
        String dest = "";
        if (s != null) {
            Matcher m = SPECIAL_CHAR_PATTERN.matcher( s );
            dest = m.replaceAll( "" );
        }
        dest = dest.replace("\"", "\"\"");
        return "\"" + dest + "\"";
    }

    private String getUrl(String url, List<String> testCase, ApiItemDesc apiItem, int index) {
        // URLs lacking either brace have no placeholders and are returned untouched.
        if (!url.contains("{") || !url.contains("}")) {
            return url;
        }
        //替换url中的路径参数
        for (int i = 0; i < apiItem.getParamDescs().size(); i++) {
            // Short rows are allowed, as in getCsvParamLine: missing trailing parameters are absent.
            if (index + i >= testCase.size()) {
                break;
            }
            String value = testCase.get(index + i);
            ParamDesc paramDesc = apiItem.getParamDescs().get(i);
            // Only PATH parameters replace {name} placeholders, e.g. /user/{id} with the id cell 7
            // becomes /user/7; the raw cell is used, without the ## handling applied in
            // getCsvParamLine.
            if (ParamRequestType.PATH.name().equals(paramDesc.getRequestType())) {
                url = url.replace("{" + paramDesc.getParamName() + "}", value);
            }
        }
        return url;
    }

    private String getCsvParamLine(List<String> testCase, ApiItemDesc apiItem, int index) {
        // With no parameter descriptors only two separators are returned, giving empty, unquoted
        // query, body and header fields.
        if (apiItem.getParamDescs() == null || apiItem.getParamDescs().size() == 0) {
            return getCsvSplit() + getCsvSplit();
        }
        StringBuilder param = new StringBuilder();
        String body = "";
        Map<String, String> headers = new HashMap<>();
        for (int i = 0; i < apiItem.getParamDescs().size(); i++) {
            if (index + i >= testCase.size()) {
                break;
            }
            String value = testCase.get(index + i);
            // After handleValue, null means omit the parameter and an empty string means send it
            // empty.
            value = handleValue(value);
            ParamDesc paramDesc = apiItem.getParamDescs().get(i);
            // An unrecognized request type throws here, and writeContentToCsv wraps it with the
            // file and function name.
            ParamRequestType type = ParamRequestType.toType(paramDesc.getRequestType());
            switch (type) {
                case PATH:
                    //do nothing, params in url
                    break;
                case BODY:
                    // Only one body is kept: with several BODY parameters the last one processed
                    // wins, and a blank cell resets it to empty.
                    body = value == null ? "" : value;
                    break;
                case HEAD:
                    if (value != null) {
                        // Headers are keyed by parameter name, so a repeated name keeps the later
                        // value; the map is serialized as one JSON object.
                        headers.put(paramDesc.getParamName(), value);
                    }
                    break;
                default:
                    //默认参数
                    if (value != null) {
                        // Values are appended as-is; e.g. a=1 and b marked ## give a=1&b= once the
                        // leading ampersand is removed.
                        param.append("&").append(paramDesc.getParamName()).append("=").append(value);
                    }
                    break;
            }
        }
        // An empty header map yields an empty field rather than {}.
        String headerString = headers.size() > 0 ? JSON.toJSONString(headers) : "";
        String params = param.toString();
        params = params.startsWith("&") ? params.substring(1) : params;

        StringBuilder paramLine = new StringBuilder();
        paramLine.append(replaceSpecial(params)).append(getCsvSplit()).append(replaceSpecial(body)).append(getCsvSplit()).append(replaceSpecial(headerString));
        return paramLine.toString();
    }

    private String handleValue(String value) {
        // Blank means absent, the ## marker means an explicit empty string, anything else is used
        // verbatim.
        if (value == null || "".equalsIgnoreCase(value)) {
            return null;
        } else if (EMPTY_STRING_PLACEHOLDER.equals(value)) {
            return "";
        } else {
            return value;
        }
    }

    private void writeLine(BufferedWriter writer, String content) throws IOException {
        writer.write(content);
        // Every written line is also logged at info level, one entry per row.
        log.info("write content: {}", content);
        writer.newLine();
    }

    /**
     * The header is the original sheet titles joined by the separator, unquoted, then the three
     * parameter column names, e.g. titles id and status with a comma give
     * id,status,parameter,parameterBody,parameterHeader.
     */
    private String getCsvTitle() {
        StringBuilder sb = new StringBuilder();
        //原始title
        int size = ExcelModelUtil.getOriginalTitles().size();
        for (int i = 0; i < size; i++) {
            String title = ExcelModelUtil.getOriginalTitles().get(i);
            sb.append(title);
            if (i != size - 1) {
                //不是最后一个
                sb.append(getCsvSplit());
            }
        }
        for (String param : CSV_PARAMETERS) {
            sb.append(getCsvSplit());
            sb.append(param);
        }
        return sb.toString();
    }

    /**
     * Read from the configuration properties on every call, so header and data lines use the same
     * separator.
     */
    private String getCsvSplit() {
        return properties.getCsvSplit();
    }

}
