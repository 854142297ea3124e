/*
 * On a configuration change, passes the language code 5 back to the AppFame SDK, the same value
 * PluginAgent gives it at init, so a change such as a device locale switch does not alter the
 * SDK's language.
 */
package sdkplugin.framework.protocol;

import android.app.Application;
import android.content.res.Configuration;

import com.appfame.southeastasia.sdk.AppFame;

public class AppFameApplication extends Application {
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		AppFame.getInstance().setAppFameLanguage(5, getApplicationContext());

	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

}
