/*
 * Names the log tag, the external-storage folder for themes, the lowest launcher version code
 * accepted, and the action and package used to find and open the launcher.
 */
package com.sylavel.app.home.shake.theme_00006;

public class C {
	public static final String TAG = "Shake_Theme";
	public static final String DOWNLOAD_PATH = ".shake/download/";
	/**
	 * checkLauncher accepts an installed launcher whose versionCode is at least this value, so 14
	 * passes and 13 gives LOW_VERSION.
	 */
	public static final int AVAILABLE_LAUNCHER_VERSION_CODE = 14;
	public static final String VIKINI_ACTION = "com.sylavel.app.home.action.MLAUNCHER";
	public static final String LAUNCHER_PACKAGE = "com.sylavel.app.home";
	public static final String LAUNCHER_ACTIVITY = "com.sylavel.app.home.MLauncher";
}
