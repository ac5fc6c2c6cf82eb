/*
 * Runs an Ant build file in-process. It builds a Project, routes build events to log4j, parses the
 * file and executes one target, reporting build start and finish to listeners around the run.
 */
package com.bt.platform.utils.script;

import java.io.File;
import java.net.URL;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.apache.tools.ant.listener.Log4jListener;

public final class AntScriptExecutor extends ScriptExecutor {
	private static final String DEFAULT_TARGET = "<default>";

	public void execute(URL scriptUrl, String args[]) throws ScriptException {
		try{
			// Any failure here, including a null URL, a non-file URL or a ScriptException from the
			// file overload, is rewrapped with the URL in the message.
			execute(new File(scriptUrl.toURI()), args);
		}catch (Exception e) {
			throw new ScriptException("Invalid script Url:"+scriptUrl, e);
		}
	}
	
	public void execute(File scriptFile, String args[]) throws ScriptException {
		Project p = new Project();
		p.setUserProperty("ant.file", scriptFile.getAbsolutePath());
		Log4jListener buildListener = new Log4jListener();
		p.addBuildListener(buildListener);
		try {
			p.fireBuildStarted();
			p.init();
			ProjectHelper helper = ProjectHelper.getProjectHelper();
			p.addReference("ant.projectHelper", helper);
			helper.parse(p, scriptFile);
			
			// The first argument names the target to run
			String target = null;
			if (args != null && args.length>0) {
				target = args[0];
			}
			// No arguments, a null first argument or the literal "<default>" run the project's
			// default target; e.g. args {"clean"} runs clean.
			String targetToExecute = (target == null || target.equals(DEFAULT_TARGET) ? p
					.getDefaultTarget() : target);

			p.executeTarget(targetToExecute);
			p.fireBuildFinished(null);
		} catch (BuildException e) {
			p.fireBuildFinished(e);
			throw new ScriptException("Script execution failed", e);
		}
	}

}
