/*
 * Builds random sets of emoji image paths from a list read once from config.json in the emoji
 * folder. loadConfig parses the JSON "list" array into mEmojiList, with each entry prefixed by
 * mRoot. createRandomEmojis calls loadConfig first and then draws entries at random until count
 * distinct paths fill the result.
 */
package com.cydelor.assets;

import android.content.Context;

import com.melnetor.util.DebugUtil;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmojiFactory extends TemplateEncrypt{

	private static final String EMOJI_PATH = "collage/emojis";
	private static final String LIST_FILE = "config.json";
	
	private String[] mEmojiList = null;
	
	public EmojiFactory(Context context) {
		super(context, EMOJI_PATH);
	}
	
	/**
	 * Synchronized with a null check, so the list is parsed only once across threads; a
	 * JSONException leaves mEmojiList null and the next call parses again.
	 */
	private synchronized void loadConfig(){
		if(mEmojiList == null){
		
			DebugUtil.startLogTime("loadConfig");
			
			String list_str = readText(LIST_FILE);
			JSONArray array = null;
			try {
				JSONObject json = new JSONObject(list_str);
				array = json.getJSONArray("list");
				
				int size = array.length();
				mEmojiList = new String[size];
				String name;
				for (int i = 0; i < size; i++) {
					name = array.getString(i);
					mEmojiList[i] = mRoot+"/"+name;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			DebugUtil.stopLogTime("loadConfig");
		}
		
	}
	
	public String[] createRandomEmojis(int count){

		loadConfig();
		
		String[] res = new String[count];
		
		Random random = new Random(System.currentTimeMillis());
		for (int i = 0; i < count; i++) {
			float coeff = random.nextFloat();
			// nextFloat is in [0,1), so the index stays in [0, length); e.g. 0.75 with 8 entries
			// gives 6.
			int index = (int)(coeff*mEmojiList.length);
			String src = mEmojiList[index];

			boolean isExist = false;
			int len = res.length;
			// The result fills in order, so the first null slot ends the scan; a duplicate makes
			// i-- redraw the same slot.
			for (int j = 0; j < len; j++) {
				String dst = res[j];
				if(dst == null) 
					break;
				
				if(src.equals(dst)){
					isExist = true;
					break;
				}
			}
			
			if(!isExist)
				res[i] = src;
			else
				i--;
		}
		
		
		return res;		
	}
	
	
}
