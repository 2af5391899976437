package com.valdanix.tool.autotest.excel;

import com.alibaba.excel.context.GenerateContext;

/**
 * Changes the workbook's structure after the rows are built and before it is written.
 */
public interface IBeforeWrite {

    /**
     * Called once by VortexExcelWriter.finish, before the workbook goes to the stream.
     */
    void beforeWrite(GenerateContext context);
}
