// Stand-in for xUtils 2's HttpUtils: download streams a reply into a file on a background thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	/**
	 * Returns nothing in this stub, so a started download cannot be cancelled and onCancelled is
	 * never called; xUtils' download returns an HttpHandler that can stop it.
	 */
	public void download(String url, String target, RequestCallBack<File> callBack) {
		Handler main = new Handler(Looper.getMainLooper());
		callBack.onStart();
		new Thread(() -> {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException(connection.getResponseCode() + " " + connection.getResponseMessage());
				}
				long total = connection.getContentLengthLong();
				long current = 0;
				try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
						long loaded = current += n;
						main.post(() -> callBack.onLoading(total, loaded, false));
					}
				}
				main.post(() -> callBack.onSuccess(new ResponseInfo<File>(new File(target))));
			} catch (IOException e) {
				main.post(() -> callBack.onFailure(new HttpException(e.getMessage()), e.getMessage()));
			}
		}).start();
	}
}
