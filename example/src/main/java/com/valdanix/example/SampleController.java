/*
 * Serves a small REST API under /books whose three handlers only echo what they receive, covering
 * path, header, body, query-parameter and bound-object inputs.
 */
package com.valdanix.example;

import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/books")
public class SampleController {

    /**
     * The token header is required by Spring's default yet never read, so a request without it is
     * rejected before the method runs.
     */
    @GetMapping(value = "/{id}", name = "book by id")
    public String get(@PathVariable Long id, @RequestHeader("token") String token) {
        return "book " + id;
    }

    @PostMapping(name = "add a book")
    public Map<String, Object> add(@RequestBody Map<String, Object> book) {
        return book;
    }

    /**
     * Spring binds filter from request parameters named author and year, and absent ones stay null
     * and print as "null". For example, ?title=x gives "x null null".
     */
    @GetMapping(value = "/search", name = "search books")
    public String search(@RequestParam String title, BookFilter filter) {
        return title + " " + filter.getAuthor() + " " + filter.getYear();
    }

    /**
     * A plain bean, so Spring can fill it through its setters from request parameters of the same
     * names.
     */
    public static class BookFilter {
        private String author;
        private Integer year;

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public Integer getYear() {
            return year;
        }

        public void setYear(Integer year) {
            this.year = year;
        }
    }
}
