/*
 * A category of time stamps that keeps its own list. It builds a TimeStamp for each config entry,
 * passing the entry's index and one load time shared by the whole batch.
 */
package com.cydelor.stamp;

import android.content.Context;

import com.melnetor.util.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimeStampCategory extends StampCategory {
	private static final String LIST_FILE = "config.json";
	public static final String URL_LIST_FILE = "url";
	protected ArrayList<Stamp> timeStamps = new ArrayList<Stamp>();

	public TimeStampCategory(Context context, String root) {
		super(context, root);
	}
	
	/**
	 * Overrides the base loader, so getName also fills this list. Entry paths are passed as given,
	 * not joined to the root. A parse failure leaves the list empty, so the next call retries.
	 */
	@Override
	protected synchronized void loadConfig() {
		if (timeStamps != null && timeStamps.size() > 0) {
			return ;
		}

		LogUtil.startLogTime("loadConfig");
		String config = readConfigFile(LIST_FILE);

		timeStamps = new ArrayList<Stamp>();
		
		try {
			JSONObject object = new JSONObject(config);
			name = transformName(object.getString("name"));
			JSONArray list = object.getJSONArray("list");
			int count = list.length();

			long current = Calendar.getInstance().getTimeInMillis();
			for (int i = 0; i < count; ++ i) {
				String path = list.getString(i);

				TimeStamp timeStamp = new TimeStamp(context,   path, i, current);
				timeStamps.add(timeStamp);
			}
		} catch (Exception e) {
		}
		LogUtil.stopLogTime("loadConfig");
	}
	
	@Override
	public ArrayList<Stamp> getStamps() {
		loadConfig();
		return timeStamps;
	}
	
	/**
	 * Always reports valid, whether or not any time stamps loaded.
	 */
	@Override
	public boolean isLocalStampsInvalid() {
		return false;
	}
	
}
