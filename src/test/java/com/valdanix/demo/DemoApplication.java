/*
 * Test boot class in com.valdanix.demo, where @SpringBootTest finds it, with auto-test enabled.
 */
package com.valdanix.demo;

import com.valdanix.tool.autotest.annotations.EnableVortexAutoTest;

import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
@EnableVortexAutoTest
public class DemoApplication {
}
