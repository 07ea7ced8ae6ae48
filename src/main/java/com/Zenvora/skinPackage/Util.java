/*
 * Static helpers that store and read this package name under the system setting hotheme_pkg_apply,
 * start the package installer for a file, and create directories. Writing the setting through
 * Settings.System requires the app to hold permission to modify system settings.
 */
package com.Zenvora.skinPackage;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import java.io.File;

public class Util {
	
	public static final String sys_setting_theme_name = "hotheme_pkg_apply";
	public static void writeSysHothemePackageSetting(Context ctx) {
    	Settings.System.putString(ctx.getContentResolver(), sys_setting_theme_name, ctx.getPackageName());
    }

    public static String readSysHothemePackageSetting(Context ctx) {
    	return Settings.System.getString(ctx.getContentResolver(), sys_setting_theme_name);
    }
    
    /**
     * Returns false when the file is missing or no activity handles the intent. True only means
     * the installer was started. FLAG_ACTIVITY_NEW_TASK allows the call from a context that is not
     * an activity.
     */
    public static boolean installApplication(Context context,File appFile){
            if(!appFile.exists()){
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + appFile.getAbsolutePath()),
                    "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                return false;
            }
            return true;
    }
	
	
   public static void checkMkdirs(String path){
		// Failures are printed and logged rather than thrown, and the result of mkdirs is not
		// checked.
		try{
		File f = new File(path);
		if(!f.exists()){
			f.mkdirs();
			}
		else{
		if(f.isFile()){
			f.mkdirs();
			}
		}
	}
	catch(Exception e){
		e.printStackTrace();
		Log.e("", e.getMessage());
	}
}
}
