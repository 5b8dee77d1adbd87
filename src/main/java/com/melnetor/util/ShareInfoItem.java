/*
 * Holds one share target's activity info, icon, label text, package name and class name.
 */
package com.melnetor.util;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;

public class ShareInfoItem{
  		public ActivityInfo activityInfo;
  		public Drawable iconId;
  		public String textId;
  		public String packageName;
  		public String className;
}
