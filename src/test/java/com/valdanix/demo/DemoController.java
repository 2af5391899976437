/*
 * Fixture controller whose handlers cover the parameter kinds the tests expect in the sheet. These
 * are a path variable, a header, a body, a servlet request, an optional query parameter, a bound
 * form with an inherited field, and a mapping with no method set.
 */
package com.valdanix.demo;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/demo/")
public class DemoController {

    @GetMapping(value = "/{id}", name = "get one")
    public String get(@PathVariable("id") Long id, @RequestHeader(value = "token") String token) {
        return id + token;
    }

    /**
     * The mapping uses path rather than value, which covers the second lookup in
     * RequestMappingUtil.getMappingUrl.
     */
    @PostMapping(path = "save", name = "save one")
    public String save(@RequestBody DemoForm form, HttpServletRequest request) {
        return form.getName();
    }

    @RequestMapping(value = "/search", method = RequestMethod.PUT, name = "search")
    public String search(@RequestParam(required = false) String q, DemoForm filter) {
        return q;
    }

    /**
     * No method attribute is set, so the expected row lists every HTTP method.
     */
    @RequestMapping(value = "/ping", name = "ping")
    public String ping() {
        return "pong";
    }

    public static class BaseForm {
        /**
         * This inherited field is listed after the subclass's name.
         */
        private Integer age;
    }

    public static class DemoForm extends BaseForm {
        /**
         * Being static, this field is left out of the form's parameters.
         */
        private static final int MAX = 1;
        private String name;

        public String getName() {
            return name;
        }
    }
}
