/*
 * A GL template built either from shader sources or from a path. getType reads the filter's type
 * once from a type.json file under mRoot and lets a share-unlock flag override it. getPercent
 * looks up a "percent" parameter. Equality and toString are based on the root path.
 */
package com.melnetor.filter;

import android.content.Context;
import android.text.TextUtils;

import com.melnetor.template.GlBaseTempLate;
import com.melnetor.util.CommonUtil;

import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class Filter extends GlBaseTempLate{
	public static final int FILTER_TYPE_NORMAL = 0;
	public static final int FILTER_TYPE_SHARE_TO_UNLOCK = 1;
	public static final int FILTER_LOCK_TYPE_SHARE = 2;
	private int mType = -1;
	protected Filter(Context context, String vertexShader, String fragmentShader) {
		super(context, null);
		mVertexShader = vertexShader;
		mFragmentShader = fragmentShader;
	}

	public Filter(Context context, String path) {
		super(context, path);
	}

    @Override
    protected synchronized void loadShaders() {
        super.loadShaders();
    }
	
	/**
	 * -1 means the type has not been read yet. The file is read only on the first call. A missing
	 * file, an unreadable file or bad JSON all leave the type as normal.
	 */
	public int getType(){
		if(mType == -1){
			mType = FILTER_TYPE_NORMAL;
			InputStream inputStream = openStream(mRoot + "/type.json");
			if(inputStream != null){
				InputStreamReader is = new InputStreamReader(inputStream);
				try {
					StringBuilder sb = new StringBuilder();
					int BUFFER_SIZE = 512;
					char[] buf = new char[BUFFER_SIZE];
					int len = 0;
					// Reads in 512-char chunks until read returns -1.
					while((len = is.read(buf)) > 0){
						sb.append(buf, 0, len);
					}
					try{
						JSONObject jsonObj = new JSONObject(sb.toString());
						mType = jsonObj.getInt("type");
					}catch(JSONException e){
						mType = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					CommonUtil.closeSilently(is);
				}
			}
		}
		// Once FilterFactory.shareUnlocked is set, a share-to-unlock type is overwritten with
		// normal in the cached field, so the change persists.
		if(mType == FILTER_TYPE_SHARE_TO_UNLOCK){
			if(FilterFactory.shareUnlocked)
				mType = FILTER_TYPE_NORMAL;
		}
		return mType;
	}
	
	/**
	 * Scans the parameters in order. The first "percent" entry whose value is not 0.7 is returned.
	 * If no such entry exists, the result is 0.7. For example, values 0.7 then 0.5 return 0.5.
	 */
	public float getPercent(){
		int paramCount = getParamsCount();
		JSONObject jsonObj = null;
		float percent = 0.7f;
		for(int i = 0; i < paramCount; i++){
			jsonObj = getParam(i);
			try{
				String tag = jsonObj.getString("name");
				if(TextUtils.isEmpty(tag)){
					continue;
				}
				if(tag.equals("percent")){
					percent = (float)(jsonObj.getDouble("value"));
					if(percent!=0.7f){
						return percent;
					}
				}
			}catch(JSONException e){
			}
		}
		return percent;
	}
	
	@Override
	public String toString(){
		return mParentName == null ? mRoot : mParentName + "/" + mName;
	}
	
	@Override
	public boolean equals(Object o){
		if(this == o){
			return true;
		}
		if(o == null || !(o instanceof Filter)){
			return false;
		}
		// Two filters are equal when their mRoot paths match.
		return mRoot.equals(((Filter) o).mRoot);
	}
}
