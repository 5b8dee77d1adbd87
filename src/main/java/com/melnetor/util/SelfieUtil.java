/*
 * Keeps the saved unlock flags for two features and pushes them into CollageFactory and
 * FilterFactory. It also builds the app's small dialogs and caches in-app billing state. Unlock
 * state lives in the "isCollageUnlocked" preferences file. openResourceLock writes a flag and
 * applies it, and initCollageLock replays the saved flags on later runs. showLikeAppDialog drives
 * a two-page rating dialog whose chosen star count is held in the static rate field and read when
 * the rate button is tapped. saveInventory stores the billing Inventory and a separator-joined
 * list of purchased SKUs, which getInventory and getInAppPurchasedList read back.
 */
package com.melnetor.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetor.collage.CollageFactory;
import com.melnetor.filter.FilterFactory;
import com.melnetor.gallery.stat.OnEvent;
import com.melnetor.onevent.OnEvent_2_19;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.MainActivity;
import com.cydelor.common.utils.stat.StatApi;
import com.cydelor.R;
import com.cydelor.billing.util.Inventory;
import com.cydelor.billing.util.Purchase;
import com.cydelor.service.update.CheckUpdateInfo;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 功能：涉及功能解锁、内购相关的处理
 */
public class SelfieUtil {

    /**
     * Replays the saved unlock flags into the factories. It only ever unlocks, so a type whose
     * flag is unset or false is left as the factory has it. Calling openResourceLock here rewrites
     * the same true flag, leaving the stored value unchanged.
     */
    public static void initCollageLock(Context con){
        //collage 锁定
        if(isCollageUnlock(con, 1)){
        	openResourceLock(con, 1);
        }
        if(isCollageUnlock(con, 2)){
        	openResourceLock(con, 2);
        }
    }
	
	/**
	 * Maps a type to its preference key: 1 reads "isCollageFaceBookUnlocked" and 2 reads
	 * "filterShareToUnlock". Any other type falls through the switch and returns false, and a key
	 * never written also reads as false.
	 */
	public static boolean isCollageUnlock(Context con, int type) {
		SharedPreferences sharedPreferences = con.getSharedPreferences("isCollageUnlocked", Activity.MODE_PRIVATE);
		boolean b =false;
		switch(type){
		case 1:
		    b = sharedPreferences.getBoolean("isCollageFaceBookUnlocked", false);
		    break;
		case 2:
			b = sharedPreferences.getBoolean("filterShareToUnlock", false);
		}
		return b;
	}

	/**
	 * The flag is written before the factory is told, so isCollageUnlock reports true as soon as
	 * this returns. apply() updates the in-memory preferences at once and writes to disk in the
	 * background.
	 */
	public static void openResourceLock(Context con, int type){
        
        SharedPreferences sharedPreferences = con.getSharedPreferences("isCollageUnlocked", Activity.MODE_PRIVATE);
        switch(type){
        case 1:
            sharedPreferences.edit().putBoolean("isCollageFaceBookUnlocked", true).apply();
            CollageFactory instance = CollageFactory.getInstance(con);
            instance.openFacebookLock();
            break;
        case 2:
        	sharedPreferences.edit().putBoolean("filterShareToUnlock", true).apply();
        	FilterFactory.openShareLock();
        	break;
        // Unknown types write nothing and unlock nothing.
        default:
        	break;
        }
    }
	
	/**
	 * Called once each time the easter-egg dialog closes, whatever closed it.
	 */
	public interface easterEggOpenCallBack{
		void onEasterEggDialogDismiss();
	}
	
	/**
	 * The only button just dismisses, and the dismiss listener then calls callback, so back-key or
	 * outside-touch dismissals also reach it. callback must be non-null, or onDismiss throws a
	 * NullPointerException.
	 */
	public static void showEasterEggOpenDialog(Context context,final easterEggOpenCallBack callback) {
		final Dialog dialog = new Dialog(context, R.style.Theme_dialog);
		dialog.setContentView(best.sweet.selfie.R.layout.dialog_easter_egg_open);
		dialog.findViewById(best.sweet.selfie.R.id.btn_get_it).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				callback.onEasterEggDialogDismiss();
			}
		});
		dialog.show();
	}
  
  /**
   * Builds and shows the rating dialog. Its first page (rl_rate_page) has five stars plus rate and
   * cancel buttons. The second page (rl_123_page) has five toggle rows plus submit and cancel.
   * Picking 1–3 stars and tapping rate switches to the second page, while picking 4–5 opens the
   * store listing.
   */
  public static void showLikeAppDialog(final Activity activity,boolean isLaunch){
        // Only the rate button writes here, setting likeappOk to true once at least one star has
        // been picked.
        final SharedPreferences sp = activity.getSharedPreferences("likeapp20151130", Context.MODE_PRIVATE);	
        final Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
        // Back dismisses the dialog and, when it is shown over MainActivity, also finishes that
        // activity; returning false lets other back handling proceed. Every other key returns
        // true, so the dialog swallows it.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					dialog.dismiss();
					if (activity instanceof MainActivity) {
						activity.finish();
					}
				} else {
					return true;
				}
				return false;
			}
		});
        dialog.setContentView(best.sweet.selfie.R.layout.dialog_like_app);
        // rate is static and shared, so it is reset here. Without this, a star count left from an
        // earlier dialog would let the rate button act before any star is tapped.
        rate=0;
        RelativeLayout rl_rate = (RelativeLayout)dialog.findViewById(best.sweet.selfie.R.id.dialog_text_alert_title_ll);
        final TextView tv_rate = (TextView)dialog.findViewById(com.lanrovo.detect.R.id.tv_rate);
        final TextView tv_title1 = (TextView)dialog.findViewById(best.sweet.selfie.R.id.dialog_text_title1);
        final TextView tv_title2 = (TextView)dialog.findViewById(best.sweet.selfie.R.id.dialog_text_title2);
        final TextView tv123 = (TextView)dialog.findViewById(best.sweet.selfie.R.id.txt_face123);
        final TextView tv45 = (TextView)dialog.findViewById(best.sweet.selfie.R.id.txt_face45);
        ImageView  img_face = (ImageView)dialog.findViewById(best.sweet.selfie.R.id.img_face);
        final ImageView star1 = (ImageView)dialog.findViewById(R.id.star1);
        final ImageView star2 = (ImageView)dialog.findViewById(R.id.star2);
        final ImageView star3 = (ImageView)dialog.findViewById(R.id.star3);
        final ImageView star4 = (ImageView)dialog.findViewById(R.id.star4);
        final ImageView star5 = (ImageView)dialog.findViewById(R.id.star5);
        
        tv_rate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No star picked yet: the tap does nothing, records no preference and sends no
				// events.
				if(rate==0)  return;
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("likeappOk", true);
				editor.apply();
				
				// Example: 4 or 5 stars go to the store, while 1, 2 or 3 stars show the second
				// page instead.
				if(rate > 3){
					// When Util.checkNetworkShowAlert returns false, a high rating still falls
					// back to the second page rather than opening the store.
					if (!Util.checkNetworkShowAlert(activity)) {
						dialog.findViewById(com.lanrovo.detect.R.id.rl_123_page).setVisibility(View.VISIBLE);
						dialog.findViewById(com.lanrovo.detect.R.id.rl_rate_page).setVisibility(View.INVISIBLE);
					} else {
						try {
							final Uri marketUri = Uri
									.parse("market://details?id="
											+ activity.getPackageName());
							final Intent intent = new Intent();
							// When com.android.vending is installed, the market URI goes straight
							// to its LaunchUrlHandlerActivity. Otherwise any app handling the
							// market scheme is asked via ACTION_VIEW.
							if (CommonUtil.isAppInstalled(activity,
									"com.android.vending")) {
								intent.setData(marketUri);
								intent.setComponent(new ComponentName(
										"com.android.vending",
										"com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
								activity.startActivity(intent);
							} else {
								activity.startActivity(new Intent(
										Intent.ACTION_VIEW, marketUri));
							}
							// Reached only after startActivity succeeds. If no activity matches,
							// the catch below shows a toast and the dialog stays open on the
							// rating page.
							dialog.dismiss();
						} catch (ActivityNotFoundException anfe) {
							Toast.makeText(
									activity,
									com.lanrovo.detect.R.string.text_not_installed_market_app,
									Toast.LENGTH_SHORT).show();
						}
					}
					
				} else {
					dialog.findViewById(com.lanrovo.detect.R.id.rl_123_page).setVisibility(View.VISIBLE);
					dialog.findViewById(com.lanrovo.detect.R.id.rl_rate_page).setVisibility(View.INVISIBLE);
				}
				// Both events fire for every tap that gets past the rate==0 check, whichever page
				// or store path was taken.
				HashMap<String, String> args = new HashMap<String, String>();
				args.put("click_button", "sure");
				StatApi.onEvent(activity, "page_event", args);

				// Any exception from this analytics call is swallowed, so it cannot break the
				// click.
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					// For example, rate 4 sends star_name "4".
					params.put("star_name", "" + rate);
					OnEvent_2_19.onEventWithArgs(activity, "evaluate_dialog_rate_click", params);
				}
				catch (Exception e){
				}
			}
		});
        
        // Cancel on the rating page acts like the back key: it dismisses, and finishes
        // MainActivity if that is the host.
        dialog.findViewById(com.lanrovo.detect.R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(activity instanceof MainActivity){
					activity.finish();
				}
			}
		});
        
        // Each star handler marks stars 1..n with the pressed image and the rest with the normal
        // one, hides both titles, and sets rate to n. Stars 1–3 show tv123 with a per-star message
        // and label the rate button with the feedback string.
        star1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				tv123.setVisibility(View.VISIBLE);
				tv45.setVisibility(View.INVISIBLE);
				tv_title1.setVisibility(View.INVISIBLE);
				tv_title2.setVisibility(View.INVISIBLE);
				tv_rate.setTextColor(activity.getResources().getColor(com.lanrovo.detect.R.color.dialog_buttom_text));  
				tv_rate.setText(com.lanrovo.detect.R.string.setting_feed_back);
				tv123.setText(com.lanrovo.detect.R.string.dialog_rate_star1);
				tv123.setVisibility(View.VISIBLE);
				star1.setImageResource(com.lanrovo.detect.R.drawable.rate_star_press);
				star2.setImageResource(com.lanrovo.detect.R.drawable.rate_star_normal);
				star3.setImageResource(com.lanrovo.detect.R.drawable.rate_star_normal);
				star4.setImageResource(com.lanrovo.detect.R.drawable.rate_star_normal);
				star5.setImageResource(com.lanrovo.detect.R.drawable.rate_star_normal);
				rate = 1;
			}
		});
        star2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				tv123.setVisibility(View.VISIBLE);
				tv45.setVisibility(View.INVISIBLE);
				tv_title1.setVisibility(View.INVISIBLE);
				tv_title2.setVisibility(View.INVISIBLE);
				tv_rate.setTextColor(activity.getResources().getColor(com.lanrovo.detect.R.color.dialog_buttom_text));  
				tv_rate.setText(com.lanrovo.detect.R.string.setting_feed_back);
				tv123.setText(com.lanrovo.detect.R.string.dialog_rate_star2);
				tv123.setVisibility(View.VISIBLE);
				star1.setImageResource(com.lanrovo.detect.R.drawable.rate_star_press);
				star2.setImageResource(com.lanrovo.detect.R.drawable.rate_star_press);
				star3.setImageResource(com.lanrovo.detect.R.drawable.rate_star_normal);
				star4.setImageResource(com.lanrovo.detect.R.drawable.rate_star_normal);
				star5.setImageResource(com.lanrovo.detect.R.drawable.rate_star_normal);
				rate = 2;
			}
		});
        star3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				tv123.setVisibility(View.VISIBLE);
				tv45.setVisibility(View.INVISIBLE);
				tv_title1.setVisibility(View.INVISIBLE);
				tv_title2.setVisibility(View.INVISIBLE);
				tv_rate.setTextColor(activity.getResources().getColor(com.lanrovo.detect.R.color.dialog_buttom_text));  
				tv_rate.setText(com.lanrovo.detect.R.string.setting_feed_back);
				tv123.setText(com.lanrovo.detect.R.string.dialog_rate_star3);
				tv123.setVisibility(View.VISIBLE);
				star1.setImageResource(com.lanrovo.detect.R.drawable.rate_star_press);
				star2.setImageResource(com.lanrovo.detect.R.drawable.rate_star_press);
				star3.setImageResource(com.lanrovo.detect.R.drawable.rate_star_press);
				star4.setImageResource(com.lanrovo.detect.R.drawable.rate_star_normal);
				star5.setImageResource(com.lanrovo.detect.R.drawable.rate_star_normal);
				rate = 3;
			}
		});
        // Stars 4 and 5 swap tv123 for tv45 and choose its text by whether com.android.vending is
        // installed. They label the rate button with the rate-us string, matching the store path
        // taken in the rate handler.
        star4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				tv123.setVisibility(View.INVISIBLE);
				tv45.setVisibility(View.VISIBLE);
				if (Util.isAppInstalled(activity, "com.android.vending")) {
					tv45.setText(com.lanrovo.detect.R.string.dialog_rate_star45_gp1);
				} else {
					tv45.setText(com.lanrovo.detect.R.string.dialog_rate_star45_as1);
				}
				tv_title1.setVisibility(View.INVISIBLE);
				tv_title2.setVisibility(View.INVISIBLE);
				tv_rate.setTextColor(activity.getResources().getColor(com.lanrovo.detect.R.color.dialog_buttom_text));
				tv_rate.setText(com.lanrovo.detect.R.string.dialog_rate_us);
				tv123.setVisibility(View.INVISIBLE);
				star1.setImageResource(com.lanrovo.detect.R.drawable.rate_star_press);
				star2.setImageResource(com.lanrovo.detect.R.drawable.rate_star_press);
				star3.setImageResource(com.lanrovo.detect.R.drawable.rate_star_press);
				star4.setImageResource(com.lanrovo.detect.R.drawable.rate_star_press);
				star5.setImageResource(com.lanrovo.detect.R.drawable.rate_star_normal);
				rate = 4;
			}
		});
        star5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tv123.setVisibility(View.INVISIBLE);
				tv45.setVisibility(View.VISIBLE);
				if (Util.isAppInstalled(activity, "com.android.vending")) {
					tv45.setText(com.lanrovo.detect.R.string.dialog_rate_star45_gp1);
				} else {
					tv45.setText(com.lanrovo.detect.R.string.dialog_rate_star45_as1);
				}
				tv_title1.setVisibility(View.INVISIBLE);
				tv_title2.setVisibility(View.INVISIBLE);
				tv_rate.setTextColor(activity.getResources().getColor(com.lanrovo.detect.R.color.dialog_buttom_text));
				tv_rate.setText(com.lanrovo.detect.R.string.dialog_rate_us);
				tv123.setVisibility(View.INVISIBLE);
				star1.setImageResource(com.lanrovo.detect.R.drawable.rate_star_press);
				star2.setImageResource(com.lanrovo.detect.R.drawable.rate_star_press);
				star3.setImageResource(com.lanrovo.detect.R.drawable.rate_star_press);
				star4.setImageResource(com.lanrovo.detect.R.drawable.rate_star_press);
				star5.setImageResource(com.lanrovo.detect.R.drawable.rate_star_press);
				rate = 5;
			}
		});
          
          // Each row acts as a checkbox: tapping flips its line*_up view between VISIBLE and
          // INVISIBLE. Submit later reads that visibility as the choice.
          dialog.findViewById(com.lanrovo.detect.R.id.rl_line1).setOnClickListener(new View.OnClickListener() {
      		
      		@Override
      		public void onClick(View v) {
      			if (dialog.findViewById(com.lanrovo.detect.R.id.line1_up).getVisibility() == View.VISIBLE) {
      				dialog.findViewById(com.lanrovo.detect.R.id.line1_up).setVisibility(View.INVISIBLE);
      			} else {
      				dialog.findViewById(com.lanrovo.detect.R.id.line1_up).setVisibility(View.VISIBLE);
      			}
      			
      		}
      	});
      	dialog.findViewById(com.lanrovo.detect.R.id.rl_line2).setOnClickListener(new View.OnClickListener() {
      		
      		@Override
      		public void onClick(View v) {
      			if (dialog.findViewById(com.lanrovo.detect.R.id.line2_up).getVisibility() == View.VISIBLE) {
      				dialog.findViewById(com.lanrovo.detect.R.id.line2_up).setVisibility(View.INVISIBLE);
      			} else {
      				dialog.findViewById(com.lanrovo.detect.R.id.line2_up).setVisibility(View.VISIBLE);
      			}
      			
      		}
      	});
      	dialog.findViewById(com.lanrovo.detect.R.id.rl_line3).setOnClickListener(new View.OnClickListener() {
      		
      		@Override
      		public void onClick(View v) {
      			if (dialog.findViewById(com.lanrovo.detect.R.id.line3_up).getVisibility() == View.VISIBLE) {
      				dialog.findViewById(com.lanrovo.detect.R.id.line3_up).setVisibility(View.INVISIBLE);
      			} else {
      				dialog.findViewById(com.lanrovo.detect.R.id.line3_up).setVisibility(View.VISIBLE);
      			}
      			
      		}
      	});
      	dialog.findViewById(com.lanrovo.detect.R.id.rl_line4).setOnClickListener(new View.OnClickListener() {
      		
      		@Override
      		public void onClick(View v) {
      			if (dialog.findViewById(com.lanrovo.detect.R.id.line4_up).getVisibility() == View.VISIBLE) {
      				dialog.findViewById(com.lanrovo.detect.R.id.line4_up).setVisibility(View.INVISIBLE);
      			} else {
      				dialog.findViewById(com.lanrovo.detect.R.id.line4_up).setVisibility(View.VISIBLE);
      			}
      			
      		}
      	});
      	dialog.findViewById(com.lanrovo.detect.R.id.rl_line5).setOnClickListener(new View.OnClickListener() {
      		
      		@Override
      		public void onClick(View v) {
      			if (dialog.findViewById(com.lanrovo.detect.R.id.line5_up).getVisibility() == View.VISIBLE) {
      				dialog.findViewById(com.lanrovo.detect.R.id.line5_up).setVisibility(View.INVISIBLE);
      			} else {
      				dialog.findViewById(com.lanrovo.detect.R.id.line5_up).setVisibility(View.VISIBLE);
      			}
      			
      		}
      	});
          
          // Closes the dialog without sending the submit event and, unlike the first page's
          // cancel, without finishing the activity.
          dialog.findViewById(best.sweet.selfie.R.id.tv_page2_cancel).setOnClickListener(new View.OnClickListener() {
  			
  			@Override
  			public void onClick(View v) {
  				dialog.dismiss();
  			}
  		});
          
          // Turns the five row states into flags. For example, rows 1 and 3 ticked sends
          // feedback_name1 "1", feedback_name2 "0", feedback_name3 "1", feedback_name4 "0" and
          // feedback_name5 "0".
          dialog.findViewById(com.lanrovo.detect.R.id.tv_page2_submit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HashMap<String, String> params = new HashMap<String, String>();
				if (dialog.findViewById(com.lanrovo.detect.R.id.line1_up).getVisibility() == View.VISIBLE) {
					params.put("feedback_name1", "1");
				} else {
					params.put("feedback_name1", "0");
				}
				if (dialog.findViewById(com.lanrovo.detect.R.id.line2_up).getVisibility() == View.VISIBLE) {
					params.put("feedback_name2", "1");
				} else {
					params.put("feedback_name2", "0");
				}
				if (dialog.findViewById(com.lanrovo.detect.R.id.line3_up).getVisibility() == View.VISIBLE) {
					params.put("feedback_name3", "1");
				} else {
					params.put("feedback_name3", "0");
				}
				if (dialog.findViewById(com.lanrovo.detect.R.id.line4_up).getVisibility() == View.VISIBLE) {
					params.put("feedback_name4", "1");
				} else {
					params.put("feedback_name4", "0");
				}
				if (dialog.findViewById(com.lanrovo.detect.R.id.line5_up).getVisibility() == View.VISIBLE) {
					params.put("feedback_name5", "1");
				} else {
					params.put("feedback_name5", "0");
				}
				
				OnEvent_2_19.onEventWithArgs(activity, "evaluate_dialog_submit_click", params);
				dialog.dismiss();
			}
		});
        
        // The show event is logged once per call, before the dialog appears.
        OnEvent.onEventWithoutArgs(activity.getApplicationContext(), "evaluate_diaglog_show");
        dialog.show();
  }
	/**
	 * Star count 0–5 for the rating dialog most recently built; 0 means none picked. Because it is
	 * static, opening a second dialog resets the first one's choice.
	 */
	private static int rate = 0;
	
	/**
	 * A null inventory is ignored, leaving any earlier saved copy in place. Otherwise the whole
	 * object is stored under sp_key_google_inapp_obj for getInventory. Each purchased entry with a
	 * non-empty SKU is then appended, followed by File.separator.
	 */
	public static void saveInventory(Context con, Inventory inv){
		if(inv != null){
		    SharedPreferencesUtil.putObject(con, "sp_key_google_inapp_obj", inv);
		    List<Purchase> purchases = inv.getAllPurchases();
		    if(purchases != null){
		    	StringBuffer sb = new StringBuffer();
		    	for(Purchase p:purchases){
		    		if(p!=null && p.hasPurchased() && !TextUtils.isEmpty(p.getSku())){
		    			// Example: purchased SKUs "a" and "b" give "a/b/", with a trailing
		    			// separator; no purchases give "".
		    			sb.append(p.getSku()).append(File.separator);
		    		}
		    	}
		    	// A null purchase list leaves the earlier saved string untouched, while an empty
		    	// list overwrites it with "".
		    	AppConfig.getInstance().setPreferenceValue("sp_key_inapp_purchaselist", sb.toString());
		    }
		}
	}
	
	/**
	 * 购买过的SKU list
	 * @return
	 */
	public static String getInAppPurchasedList(){
		// Returns "" when saveInventory has never written a list.
		String sku = AppConfig.getInstance().getPreferenceValue("sp_key_inapp_purchaselist", "");
		return sku;
	}
	
	public static Inventory getInventory(Context con){
		// Reads back the object stored under the key that saveInventory uses.
		return SharedPreferencesUtil.getObject(con, "sp_key_google_inapp_obj", Inventory.class);
	}
	
	/**
	 * Builds the update dialog but does not show it, so the caller must call show(). The listeners
	 * go straight onto the buttons, so any dismissing must be done inside them.
	 */
	public static Dialog showCheckUpdateDialog(Context con,CheckUpdateInfo info,View.OnClickListener confirmListener,View.OnClickListener cancelListener){
		
		final Dialog dialog = new Dialog(con, R.style.Theme_dialog);
        dialog.setContentView(best.sweet.selfie.R.layout.dialog_layout_update);

        // Lollipop and later get ripple backgrounds on both buttons, while older versions use a
        // selector drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	        	dialog.findViewById(R.id.alter_dialog_confirm).setBackgroundResource(
	                    R.drawable.ripple_bg );
	        	dialog.findViewById(R.id.alter_dialog_cancel).setBackgroundResource(
	                    R.drawable.ripple_bg );
        } else {
        	dialog.findViewById(R.id.alter_dialog_confirm).setBackgroundResource(
                    R.drawable.dialog_text_black_selector);
        	dialog.findViewById(R.id.alter_dialog_cancel).setBackgroundResource(
                    R.drawable.dialog_text_black_selector);
        }
        
        String version = con.getResources().getString(R.string.dialog_update_lastestversion);
        String localversion = con.getResources().getString(R.string.dialog_update_localversion);
        ((TextView)dialog.findViewById(R.id.tv_update_desc)).setText((info.getText()));
        // Both labels come from resources and are joined into one format string. Example:
        // versionName "2.0" and currVersionName "1.9" yield the latest-version label and " 2.0", a
        // newline, then the local-version label and " 1.9".
        String space_content = String.format(version + " %s\n" + localversion + " %s", info.getVersionName(), info.getCurrVersionName());
        ((TextView)dialog.findViewById(R.id.tv_version_compare)).setText( space_content);
        
        
        
        TextView tvConfirm = ((TextView)dialog.findViewById(R.id.alter_dialog_confirm));
        TextView tvCancel = ((TextView)dialog.findViewById(R.id.alter_dialog_cancel));

        tvConfirm.setOnClickListener(confirmListener);
        tvCancel.setOnClickListener(cancelListener);
        
        return dialog;
	}
	
}
