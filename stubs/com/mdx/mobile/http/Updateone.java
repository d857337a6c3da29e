// Stand-in for the mdx framework's Updateone: one request, the method name as the path and the parameters as the query.
package com.mdx.mobile.http;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

public class Updateone {
	public final String method;
	private final String[][] params;

	public Updateone(String method, String[][] params) {
		this.method = method;
		this.params = params;
	}

	/** Asks the server at base and returns the text of its reply. */
	public String load(String base) throws IOException {
		StringBuilder url = new StringBuilder(base).append(method).append('?');
		for (String[] param : params) {
			url.append(param[0]).append('=').append(URLEncoder.encode(param[1], "UTF-8")).append('&');
		}
		try (Scanner in = new Scanner(new URL(url.toString()).openStream(), "UTF-8")) {
			return in.useDelimiter("\\A").next();
		}
	}
}
