/*
 * Sends analytics events to Facebook App Events. init activates app-event tracking and creates the
 * logger, and after that both onEvent variants forward event ids, with string parameters when
 * given. Events that arrive before init are dropped because the logger is still null. Timed
 * events, lifecycle hooks, online config, error reports and user properties are accepted and
 * ignored, and getConfigParams returns an empty string.
 */
package com.melnetor.stat;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.cydelor.common.utils.stat.IStatApi;

import java.util.Map;
import java.util.Set;

public class FacebookStatApiImpl implements IStatApi {

    /**
     * Stays null until init; both onEvent variants check it before logging.
     */
    private AppEventsLogger mAppEventsLogger = null;

    @Override
    public void init(Context ctx) {
        // An Application context uses the Application overload of activateApp; any other context
        // uses the Context overload.
        if (ctx instanceof Application) {
            AppEventsLogger.activateApp((Application)ctx);
        } else {
            AppEventsLogger.activateApp(ctx);
        }
        mAppEventsLogger = AppEventsLogger.newLogger(ctx);
    }

    @Override
    public String getConfigParams(Context context, String key) {
        return "";
    }

    @Override
    public void updateOnlineConfig(Context context) {
    }

    @Override
    public void onEventBegin(Context ctx, final String eventId, final String params) {
    }

    @Override
    public void onEventEnd(Context ctx, String eventId, String params) {
    }

    @Override
    public void onEventBegin(String eventId, Map<String, String> params) {
    }

    @Override
    public void onEventEnd(Context context, String eventId, Map<String, String> params) {
    }


    @Override
    public void onEvent(Context ctx, String eventId, Map<String, String> params) {
        if (mAppEventsLogger != null) {
            Bundle b = new Bundle();
            // Each map entry becomes a string extra, e.g. {"id":"7"} logs eventId with id="7".
            Set<String> keys = params.keySet();
            for (String key : keys) {
                b.putString(key, params.get(key));
            }
            mAppEventsLogger.logEvent(eventId, b);
        }
    }

    @Override
    public void onEvent(Context ctx, String eventId) {
        if (mAppEventsLogger != null) {
            mAppEventsLogger.logEvent(eventId);
        }
    }

    @Override
    public void onCreate(Context ctx) {
    }

    @Override
    public void onResume(Context ctx) {
    }

    @Override
    public void onPause(Context ctx) {
    }

    @Override
    public void setDebugMode(Boolean debug) {
        FacebookSdk.setIsDebugEnabled(debug);
        // App-event logging behavior is added only when debug is true.
        if (debug) {
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        }
    }

    @Override
    public void reportError(Context context, String error) {
    }

	@Override
	public void onStop(Context context) {
	}

	@Override
	public void onStart(Context context) {
	}

	@Override
	public void setUserProperty(Context context, String key, String val) {
	}

}
