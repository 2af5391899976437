/*
 * Lazily creates one process-wide holder whose mutable ApiDesc list is handed out directly, so all
 * callers share and modify the same list.
 */
package com.valdanix.tool.autotest.core;

import com.valdanix.tool.autotest.api.ApiDesc;

import java.util.ArrayList;
import java.util.List;

public class ApiDescContext {

    private List<ApiDesc> apiDescs = new ArrayList<>();

    private static ApiDescContext me;

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized ApiDescContext me() {
        if (me == null) {
            me = new ApiDescContext();
        }
        return me;
    }

    private ApiDescContext() {
    }

    public List<ApiDesc> getApiDescs() {
        return apiDescs;
    }

}
