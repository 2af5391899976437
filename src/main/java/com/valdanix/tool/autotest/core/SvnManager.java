/*
 * Keeps the application's folder in an SVN repository in step with the local working directory. At
 * startup init adds the folder under the repository root. checkout pulls it at HEAD into the local
 * app path, and commit adds everything under that path and commits it back. The folder name and
 * local path both come from TmpDirManager, and the remote base path comes from the injected
 * properties.
 */
package com.valdanix.tool.autotest.core;

import com.valdanix.tool.autotest.configuration.VortexAutoTestSvnProperties;
import com.valdanix.tool.autotest.exception.ApiErrorException;

import java.io.File;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNProperties;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.io.ISVNEditor;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNCommitClient;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNUpdateClient;

@Component
public class SvnManager {
	
	private static final Logger log = LoggerFactory.getLogger(SvnManager.class);

	@Autowired
	@Qualifier("autoTestSvnRepository")
	SVNRepository svnRepository;
	
	@Autowired
	@Qualifier("autoTestSvnClientManager")
	SVNClientManager manager;
	
	@Autowired
	private TmpDirManager tmpFileManager;
	
	@Autowired
	VortexAutoTestSvnProperties properties;

	@Value("${spring.application.name}")
	String appName;
	
	@PostConstruct
	public void init() throws SVNException {
		// 初始化创建app路径
		createAppDir();
	}
	
	/**
	 * 创建应用的主目录
	 * @throws SVNException
	 */
	private void createAppDir() throws SVNException {
		// Any failure is logged and swallowed, so the bean still starts when the folder cannot be
		// added, for example because it already exists.
		try {
			// The invalid base revision means the edit applies to head.
			ISVNEditor editor = svnRepository.getCommitEditor("create app dir", null);
			// 提交的基版本号，-1或者SVNRepository.INVALID_REVISION，表示是由head版本
			editor.openRoot(SVNRepository.INVALID_REVISION);
			// 在这里我们只是添加一个目录，所以使用 ISVNEditor.addDir()方法
			editor.addDir(tmpFileManager.getAppPathName(), null, SVNRepository.INVALID_REVISION);
			// ISVNEditor.closeDir()方法可以关闭一个目录，当一个目录被关闭以后，就不能在向此目录做任何事情了，毕竟此目录已经在Repository中了。
			editor.closeDir();
			// The first closeDir closes the added folder and this one closes the root opened by
			// openRoot; closeEdit then sends the commit.
			editor.closeDir();
			// 关闭编辑器
			editor.closeEdit();
		} catch (SVNException e) {
			log.info(e.getMessage());
		} catch (Exception e) {
			log.error("初始化创建文件夹失败", e);
		}
	}
	
	/**
	 * check out项目到本地
	 */
	public void checkout(){
		SVNUpdateClient svnUpdateClient = manager.getUpdateClient();
		// The remote URL is the configured repository path plus the app folder name, the same name
		// the local folder uses.
		String urlPath = properties.getPath() + "/" + tmpFileManager.getAppPathName();
		String basePath = tmpFileManager.getAppPath(); 
		try {
			// 将本地的和远程相同的工程名
			SVNURL svnurl = SVNURL.parseURIEncoded(urlPath);
			svnUpdateClient.setIgnoreExternals(false);
			// Checks out the full tree at HEAD with externals; a failure is rethrown as
			// ApiErrorException, which stops the calling flow before any file is regenerated.
			svnUpdateClient.doCheckout(
					svnurl, new File(basePath), SVNRevision.HEAD, SVNRevision.HEAD, SVNDepth.INFINITY, false);
		} catch (SVNException e) {
			String message = "check out from svn error";
			log.error(message + ",message:" + e.getMessage(), e);
			throw new ApiErrorException(message);
		}
	}
	
	/**
	 * 提交到svn远程
	 */
	public void commit() {
		SVNCommitClient svnCommitClient = manager.getCommitClient();
		File dir = new File(tmpFileManager.getAppPath());
		try {
			// Schedules every unversioned file and folder under the app path for addition, so
			// files the update flow created are included; force keeps already versioned entries
			// from raising an error.
			manager.getWCClient().doAdd(dir, true, true, true, SVNDepth.INFINITY, false, true);
			// Commits the whole app path in one revision, with a message naming the folder.
			svnCommitClient.doCommit(new File[] { dir }, false, "new apis commit for " + tmpFileManager.getAppPathName(), new SVNProperties(),null, false, true, SVNDepth.INFINITY);
		} catch (SVNException e) {
			String message = "commit files to svn error";
			log.error(message + ",message:" + e.getMessage(), e);
			throw new ApiErrorException(message);
		}
	}
}
