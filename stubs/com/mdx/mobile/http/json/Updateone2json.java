// Stand-in for the mdx framework's Updateone2json: a request whose reply is JSON.
package com.mdx.mobile.http.json;

import com.mdx.mobile.http.Updateone;

public class Updateone2json extends Updateone {
	public Updateone2json(String method, String[][] params) {
		super(method, params);
	}
}
