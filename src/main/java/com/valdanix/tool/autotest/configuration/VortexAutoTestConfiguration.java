/*
 * Registers the auto-test beans and, when Spring passes in the application context, builds an
 * ApiDesc for each @Controller bean whose class lies under a configured base package. Proxies are
 * unwrapped to the target class before the package check and the parsing. Each non-null result is
 * appended to the shared list held by ApiDescContext.me(). The work runs inside
 * setApplicationContext, which depends on properties and parser already being injected, and Spring
 * does this before calling Aware callbacks.
 */
package com.valdanix.tool.autotest.configuration;

import com.valdanix.tool.autotest.api.ApiDesc;
import com.valdanix.tool.autotest.core.ApiDescContext;
import com.valdanix.tool.autotest.core.ControllerParser;

import java.util.Collection;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.framework.AopProxyUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Controller;

@Configuration
@ComponentScan(basePackages = {"com.valdanix.tool.autotest"})
@EnableConfigurationProperties(VortexAutoTestConfigProperties.class)
public class VortexAutoTestConfiguration implements ApplicationContextAware {

    private static final Logger log = LoggerFactory.getLogger(VortexAutoTestConfiguration.class);

    @Autowired
    VortexAutoTestConfigProperties properties;

    @Autowired
    ControllerParser parser;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // This also matches @RestController beans, because that annotation is meta-annotated with
        // @Controller.
        Map<String, Object> controllerMap = applicationContext.getBeansWithAnnotation(Controller.class);
          initControllers(controllerMap.values());
    }

    private void initControllers(Collection<Object> controllers) {
        for(Object controller : controllers){
            // ultimateTargetClass strips AOP proxies, so the package check and the parser see the
            // real controller class, not a generated proxy class.
            Class clazz = AopProxyUtils.ultimateTargetClass(controller);
            if(isInBasePackages(clazz.getName())){
                ApiDesc apiDesc = parser.parse(clazz);
                if(apiDesc != null){
                    ApiDescContext.me().getApiDescs().add(apiDesc);
                }else {
                    log.info("api description is not created, class's name:{}  ", clazz.getName());
                }
            }
        }

    }

    // Matching is a plain string prefix on the fully qualified class name. A base package "com.a"
    // therefore also accepts "com.ab.FooController", and the first matching entry wins.
    private boolean isInBasePackages(String pkg){
        if(properties.getBasePackages() == null || properties.getBasePackages().length == 0){
            log.info("haven't config the basePackages, don't create the test XLSX files");
            return false;
        }
        for(String p : properties.getBasePackages()){
            if(pkg.startsWith(p)){
                return true;
            }
        }
        log.info("package:{} is not in the config packages:{}", pkg, properties.getBasePackages());
        return false;
    }
}
