/*
 * Holds one controller's API items in a map keyed by ApiUtil.getApiItemId(url, httpMethod), so
 * getApiItem finds only an item stored under that same URL and method.
 */
package com.valdanix.tool.autotest.api;

import com.valdanix.tool.autotest.util.ApiUtil;

import java.util.HashMap;
import java.util.Map;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@Data
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class ApiDesc {

    private String controllerName;

    @Builder.Default
    private Map<String, ApiItemDesc> apiItems = new HashMap<>();

    public ApiItemDesc getApiItem(String url, String httpMethod) {
        return apiItems.get(getApiId(url, httpMethod));
    }

    private String getApiId(String url, String httpMethod) {
        return ApiUtil.getApiItemId(url, httpMethod);
    }

    public void putApiItem(String url, String httpMethod, ApiItemDesc apiItem) {
        this.apiItems.put(getApiId(url, httpMethod), apiItem);
    }


}
