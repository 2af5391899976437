/*
 * Keeps one Excel workbook per controller in step with that controller's parsed API description.
 * The public updateExcel reads the workbook from the file TmpDirManager gives for the controller
 * name and merges the description into the in-memory ExcelTemplateModel. It then writes the whole
 * model back over the same file. Reading rebuilds API entries with their test cases attached,
 * merging marks, updates and appends entries, and writing regenerates the sheet with sized columns
 * and frozen panes.
 */
package com.valdanix.tool.autotest.core;

import com.alibaba.excel.ExcelReader;
import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.context.GenerateContext;
import com.alibaba.excel.event.AnalysisEventListener;
import com.alibaba.excel.metadata.Sheet;
import com.alibaba.excel.support.ExcelTypeEnum;
import com.valdanix.tool.autotest.api.ApiDesc;
import com.valdanix.tool.autotest.api.ApiItemDesc;
import com.valdanix.tool.autotest.constant.ApiStatus;
import com.valdanix.tool.autotest.excel.IBeforeWrite;
import com.valdanix.tool.autotest.excel.VortexExcelWriter;
import com.valdanix.tool.autotest.exception.ApiErrorException;
import com.valdanix.tool.autotest.model.ApiExcelModel;
import com.valdanix.tool.autotest.model.ExcelTemplateModel;
import com.valdanix.tool.autotest.util.ApiUtil;
import com.valdanix.tool.autotest.util.ExcelModelUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ApiExcelManager {
	
	private static final Logger log = LoggerFactory.getLogger(ApiExcelManager.class);
	
	@Autowired
	TmpDirManager fileManager;
	
	/**
	 * 首先从文件读取excel模型
	 * 再根据文档更新
	 * 再保存excel
	 * @param apiDesc
	 * @return
	 */
	public ExcelTemplateModel updateExcel(ApiDesc apiDesc) {
		// The file must be read before it is overwritten, so rows already in it, including their
		// test cases, are carried into the rewritten file.
		File excelFile = fileManager.getApiExcelFile(apiDesc.getControllerName());
		ExcelTemplateModel excelTemplateModel = readExcelModel(excelFile);
		updateExcel(apiDesc, excelTemplateModel);
		writeToExcel(excelFile, excelTemplateModel);
		return excelTemplateModel;
	}

	/**
	 * 首先将excel中已经删除掉的接口标记为已删除
	 * 然后将已经更新的接口合并更新
	 * 再添加新增的接口
	 * @param apiDesc
	 * @param excelTemplateModel
	 */
	private void updateExcel(ApiDesc apiDesc, ExcelTemplateModel excelTemplateModel) {
		// Holds the ids from ApiUtil.getApiItemId(url, method) of excel entries that the second
		// loop must not append again: ignored entries and entries still present in the
		// description.
		Set<String> includes = new HashSet<>();
		
		// 遍历excel中的API，如果当前的API在新的中已经删除了，那么修改为已删除状态
		for (int i = 0; i < excelTemplateModel.getApiExcelModels().size(); i++) {
			ApiExcelModel apiExcelModel = excelTemplateModel.getApiExcelModel(i);
			String url = apiExcelModel.getUrl();
			String httpMethod = apiExcelModel.getMethod();
			
			// 以后不需要再维护的ignored的API，不用更新状态
			if (ApiStatus.IGNORED.name().equals(apiExcelModel.getStatus())) {
				includes.add(ApiUtil.getApiItemId(url, httpMethod));
				continue;
			}
			
			// Entries are matched by url plus HTTP method; an entry whose pair no longer appears
			// is kept in the sheet but marked DELETED, and its id stays out of includes.
			ApiItemDesc apiItem = apiDesc.getApiItem(url, httpMethod);
			if (apiItem == null) {
				apiExcelModel.updateStatus(ApiStatus.DELETED.name());
			} else {
				includes.add(ApiUtil.getApiItemId(url, httpMethod));
				
				// The merged model replaces the entry at the same index, so the row order of the
				// sheet is preserved.
				ApiExcelModel model = ExcelModelUtil.updateIfModify(apiExcelModel, apiItem);
				// 在excel中更新API
				excelTemplateModel.updateApiExcelModel(i, model);
			}
		}
		
		// 对于文档中存在，但是在excel中不存在的API，那么直接在excel中添加
		for (ApiItemDesc apiItemDesc : apiDesc.getApiItems().values()) {
			if (includes.contains(ApiUtil.getApiItemId(apiItemDesc.getUrl(), apiItemDesc.getRequestMethod()))) {
				continue;
			}

			ApiExcelModel apiExcelModel = ExcelModelUtil.convertToApiExcelModel(apiItemDesc);
			excelTemplateModel.addApiExcelModel(apiExcelModel);
		}
	}

	/**
	 * 首先读取excel
	 * 对于每一行
	 * 如果是接口，那么新建一个对象，然后进行填充
	 * 如果是测试用例，那么添加
	 * @param file
	 * @return
	 */
	public ExcelTemplateModel readExcelModel(File file) {
		// A missing file yields an empty model named after the file, so the first run for a
		// controller starts from nothing and writeToExcel creates the file.
		ExcelTemplateModel excelTemplateModel = new ExcelTemplateModel(file.getName());
		if (!file.exists()) {
			return excelTemplateModel;
		}
		
		try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
			ExcelReader excelReader = new ExcelReader(in, null, new AnalysisEventListener() {
				@Override
				public void invoke(Object object, AnalysisContext context) {
					// 排除表头
					if (context.getCurrentRowNum() == 0) {
                        return;
                    }
					// 排除空行
					if (object == null) {
						return;
					}
					
					List<String> row = (List<String>) object;
					// 排除空行
					if (row.size() == 0) {
						return;
					}
					
					// 根据序号确定是接口还是测试用例
					String id = row.get(ExcelModelUtil.getIdIndex());
					if (id == null) {
						return;
					} else if (id.startsWith("interface_")) {
						excelTemplateModel.addApiExcelModel(new ApiExcelModel(row));
					} else if (id.startsWith("tc_")) {
						ApiExcelModel apiExcelModel = excelTemplateModel.getLastApiExcelModel();
						apiExcelModel.addTestCase(row);
					}
				}
				@Override
				public void doAfterAllAnalysed(AnalysisContext context) {
					
				}
			});
			excelReader.read(new Sheet(0, 0));
		} catch (FileNotFoundException e) {
			log.error("没有找到文件，文件路径：" + file.getAbsolutePath(), e);
			throw new ApiErrorException("没有找到文件，文件路径：" + file.getAbsolutePath());
		} catch (IOException e) {
			log.error("读取文件错误，文件路径：" + file.getAbsolutePath(), e);
			throw new ApiErrorException("读取文件错误，文件路径：" + file.getAbsolutePath());
		}
		return excelTemplateModel;
	}

	/**
	 * 将excel文档写入到文件中
	 * 使用外部接口，对excel模板进行结构更改
	 * 更改完毕后写入到文件中
	 * @param file
	 * @param excelTemplateModel
	 */
	public void writeToExcel(File file, ExcelTemplateModel excelTemplateModel) {
		// FileOutputStream creates the file or truncates it, so the model must already hold every
		// row that should remain.
		try (OutputStream out = new FileOutputStream(file)) {
			VortexExcelWriter writer = new VortexExcelWriter(out, ExcelTypeEnum.XLSX);
			writer.write0(excelTemplateModel.toExcelModelList(), new Sheet(0, 0));
			writer.finish(new IBeforeWrite() {
				@Override
				public void beforeWrite(GenerateContext context) {
					// SXSSF sheets refuse to auto-size columns that are not tracked, so all
					// columns are tracked first; then each column that has a title is sized.
					SXSSFSheet sheet = (SXSSFSheet) context.getCurrentSheet();
					sheet.trackAllColumnsForAutoSizing();
					for (int i = 0; i < ExcelModelUtil.getTitles().size(); i++) {
						sheet.autoSizeColumn(i);
					}
					
					// Keeps the header row and every column up to and including the assertion
					// column fixed; an assertion index of 5 gives a split after six columns, so
					// columns 0 to 5 stay visible while scrolling.
					sheet.createFreezePane(ExcelModelUtil.getAssertionIndex() + 1, 1);
				}
			});
		} catch (FileNotFoundException e) {
			log.error("没有找到文件，文件路径：" + file.getAbsolutePath(), e);
			throw new ApiErrorException("没有找到文件，文件路径：" + file.getAbsolutePath());
		} catch (IOException e) {
			log.error("写入文件错误，文件路径：" + file.getAbsolutePath(), e);
			throw new ApiErrorException("写入文件错误，文件路径：" + file.getAbsolutePath());
		}
	}
}
