/*
 * Shared Spring Boot test setup. The application name fixes the working folder, the auto-test scan
 * covers com.valdanix.demo, and the repository url and temporary folder are supplied when the
 * context starts.
 */
package com.valdanix.demo;

import java.io.File;
import java.nio.file.Files;

import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;

/**
 * Starts DemoApplication once for every test class, against a file:// repository that SVNKit
 * creates in a temporary folder.
 */
@SpringBootTest(properties = {"spring.application.name=demo-app", "vortex.autotest.base-packages=com.valdanix.demo",
        "vortex.autotest.svn.username=tester", "vortex.autotest.svn.password=secret"})
@AutoConfigureMockMvc
abstract class AutoTestBase {

    // This must equal spring.application.name, since the paths of the application's committed
    // files start with it.
    static final String APP = "demo-app";

    @DynamicPropertySource
    static void repository(DynamicPropertyRegistry registry) throws Exception {
        // Each new context gets a fresh folder holding both the repository and the working-copy
        // area, so separate runs share no files.
        File root = Files.createTempDirectory("vortex-svn").toFile();
        String url = SVNRepositoryFactory.createLocalRepository(new File(root, "repo"), true, false).toString();
        registry.add("vortex.autotest.svn.path", () -> url);
        registry.add("vortex.autotest.excel-tmp-dir", () -> new File(root, "tmp").getPath());
    }
}
