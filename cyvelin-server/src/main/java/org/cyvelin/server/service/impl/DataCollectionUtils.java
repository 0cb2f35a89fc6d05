/*
 * Turns the keys of collected data into row objects through PerfDao.getId, which selects the
 * lowest ID whose columns match with IS NOT DISTINCT FROM and inserts a row when none matches.
 * Lookups that take another row object use its id as part of their key, so that object must be
 * found first: application before version and webapp, environment before host, webapp before URL,
 * and version, environment, user and client host before session. The transaction manager is only
 * held here for the handlers to reach.
 */
package org.cyvelin.server.service.impl;

import org.cyvelin.server.bo.Application;
import org.cyvelin.server.bo.ApplicationVersion;
import org.cyvelin.server.bo.ClientHost;
import org.cyvelin.server.bo.DelayType;
import org.cyvelin.server.bo.Environment;
import org.cyvelin.server.bo.HitResult;
import org.cyvelin.server.bo.Host;
import org.cyvelin.server.bo.Session;
import org.cyvelin.server.bo.URL;
import org.cyvelin.server.bo.User;
import org.cyvelin.server.bo.Webapp;
import org.cyvelin.server.dao.PerfDao;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;

/**
 * What the data handlers share: the transaction manager, the DAO and the lookups of the rows a hit
 * refers to. Each lookup finds its row by its key or inserts it, so the same key always gives the
 * same row; a null key is a key like any other.
 */
public class DataCollectionUtils {

	protected DataSourceTransactionManager mTransactionManager = null;

	protected PerfDao mPerfDao = null;

	public DataCollectionUtils(DataSourceTransactionManager transactionManager, PerfDao perfDao) {
		mTransactionManager = transactionManager;
		mPerfDao = perfDao;
	}

	public DataSourceTransactionManager getTransactionManager() {
		return mTransactionManager;
	}

	public PerfDao getPerfDao() {
		return mPerfDao;
	}

	/**
	 * Two lookups, each of which may insert: the application by its name, then the version by the
	 * application's id and the version string. Calling it twice with ("shop", "1.0") gives the
	 * same two ids, as ServletTimerDataHandlerTest checks.
	 */
	public ApplicationVersion getApplicationVersion(String applicationName, String version) {
		Application application = new Application(
				mPerfDao.getId("APPLICATION", new String[] { "NAME" }, applicationName), applicationName);
		return new ApplicationVersion(mPerfDao.getId("APPLICATION_VERSION",
				new String[] { "APPLICATION_ID", "VERSION" }, application.getId(), version), application, version);
	}

	public Environment getEnvironment(String organization, String name) {
		return new Environment(mPerfDao.getId("ENVIRONMENT", new String[] { "ORGANIZATION", "NAME" },
				organization, name), organization, name);
	}

	/**
	 * The environment's id is part of the key, so one host name in two environments gives two HOST
	 * rows.
	 */
	public Host getHost(String name, Environment environment) {
		return new Host(mPerfDao.getId("HOST", new String[] { "NAME", "ENVIRONMENT_ID" }, name,
				environment.getId()), name, environment);
	}

	public Webapp getWebapp(String contextPath, Application application) {
		return new Webapp(mPerfDao.getId("WEBAPP", new String[] { "CONTEXT_PATH", "APPLICATION_ID" },
				contextPath, application.getId()), contextPath, application);
	}

	public ClientHost getClientHost(String ip) {
		return new ClientHost(mPerfDao.getId("CLIENT_HOST", new String[] { "IP" }, ip), ip);
	}

	/**
	 * Keyed only by NAME in WEB_USER; a request without a remote user passes null and finds or
	 * makes the single row with a null NAME.
	 */
	public User getUser(String name) {
		return new User(mPerfDao.getId("WEB_USER", new String[] { "NAME" }, name), name);
	}

	public Session getSession(String sessionId, ApplicationVersion version, Environment environment, User user,
			ClientHost clientHost) {
		// All five values form the key, so the same session id seen with another user or client
		// host gives a new WEB_SESSION row.
		return new Session(mPerfDao.getId("WEB_SESSION",
				new String[] { "SESSION_KEY", "VERSION_ID", "ENVIRONMENT_ID", "USER_ID", "CLIENT_HOST_ID" },
				sessionId, version.getId(), environment.getId(), user.getId(), clientHost.getId()),
				sessionId, version, environment, user, clientHost);
	}

	public URL getURL(String url, Webapp webapp) {
		// The url goes to the PATH column; ServletTimerDataHandlerTest reads "/shop/cart" back
		// from it.
		return new URL(mPerfDao.getId("URL", new String[] { "PATH", "WEBAPP_ID" }, url, webapp.getId()), url,
				webapp);
	}

	public HitResult getHitResult(int code) {
		// The int code is boxed to an Integer for the Object varargs of getId.
		return new HitResult(mPerfDao.getId("HIT_RESULT", new String[] { "CODE" }, code), code);
	}

	public DelayType getDelayType(int code) {
		return new DelayType(mPerfDao.getId("DELAY_TYPE", new String[] { "CODE" }, code), code);
	}
}
