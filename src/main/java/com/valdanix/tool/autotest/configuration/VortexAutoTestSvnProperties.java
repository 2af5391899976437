/*
 * Binds the vortex.autotest.svn settings: the repository path plus the username and password used
 * with it.
 */
package com.valdanix.tool.autotest.configuration;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties("vortex.autotest.svn")
public class VortexAutoTestSvnProperties {

    /**
     * Repository url under which the application's folder is kept, e.g. svn://127.0.0.1/autotest.
     */
    private String path;

    private String username;

    private String password;

    public String getPath() {
        return path;
    }

    /**
     * The path can change at run time. The tests point it at a missing folder to make checkout
     * fail, then restore it.
     */
    public void setPath(String path) {
        this.path = path;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
