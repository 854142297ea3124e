/*
 * Carries the share plugin for the "ydse" channel. share reads the title, subtitle, content, link
 * and picture URL from the map by the FendeBexShare keys, and logs each one in debug mode. It
 * makes no SDK share call and does not notify the share result listener.
 */
package sdkplugin.framework.protocol;

import android.util.Log;

import com.appfame.southeastasia.sdk.AppFame;

import java.util.HashMap;

import fendebex.framework.enumtype.ShareType;
import fendebex.framework.protocol.FendeBexShare;

public final class PluginShare extends FendeBexShare {
	public PluginShare() {
		_channelName = "ydse";
	}

	@Override
	public String getPluginVersion() {
		return AppFame.getInstance().getVersion();
	}

	@Override
	public void releaseData() {
		super.releaseData();
	}

	@Override
	public void share(ShareType shareType, HashMap<String, String> shareInfo) {
		// Logs the entry before the null check, so in debug mode a call with a null map still
		// leaves this line.
		if (_isDebugMode) {
			Log.d(_channelName, "call share");
		}
		if (shareInfo != null) {
			String str_title = shareInfo.get(_sharekey_title);
			String str_subTitle = shareInfo.get(_sharekey_subTitle);
			String str_content = shareInfo.get(_sharekey_content);
			String str_link = shareInfo.get(_sharekey_link);
			String str_picUrl = shareInfo.get(_sharekey_picUrl);

			// Each field is logged as "name: null" when absent, which shows in debug mode which
			// keys the caller left out.
			if (_isDebugMode) {
				if (str_title == null) {
					Log.d(_channelName, "title: null");
				} else {
					Log.d(_channelName, "title: " + str_title);
				}

				if (str_subTitle == null) {
					Log.d(_channelName, "subTitle: null");
				} else {
					Log.d(_channelName, "subTitle: " + str_subTitle);
				}

				if (str_content == null) {
					Log.d(_channelName, "content: null");
				} else {
					Log.d(_channelName, "content: " + str_content);
				}

				if (str_link == null) {
					Log.d(_channelName, "link: null");
				} else {
					Log.d(_channelName, "link: " + str_link);
				}

				if (str_picUrl == null) {
					Log.d(_channelName, "picUrl: null");
				} else {
					Log.d(_channelName, "picUrl: " + str_picUrl);
				}
			}
		}
	}
}
