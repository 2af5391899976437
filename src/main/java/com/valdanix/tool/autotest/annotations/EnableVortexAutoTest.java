/*
 * Marker annotation, kept at runtime and allowed only on types, whose @Import brings
 * VortexAutoTestConfiguration into the Spring context of whatever class carries it.
 */
package com.valdanix.tool.autotest.annotations;

import com.valdanix.tool.autotest.configuration.VortexAutoTestConfiguration;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
@Import(VortexAutoTestConfiguration.class)
public @interface EnableVortexAutoTest {
}
