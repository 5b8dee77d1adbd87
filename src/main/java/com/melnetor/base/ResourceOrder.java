/*
 * Keeps ordered lists of resource IDs in shared preferences as semicolon-joined strings: one
 * download list per category, plus a share list and a purchase list. add puts a new ID at the head
 * and skips duplicates, and delete rebuilds the string without the ID. Both mirror the change into
 * the share or purchase list when the shop type is not normal. Every call reads the application
 * context from AppConfig, and ID matching ignores case.
 */
package com.melnetor.base;

import android.content.Context;
import android.text.TextUtils;

import com.melnetor.selfie.AppConfig;
import com.melnetor.util.SharedPreferencesUtil;

/**
 * 商品下载列表管理
 *
 */
public class ResourceOrder {

	public static final String SPLITE_SIGN = ";";

	/**
	 * One preference key per category, e.g. category 7 uses the key ending in "_category_7".
	 */
	private static String getSpkey(int category){
		return "sp_resourceorder_180320_category_" + category;
	}


	/**
	 * Removes the first matching id. The rebuilt string keeps the remaining order and ends with a
	 * separator, e.g. removing b from "c;b;a" leaves "c;a;". Non-normal types also update the
	 * purchase or share list.
	 */
	public static void delete(int shoptype, int category, String id) {

		Context context = AppConfig.getInstance().appContext;
		String spkey = getSpkey(category);

		String current = (String) SharedPreferencesUtil.get(context, spkey, "");

		if (!TextUtils.isEmpty(current)) {
			String[] arr = current.split(SPLITE_SIGN);

			if (arr != null && arr.length != 0) {

				// When the ID is absent the stored string is not rewritten at all.
				int index = findIndexOf(arr, id);
				if (index != -1) {
					current = "";
					for (int i = 0; i < arr.length; i++) {

						if (i == index)
							continue;

						current = current + arr[i] + SPLITE_SIGN;
					}

					// Removing the last ID deletes the key instead of storing an empty string.
					if (TextUtils.isEmpty(current)) {
						SharedPreferencesUtil.remove(context, spkey);
					} else {
						SharedPreferencesUtil.put(context, spkey, current);
					}
				}
			}
		}

		// This runs even when the download list had no entry, so the share and purchase lists are
		// still cleaned.
		if (shoptype != ResourceInfo.SHOP_RESOURCE_TYPE_NORMAL) {// 如果是付费或转发商品，则进行删除购买表或者转发表
			deleteFromPurchaseOrShareList(shoptype, category, id);
		}
	}

	public static void add(int shoptype, int category, String id) {

		// An empty ID or a missing context ends the call before anything is read or written.
		if (TextUtils.isEmpty(id))
			return;

		Context context = AppConfig.getInstance().appContext;

		if (context == null)
			return;

		String spkey = getSpkey(category);

		String current = (String) SharedPreferencesUtil.get(context, spkey, "");

		if (!TextUtils.isEmpty(current)) {
			String[] arr = current.split(SPLITE_SIGN);

			if (arr != null && arr.length != 0) {
				int index = findIndexOf(arr, id);

				// 不存在，插入新头
				if (index == -1) {
					// Newest first: adding b to "a" gives "b;a", and adding a again leaves "b;a"
					// unchanged.
					current = id + SPLITE_SIGN + current;
				}
			} else {
				// A stored string made only of separators, such as ";;", splits to no elements and
				// is replaced by the ID alone.
				current = id;
			}

		} else {
			current = id;
		}

		// 添加新头
		SharedPreferencesUtil.put(context, spkey, current);

		if (shoptype != ResourceInfo.SHOP_RESOURCE_TYPE_NORMAL) {// 如果是付费或转发商品，则进行插入购买表或者转发表
			addIntoPurchaseOrShareList(shoptype, category, id);
		}
	}

	/**
	 * Returns the download list newest first, with the empty tail of a trailing separator dropped
	 * by split, or null when there is no context or no entries.
	 */
	public static String[] getSequenceResourceUnique(int category) {
		String spkey = getSpkey(category);

		Context context = AppConfig.getInstance().appContext;

		if (context != null) {
			String current = (String) SharedPreferencesUtil.get(context, spkey,
					"");

			if (!TextUtils.isEmpty(current)) {
				String[] arr = current.split(SPLITE_SIGN);

				if (arr != null && arr.length != 0) {
					return arr;
				}
			}
		}
		return null;
	}

	/**
	 * Matches by case-insensitive equality. Returns the first hit, or -1.
	 */
	private static int findIndexOf(String[] array, String value) {

		int i = 0;

		for (String k : array) {
			if (k.equalsIgnoreCase(value))
				return i;
			i++;
		}

		return -1;
	}

	/**
	 * The share list is checked first, so an ID in both lists reports SHARE (1); PAY (2) is next,
	 * and 0 means neither.
	 */
	public static int containsInPurchaseOrShareList(int category, String id) {
		Context context = AppConfig.getInstance().appContext;

		String current = (String) SharedPreferencesUtil.get(context,getPurchaseOrShareListSpkey(ResourceInfo.SHOP_RESOURCE_TYPE_SHARE, category), "");
		String[] arr = current.split(SPLITE_SIGN);
		int pos = findIndexOf(arr, id);

		if (pos != -1) {
			return ResourceInfo.SHOP_RESOURCE_TYPE_SHARE;
		}

		current = (String) SharedPreferencesUtil.get(context,getPurchaseOrShareListSpkey(ResourceInfo.SHOP_RESOURCE_TYPE_PAY, category), "");
		arr = current.split(SPLITE_SIGN);
		pos = findIndexOf(arr, id);

		if (pos != -1)
			return ResourceInfo.SHOP_RESOURCE_TYPE_PAY;
		else
			return 0;
	}

	private static String getPurchaseOrShareListSpkey(int shoptype, int category) {
		// Any shop type other than SHARE, including NORMAL, maps to the purchase list key.
		if (shoptype == ResourceInfo.SHOP_RESOURCE_TYPE_SHARE)
			return "sp_resourcesharelist_180630_category_" + category;
		else
			return "sp_resourcepurchaselist_180423_category_" + category;
	}

	public static void deleteFromPurchaseOrShareList(int shopType, int category, String id) {
		Context context = AppConfig.getInstance().appContext;
		String key = getPurchaseOrShareListSpkey(shopType, category);
		String current = (String) SharedPreferencesUtil.get(context, key, "");

		if (!TextUtils.isEmpty(current)) {
			// Keeps every other id in order, e.g. removing a from "b;a" leaves "b;".
			String kept = "";
			for (String k : current.split(SPLITE_SIGN)) {
				if (!k.isEmpty() && !k.equalsIgnoreCase(id)) {
					kept = kept + k + SPLITE_SIGN;
				}
			}
			current = kept;

			if (TextUtils.isEmpty(current)) {
				SharedPreferencesUtil.remove(context, key);
			} else {
				SharedPreferencesUtil.put(context, key, current);
			}
		}
	}

	public static void addIntoPurchaseOrShareList(int shoptype, int category, String id) {
		Context context = AppConfig.getInstance().appContext;
		String key = getPurchaseOrShareListSpkey(shoptype, category);
		String current = (String) SharedPreferencesUtil.get(context, key, "");

		if (!TextUtils.isEmpty(current)) {
			String[] arr = current.split(SPLITE_SIGN);

			if (arr != null && arr.length != 0) {
				int index = findIndexOf(arr, id);

				// 不存在
				if (index == -1) {
					// Same head-insert rule as add, e.g. adding x to "y;z;" gives "x;y;z;".
					current = id + SPLITE_SIGN + current;
				}
			} else {
				current = id;
			}

		} else {
			current = id;
		}

		SharedPreferencesUtil.put(context, key, current);
	}

	public static boolean containsInDownloadList(int category, String id) {
		boolean contains = false;

		if (!TextUtils.isEmpty(id)) {
			// An empty ID gives false without reading preferences; matching ignores case, as in
			// findIndexOf.
			String[] arr = getSequenceResourceUnique(category);
			if (arr != null && arr.length != 0) {

				for (String k : arr) {
					if (k.equalsIgnoreCase(id)) {
						contains = true;
						break;
					}
				}

			}
		}

		return contains;
	}
}
