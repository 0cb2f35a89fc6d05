package org.cyvelin.client.collector;

import java.net.URL;
import java.util.Properties;

import org.cyvelin.client.common.Collector;
import org.cyvelin.client.common.config.CollectorConfig;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.UrlResource;

/**
 * Called by CollectorFactory, through the class loader of the cyvelin dir's client/core/lib, to
 * create the collector.
 */
public class CollectorFactoryUtils
{
    /**
     * Reads the collector config at the URL as Spring bean definitions, with the bean classes
     * loaded through this class's loader, and inits its Collector bean.
     */
    public static Collector getCollector(Properties configProperties, URL collectorConfigURL)
    {
        ClassLoader classLoader = CollectorFactoryUtils.class.getClassLoader();
        DefaultListableBeanFactory beanFactory = new DefaultListableBeanFactory();
        beanFactory.setBeanClassLoader(classLoader);
        XmlBeanDefinitionReader reader = new XmlBeanDefinitionReader(beanFactory);
        reader.setResourceLoader(new DefaultResourceLoader(classLoader));
        reader.loadBeanDefinitions(new UrlResource(collectorConfigURL));

        Collector collector = beanFactory.getBean(Collector.class);
        collector.init(new CollectorConfig(configProperties));
        return collector;
    }
}
