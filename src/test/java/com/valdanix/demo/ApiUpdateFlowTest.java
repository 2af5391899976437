/*
 * Drives the auto-test endpoints through MockMvc against a real local repository and checks what
 * they commit. Each test first rewrites DemoController.xlsx with commitSheet, which cleans the
 * working folder, checks out, writes or deletes the sheet and commits. It then calls excelUpdate
 * or csvUpdate and reads the committed result straight from the repository rather than from the
 * working copy. GET, SAVE, SEARCH and PING are the interface rows expected from DemoController's
 * four handlers.
 */
package com.valdanix.demo;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.valdanix.tool.autotest.configuration.VortexAutoTestSvnProperties;
import com.valdanix.tool.autotest.core.SvnManager;
import com.valdanix.tool.autotest.core.TmpDirManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.PaneInformation;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.test.web.servlet.MockMvc;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.wc.SVNClientManager;

/**
 * excelUpdate and csvUpdate against the repository; sheets are edited in the library's working
 * copy and committed as a user would.
 */
class ApiUpdateFlowTest extends AutoTestBase {

    /**
     * This is the sheet's path relative to the repository url in svn.path: the application folder,
     * then one file per controller.
     */
    static final String SHEET = APP + "/DemoController.xlsx";
    static final List<String> TITLE = row("id", "status", "description", "function", "caseTitle", "method", "url", "assertion", "parameters");
    /**
     * Each parameter cell reads name:type:source:required. The header shows as HEAD and the path
     * variable as PATH.
     */
    static final List<String> GET = row("interface_get", "NEW", "get one", "get", "", "GET", "/demo/{id}", "",
            "id:java.lang.Long:PATH:REQUIRED", "token:java.lang.String:HEAD:REQUIRED");
    /**
     * The HttpServletRequest argument of save yields no parameter cell, only the body form.
     */
    static final List<String> SAVE = row("interface_save", "NEW", "save one", "save", "", "POST", "/demo/save", "",
            "form:com.valdanix.demo.DemoController$DemoForm:BODY:REQUIRED");
    /**
     * After q come DemoForm's fields name and then the inherited age, while the static MAX is
     * absent. PUT comes from the mapping.
     */
    static final List<String> SEARCH = row("interface_search", "NEW", "search", "search", "", "PUT", "/demo/search", "",
            "q:java.lang.String:PARAM:OPTIONAL", "name:java.lang.String:PARAM:OPTIONAL", "age:java.lang.Integer:PARAM:OPTIONAL");
    /**
     * Ping's mapping names no method, so all eight method names are joined. With no parameters the
     * row ends at url, since rows() trims the blank assertion cell.
     */
    static final List<String> PING = row("interface_ping", "NEW", "ping", "ping", "", "GET,HEAD,POST,PUT,PATCH,DELETE,OPTIONS,TRACE", "/demo/ping");

    @Autowired
    MockMvc mvc;

    @Autowired
    @Qualifier("autoTestSvnRepository")
    SVNRepository repository;

    @Autowired
    @Qualifier("autoTestSvnClientManager")
    SVNClientManager manager;

    @Autowired
    SvnManager svnManager;

    @Autowired
    TmpDirManager dirManager;

    @Autowired
    VortexAutoTestSvnProperties svnProperties;

    @Test
    void excelUpdateCommitsNewSheet() throws Exception {
        // With no rows the sheet is deleted, so excelUpdate has to create it from scratch.
        commitSheet();
        call("/vortex/autotest/excelUpdate");
        Sheet sheet = workbookSheet();
        assertThat(rows(sheet)).first().isEqualTo(TITLE);
        // The result is the title plus one row per handler with no test cases. This check does not
        // fix the order of the four.
        assertThat(rows(sheet)).hasSize(5).containsOnlyOnce(GET, SAVE, SEARCH, PING);
        PaneInformation pane = sheet.getPaneInformation();
        // The frozen pane lies after the eight fixed columns and below the title row.
        assertThat(pane.getVerticalSplitLeftColumn()).isEqualTo((short) 8);
        assertThat(pane.getHorizontalSplitTopRow()).isEqualTo((short) 1);
    }

    @Test
    void excelUpdateMarksChangesAndKeepsTestCases() throws Exception {
        // An interface whose url no handler serves, with one test case below it.
        List<String> gone = row("interface_gone", "NEW", "gone", "gone", "", "GET", "/demo/gone");
        List<String> goneCase = row("tc_gone_1", "ready", "", "", "gone case");
        // This is an IGNORED row whose description differs from the live one. It is expected back
        // untouched.
        List<String> ignored = row("interface_ping", "IGNORED", "old ping", "ping", "", PING.get(5), "/demo/ping");
        List<String> oldGet = row("interface_old", "NEW", "old get", "get", "", "GET", "/demo/{id}", "", "id:java.lang.Long:PATH:REQUIRED");
        List<String> getCase = row("tc_get_1", "ready", "", "", "get case", "", "", "ok", "1", "t");
        commitSheet(gone, goneCase, ignored, oldGet, getCase, SAVE);

        call("/vortex/autotest/excelUpdate");

        List<String> modified = new ArrayList<>(GET);
        modified.set(0, "interface_old");
        modified.set(1, "MODIFIED");
        List<String> deleted = new ArrayList<>(gone);
        deleted.set(1, "DELETED");
        // Deleted interfaces stay in place with their test cases. SEARCH, which is absent from the
        // sheet, is appended at the end, and SAVE matches so it stays NEW.
        assertThat(rows(workbookSheet())).containsExactly(TITLE, deleted, goneCase, ignored, modified, getCase, SAVE, SEARCH);
    }

    @Test
    void csvUpdateWritesTestCases() throws Exception {
        // The cells after assertion in a test case give parameter values in the order of the
        // interface row's parameters. For example, 7 fills {id} and abc becomes the token header.
        commitSheet(GET, row("tc_get_1", "ready", "", "", "get by id", "", "", "code==200", "7", "abc"),
                SAVE, row("tc_save_1", "skip", "", "", "save \"one\"", "", "", "ok", "{\"name\":\"n\"}"),
                SEARCH, row("tc_search_1", "ready", "", "", "search", "", "", "ok", "x", "", "##"), PING);

        call("/vortex/autotest/csvUpdate");
        // The CSV splits the parameters into three columns: query string, body and headers.
        String title = "id,status,description,function,caseTitle,method,url,assertion,parameter,parameterBody,parameterHeader";
        // Every value is quoted with inner quotes doubled, so the header JSON {"token":"abc"}
        // appears with doubled quotes.
        String get = "\"tc_get_1\",\"ready\",\"get one\",\"get\",\"get by id\",\"GET\",\"/demo/7\",\"code==200\",\"\",\"\",\"{\"\"token\"\":\"\"abc\"\"}\"";
        String save = "\"tc_save_1\",\"skip\",\"save one\",\"save\",\"save \"\"one\"\"\",\"POST\",\"/demo/save\",\"ok\",\"\",\"{\"\"name\"\":\"\"n\"\"}\",\"\"";
        // For SEARCH, q is "x" and the blank name cell leaves name out. The "##" under age yields
        // "age=" with no value.
        String search = "\"tc_search_1\",\"ready\",\"search\",\"search\",\"search\",\"PUT\",\"/demo/search\",\"ok\",\"q=x&age=\",\"\",\"\"";
        // By default one testCase.csv holds every case, and interface rows and the case-less PING
        // are left out.
        assertThat(readLines(APP + "/testCase.csv")).containsExactly(title, get, save, search);

        // With oneFileMode=false the same lines go to a file named after the controller.
        call("/vortex/autotest/csvUpdate?oneFileMode=false");
        assertThat(readLines(APP + "/DemoController.csv")).containsExactly(title, get, save, search);
    }

    @Test
    void csvUpdateReadsRowShorterThanParameters() throws Exception {
        List<String> wide = new ArrayList<>(GET);
        for (int i = 0; i < 12; i++) {
            wide.add("p" + i + ":java.lang.String:PARAM:OPTIONAL");
        }
        // easyexcel reads the second row below the wide one back as 20 cells, fewer than its parameters
        commitSheet(wide, row("tc_get_1", "ready", "", "", "get by id", "", "", "ok", "7"),
                row("tc_get_2", "ready", "", "", "get by id", "", "", "ok", "8"));
        call("/vortex/autotest/csvUpdate");
        // The missing cells count as blank, so the token header and the twelve optional parameters
        // are all left out.
        assertThat(readLines(APP + "/testCase.csv")).last()
                .isEqualTo("\"tc_get_2\",\"ready\",\"get one\",\"get\",\"get by id\",\"GET\",\"/demo/8\",\"ok\",\"\",\"\",\"\"");
    }

    @Test
    void failuresAnswerFailedResult() throws Exception {
        // A parameter cell with only two parts cannot be parsed. The failed Result names the
        // output file, the function and the bad cell.
        commitSheet(row("interface_get", "NEW", "get one", "get", "", "GET", "/demo/{id}", "", "id:java.lang.Long"),
                row("tc_get_1", "ready", "", "", "get", "", "", "ok", "1"));
        mvc.perform(get("/vortex/autotest/csvUpdate"))
                .andExpect(jsonPath("$.success").value(false))
                .andExpect(jsonPath("$.message", containsString("testCase.csv")))
                .andExpect(jsonPath("$.message", containsString("Function:get")))
                .andExpect(jsonPath("$.message", containsString("id:java.lang.Long")));

        String path = svnProperties.getPath();
        // A missing folder makes checkout fail. The finally block restores the path, because the
        // properties bean is shared by the later tests in the cached context.
        svnProperties.setPath(path + "/missing");
        try {
            mvc.perform(get("/vortex/autotest/excelUpdate"))
                    .andExpect(jsonPath("$.success").value(false))
                    .andExpect(jsonPath("$.message").value("check out from svn error"));
        } finally {
            svnProperties.setPath(path);
        }
    }

    /**
     * Only the success flag is checked here, and the tests read the outcome from the repository
     * afterwards.
     */
    private void call(String url) throws Exception {
        mvc.perform(get(url)).andExpect(jsonPath("$.success").value(true));
    }

    /**
     * Replaces the sheet in the repository with the title row and these rows; none leaves no sheet.
     */
    @SafeVarargs
    private void commitSheet(List<String>... rows) throws Exception {
        // Cleaning first makes the checkout start from an empty folder, so the working copy
        // matches the repository head before the sheet is written.
        dirManager.cleanAppDir();
        svnManager.checkout();
        File file = dirManager.getApiExcelFile("DemoController");
        if (rows.length == 0) {
            if (file.exists()) {
                // Deleting through the client schedules the removal so the commit carries it. A
                // sheet that is absent needs nothing.
                manager.getWCClient().doDelete(file, true, false);
            }
        } else {
            try (XSSFWorkbook workbook = new XSSFWorkbook(); OutputStream out = new FileOutputStream(file)) {
                Sheet sheet = workbook.createSheet();
                List<List<String>> all = new ArrayList<>(Arrays.asList(rows));
                // The title goes first, so callers pass only data rows.
                all.add(0, TITLE);
                for (int i = 0; i < all.size(); i++) {
                    Row row = sheet.createRow(i);
                    for (int j = 0; j < all.get(i).size(); j++) {
                        row.createCell(j).setCellValue(all.get(i).get(j));
                    }
                }
                workbook.write(out);
            }
        }
        svnManager.commit();
    }

    private Sheet workbookSheet() throws Exception {
        return new XSSFWorkbook(new ByteArrayInputStream(readFromRepository(SHEET))).getSheetAt(0);
    }

    private byte[] readFromRepository(String path) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Revision -1 reads the head, so the check sees exactly what was committed.
        repository.getFile(path, -1, null, out);
        return out.toByteArray();
    }

    private List<String> readLines(String path) throws Exception {
        // Splitting on LF or CRLF makes the line ending irrelevant, and split drops trailing empty
        // lines.
        return Arrays.asList(new String(readFromRepository(path), StandardCharsets.UTF_8).split("\r?\n"));
    }

    /**
     * Each row's cells as text, without trailing blank cells.
     */
    private static List<List<String>> rows(Sheet sheet) {
        DataFormatter formatter = new DataFormatter();
        List<List<String>> rows = new ArrayList<>();
        for (Row row : sheet) {
            List<String> cells = new ArrayList<>();
            // getLastCellNum is one past the last cell, and gaps read as "".
            for (int i = 0; i < row.getLastCellNum(); i++) {
                Cell cell = row.getCell(i);
                cells.add(cell == null ? "" : formatter.formatCellValue(cell));
            }
            // Trimming lets expected rows omit trailing blanks, such as the assertion of a row
            // without parameters.
            while (!cells.isEmpty() && cells.get(cells.size() - 1).isEmpty()) {
                cells.remove(cells.size() - 1);
            }
            rows.add(cells);
        }
        return rows;
    }

    private static List<String> row(String... cells) {
        // The list shares the array, so tests copy GET and gone before calling set, which keeps
        // the constants intact.
        return Arrays.asList(cells);
    }
}
