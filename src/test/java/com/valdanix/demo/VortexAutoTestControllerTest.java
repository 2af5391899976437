/*
 * Integration tests for the auto-test tooling after the application starts. They check that the
 * API description registry holds only DemoController and that a folder for the app exists in the
 * repository. They also check that the self-description and api-doc endpoints return JSON listing
 * URLs, HTTP methods, function names and parameters. All tests share the injected MockMvc and
 * repository beans, and APP is inherited from AutoTestBase.
 */
package com.valdanix.demo;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.valdanix.tool.autotest.core.ApiDescContext;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.test.web.servlet.MockMvc;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.io.SVNRepository;

class VortexAutoTestControllerTest extends AutoTestBase {

    @Autowired
    MockMvc mvc;

    /**
     * The qualifier selects the repository bean named autoTestSvnRepository, which is the one the
     * startup folder check reads.
     */
    @Autowired
    @Qualifier("autoTestSvnRepository")
    SVNRepository repository;

    @Test
    void startDescribesControllersAndCreatesAppFolder() throws Exception {
        // containsExactly fails if VortexAutoTestController also appears in the registry, even
        // though that controller can still describe itself through its own endpoint.
        assertThat(ApiDescContext.me().getApiDescs()).extracting("controllerName").containsExactly("DemoController");
        // Revision -1 means the latest revision; DIR fails both when the path is missing and when
        // it is a file.
        assertThat(repository.checkPath(APP, -1)).isEqualTo(SVNNodeKind.DIR);
    }

    @Test
    void autoTestDescribesOwnEndpoints() throws Exception {
        // apiItems is an object keyed "METHOD:url", so the ".*" wildcard gathers one field from
        // every item.
        String items = "$.data.apiItems";
        mvc.perform(get("/vortex/autotest"))
                .andExpect(jsonPath("$.success").value(true))
                .andExpect(jsonPath("$.data.controllerName").value("VortexAutoTestController"))
                .andExpect(jsonPath(items + ".*.url").value(containsInAnyOrder("/vortex/autotest",
                        "/vortex/autotest/api-doc", "/vortex/autotest/excelUpdate", "/vortex/autotest/csvUpdate")))
                .andExpect(jsonPath(items + ".*.requestMethod").value(containsInAnyOrder("GET", "GET", "GET", "GET")))
                .andExpect(jsonPath(items + "['GET:/vortex/autotest'].description").value("自描述接口"))
                .andExpect(jsonPath(items + "['GET:/vortex/autotest/csvUpdate'].paramDescs[0].paramName").value("oneFileMode"));
    }

    @Test
    void apiDocDescribesUrlsMethodsNamesAndParameters() throws Exception {
        // data is a list, and index 0 is DemoController because the registry holds only that
        // controller.
        String items = "$.data[0].apiItems";
        mvc.perform(get("/vortex/autotest/api-doc"))
                .andExpect(jsonPath("$.success").value(true))
                .andExpect(jsonPath(items + "['GET:/demo/{id}'].description").value("get one"))
                .andExpect(jsonPath(items + "['GET:/demo/{id}'].paramDescs[*].paramName").value(containsInAnyOrder("id", "token")))
                .andExpect(jsonPath(items + "['GET:/demo/{id}'].paramDescs[0].requestType").value("PATH"))
                .andExpect(jsonPath(items + "['GET:/demo/{id}'].paramDescs[1].requestType").value("HEAD"))
                .andExpect(jsonPath(items + "['GET:/demo/{id}'].paramDescs[1].required").value("REQUIRED"))
                .andExpect(jsonPath(items + "['POST:/demo/save'].paramDescs", hasSize(1)))
                .andExpect(jsonPath(items + "['POST:/demo/save'].paramDescs[0].requestType").value("BODY"))
                .andExpect(jsonPath(items + "['PUT:/demo/search'].paramDescs[*].paramName").value(containsInAnyOrder("q", "name", "age")))
                .andExpect(jsonPath(items + "['PUT:/demo/search'].paramDescs[*].requestType").value(containsInAnyOrder("PARAM", "PARAM", "PARAM")))
                .andExpect(jsonPath(items + "['PUT:/demo/search'].paramDescs[*].required").value(containsInAnyOrder("OPTIONAL", "OPTIONAL", "OPTIONAL")))
                .andExpect(jsonPath(items + "['GET,HEAD,POST,PUT,PATCH,DELETE,OPTIONS,TRACE:/demo/ping'].functionName").value("ping"));
    }
}
