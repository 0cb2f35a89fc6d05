package org.cyvelin.perf.servlet;

import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

/**
 * <p>
 * 	Wraps the output stream of the response and counts the bytes written through it, print and
 * 	println included (ServletOutputStream writes them through write).
 * </p>
 */
public class CyveLinServletOutputStream extends ServletOutputStream {

	/**
	 * The original output stream
	 */
	protected ServletOutputStream mServletOutputStream = null;

	/**
	 * The number of bytes written
	 */
	protected int mTotalWritten = 0;

	/**
	 * Constructor
	 * @param sos the original output stream
	 */
	public CyveLinServletOutputStream(ServletOutputStream sos) {
		mServletOutputStream = sos;
	}

	@Override
	public void write(int b) throws IOException {
		mServletOutputStream.write(b);
		mTotalWritten++;
	}

	@Override
	public void write(byte[] buf, int off, int len) throws IOException {
		mServletOutputStream.write(buf, off, len);
		mTotalWritten += len;
	}

	@Override
	public void flush() throws IOException {
		mServletOutputStream.flush();
	}

	@Override
	public void close() throws IOException {
		mServletOutputStream.close();
	}

	@Override
	public boolean isReady() {
		return mServletOutputStream.isReady();
	}

	@Override
	public void setWriteListener(WriteListener writeListener) {
		mServletOutputStream.setWriteListener(writeListener);
	}

	/**
	 * Gets the number of bytes written
	 * @return the number of bytes written
	 */
	public int getTotalWritten() {
		return mTotalWritten;
	}

}
