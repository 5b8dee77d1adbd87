/*
 * Adapts the Umeng MobclickAgent to IStat. init starts the agent with the app key and channel from
 * CompatibilityUtils, sets the normal scenario type, turns device checking off, and always returns
 * true. Events, error reports and the resume and pause hooks pass straight through to the agent,
 * and the timing, config and user property hooks are no-ops.
 */
package com.cydelor.common.eventcollector.statCore;

import android.content.Context;

import com.cydelor.common.utils.CompatibilityUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.MobclickAgent.EScenarioType;
import com.umeng.analytics.MobclickAgent.UMAnalyticsConfig;

import java.util.Map;

public class UmengStatApiImpl implements IStat {

	@Override
	public boolean init(Context context) {
		MobclickAgent.startWithConfigure(new UMAnalyticsConfig(context,
				CompatibilityUtils.getUMengAppKey(context), CompatibilityUtils.getUMengChannel(context)));
		MobclickAgent.setScenarioType(context, EScenarioType.E_UM_NORMAL);
		MobclickAgent.setCheckDevice(false);
		return true;
	}

	@Override
	public void onEventBegin(Context context, String eventId, String label) {
	}

	@Override
	public void onEventEnd(Context context, String eventId, String label) {
	}

	@Override
	public void onEvent(Context context, String eventId,
			Map<String, String> attributes) {
		MobclickAgent.onEvent(context, eventId, attributes);
	}

	@Override
	public void setDebugMode(Boolean isDebug) {
		// One flag drives both settings: true turns on debug mode and encryption together, and
		// false turns both off.
		MobclickAgent.setDebugMode(isDebug);
		MobclickAgent.enableEncrypt(isDebug);
	}

	@Override
	public void onEvent(Context context, String event) {
		MobclickAgent.onEvent(context, event);
	}

	@Override
	public void onCreate(Context context) {
	}

	@Override
	public void onResume(Context context) {
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause(Context context) {
		MobclickAgent.onPause(context);
	}

	@Override
	public void updateOnlineConfig(Context context) {
	}

	@Override
	public String getConfigParams(Context context, String key) {
		// Returns an empty string rather than null, so no online config value is ever supplied
		// from here.
		return "";
	}

	@Override
	public void setUserProperty(Context context, String key, String value) {
	}

	@Override
	public void reportError(Context mContext, String error) {
		MobclickAgent.reportError(mContext, error);
	}

}
