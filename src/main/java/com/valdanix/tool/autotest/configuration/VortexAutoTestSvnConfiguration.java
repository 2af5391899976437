/*
 * Creates two Spring beans for Subversion access from VortexAutoTestSvnProperties: a repository
 * handle for the configured URL and a client manager. Both use the same username and password.
 */
package com.valdanix.tool.autotest.configuration;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.BasicAuthenticationManager;
import org.tmatesoft.svn.core.internal.wc.DefaultSVNOptions;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

@Configuration
@EnableConfigurationProperties(VortexAutoTestSvnProperties.class)
public class VortexAutoTestSvnConfiguration {
    @Autowired
    private VortexAutoTestSvnProperties properties;

    @Bean("autoTestSvnRepository")
    SVNRepository svnRepository() throws SVNException {
        // parseURIEncoded expects an already URL-encoded path. A malformed value throws
        // SVNException, which stops creation of this bean.
        SVNURL svnurl = SVNURL.parseURIEncoded(properties.getPath());
        SVNRepository svnRepository = SVNRepositoryFactory.create(svnurl);
        // The password goes in as a char array here but as a String to the client manager below,
        // so the password property must be set for this bean to be created.
        svnRepository.setAuthenticationManager(BasicAuthenticationManager.newInstance(properties.getUsername(),
                properties.getPassword().toCharArray()));
        return svnRepository;
    }

    @Bean("autoTestSvnClientManager")
    SVNClientManager svnClientManager(){
        // Passing true makes the options read-only, so SVNKit reads its default configuration
        // directory but does not write to it.
        DefaultSVNOptions options = SVNWCUtil.createDefaultOptions(true);
        return SVNClientManager.newInstance(options, properties.getUsername(), properties.getPassword());
    }
}
