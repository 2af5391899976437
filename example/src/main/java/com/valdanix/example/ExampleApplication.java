/*
 * Starts the example Spring Boot application with @EnableVortexAutoTest on the same class, which
 * switches on the auto-test tooling for it.
 */
package com.valdanix.example;

import com.valdanix.tool.autotest.annotations.EnableVortexAutoTest;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
@EnableVortexAutoTest
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}
