/*
 * Lets native code open the camera or the photo picker and reports the outcome to the Cocos2d-x
 * JavaScript layer. Each pick result or error is encoded as JSON and wrapped in a call to
 * window.MultiPlatform.getInstance().onImageCallBack with callback id 14. That call is queued onto
 * the GL thread of the current Cocos2dxActivity and evaluated through a bridge class looked up by
 * reflection. A failed bridge lookup is remembered in bridgeState, so later evaluations skip it.
 */
package com.pellalix.android;

import sdk.util.log.DebugLog;

import android.util.Log;

import java.lang.reflect.Method;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class YYGameInteract {
	
	// Negative once the JS bridge class was not found
	private static int bridgeState = 0;
	
	public static void YYImage_pickFromCamera(int w, int h) {
		ImagePicker.pickFromCamera(w, h, new ImagePickListener() {

			@Override
			public void onPick(String picturePath, String scaledPath) {
				String param = "";
				JSONObject json = new JSONObject();
				try {

					// A null or empty path is reported as an error with only an empty errMsg and
					// no errCode, giving the JSON {"errMsg":""}.
					if (picturePath != null
							&& picturePath.length() > 0) {
						json.put("pickedPath", picturePath);
						json.put("scaledPath", scaledPath);
					} else {
						json.put("errMsg", "");
					}
					
					param = json.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				sendImageCallback("14", param);
			}

			@Override
			public void onErr(int errCode, String errMsg) {
				String param = "";
				JSONObject json = new JSONObject();
				try {
					
					json.put("errMsg", errMsg);
					json.put("errCode", errCode);
					
					param = json.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				sendImageCallback("14", param);
			}
		});
	}
	
	public static void YYImage_pickFromPhoto(int w, int h) {
		ImagePicker.pickFromPhoto(w, h, new ImagePickListener() {

			@Override
			public void onPick(String picturePath, String scaledPath) {
				String param = "";
				JSONObject json = new JSONObject();
				try {
					
					if (picturePath != null
							&& picturePath.length() > 0) {
						json.put("pickedPath", picturePath);
						json.put("scaledPath", scaledPath);
					} else {
						json.put("errMsg", "");
					}
					
					param = json.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				sendImageCallback("14", param);
			}

			@Override
			public void onErr(int errCode, String errMsg) {
				String param = "";
				JSONObject json = new JSONObject();
				try {
					
					json.put("errMsg", errMsg);
					json.put("errCode", errCode);
					
					param = json.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				sendImageCallback("14", param);
			}
		});
	}
	
	private static void sendImageCallback(String cb, final String param) {

		// When param is non-empty, it is inserted unquoted as a raw JSON object literal. Only when
		// building the JSON failed and param is still empty is an empty quoted string passed
		// instead.
		final String bindText = "window.MultiPlatform.getInstance().onImageCallBack("
				+ "\"" + cb + "\"," + param + ")";

		final String noJsonText = "window.MultiPlatform.getInstance().onImageCallBack("
				+ "\"" + cb + "\"," + "\"" + param + "\")";

		final String script = param.length() > 0 ? bindText
				: noJsonText;

		// Evaluation is deferred to the GL thread. If the current activity cannot be cast to
		// Cocos2dxActivity, or the call throws, the script is dropped after logging.
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				evalJavascript(script);
			}
		});
	}
	
	/**
	 * Returns the int from a static reflective call to evalString. It returns -1 when the bridge
	 * class is missing, when the call throws, or when it returns null.
	 */
	private static int evalJavascript(String str) {
		int result = -1;
		try {
			Class<?> cls = findJsBridgeClass();
			if (cls != null) {
				Method m = cls.getMethod("evalString", String.class);
				if (m != null) {
					Object obj = m.invoke(cls, str);
					if (obj != null) {
						result = (Integer) obj;
					}
				}
			}
		} catch (Exception e) {
			DebugLog.error("YYGameInteract",
							"Cocos2dxJavascriptJavaBridge_evalString:"
									+ e.toString());
		}
		return result;
	}
	
	private static Class<?> findJsBridgeClass() {
		// Once a lookup has failed, every later call returns null at once. A successful lookup is
		// not cached, so Class.forName runs again on each call.
		if (bridgeState < 0) {
			return null;
		}

		try {
			Class<?> cls = Class
					.forName("org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge");
			if (cls != null) {
				return cls;
			}
		} catch (Exception e) {
			DebugLog.error("YYGameInteract",
							"Cocos2dxJavascriptJavaBridge:"
									+ e.toString());
		}

		bridgeState = -1;
		return null;
	}
	
	private static void runOnGLThread(Runnable r) {
		try {
			Cocos2dxActivity act = (Cocos2dxActivity) ActivityManager
					.getActivity();
			act.runOnGLThread(r);
		} catch (Exception e) {
			Log.e("YYGameInteract",
							"Cocos2dxRunOnGLThread:" + e.toString());
		}
	}
}
