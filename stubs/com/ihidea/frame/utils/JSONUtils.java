// Stand-in for com.ihidea's JSONUtils, on Gson.
package com.ihidea.frame.utils;

import com.google.gson.Gson;

public class JSONUtils {
	public static <T> T deserialize(String json, Class<T> type) {
		return new Gson().fromJson(json, type);
	}
}
