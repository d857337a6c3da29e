// Stand-in for xUtils 2's ViewUtils: sets the @ContentView layout, fills @ViewInject fields, binds @OnKey methods.
package com.lidroid.xutils;

import android.app.Activity;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnKey;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewUtils {

	public static void inject(Activity activity) {
		Class<?> type = activity.getClass();
		activity.setContentView(type.getAnnotation(ContentView.class).value());
		try {
			for (Field field : type.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject != null) {
					field.setAccessible(true);
					field.set(activity, activity.findViewById(inject.value()));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		// Only @OnKey methods are bound in this stub, while xUtils also binds its other event
		// annotations, such as @OnClick.
		for (Method method : type.getDeclaredMethods()) {
			OnKey onKey = method.getAnnotation(OnKey.class);
			for (int id : onKey == null ? new int[0] : onKey.value()) {
				activity.findViewById(id).setOnKeyListener((v, keyCode, event) -> {
					try {
						return (Boolean) method.invoke(activity, v, keyCode, event);
					} catch (ReflectiveOperationException e) {
						throw new IllegalStateException(e);
					}
				});
			}
		}
	}
}
