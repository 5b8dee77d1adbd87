/*
 * Turns a tap on a share target into an Android share action for one saved media file, then logs
 * which target was picked. A ShareUtil is built with the file path, a Uri and a MIME type.
 * OnShareItemClick checks that the file exists and is non-empty and that the network is up, then
 * dispatches on the numeric item id to one helper per target, and reports the chosen label to one
 * of two stat sinks plus a click event. Most helpers check that the target app's package is
 * installed, build an ACTION_SEND intent carrying mUri as EXTRA_STREAM and pinned to that package,
 * and pass it to startActivity. On Android N and later, startActivity rewrites file URIs through a
 * FileProvider.
 */
package com.cydelor.share.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.melnetor.onevent.OnEvent_2_17;
import com.melnetor.onevent.OnEvent_2_62;
import com.cydelor.common.utils.stat.StatApi;
import com.melnetor.util.CommonUtil;
import com.facebook.FacebookSdk;
import com.cydelor.share.R;
import com.cydelor.share.module.tools.FacebookTool;
import com.cydelor.share.module.tools.WeChatTool;

import java.io.File;
import java.util.HashMap;

public class ShareUtil {
    /**
     * Public MIME type values a caller can pass as mimeType; whichever string is given is copied
     * into each intent's type.
     */
    public final static String MIMETYPE_VIDEO = "video/*";
    public final static String MIMETYPE_PIC = "image/*";
    public final static String VIDEO_SUFFIX = ".mp4";

    /**
     * mPath is the file on disk that OnShareItemClick validates and that the WeChat helpers
     * upload; mUri is what the intent-based helpers attach as EXTRA_STREAM; mType becomes each
     * intent's MIME type.
     */
    private String mPath;
    private Uri mUri;
    private String mType;

    /**
     * Where the share page was opened from; it stays -1 until setFromActivity is called, and only
     * the value 3 changes which stat call OnShareItemClick makes.
     */
    private int mFromActivity = -1;


    /**
     * Stores the three values as given with no checks; a null path later makes OnShareItemClick
     * show an error toast, and a null Uri makes it do nothing after its checks.
     */
    public ShareUtil(String path, Uri uri, String mimeType) {
        this.mPath = path;
        this.mUri = uri;
        this.mType = mimeType;
    }

    public String getType() {
        return mType;
    }

    /**
     * Must be called before OnShareItemClick to affect the stat routing; the last value set wins.
     */
    public void setFromActivity(int activity) {
        mFromActivity = activity;
    }

    /**
     * Entry point for one tap on a share item; an id the switch does not handle still bumps the
     * click counter and sends both events with an empty stat map.
     */
    public void OnShareItemClick(Activity activity, int shareItem) {
        if (null == activity) {
            return;
        }

        // A null path leaves file null, so it fails the same check below as a missing or empty
        // file.
        File file = null;
        if (mPath != null) {
            file = new File(mPath);
        }

        // A missing or zero-length file stops the share with a toast; a path ending in mp4 gets
        // the video message, e.g. /x/a.mp4 picks edt_tst_load_video_failed while /x/a.jpg picks
        // edt_tst_load_failed.
        if (file == null || !file.exists() || file.length() <= 0) {
            if(mPath != null && mPath.endsWith("mp4")){
                ToastUtil.showShortToast(activity, R.string.edt_tst_load_video_failed);
            }else {
                ToastUtil.showShortToast(activity, R.string.edt_tst_load_failed);
            }
            return;
        }

        // With no network the method returns silently, before any click counting or event logging.
        if (!CommonUtils.isNetworkAvailable(activity)) {
            return;
        }

        // A null Uri skips dispatch and logging entirely, even when the file passed the checks
        // above.
        if (mUri != null) {
            // The counter is bumped before the switch, so it counts every id, including ones the
            // switch ignores.
            addSharePrefrence();

            // Filled by the chosen case with a single Shareitem label, then sent unchanged to both
            // event calls below.
            HashMap<String, String> statMap = new HashMap<String, String>();

            // Each case runs its helper first and stores the label after it returns, so a helper
            // that only shows a not-installed toast still yields a label and the events are sent.
            switch (shareItem) {
                case 65537:
                    QQ(activity);
                    statMap.put("Shareitem", "QQ");
                    break;
                case 65542:
                    QZone(activity);
                    statMap.put("Shareitem", "QZONE");
                    break;
                case 65544:
                    Facebook(activity);
                    statMap.put("Shareitem", "FACEBOOK");
                    break;

                case 65560:
                    RU_OK(activity);
                    statMap.put("Shareitem", "OK");
                    break;
                case 65561:
                    RU_VK(activity);
                    statMap.put("Shareitem", "VK");
                    break;
                case 65554:
                    Instagram(activity);
                    statMap.put("Shareitem", "INSTAGRAM");
                    break;
                case 65545:
                    Twitter(activity);
                    statMap.put("Shareitem", "TWITTER");
                    break;
                case 65538:
                    WeChat(activity);
                    statMap.put("Shareitem", "WECHAT");
                    break;
                case 65539:
                    WeChatFG(activity);
                    statMap.put("Shareitem", "WECHATGP");
                    break;
                case 65540:
                    Sina(activity);
                    statMap.put("Shareitem", "SINA");
                    break;
                case 65556:
                    FbMessenger(activity);
                    statMap.put("Shareitem", "FBMESSENGER");
                    break;

                case 65557:
                    Whatsapp(activity);
                    statMap.put("Shareitem", "WHATSAPP");
                    break;
                case 65555:
                    Pinterest(activity);
                    statMap.put("Shareitem", "PINTEREST");
                    break;
                case 65558:
                    Snapchat(activity);
                    statMap.put("Shareitem", "SNAPCHAT");
                    break;
                case 65559:
                    Line(activity);
                    statMap.put("Shareitem", "LINE");
                    break;
                case 65536:
                    QQAvatar(activity);
                    statMap.put("Shareitem", "QQAvatar");
                    break;

                case 65552:
                    More(activity);
                    statMap.put("Shareitem", "OTHER");
                    break;

                default:
                    break;
            }
            // 3: opened from the collage share page
            if (mFromActivity == 3) {
                OnEvent_2_17.onEvent(activity, "collage_sharepage_shareitem", statMap);
            } else {
                // Any other origin, including the default -1, goes to the general stat API under
                // share_activity.
                StatApi.onEvent(activity, "share_activity", statMap);
            }
            // Sent whatever the origin, so each tap that reaches this point produces two events.
            OnEvent_2_62.onEventWithArgs(activity, "sharepage_shareitem_click", statMap);
        }
    }

    private void addSharePrefrence() {
        CommonUtil.addShareClickItemCount();
    }

    /**
     * Only checks that the QQ package is installed and warns if not; no intent is started here.
     */
    private void QQ(Activity activity) {
        boolean isInstalledQQ = CommonUtils
                .isAppInstalled(activity, "com.tencent.mobileqq");
        if (!isInstalledQQ) {
            ToastUtil.showShortToast(activity, activity.getString(R.string.qq_notinstall_alert));
        }
    }

    /**
     * Same check and toast as QQ, on the same package.
     */
    private void QZone(Activity activity) {
        boolean isInstalledQQ = CommonUtils
                .isAppInstalled(activity, "com.tencent.mobileqq");
        if (!isInstalledQQ) {
            ToastUtil.showShortToast(activity, activity.getString(R.string.qq_notinstall_alert));
        }
    }

    /**
     * Same check and toast as QQ, on the same package.
     */
    private void QQAvatar(Activity activity) {
        boolean isInstalledQQ = CommonUtils
                .isAppInstalled(activity, "com.tencent.mobileqq");
        if (!isInstalledQQ) {
            ToastUtil.showShortToast(activity, activity.getString(R.string.qq_notinstall_alert));
        }
    }

    /**
     * Two guards in turn: the package must be installed, and resolveActivity must find an activity
     * in it for this ACTION_SEND type; either failure shows the same not-installed toast.
     */
    private void Facebook(Activity activity) {
        boolean isInstalled = CommonUtils.isAppInstalled(activity, "com.facebook.katana");
        if (isInstalled) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(mType);
            intent.putExtra(Intent.EXTRA_STREAM, mUri);
            StringBuilder des = new StringBuilder();
            // The text extra carries a fixed hashtag alongside the stream.
            des.append("").append("#SweetSelfie");

            intent.putExtra(Intent.EXTRA_TEXT, des.toString());
            // for face book hash tag
            intent.setPackage("com.facebook.katana");

            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                startActivity(activity, intent);
            } else {
                ToastUtil.showShortToast(activity, activity.getString(R.string.facebook_notinstall_alert));
            }
        } else {
            ToastUtil.showShortToast(activity, activity.getString(R.string.facebook_notinstall_alert));
        }
    }

    /**
     * Same install-then-resolve pattern as Facebook, for this package and its own alert string.
     */
    private void Instagram(Activity activity) {
        boolean isInstalled = CommonUtils
                .isAppInstalled(activity, "com.instagram.android");
        if (isInstalled) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(mType);
            intent.putExtra(Intent.EXTRA_STREAM, mUri);
            StringBuilder des = new StringBuilder();
            des.append("").append("#SweetSelfie");
            intent.putExtra(Intent.EXTRA_TEXT, des.toString());
            intent.setPackage("com.instagram.android");
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                startActivity(activity, intent);
            } else {
                ToastUtil.showShortToast(activity, activity.getString(R.string.instagram_notinstall_alert));
            }
        } else {
            ToastUtil.showShortToast(activity, activity.getString(R.string.instagram_notinstall_alert));
        }
    }

    /**
     * Same install-then-resolve pattern as Facebook, for this package and its own alert string.
     */
    private void RU_OK(Activity activity) {
        boolean isInstalled = CommonUtils.isAppInstalled(activity, "ru.ok.android");
        if (isInstalled) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(mType);
            intent.putExtra(Intent.EXTRA_STREAM, mUri);
            StringBuilder des = new StringBuilder();
            des.append("").append("#SweetSelfie");

            intent.putExtra(Intent.EXTRA_TEXT, des.toString());
            intent.setPackage("ru.ok.android");

            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                startActivity(activity, intent);
            } else {
                ToastUtil.showShortToast(activity, activity.getString(R.string.facebook_ru_ok_notinstall_alert));
            }
        } else {
            ToastUtil.showShortToast(activity, activity.getString(R.string.facebook_ru_ok_notinstall_alert));
        }
    }

    /**
     * Same install-then-resolve pattern as Facebook, for this package and its own alert string.
     */
    private void RU_VK(Activity activity) {
        boolean isInstalled = CommonUtils.isAppInstalled(activity, "com.vkontakte.android");
        if (isInstalled) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(mType);
            intent.putExtra(Intent.EXTRA_STREAM, mUri);
            StringBuilder des = new StringBuilder();
            des.append("").append("#SweetSelfie");

            intent.putExtra(Intent.EXTRA_TEXT, des.toString());
            intent.setPackage("com.vkontakte.android");

            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                startActivity(activity, intent);
            } else {
                ToastUtil.showShortToast(activity, activity.getString(R.string.facebook_ru_vk_notinstall_alert));
            }
        } else {
            ToastUtil.showShortToast(activity, activity.getString(R.string.facebook_ru_vk_notinstall_alert));
        }
    }

    /**
     * No package check: the send intent is wrapped in a system chooser titled share_send_to, so
     * startActivity has to look inside EXTRA_INTENT to convert a file Uri.
     */
    private void More(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType(mType);
        intent.putExtra(Intent.EXTRA_STREAM, mUri);
        startActivity(activity, Intent.createChooser(intent, activity.getResources().getText(R.string.share_send_to)));
    }

    /**
     * Unlike Facebook there is no resolveActivity check; if no activity takes the intent,
     * startActivity catches ActivityNotFoundException and only prints the trace, with no toast.
     */
    private void Twitter(Activity activity) {
        boolean isInstalled = CommonUtils.isAppInstalled(activity, "com.twitter.android");
        if (isInstalled) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(mType);
            intent.putExtra(Intent.EXTRA_STREAM, mUri);
            StringBuilder des = new StringBuilder();
            des.append("").append("#SweetSelfie");

            intent.putExtra(Intent.EXTRA_TEXT, des.toString());
            intent.setPackage("com.twitter.android");
            startActivity(activity, intent);
        } else {
            ToastUtil.showShortToast(activity, activity.getString(R.string.twitter_notinstall_alert));
        }
    }

    /**
     * Hands the file path, not mUri, to the WeChatTool singleton; no install check or intent is
     * made here.
     */
    private void WeChat(Activity activity) {
        WeChatTool.getInstance(activity.getApplicationContext()).Upload(mPath);
    }

    /**
     * Same as WeChat but calls UploadFG with the same path.
     */
    public void WeChatFG(Activity activity) {
        WeChatTool.getInstance(activity.getApplicationContext()).UploadFG(mPath);
    }

    private void Sina(Activity activity) {
    }

    /**
     * A path ending in mp4 goes out as a plain ACTION_SEND pinned to the Messenger package and is
     * dropped silently if no activity matches; any other file is passed by Uri to
     * FacebookTool.sharePhotoToMessenger.
     */
    private void FbMessenger(Activity activity) {
        boolean isInstalled = CommonUtils.isAppInstalled(activity, "com.facebook.orca");
        if (isInstalled) {
            if (mPath != null && mPath.endsWith("mp4")) {
                Intent intentMessenger = new Intent();
                intentMessenger.setPackage("com.facebook.orca");
                intentMessenger.setAction(Intent.ACTION_SEND);
                intentMessenger.setType(mType);
                intentMessenger.putExtra(Intent.EXTRA_STREAM, mUri);
                if (intentMessenger.resolveActivity(activity.getPackageManager()) != null) {
                    startActivity(activity, intentMessenger);
                }
            } else {
                FacebookTool.sharePhotoToMessenger(activity, mUri);
            }
        } else {
            ToastUtil.showShortToast(activity, activity.getString(R.string.messenger_notinstall_alert));
        }
    }

    /**
     * Same shape as Twitter: a package-pinned ACTION_SEND with the hashtag text and no resolve
     * check.
     */
    private void Whatsapp(Activity activity) {
        boolean isInstalled = CommonUtils.isAppInstalled(activity, "com.whatsapp");
        if (isInstalled) {
            Intent intentWhatsapp = new Intent();
            intentWhatsapp.setAction(Intent.ACTION_SEND);
            intentWhatsapp.setType(mType);
            intentWhatsapp.putExtra(Intent.EXTRA_STREAM, mUri);
            intentWhatsapp.putExtra(Intent.EXTRA_TEXT, "#SweetSelfie");
            intentWhatsapp.setPackage("com.whatsapp");
            startActivity(activity, intentWhatsapp);
        } else {
            ToastUtil.showShortToast(activity, activity.getString(R.string.whatsapp_notinstall_alert));
        }
    }

    /**
     * Sends only the stream, with no text extra; a launch failure is only logged by startActivity.
     */
    private void Pinterest(Activity activity) {
        boolean isInstalled = CommonUtils.isAppInstalled(activity, "com.pinterest");
        if (isInstalled) {
            Intent intentPinterest = new Intent();
            intentPinterest.setAction(Intent.ACTION_SEND);
            intentPinterest.setType(mType);
            intentPinterest.putExtra(Intent.EXTRA_STREAM, mUri);

            intentPinterest.setPackage("com.pinterest");
            startActivity(activity, intentPinterest);
        } else {
            ToastUtil.showShortToast(activity, activity.getString(R.string.pinterest_notinstall_alert));
        }
    }

    /**
     * Stream only, pinned to the package, no resolve check; same failure handling as Pinterest.
     */
    private void Snapchat(Activity activity) {
        boolean isInstalled = CommonUtils.isAppInstalled(activity, "com.snapchat.android");
        if (isInstalled) {
            Intent intentSnapchat = new Intent();
            intentSnapchat.setAction(Intent.ACTION_SEND);
            intentSnapchat.setType(mType);
            intentSnapchat.putExtra(Intent.EXTRA_STREAM, mUri);
            intentSnapchat.setPackage("com.snapchat.android");
            startActivity(activity, intentSnapchat);
        } else {
            ToastUtil.showShortToast(activity, activity.getString(R.string.snapchat_notinstall_alert));
        }
    }

    /**
     * Stream only, pinned to the package, no resolve check; same failure handling as Pinterest.
     */
    private void Line(Activity activity) {
        boolean isInstalled = CommonUtils.isAppInstalled(activity, "jp.naver.line.android");
        if (isInstalled) {
            Intent intentLine = new Intent();
            intentLine.setAction(Intent.ACTION_SEND);
            intentLine.setType(mType);
            intentLine.putExtra(Intent.EXTRA_STREAM, mUri);
            intentLine.setPackage("jp.naver.line.android");
            startActivity(activity, intentLine);
        } else {
            ToastUtil.showShortToast(activity, activity.getString(R.string.line_notinstall_alert));
        }
    }

    /**
     * Launcher used by every intent-based helper. On API 24 and later it turns any file-scheme
     * Uri, whether in the intent's data, its EXTRA_STREAM or the EXTRA_STREAM of an intent wrapped
     * in EXTRA_INTENT, into a content Uri from the provider at the package name plus .provider,
     * and grants read access; other schemes pass through unchanged.
     */
    public void startActivity(Activity activity, Intent intent) {
        // From Android N on, file:// URIs must be exposed through the FileProvider
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (null != intent.getData()) {
                Uri intentData = intent.getData();
                String scheme = intentData.getScheme();
                if (scheme.equals("file")) {
                    File file = new File(intentData.getPath());
                    Uri uri;
                    try {
                        // The context comes from FacebookSdk, not the activity; if getUriForFile
                        // throws, for example for a file outside the provider's configured paths,
                        // the method returns without launching anything.
                        uri = FileProvider.getUriForFile(FacebookSdk.getApplicationContext(), activity.getPackageName() + ".provider", file);
                    } catch (Exception e) {
                        return;
                    }
                    intent.setData(uri);
                    // The grant lets the receiving app read the content Uri that replaced the file
                    // path.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                }
            }
            // A chooser carries the share intent in EXTRA_INTENT; its file goes through the provider too.
            for (Intent shareIntent : new Intent[]{intent, (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT)}) {
                Uri uriExtra = shareIntent == null ? null : (Uri) shareIntent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (null != uriExtra && uriExtra.getScheme().equals("file")) {
                    File file = new File(uriExtra.getPath());
                    Uri uri;
                    try {
                        uri = FileProvider.getUriForFile(FacebookSdk.getApplicationContext(), activity.getPackageName() + ".provider", file);
                    } catch (Exception e) {
                        // As above, a failed conversion abandons the launch silently, even if the
                        // data Uri was already converted.
                        return;
                    }
                    // Replaces the extra on the intent object the caller passed in; mUri itself is
                    // left unchanged.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    // The grant flag goes on the same intent that carries the Uri, which is the
                    // inner one for a chooser.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
        }
        // Only ActivityNotFoundException is caught, and it is only printed, so the user sees
        // nothing when no app takes the intent.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
