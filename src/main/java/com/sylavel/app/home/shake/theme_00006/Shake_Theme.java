/*
 * An activity that installs bundled theme zips into the launcher found by package name. Each
 * resume checks the launcher's presence and version. If the check passes, a background thread
 * unpacks every asset ending in .zip to external storage under DOWNLOAD_PATH/<zip name>/ and
 * collects the parsed configs. The highest-ranked category found is sent to a main-thread handler,
 * which opens the launcher with a matching "open" extra and then disables this activity's
 * component. Otherwise a dialog offers the market or closes the activity.
 */
package com.sylavel.app.home.shake.theme_00006;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Shake_Theme extends Activity {

	/**
	 * categoryToInt returns these values.
	 */
	private static final int MESSAGE_TEMP = 0;
	/**
	 * The numeric order is the priority in highestCategory: bg (3) beats icon (2), icon beats dock
	 * (1), and dock beats template (0).
	 */
	private static final int MESSAGE_DOCK = 1;
	private static final int MESSAGE_ICON = 2;
	private static final int MESSAGE_BG = 3;
	
	/**
	 * Sent as the value of the "open" extra, one for each MESSAGE_* code.
	 */
	private static final String EXTRA_TEMP = "openTemplate";
	private static final String EXTRA_DOCK = "openDock";
	private static final String EXTRA_ICON = "openIcon";
	private static final String EXTRA_BG = "openBg";
	
	/**
	 * These are checkLauncher results and also the dialog ids for showDialog. UNMOUNTED is used
	 * only as a dialog id.
	 */
	private static final int CHECK_COMPLETE = 1;
	private static final int NOT_INSTALLED = 2;
	private static final int LOW_VERSION = 3;
	private static final int UNMOUNTED = 4;

	
	/**
	 * Filled by the install thread and read by highestCategory on that same thread. It is never
	 * cleared, so a later run adds to what is already there.
	 */
	private ArrayList<ConfigXml> xmlList = new ArrayList<ConfigXml>();
	/** The running install, so that a resume meanwhile starts no second one. */
	private Thread installThread;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
	}

	@Override
	protected void onResume() {
		// init runs on every resume, so coming back from the market screen checks again.
		super.onResume();
		
		init();
	}

	private void init() {
		/*
		 * 1. check exists Launcher
		 * 
		 * 2. 
		 * 2-1. not exists ==> show dialog
		 * 2-2. exists ==> install Theme
		 */

		switch (checkLauncher()) {
			case CHECK_COMPLETE:
				installTheme();
				break;
	
			case NOT_INSTALLED:
				showDialog(NOT_INSTALLED);
				break;
	
			case LOW_VERSION:
				showDialog(LOW_VERSION);
				break;

		}

	}
	private int checkLauncher() {
		// Scans every package, including ones uninstalled with their data kept, and stops at the
		// first match with the launcher package name.
		List<PackageInfo> appInfoList = getApplicationContext().getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		int jend = appInfoList.size();
		for (int j = 0; j < jend; j++) {
			PackageInfo pi = appInfoList.get(j);

			if( pi.packageName.compareTo( C.LAUNCHER_PACKAGE ) == 0 ) {
				if( pi.versionCode >= C.AVAILABLE_LAUNCHER_VERSION_CODE ) {
					return CHECK_COMPLETE;
				} else {
					return LOW_VERSION;
				}
			}
		}
		return NOT_INSTALLED;
	}
	/** Lists the files in the asset root. **/
	private List<String> getAssetFiles() {
		// Stays null when listing the assets fails.
		List<String> it = null;
		AssetManager assets = getAssets();
		try {
			String[] files = assets.list("");
			it = Arrays.asList(files);
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("Shake", "getAssetFiles", e);
		}
		return it;
	}
	
	private void installTheme() {
		// A resume during a running install returns here instead of starting a second thread.
		if( installThread != null && installThread.isAlive() ) return;

		if( !isWriteEnable() ) {
			showDialog(UNMOUNTED);
		} else {
			
			final ProgressDialog pDialog = new ProgressDialog(this);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Cancelling only hides the spinner, and the install thread keeps running.
			pDialog.setCancelable(true);
			pDialog.setMessage( getString( R.string.install_contents_message ) );
			pDialog.show();
			
			installThread = new Thread(new Runnable() {
	
				public void run() {
					String location = Environment.getExternalStorageDirectory().getAbsolutePath() +File.separator+ C.DOWNLOAD_PATH;
					List<String> files = getAssetFiles();
					for (String file : files) {
						int nPoint = file.lastIndexOf(".");
						// For "theme.zip", nPoint is 5, the extension is "zip", and the target
						// becomes location + "theme/".
						if (file.substring(nPoint + 1, file.length()).compareTo("zip") == 0) {
							String fileName = file.substring(0, nPoint);
							String target = location + fileName + File.separator;
		
							Decompress dc = new Decompress(Shake_Theme.this, file, target);
							ConfigXml con = dc.unzip();
							if( con != null ) {
								xmlList.add(con);
							}
						}
						
					}
					// mHandler belongs to the main thread, so handleMessage runs there. With no
					// configs the value is -1, no case matches, and the intent is sent without an
					// "open" extra.
					mHandler.sendEmptyMessage( highestCategory() );
					pDialog.dismiss();
				}
			});
			installThread.start();
		}
	}
	/**
	 * Returns the largest categoryToInt value, for example ico (2) and template (0) give 2, or -1
	 * for an empty list.
	 */
	private int highestCategory() {
		int extra = -1;
		for( ConfigXml conf : xmlList ) {
			String category = conf.getCategory();
			int i = categoryToInt( category );
			extra = finalExtra(extra, i);
		}
		return extra;
	}
	private int categoryToInt( String c ) {
		Log.v("Shake", "category=" + c);

		// "theme" is treated the same as "bg".
		if( c.equals("bg") || c.equals("theme") ) {
			return MESSAGE_BG;
		} else if( c.equals("ico") ) {
			return MESSAGE_ICON;
		} else if( c.equals("dock") ) {
			return MESSAGE_DOCK;
		} else if( c.equals("template") ) {
			return MESSAGE_TEMP;
		}
		return -1;
	}
	/**
	 * Returns the larger of the two values.
	 */
	private int finalExtra(int target, int value) {
		if( target <= value ) {
			return value;
		}
		return target;
	}

	/**
	 * Created when the activity is constructed on the main thread, so it is bound to the main
	 * looper.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			Intent i = new Intent(C.VIKINI_ACTION);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			switch (msg.what) {

				case MESSAGE_TEMP:
					i.putExtra("open", EXTRA_TEMP );
					break;
	
				case MESSAGE_DOCK:
					i.putExtra("open", EXTRA_DOCK );
					break;
	
				case MESSAGE_ICON:
					i.putExtra("open", EXTRA_ICON );
					break;
	
				case MESSAGE_BG:
					i.putExtra("open", EXTRA_BG );
					break;

			}

			startActivity(i);
			// Disabling this activity's component stops it from being launched again.
			// UpdateReceiver turns it back on when the package is replaced.
			disableApplication();
		}
	};

	public boolean isWriteEnable() {
		String state = android.os.Environment.getExternalStorageState();
		Log.d("Shake", "SD Card State = " + state);
		return state.equals(Environment.MEDIA_MOUNTED);
	}
	private void disableApplication() {
		// DONT_KILL_APP keeps the process alive right after the launcher was started.
		getPackageManager().setComponentEnabledSetting (getComponentName(), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}
	
	private void openMarket() {
		Intent intent = new Intent( Intent.ACTION_VIEW );
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.parse("market://details?id=com.sylavel.app.home");
		intent.setData(uri);
		startActivity(intent);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {

			case NOT_INSTALLED: {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.not_installed_message));
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The activity stays open, so returning from the market resumes it and
						// runs init again.
						openMarket();
						dialog.dismiss();
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
				dialog = builder.create();
			}
			break;

			case LOW_VERSION: {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.low_version_message));
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openMarket();
						dialog.dismiss();
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
				dialog = builder.create();
				
			}
			break;

			case UNMOUNTED: {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.unmounted_message));
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
				dialog = builder.create();
				
			}
			break;

			default: {
				dialog = super.onCreateDialog(id);
			}
		}
		return dialog;
	}
}
