/*
 * Loads a named config file either as Properties or as a URL to it, both possibly throwing
 * IOException.
 */
package org.cyvelin.client.common.config;

import java.io.IOException;
import java.net.URL;
import java.util.Properties;

public interface ConfigLoader
{
    public Properties loadConfig(String fileName) throws IOException;
    public URL getURL(String fileName) throws IOException;
}
