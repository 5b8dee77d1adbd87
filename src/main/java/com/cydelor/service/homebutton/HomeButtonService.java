/*
 * Builds the request for the home page skin configuration. requestJson gathers the default
 * locale's language and country, an optional country code from CommonConfig, the app version code
 * and a fixed id list. It hands these, with the host and the action path, to the inherited
 * buildUrl and passes its returned string up as the JSON that getHomeButtonConfig wraps in a
 * HomeButtonConfig. The overridden joinParams turns the parameter list into an ampersand-joined
 * string. The host is chosen once per instance from a static setting that setUseBetaHost changes.
 */
package com.cydelor.service.homebutton;

import android.content.Context;
import android.text.TextUtils;

import com.melnetor.util.CommonConfig;
import com.melnetor.util.LogUtil;
import com.melnetor.util.ManifestUtil;
import com.cydelor.service.BaseServer;
import com.cydelor.service.Param;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/****************************************************
 * 主页配置表，该类针对主页不同元素的配置
 *
 ****************************************************/
public class HomeButtonService extends BaseServer {
    public static final String HOME_CONFIG_CLOSE_STATUS = "0";//关闭状态
    public static final String HOME_CONFIG_OPEN_STATUS = "1";//打开状态
    
    /**
     * HOME_BTN_MAKEUP and HOME_CONFIG_MAKEUP_ENTRY hold the same value "90", so comparing against
     * either gives the same result.
     */
    public static final String HOME_BTN_APPICON = "30"; //入口按钮
    public static final String HOME_BTN_MAKEUP = "90"; //入口按钮
    
    public static final String HOME_CONFIG_CAMERA_ENTRY      = "5";//主页 拍照
    public static final String HOME_CONFIG_COLLAGE_ENTRY     = "6";//主页 拼图按钮
    public static final String HOME_CONFIG_GALLERY_ENTRY     = "7";//主页 相册模式
    //============美妆=========================================================================================================
    public static final String HOME_CONFIG_MAKEUP_ENTRY      = "90";
    
    public static final String HOME_CONFIG_EVENT_ENTRY = "8";// 跌价，挑战赛，活动等进入方式
    
    /**
     * Of these ids, only 992, 999 and 991 are requested by this class, through getConfigId.
     */
    public static final String HOME_CONFIG_RECOMMEND_ENTRY   = "995";//推荐列表被弹
    public static final String HOME_CONFIG_SHOP_ENTRY        = "996";//商店
    public static final String HOME_CONFIG_SOCIAL_ENTRY      = "991";//Social
    public static final String HOME_CONFIG_MAIN_BACKGROUD = "992";//主页背景
    public static final String HOME_CONFIG_CHALLENGE_ENTRY ="999"; //挑战赛
    
    public static final String HOME_CONFIG_VALENTINE_CAMERAPAGE ="988";//情人节相机页面
    public static final String HOME_CONFIG_VALENTINE_MAINPAGE ="989";//情人节主页面

    private static final String ACTION_GET_SKIN_CONFIG = "/config/getSkinConfig";
    
    private static final String KEY_ID = "id";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_REGION = "region";
    private static final String KEY_REGION_NEW = "region_new";
    private static final String KEY_VERSION = "version";
    
    /**
     * Read by every constructor call; setUseBetaHost switches it between the release and beta host
     * names.
     */
    private static String mHost = "app.service.example";
    private String HOST = "app.service.example";
    
    public HomeButtonService(Context context) {
        super(context);
        
        // The constructor copies mHost here, so a later setUseBetaHost call affects only services
        // created after it, and requestJson uses this copy.
        HOST = mHost;
    }
    
    /**
     * 获取表的参数id
     */
    public String getConfigId() {
        // Yields "992,999,991": the background, challenge and social entry ids in that order, sent
        // as the id parameter.
        return String.format("%s,%s,%s", HOME_CONFIG_MAIN_BACKGROUD,HOME_CONFIG_CHALLENGE_ENTRY,HOME_CONFIG_SOCIAL_ENTRY);
    }
    
    /**
     * 获取主页配置
     */
    public HomeButtonConfig getHomeButtonConfig(){
        String json = requestHomeButtonJson();
        return new HomeButtonConfig(json);
    }
    
    /**
     * 获取配置表Json
     */
    public String requestHomeButtonJson(){
        LogUtil.logV(tag, "requestHomeButtonJson <-----");
        String json = requestJson();
        LogUtil.logV(tag, "requestHomeButtonJson ----->" + json);
        return json;
    }
    
    public String requestJson(){
        LogUtil.logV(tag, "GetConfigServer requestJson <-----");
        List<Param> list = new LinkedList<Param>();
        // Language and country are read from the JVM default locale at call time, for example "en"
        // and "US"; the country can be an empty string.
        list.add(new Param(KEY_LANGUAGE, Locale.getDefault().getLanguage()));
        list.add(new Param(KEY_REGION, Locale.getDefault().getCountry()));

        // region_new is added only when CommonConfig has a non-empty country code; null or ""
        // leaves the parameter out rather than sending an empty value.
        String region_new = CommonConfig.getInstance(context).getCountryCode();
        if (!TextUtils.isEmpty(region_new)) {
            list.add(new Param(KEY_REGION_NEW, region_new));
        }
        list.add(new Param(KEY_VERSION, ManifestUtil.getVersionCode(context)));
        list.add(new Param(KEY_ID, getConfigId()));
        // The order language, region, optional region_new, version, id is kept, because joinParams
        // appends parameters in list order.
        String json = buildUrl(HOST, ACTION_GET_SKIN_CONFIG, list);
        LogUtil.logV(tag, "GetConfigServer requestJson -----> params ");
        return json;
    }
    
    /**
     * Parameters with a null key are skipped, and every other parameter's toString is followed by
     * '&'. With two parameters rendering as a=1 and b=2, the builder holds a=1&b=2&, and dropping
     * the last character gives a=1&b=2. An empty list, or one whose keys are all null, gives an
     * empty string.
     */
    @Override
    protected String joinParams(String url, List<Param> params) {
        StringBuilder sb = new StringBuilder();
        for (Param p : params) {
            if (p.key != null) {
                sb.append(p.toString());
                sb.append('&');
            }
        }
        
        int length = sb.length();
        if (length > 0)
            sb.deleteCharAt(length - 1);
        
        return sb.toString();
    }
    
    /**
     * Changes only the static host; existing instances keep the host they copied in the
     * constructor.
     */
    public static void setUseBetaHost(boolean isBeta){
        mHost = isBeta ? "beta.service.example" :"app.service.example";
    }
}
