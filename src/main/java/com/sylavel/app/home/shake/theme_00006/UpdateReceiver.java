/*
 * Listens for package-replaced broadcasts. When the replaced package is this app, it turns the
 * Shake_Theme component back on after disableApplication turned it off, so the theme installer can
 * run again after an update.
 */
package com.sylavel.app.home.shake.theme_00006;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

public class UpdateReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		Log.v("Shake", "UpdateReceiver action=" + action);

		if( Intent.ACTION_PACKAGE_REPLACED.equals(action) ) {
			String thisPackage = context.getPackageName();
			// The data URI has the form "package:<name>", so its scheme-specific part is the
			// package name.
			String pack = intent.getData().getSchemeSpecificPart();
			
			Log.v("Shake", "UpdateReceiver getSchemeSpecificPart=" + pack);
			
			if( pack.compareTo( thisPackage ) == 0 ) {
				PackageManager mgr = context.getPackageManager();
				ComponentName cn = new ComponentName(context, Shake_Theme.class);
				mgr.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
			}
		}
	}
}
