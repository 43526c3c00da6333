package com.almeren.cartracing.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Utils {
	/**
	 * The value of the manifest's application meta-data named key, or null when there is none.
	 */
	public static String getMetaValue(Context context,String key){
		try{
			ApplicationInfo info=context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
			if(info.metaData!=null)
				return info.metaData.getString(key);
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
		return null;
	}
}
