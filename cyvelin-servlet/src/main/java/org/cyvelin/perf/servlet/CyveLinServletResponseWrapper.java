package org.cyvelin.perf.servlet;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * <p>
 * 	This class is used in CyveLin to wrapp the original response for two reasons :  
 * 	<ul>
 * 		<li>Get the status of the response
 * 		<li>Get the byte length of the response (see with CyveLinServletOutputStream and CyveLinServletWriter)
 * 
 * </p>
 */
public class CyveLinServletResponseWrapper extends HttpServletResponseWrapper {
	
	/**
	 * The current status
	 */
	protected int mStatus = SC_OK;
	
	/**
	 * If the CyveLinServletOutputStream is used, we keep the reference to the object to get the total written bytes
	 */
	protected CyveLinServletOutputStream mPerfServletOutputStream = null;
	
	/**     
	 * If the CyveLinServletWriter is used, we keep the reference to the object to get the total written bytes
	 */
	protected CyveLinServletWriter mPerfServletWriter = null;

	/**
	 * Constructor    
	 * @param res the original response
	 */
	public CyveLinServletResponseWrapper(HttpServletResponse res) {
		super(res);		
	}

	/**
	 * This method overrides the behavior of the default method to get the status
	 * @param code the error code
	 * @param msg the error message
	 * 
	 * @throws IOException if an IO exception occurs
	 */
	@Override
	public void sendError(int code, String msg) throws IOException {
		mStatus = code;
		super.sendError(code, msg);
	}

	/**
	 * This method overrides the behavior of the default method to get the status
	 * @param code the error code
	 * 
	 * @throws IOException if an IO exception occurs
	 */
	@Override
	public void sendError(int code) throws IOException {
		mStatus = code;
		super.sendError(code);
	}

	/**
	 * This method overrides the behavior of the default method to get the status
	 * @param code the new status
	 * @param msg the new status message
	 */
	@Override
	public void setStatus(int code, String msg) {
		mStatus = code;
		super.setStatus(code, msg);
	}

	/**
	 * This method overrides the behavior of the default method to get the status
	 * @param code the new status 
	 */
	@Override
	public void setStatus(int code) {
		mStatus = code;
		super.setStatus(code);
	}

	/**
	 * This method overrides the behavior of the default method to get the status
	 * @param location the redirect location
	 * @throws IOException if an IO exception occurs
	 */
	@Override
	public void sendRedirect(String location) throws IOException {
		// Recorded as 302 (SC_FOUND), the status that the container sends for a redirect.
		mStatus = SC_FOUND;
		super.sendRedirect(location);
	}

	/**
	 * Return the current status
	 * @return the current status 
	 */
	public int getStatus() {
		return mStatus;
	}

	/**
	 * Returns the CyveLinServletOutputStream (Override of the default method)
	 * @return the CyveLinServletOutputStream used to wrap the original output stream
	 * 
	 * @throws IOException if an IO exception occurs
	 */
	@Override
	public ServletOutputStream getOutputStream() throws IOException {
		ServletOutputStream sos = super.getOutputStream();
		// Wrapped on the first call only, so the count covers every stream returned.
		if (mPerfServletOutputStream == null) {
			mPerfServletOutputStream = new CyveLinServletOutputStream(sos);
		}
		return mPerfServletOutputStream;
	}

	/**
	 * Returns the CyveLinServletWriter (Override of the default method)
	 * @return the CyveLinServletWriter used to wrap the original output stream
	 * 
	 * @throws IOException if an IO exception occurs
	 */
	@Override
	public PrintWriter getWriter() throws IOException {
		PrintWriter pw = super.getWriter();
		// Wrapped on the first call only, so the count covers every writer returned.
		if (mPerfServletWriter == null) {
			mPerfServletWriter = new CyveLinServletWriter(pw);
		}
		return mPerfServletWriter;
	}

	/**
	 * Gets the number of bytes written
	 * @return the number of written bytes
	 */
	public int getBytesWritten() {
		// The writer wins when both were requested. The Servlet API lets a response use only one
		// of them.
		if (mPerfServletWriter != null) {
			return mPerfServletWriter.getTotalWritten();
		} else if (mPerfServletOutputStream != null) {
			return mPerfServletOutputStream.getTotalWritten();
		} else {
			// The body was never requested, so nothing was written through this wrapper.
			return 0;
		}
	}

}
