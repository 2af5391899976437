/*
 * Derives the local paths of an application's working copy. This is a folder named after
 * spring.application.name under the configured excelTmpDir, holding one .xlsx per controller and
 * the .csv outputs.
 */
package com.valdanix.tool.autotest.core;

import com.valdanix.tool.autotest.configuration.VortexAutoTestConfigProperties;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 本地临时目录：应用的工作副本放在 excelTmpDir 下以应用名命名的目录中
 */
@Component
public class TmpDirManager {

	@Autowired
	VortexAutoTestConfigProperties properties;

	@Value("${spring.application.name}")
	String appName;

	public String getAppPathName() {
		return appName;
	}

	public String getAppPath() {
		// For example, excelTmpDir /tmp and name demo-app give /tmp/demo-app.
		return new File(properties.getExcelTmpDir(), getAppPathName()).getPath();
	}

	/**
	 * Deletes the working copy and its content; an absent folder is no error.
	 */
	public void cleanAppDir() {
		FileUtils.deleteQuietly(new File(getAppPath()));
	}

	/**
	 * The controller name becomes the file's base name, so getControllerName on this file's name
	 * gives the controller name back.
	 */
	public File getApiExcelFile(String controllerName) {
		return new File(getAppPath(), controllerName + ".xlsx");
	}

	public File getApiCsvFile(String name) {
		return new File(getAppPath(), name + ".csv");
	}

	/**
	 * Strips the folder and extension, so "DemoController.xlsx" gives "DemoController".
	 */
	public String getControllerName(String fileName) {
		return FilenameUtils.getBaseName(fileName);
	}
}
