package org.cyvelin.perf.servlet;

import java.io.PrintWriter;

/**
 * <p>
 * 	Wraps the writer of the response and counts the characters written through it. The print,
 * 	println and format methods of PrintWriter all end in the write methods counted here, but for
 * 	println(), which writes its line separator to the wrapped writer directly.
 * </p>
 */
public class CyveLinServletWriter extends PrintWriter {

	/**
	 * The number of characters written
	 */
	protected int mTotalWritten = 0;

	/**
	 * Constructor
	 * @param pw the original writer
	 */
	public CyveLinServletWriter(PrintWriter pw) {
		super(pw);
	}

	@Override
	public void write(int c) {
		super.write(c);
		mTotalWritten++;
	}

	@Override
	public void write(char[] buf, int off, int len) {
		super.write(buf, off, len);
		mTotalWritten += len;
	}

	@Override
	public void write(String s, int off, int len) {
		super.write(s, off, len);
		mTotalWritten += len;
	}

	@Override
	public void println() {
		write(System.lineSeparator());
	}

	/**
	 * Gets the number of characters written
	 * @return the number of characters written
	 */
	public int getTotalWritten() {
		return mTotalWritten;
	}

}
