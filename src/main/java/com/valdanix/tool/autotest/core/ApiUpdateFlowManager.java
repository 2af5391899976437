/*
 * Runs two refresh flows that share one order: empty the local app directory, check the app folder
 * out of SVN, regenerate files from the descriptions ApiDescContext holds, then commit. The Excel
 * flow merges one controller at a time; the CSV flow passes all descriptions together.
 */
package com.valdanix.tool.autotest.core;

import com.valdanix.tool.autotest.api.ApiDesc;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ApiUpdateFlowManager {
	
	private static final Logger log = LoggerFactory.getLogger(ApiUpdateFlowManager.class);

	@Autowired
	SvnManager svnManager;
	
	@Autowired
	TmpDirManager dirManager;
	
	@Autowired
	ApiExcelManager excelManager;
	
	@Autowired
	ApiCsvManager csvManager;
	
	public void updateExcelFlow() {
		dirManager.cleanAppDir();
		svnManager.checkout();
		for (ApiDesc apiDesc : ApiDescContext.me().getApiDescs()) {
			excelManager.updateExcel(apiDesc);
		}
		svnManager.commit();
	}
	
	public void updateCsvFlow(boolean oneFileMode) {
		dirManager.cleanAppDir();
		svnManager.checkout();
		csvManager.updateCsv(ApiDescContext.me().getApiDescs(), oneFileMode);
		svnManager.commit();
	}
}
