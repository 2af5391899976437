/*
 * Exposes GET endpoints under /vortex that return the parser's description of this controller or
 * the descriptions held in the shared ApiDescContext, or that trigger Excel and CSV regeneration
 * through the update-flow manager. Its ControllerAdvice, limited to this class's package, turns
 * any ApiErrorException thrown by those flows into a failed Result carrying the exception message.
 */
package com.valdanix.tool.autotest.controller;

import com.valdanix.dto.Result;
import com.valdanix.tool.autotest.api.ApiDesc;
import com.valdanix.tool.autotest.core.ApiDescContext;
import com.valdanix.tool.autotest.core.ApiExcelManager;
import com.valdanix.tool.autotest.core.ApiUpdateFlowManager;
import com.valdanix.tool.autotest.core.ControllerParser;
import com.valdanix.tool.autotest.exception.ApiErrorException;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/vortex")
@ControllerAdvice(basePackageClasses = VortexAutoTestController.class)
public class VortexAutoTestController {

    private static final Logger log = LoggerFactory.getLogger(VortexAutoTestController.class);

    @Autowired
    ApiExcelManager manager;
    @Autowired
    ControllerParser parser;

    @Autowired
    ApiUpdateFlowManager apiExcelUpdateFlowManager;

    /**
     * 自描述接口
     *
     * @return
     */
    @GetMapping(value = "/autotest", name = "自描述接口")
    public Result<ApiDesc> autoTest() {
        // Parses this very class, so the response describes the endpoints declared here.
        return Result.newSuccess(parser.parse(VortexAutoTestController.class));
    }

    /**
     * 项目全部接口
     *
     * @return
     */
    @GetMapping(value = "/autotest/api-doc", name = "项目api接口")
    public Result<List<ApiDesc>> exceldoc() {
        // Returns the list held by the ApiDescContext singleton as is; nothing is parsed on this
        // request.
        return Result.newSuccess(ApiDescContext.me().getApiDescs());
    }

    /**
     * 更新excel
     *
     * @return
     */
    @GetMapping(value = "/autotest/excelUpdate", name = "更新excel接口")
    public Result excelUpdate() {
        apiExcelUpdateFlowManager.updateExcelFlow();
        return Result.newSuccess();
    }

    @GetMapping(value = "/autotest/csvUpdate", name = "更新csv接口")
    public Result excelToCsv(@RequestParam(required = false, defaultValue = "true") Boolean oneFileMode) {
        // When the request omits oneFileMode, Spring supplies true before the flag is passed to
        // the update flow.
        apiExcelUpdateFlowManager.updateCsvFlow(oneFileMode);
        return Result.newSuccess();
    }

    /**
     * A missing file, a write error or an unknown request type raised as ApiErrorException reaches
     * the client as a failed Result with its message.
     */
    @ExceptionHandler(ApiErrorException.class)
    public Result apiError(ApiErrorException e) {
        return Result.newFaild(e.getMessage());
    }


}
