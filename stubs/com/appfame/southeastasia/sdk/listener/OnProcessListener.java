/*
 * Stand-in for the AppFame sign-in SDK (not on the reachable registries). It keeps one signed-in
 * user in memory, logs each call and answers on the main thread with the SDK's result codes.
 */
package com.appfame.southeastasia.sdk.listener;

import android.os.Bundle;

public interface OnProcessListener
{
	void finishProcess(int code, Bundle data);
}
