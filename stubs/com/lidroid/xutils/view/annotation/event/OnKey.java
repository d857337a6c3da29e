// Stand-in for xUtils 2's OnKey: ViewUtils.inject makes the method the OnKeyListener of these views.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface OnKey {
	int[] value();
}
