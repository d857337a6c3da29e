// Stand-in for the mdx framework's MException: an error with a code (98: no connection to the server).
package com.mdx.mobile.tasks;

public class MException extends Exception {
	private final int code;

	public MException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
