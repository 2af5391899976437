package com.valdanix.tool.autotest.excel;

import com.alibaba.excel.context.GenerateContext;
import com.alibaba.excel.context.GenerateContextImpl;
import com.alibaba.excel.metadata.Sheet;
import com.alibaba.excel.support.ExcelTypeEnum;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;

/**
 * Writes rows of strings like easyexcel's writer, but keeps its own context, so the sheet can be
 * changed before the workbook is written.
 */
public class VortexExcelWriter {

    private final GenerateContext context;

    public VortexExcelWriter(OutputStream out, ExcelTypeEnum type) throws IOException {
        this.context = new GenerateContextImpl(null, out, type, false);
    }

    /**
     * Builds the sheet and writes the rows from its first row, a string cell per value.
     */
    public void write0(List<List<String>> rows, Sheet sheet) {
        context.buildCurrentSheet(sheet);
        for (int i = 0; i < rows.size(); i++) {
            // Rows start at index 0, so a title row, if wanted, must be the first entry of rows.
            Row row = context.getCurrentSheet().createRow(i);
            List<String> values = rows.get(i);
            for (int j = 0; j < values.size(); j++) {
                // Every value becomes a string cell, numbers included.
                row.createCell(j).setCellValue(values.get(j));
            }
        }
    }

    /**
     * beforeWrite must run first; a change made after the workbook is written never reaches the
     * stream.
     */
    public void finish(IBeforeWrite beforeWrite) throws IOException {
        beforeWrite.beforeWrite(context);
        context.getWorkbook().write(context.getOutputStream());
    }
}
