package org.cyvelin.perf.servlet.provider;

/**
 * <p>
 * Base class of the {@link DataProvider} implementations.
 * </p>
 */
public abstract class AbstractDataProvider implements DataProvider {

}
