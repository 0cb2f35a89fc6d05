/*
 * Checks that FileConfigLoader reads config from the dir named by the org.cyvelin.dir system
 * property, and that a missing file throws.
 */
package org.cyvelin.client.common.config;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileConfigLoaderTest {

	@Rule
	public TemporaryFolder mCyvelinDir = new TemporaryFolder();

	@Test
	public void findsTheConfigFilesInTheCyvelinDir() throws Exception {
		System.setProperty("org.cyvelin.dir", mCyvelinDir.getRoot().getPath());
		File file = mCyvelinDir.newFile("cyvelin-config-default.properties");
		// The value 3 is read back through CollectorConfig.getSampling, which proves the file was
		// parsed.
		Files.write(file.toPath(), "collectionSampling=3\n".getBytes());

		FileConfigLoader loader = new FileConfigLoader();
		Properties properties = loader.loadConfig("cyvelin-config-default.properties");
		assertEquals(3, new CollectorConfig(properties).getSampling());
		// getURL must return the same file URL as the file created in the cyvelin dir.
		assertEquals(file.toURI().toURL(), loader.getURL("cyvelin-config-default.properties"));
	}

	@Test(expected = FileNotFoundException.class)
	public void aMissingFileThrows() throws Exception {
		System.setProperty("org.cyvelin.dir", mCyvelinDir.getRoot().getPath());
		// The file is never created, so the FileInputStream in loadConfig throws.
		new FileConfigLoader().loadConfig("cyvelin-config-missing.properties");
	}
}
