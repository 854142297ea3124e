/*
 * Stand-in for the engine's Lua bridge (the native engine is not rebuilt): each call is logged
 * under the tag "Cocos2dxLuaJavaBridge".
 */
package com.dorrolin.fantasy.game;

import android.util.Log;

public class Cocos2dxLuaJavaBridge
{
	public static int callLuaGlobalFunctionWithString(String function, String value)
	{
		Log.i("Cocos2dxLuaJavaBridge", function + " " + value);
		return 0;
	}
}
