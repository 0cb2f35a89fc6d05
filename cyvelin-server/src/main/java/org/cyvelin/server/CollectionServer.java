package org.cyvelin.server;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.cyvelin.core.data.CollectedData;
import org.cyvelin.perf.server.service.impl.ServletTimerDataHandler;
import org.cyvelin.server.bo.Hit;
import org.cyvelin.server.dao.PerfDao;
import org.cyvelin.server.service.impl.AbstractDataHandler;
import org.cyvelin.server.service.impl.DataCollectionUtils;
import org.h2.jdbcx.JdbcDataSource;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.transaction.support.TransactionTemplate;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The collection server: receives the collected data over HTTP and stores it through the data
 * handlers.
 * <p>
 * Each POST to /collect holds one Java-serialized list of CollectedData. Each item goes to the
 * first handler that accepts it, then its children with the returned Hit as parent, all of a POST
 * in one transaction: 200 when all is stored, 500 when handling failed.
 */
public class CollectionServer implements HttpHandler {

	public static final String HOST_PARAM_NAME = "org.cyvelin.server.host";
	public static final String PORT_PARAM_NAME = "org.cyvelin.server.port";
	public static final String JDBC_URL_PARAM_NAME = "org.cyvelin.server.jdbcUrl";

	public static final String DEFAULT_HOST = "localhost";
	public static final int DEFAULT_PORT = 8090;
	public static final String DEFAULT_JDBC_URL = "jdbc:h2:~/cyvelin/server/cyvelin;AUTO_SERVER=TRUE";

	public static final String CONTEXT_PATH = "/collect";

	protected static Log sLog = LogFactory.getLog(CollectionServer.class);

	protected TransactionTemplate mTransactionTemplate = null;

	protected List<AbstractDataHandler> mDataHandlers = null;

	protected HttpServer mHttpServer = null;

	/**
	 * Opens the database at the JDBC URL, applies the schema and creates the data handlers.
	 */
	public CollectionServer(String jdbcUrl) {
		JdbcDataSource dataSource = new JdbcDataSource();
		dataSource.setURL(jdbcUrl);
		dataSource.setUser("sa");
		new ResourceDatabasePopulator(new ClassPathResource("org/cyvelin/server/schema.sql")).execute(dataSource);

		DataSourceTransactionManager transactionManager = new DataSourceTransactionManager(dataSource);
		DataCollectionUtils dataCollectionUtils = new DataCollectionUtils(transactionManager, new PerfDao(dataSource));
		mTransactionTemplate = new TransactionTemplate(transactionManager);

		ServletTimerDataHandler servletTimerDataHandler = new ServletTimerDataHandler();
		servletTimerDataHandler.setDataCollectionUtils(dataCollectionUtils);
		mDataHandlers = Collections.<AbstractDataHandler>singletonList(servletTimerDataHandler);
	}

	/**
	 * Starts the HTTP endpoint; port 0 takes a free port.
	 * @return the address the endpoint listens on
	 */
	public InetSocketAddress start(String host, int port) throws IOException {
		mHttpServer = HttpServer.create(new InetSocketAddress(host, port), 0);
		mHttpServer.createContext(CONTEXT_PATH, this);
		mHttpServer.start();
		return mHttpServer.getAddress();
	}

	public void stop() {
		mHttpServer.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		int responseCode = 200;
		try {
			List<?> dataList = (List<?>) new ObjectInputStream(exchange.getRequestBody()).readObject();
			mTransactionTemplate.executeWithoutResult(status -> {
				for (Object data : dataList) {
					handleData((CollectedData) data, null);
				}
			});
		} catch (Exception e) {
			sLog.error("Error while handling the collected data", e);
			responseCode = 500;
		}
		exchange.sendResponseHeaders(responseCode, -1);
		exchange.close();
	}

	/**
	 * Hands the data to the first handler that accepts it, then its children with the returned hit
	 * as parent.
	 */
	protected void handleData(CollectedData data, Hit parent) {
		for (AbstractDataHandler dataHandler : mDataHandlers) {
			if (dataHandler.acceptData(data)) {
				Hit hit = dataHandler.handleData(data, parent);
				if (data.getChildren() != null) {
					for (CollectedData child : data.getChildren()) {
						handleData(child, hit);
					}
				}
				return;
			}
		}
		sLog.warn("No data handler accepts " + data + ", it is left");
	}

	public static void main(String[] args) throws IOException {
		CollectionServer server = new CollectionServer(System.getProperty(JDBC_URL_PARAM_NAME, DEFAULT_JDBC_URL));
		InetSocketAddress address = server.start(System.getProperty(HOST_PARAM_NAME, DEFAULT_HOST),
				Integer.getInteger(PORT_PARAM_NAME, DEFAULT_PORT));
		sLog.info("Collection server listening on http://" + address.getHostString() + ":" + address.getPort()
				+ CONTEXT_PATH);
	}
}
