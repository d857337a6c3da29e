// Stand-in for the mdx framework's Son: one server reply, build its JSON text, mgetmethod the method asked.
package com.mdx.mobile.http;

public class Son {
	public Object build;
	public String mgetmethod;
}
