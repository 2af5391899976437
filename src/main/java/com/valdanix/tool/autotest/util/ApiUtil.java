package com.valdanix.tool.autotest.util;

public class ApiUtil {

    /**
     * One id for a url and HTTP method pair, e.g. "GET:/api/list".
     */
    public static String getApiItemId(String url, String httpMethod) {
        // Several methods joined by "," still give one id, e.g. "GET,POST:/x".
        return httpMethod + ":" + url;
    }
}
