/*
 * Builds, and caches in a static field, the list of stamp categories, merging downloaded folders
 * under the app's files directory with built-in asset categories. getCates fills the list once
 * until reset clears it. The name helpers decide which downloaded folders to skip because an asset
 * category or the resource order already covers them.
 */
package com.cydelor.stamp;

import android.content.Context;

import com.melnetor.base.ResourceOrder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StampCategoryFactory {
	
	/**
	 * Shared across all calls and contexts; null means not built yet.
	 */
	private static List<StampCategory> mCates = null;
	
	public static final String[] mLocalAssetsCategory = { "emojis", "animalface" };
	public static final String STAMP = "stamps";
	public static final String STAMP_ = "stamp_";

	/**
	 * Builds the category list once: the time stamps, the downloaded categories in
	 * resource order, the other downloaded "stamp_" folders, then the built-in asset categories.
	 * Downloaded categories with five stamps or fewer are skipped.
	 */
	public static List<StampCategory> getCates(Context context) {
		String resourcePath = context.getFilesDir().getAbsolutePath()+"/.CandySelfie/";
		if (mCates != null) {
			return mCates;
		}
		
		mCates = new ArrayList<StampCategory>();
		
		mCates.add(new TimeStampCategory(context, STAMP+File.separator+"times"));
		// Downloaded categories named in the resource order come first; each folder name is
		// "stamp_" plus the listed name.
		String[] sequenceResourceOfUnique = ResourceOrder.getSequenceResourceUnique(7);
		if (sequenceResourceOfUnique != null && sequenceResourceOfUnique.length != 0) {
			for (String strName : sequenceResourceOfUnique) {
				String name = STAMP_ + strName;
				if (!containsInAssetsWithinFileName(name)) {
					try {
						StampCategory cate = new StampCategory(context, resourcePath
								+ name);
						// getStamps parses config.json here; a category with five or fewer
						// entries, or one that throws, is left out.
						if (cate.getStamps().size() > 5) {
							mCates.add(cate);
						}
					} catch (Exception e) {
					}
				}
			}
		}
		File file = new File(resourcePath);
		if (file.exists()) {
			File[] files = file.listFiles();
			// The remaining "stamp_" folders are added in listFiles order, skipping those already
			// taken from the resource order or matching an asset category.
			for (File tempfile: files) {
				if (tempfile.getName().startsWith(STAMP_)) {
					if (!containsInAssetsWithinFileName(tempfile.getName()) 	
							&& !containsInSequenceResource(sequenceResourceOfUnique,tempfile.getName())) {
						try {
							StampCategory cate = new StampCategory(context,
									tempfile.getAbsolutePath());
							if (cate.getStamps().size() > 5) {
								mCates.add(cate);
							}
						} catch (Exception e) {
						}
					}
				}
			}
		}
		for (String s : mLocalAssetsCategory) {
			StampCategory cate = generateCategory(context, s);
			mCates.add(cate);
		}
		
		return mCates;
	}
	
	private static boolean containsInSequenceResource(String[] sequenceResourceOfUnique, String fileName) {
	    if (sequenceResourceOfUnique != null && sequenceResourceOfUnique.length > 0) {
			for (String strName : sequenceResourceOfUnique) {
			    if (fileName.equals(STAMP_ + strName)) {
				    return true;
			    }
			}
	    } 
		return false;
	}

	public static void reset() {
		mCates = null;
	}
	
	/**
	 * Case-insensitive suffix test: "stamp_Emojis" lowercases to "stamp_emojis", which ends with
	 * "emojis", so it counts as an asset category.
	 */
	public static boolean containsInAssetsWithinFileName(String fileName) {
		for (String s : mLocalAssetsCategory) {
			if (fileName.toLowerCase().endsWith(s)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Exact, case-sensitive match against the asset names, unlike the suffix test above.
	 */
	public static boolean containsInAssets(String name) {
		for (String s : mLocalAssetsCategory) {
			if (s.equals(name)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The relative root "stamps/<name>" makes the category read its files from the app assets.
	 */
	public static StampCategory generateCategory(Context context, String name) {
		StampCategory cate  = new StampCategory(context, STAMP + File.separator + name);
		return cate;
	}
	
}
