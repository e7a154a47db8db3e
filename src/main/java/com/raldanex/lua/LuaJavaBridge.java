/*
 * Static entry points between Lua script and Java: requests go out to the current
 * Cocos2dxActivity, and responses come back to the single Lua handler id stored by
 * registerScriptHandler.
 */
package com.raldanex.lua;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class LuaJavaBridge
{
	public static int sluaFunc = 0;
	/**
	 * The str argument is not used, so the handler always receives "success", and it is then
	 * released.
	 */
	public static void callbackLua(String str, int nHandler) {
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(nHandler, "success");
		Cocos2dxLuaJavaBridge.releaseLuaFunction(nHandler);
	}

	public static void handleopenURL(String url){
	}

	public static void registerScriptHandler(String platformID, int scriptID)
	{
		sluaFunc = scriptID;
	}

	public static int addTwoNumbers(int a, int b)
	{
		return a + b;
	}

	public static void thirdPartyHandlePlatformRequest(int fromID, int cmd, String param)
	{
		((Cocos2dxActivity)Cocos2dxHelper.getActivity()).handlePlatformRequest(fromID,cmd,param);
	}
	
	public static void handlePlatformRequest(int fromID, int cmd, String param)
	{
		thirdPartyHandlePlatformRequest(fromID,cmd,param);
	}
	public static void handlePlatformResponse(int type, String data, int reqid) {
		// Zero means no handler is registered, and the response is dropped. Example: type 5, null
		// data and reqid 7 become "5||||||7".
		if(sluaFunc != 0) {
			Cocos2dxLuaJavaBridge.callLuaFunctionWithString(sluaFunc, ""+type+"|||"+(data==null?"":data)+"|||"+reqid);
		}
	}

}
