/*
 * Read-only holder of the charging server's reply: a status code, a text, and the data kept as
 * JSON text still to be parsed.
 */
package com.elvario.charge.model;

/**
 * The charging server's reply: a code (200 on success), a text, and the data as JSON text.
 */
public class M_Common {
	private int code;
	private String text;
	private String data;

	public int getCode() {
		return code;
	}

	public String getText() {
		return text;
	}

	public String getData() {
		return data;
	}
}
