// Stand-in for the Cocos2d-x engine's Lua-Java bridge: there is no Lua VM here, so it logs what the game's Lua would receive.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		Log.i("Cocos2dxLuaJavaBridge", "function " + luaFunctionId + " gets " + value);
		return 0;
	}

	public static int releaseLuaFunction(int luaFunctionId) {
		Log.i("Cocos2dxLuaJavaBridge", "function " + luaFunctionId + " released");
		return 0;
	}
}
