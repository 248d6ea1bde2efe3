package co.brivalix.vast;

import co.brivalix.errorhandling.SDKException;

/**
 * An ad error. errorCode holds the VAST error code where there is one (100 parse, 101 no VAST tag,
 * 102 version, 301 I/O, 303 no ad), 0 otherwise.
 */
public class VASTException extends SDKException {

	private static final long serialVersionUID = 3871150632140212387L;

	/**
	 * Stays 0 when the two-argument constructor is used. The code is set only through the
	 * three-argument one.
	 */
	public int errorCode = 0;

	public VASTException(String message, Throwable e) {
		super(message, e);
	}

	public VASTException(String message, Throwable e, int errorCode) {
		super(message, e);
		this.errorCode = errorCode;
	}
}
