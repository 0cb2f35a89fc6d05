package org.cyvelin.perf.servlet.internal;

import java.net.URL;
import java.util.Properties;

import org.cyvelin.client.common.CollectorFactory;
import org.cyvelin.perf.servlet.CyveLinWebappManager;
import org.cyvelin.perf.servlet.provider.DataProvider;
import org.cyvelin.perf.servlet.skip.SkipManager;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.UrlResource;

/**
 * <p>
 * The webapp manager, created by CyveLinWebappManagerFactory through the class loader of the
 * cyvelin dir's client/servlet/lib: the beans "dataProvider" and "skipManager" of the webapp config
 * (Spring bean definitions).
 * </p>
 */
public class CyveLinWebappManagerImpl implements CyveLinWebappManager {

	protected DefaultListableBeanFactory mBeanFactory = null;

	protected DataProvider mDataProvider = null;

	protected SkipManager mSkipManager = null;

	/**
	 * Reads the webapp config at the URL, with the bean classes loaded through this class's loader
	 * @param configProperties the configuration properties
	 * @param configURL the url of the webapp config file
	 */
	public void init(Properties configProperties, URL configURL) {
		ClassLoader classLoader = CyveLinWebappManagerImpl.class.getClassLoader();
		mBeanFactory = new DefaultListableBeanFactory();
		mBeanFactory.setBeanClassLoader(classLoader);
		XmlBeanDefinitionReader reader = new XmlBeanDefinitionReader(mBeanFactory);
		reader.setResourceLoader(new DefaultResourceLoader(classLoader));
		reader.loadBeanDefinitions(new UrlResource(configURL));

		mDataProvider = mBeanFactory.getBean("dataProvider", DataProvider.class);
		mSkipManager = mBeanFactory.getBean("skipManager", SkipManager.class);
	}

	/**
	 * Destroys the beans and the collector
	 */
	public void destroy() {
		mBeanFactory.destroySingletons();
		CollectorFactory.getCollector().destroy();
	}

	public DataProvider getWebappDataProvider() {
		return mDataProvider;
	}

	public SkipManager getSkipManager() {
		return mSkipManager;
	}

}
