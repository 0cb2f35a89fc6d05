/*
 * Resolves config file names against the cyvelin dir that CollectorFactory reports at each call.
 * loadConfig reads the file as Properties, and getURL only turns the path into a file URL without
 * checking that the file exists.
 */
package org.cyvelin.client.common.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.cyvelin.client.common.CollectorFactory;

/**
 * Finds the config files in the cyvelin dir (CollectorFactory.getCyvelinDir()).
 */
public class FileConfigLoader implements ConfigLoader
{
    public Properties loadConfig(String fileName) throws IOException
    {
        Properties result = new Properties();
        // A missing file throws FileNotFoundException.
        InputStream in = new FileInputStream(getFile(fileName));
        try
        {
            result.load(in);
        }
        finally
        {
            // The stream is closed in the finally block, even when load throws.
            in.close();
        }
        return result;
    }

    public URL getURL(String fileName) throws IOException
    {
        return getFile(fileName).toURI().toURL();
    }

    protected File getFile(String fileName)
    {
        // The dir is looked up on every call, so a change to the cyvelin dir affects the next
        // lookup.
        return new File(CollectorFactory.getCyvelinDir(), fileName);
    }
}
