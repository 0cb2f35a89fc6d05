/*
 * Turns one collected servlet timing record into a stored HitURL inside a Spring transaction.
 * acceptData limits the handler to ServletTimerData. handleData obtains the related version,
 * environment, host, webapp, client, user, session, URL, result and delay-type entities through
 * the shared data-collection utilities. It then copies the measured values into a new HitURL under
 * the given parent, saves it through the perf DAO and commits. A runtime failure rolls back a
 * transaction that is still open and rethrows.
 */
package org.cyvelin.perf.server.service.impl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.cyvelin.core.data.CollectedData;
import org.cyvelin.perf.data.ServletTimerData;
import org.cyvelin.server.bo.ApplicationVersion;
import org.cyvelin.server.bo.ClientHost;
import org.cyvelin.server.bo.DelayType;
import org.cyvelin.server.bo.Environment;
import org.cyvelin.server.bo.Hit;
import org.cyvelin.server.bo.HitResult;
import org.cyvelin.server.bo.HitURL;
import org.cyvelin.server.bo.Host;
import org.cyvelin.server.bo.Session;
import org.cyvelin.server.bo.Webapp;
import org.cyvelin.server.service.impl.AbstractDataHandler;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

public class ServletTimerDataHandler extends AbstractDataHandler {

	protected static final Log sLog = LogFactory.getLog(ServletTimerDataHandler.class);

	/**
	 * Returns false for null as well as for any other record type, because instanceof is false on
	 * null.
	 */
	public boolean acceptData(CollectedData data) {
		return data instanceof ServletTimerData;
	}

	public Hit handleData(CollectedData collectedData, Hit parent) {
		sLog.info("Start of data handling : " + collectedData);
		// Callers must have checked acceptData first; any other type throws ClassCastException
		// here, before a transaction is opened.
		ServletTimerData data = (ServletTimerData) collectedData;
		DefaultTransactionDefinition def = new DefaultTransactionDefinition();
		// REQUIRED joins a transaction already bound to the thread or else starts a new one, so
		// when joined, the commit below leaves the real commit to the outer owner.
		def.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
		TransactionStatus status = mDataCollectionUtils.getTransactionManager().getTransaction(def);

		try {
			// Lookup order matters: version feeds webapp and session, env feeds host and session,
			// and user and clientHost must exist before session.
			ApplicationVersion version = getDataCollectionUtils().getApplicationVersion(data.getApplication(), data.getVersion());
			Environment env = getDataCollectionUtils().getEnvironment(data.getOrganization(), data.getEnvironment());
			Host host = getDataCollectionUtils().getHost(data.getHost(), env);
			Webapp webapp = getDataCollectionUtils().getWebapp(data.getContextPath(), version.getApplication());
			ClientHost clientHost = getDataCollectionUtils().getClientHost(data.getRemoteIP());
			org.cyvelin.server.bo.User user = getDataCollectionUtils().getUser(data.getRemoteUser());
			Session session = getDataCollectionUtils().getSession(data.getSessionId(), version, env, user, clientHost);
			org.cyvelin.server.bo.URL url = getDataCollectionUtils().getURL(data.getURL(), webapp);
			HitResult hitResult = getDataCollectionUtils().getHitResult(data.getResult());

			DelayType delayType = getDataCollectionUtils().getDelayType(data.getTimerType());

			HitURL hu = new HitURL();
			// The caller's parent hit is stored as given, without any check.
			hu.setParent(parent);
			hu.setVersion(version);
			hu.setBlockingCount(data.getBlockingCount());
			hu.setBlockingDelay(data.getBlockingDelay());
			hu.setClientHost(clientHost);
			hu.setCpuTime(data.getCPUTime());
			hu.setCpuUserTime(data.getUserCPUTime());
			hu.setHitDate(data.getCollectionDate());
			hu.setDelay(data.getTimerDelay());
			hu.setDelayType(delayType);
			hu.setFeature(url);
			hu.setHost(host);
			hu.setInputHeaderSize(data.getInputHeaderSize());
			hu.setInputStreamSize(data.getInputStreamSize());
			hu.setIsNewSession(data.isNewSession());

			hu.setMethod(data.getHttpMethod());
			hu.setOutputHeaderSize(data.getOutputHeaderSize());
			hu.setOutputStreamSize(data.getOutputStreamSize());
			hu.setQueryStringSize(data.getQueryStringSize());
			hu.setResponseCode(data.getResponseCode());
			hu.setResult(hitResult);
			hu.setSession(session);
			hu.setUser(user);
			hu.setWaitCount(data.getWaitCount());
			hu.setWaitDelay(data.getWaitDelay());
			// The saved HitURL is returned after commit, so a caller can pass it as the parent of
			// nested records.
			getDataCollectionUtils().getPerfDao().saveHitURL(hu);
			mDataCollectionUtils.getTransactionManager().commit(status);
			sLog.info("End of data handling : " + collectedData);
			return hu;
		} catch (RuntimeException e) {
			// Rolled back, so the transaction ends and its connection and thread binding are released;
			// a failed commit has already ended it.
			if (!status.isCompleted()) {
				mDataCollectionUtils.getTransactionManager().rollback(status);
			}
			throw e;
		}
	}

}
