/*
 * Serves as an IStatApi front end that forwards every call to one StatApiImplC instance created
 * when the class loads. With DEBUG on, onEvent and setUserProperty first write a JSON line to
 * logcat under the StatOnEvent tag, holding the event id (or property key) and any parameters.
 * getConfigParams returns an empty string for a null key instead of forwarding. setUserProperty is
 * forwarded only when the delegate is a StatApiImplC.
 */
package com.melnetor.stat;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cydelor.common.utils.stat.IStatApi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StatApiExecutor implements IStatApi {
	private static final String TAG = "StatOnEvent";
	private static final boolean DEBUG = true;

	/**
	 * Static, so every executor shares the same delegate.
	 */
	private static final IStatApi sStatApi = new StatApiImplC();

	@Override
	public void init(Context ctx) {
		if (sStatApi != null) {
			sStatApi.init(ctx);
		}
	}
	
	@Override
	public void setDebugMode(Boolean debug) {
		sStatApi.setDebugMode(debug);
	}

	@Override
	public void onCreate(Context ctx) {
		sStatApi.onCreate(ctx);
	}

	@Override
	public void onPause(Context ctx) {
		sStatApi.onPause(ctx);
	}

	@Override
	public void onStart(Context ctx) {
		sStatApi.onStart(ctx);
	}
	
	@Override
	public void onStop(Context ctx) {
		sStatApi.onStop(ctx);
	}
	
	@Override
	public void onResume(Context ctx) {
		sStatApi.onResume(ctx);
	}

	@Override
	public void onEvent(Context ctx, String eventId) {
		if (DEBUG) {
			String jsonLog = createJsonLog(eventId, null);
			if (jsonLog != null) {
				Log.d(TAG, jsonLog);
			}
		}
		sStatApi.onEvent(ctx, eventId);
	}

	@Override
	public void onEvent(Context ctx, String eventId, Map<String, String> params) {
		if (DEBUG) {
			String jsonLog = createJsonLog(eventId, params);
			if (jsonLog != null) {
				Log.d(TAG, jsonLog);
			}
		}
		sStatApi.onEvent(ctx, eventId, params);
	}
	
	@Override
	public void onEventBegin(Context ctx, String eventId, String label) {
		sStatApi.onEventBegin(ctx, eventId, label);
	}

	@Override
	public void onEventEnd(Context ctx, String eventId, String label) {
		sStatApi.onEventEnd(ctx, eventId, label);
	}
	
	@Override
	public void onEventBegin(String eventId, Map<String, String> params) {
		sStatApi.onEventBegin(eventId, params);
	}

	@Override
	public void onEventEnd(Context ctx, String eventId, Map<String, String> params) {
		sStatApi.onEventEnd(ctx, eventId, params);
	}

	@Override
	public void updateOnlineConfig(Context ctx) {
		sStatApi.updateOnlineConfig(ctx);
	}
	
	@Override
	public String getConfigParams(Context context, String key) {
		// A null key short-circuits to an empty string without reaching the delegate.
		if (sStatApi != null && key != null) {
			return sStatApi.getConfigParams(context, key);
		} else
			return "";
	}

	@Override
	public void reportError(Context context, String error) {
		sStatApi.reportError(context, error);
	}
	
	/** Only forwarded when the backing implementation is StatApiImplC. */
	@Override
	public void setUserProperty(Context context, String key, String val) {
		if (DEBUG) {
			// The property key is logged in the EventId slot, and its value is not logged.
			String jsonLog = createJsonLog(key, null);
			if (jsonLog != null) {
				Log.d(TAG, jsonLog);
			}
		}
		if (sStatApi != null && sStatApi instanceof StatApiImplC) {
			sStatApi.setUserProperty(context, key, val);
		}
	}

	/**
	 * Returns null for a null or empty event id. For example, ("open", {"src":"shop"}) gives
	 * {"EventId":"open","Params":{"src":"shop"}}, while a null or empty map leaves out Params. A
	 * JSONException is printed and the result stays null.
	 */
	private static String createJsonLog(String eventId, Map<String, String> params) {
		String jsonString = null;
		JSONObject root = new JSONObject();
		if (!TextUtils.isEmpty(eventId)) {
			try {
				root.put("EventId", eventId);
				if (params != null && params.size() != 0) {
					JSONObject paramsJson = new JSONObject(params);
					root.put("Params", paramsJson);
				}
				jsonString = root.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonString;
	}
}
