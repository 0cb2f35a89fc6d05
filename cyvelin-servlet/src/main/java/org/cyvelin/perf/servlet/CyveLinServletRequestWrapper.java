package org.cyvelin.perf.servlet;

import java.io.IOException;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * <p>
 * 	This class is used in CyveLin to wrap the original request and count the bytes the application
 * 	reads from its input stream.
 * </p>
 */
public class CyveLinServletRequestWrapper extends HttpServletRequestWrapper {

	/**
	 * The number of bytes read through the wrapped input stream
	 */
	protected int mBytesRead = 0;

	/**
	 * The counting stream, created on the first call of getInputStream
	 */
	protected ServletInputStream mInputStream = null;

	/**
	 * Constructor
	 * @param req the original request
	 */
	public CyveLinServletRequestWrapper(HttpServletRequest req) {
		super(req);
	}

	/**
	 * Returns a stream that counts the bytes read from the original input stream
	 * @return the counting input stream
	 *
	 * @throws IOException if an IO exception occurs
	 */
	@Override
	public ServletInputStream getInputStream() throws IOException {
		if (mInputStream == null) {
			final ServletInputStream sis = super.getInputStream();
			mInputStream = new ServletInputStream() {

				@Override
				public int read() throws IOException {
					int b = sis.read();
					if (b != -1) {
						mBytesRead++;
					}
					return b;
				}

				@Override
				public int read(byte[] buf, int off, int len) throws IOException {
					int n = sis.read(buf, off, len);
					if (n > 0) {
						mBytesRead += n;
					}
					return n;
				}

				@Override
				public boolean isFinished() {
					return sis.isFinished();
				}

				@Override
				public boolean isReady() {
					return sis.isReady();
				}

				@Override
				public void setReadListener(ReadListener readListener) {
					sis.setReadListener(readListener);
				}
			};
		}
		return mInputStream;
	}

	/**
	 * Gets the number of bytes read
	 * @return the number of bytes read
	 */
	public int getBytesRead() {
		return mBytesRead;
	}

}
