/*
 * Binds the vortex.autotest properties: packages whose controllers are described, a directory for
 * Excel output, and a CSV separator. The getters for the last two fall back to defaults.
 */
package com.valdanix.tool.autotest.configuration;

import org.apache.commons.io.FileUtils;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.util.StringUtils;

@ConfigurationProperties("vortex.autotest")
public class VortexAutoTestConfigProperties {

    private static final String DEFAULT_CSV_SPLIT = ",";

    private String[] basePackages;

    private String excelTmpDir;

    private String csvSplit;

    /**
     * A null or empty value falls back to the system temp directory that Commons IO reports.
     */
    public String getExcelTmpDir(){
        if(StringUtils.isEmpty(excelTmpDir)){
            return FileUtils.getTempDirectoryPath();
        }
        return excelTmpDir;
    }

    /**
     * Null or empty yields a comma. Any other value, even a single space, is returned unchanged.
     */
    public String getCsvSplit(){
        if(StringUtils.isEmpty(csvSplit)){
            return DEFAULT_CSV_SPLIT;
        }
        return csvSplit;
    }



    /**
     * There is no default here: null or an empty array makes VortexAutoTestConfiguration skip
     * every controller.
     */
    public String[] getBasePackages() {
        return basePackages;
    }

    public void setBasePackages(String[] basePackages) {
        this.basePackages = basePackages;
    }

    public void setExcelTmpDir(String excelTmpDir) {
        this.excelTmpDir = excelTmpDir;
    }

    public void setCsvSplit(String csvSplit) {
        this.csvSplit = csvSplit;
    }
}
