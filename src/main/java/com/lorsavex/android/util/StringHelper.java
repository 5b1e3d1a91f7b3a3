/*
 * Looks up a string resource through the application instance, using that context's current
 * configuration.
 */
package com.lorsavex.android.util;

import com.lorsavex.android.application.BaseApplication;

public class StringHelper {

	public static String getString(int strId) {
		return BaseApplication.getInstance().getString(strId);
	}
}
