// Stand-in for the maker's imaging library (not available here): its checked exception.
package com.garlevel.niplj.generic;

public class NGIMException extends Exception {
	private static final long serialVersionUID = 1L;

	public NGIMException(String message, Throwable cause) {
		super(message, cause);
	}

	/** An error of the library by its code (-6009 no such page, -7081 conversion failed). */
	public NGIMException(int code) {
		super("Imaging error " + code);
	}
}
