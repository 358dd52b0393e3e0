/*
 * Extracts one zip from the app's assets into a target directory, entry by entry, and creates
 * folders as it goes. A config entry is written as config.xml, either the plain one or the variant
 * that matches the device locale. When a config.xml sits at the top of the target, it is parsed
 * with ParseXml, and unzip returns the last result. cancel clears a flag that the loop checks
 * before each entry, so extraction stops at the next entry boundary. If any step fails, the whole
 * target is deleted, a toast is posted, and any config parsed before the failure is still
 * returned.
 */
package com.sylavel.app.home.shake.theme_00006;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompress {
	/**
	 * Read by the extraction loop and cleared by cancel.
	 */
	private boolean _running = true;
	private Context mContext;
	private String _zipFile;
	/**
	 * Every output path is this string joined directly to an entry name, so it has to end with a
	 * separator, as Shake_Theme's target does.
	 */
	private String _location;

	public Decompress(Context context, String zipFile, String location) {
		mContext = context;
		_zipFile = zipFile;
		_location = location;
		// Creates the target directory itself before any entry is written into it.
		_dirChecker("");
	}

	public void cancel() {
		_running = false;
	}

	public ConfigXml unzip() {

		ConfigXml config = null;
		ZipInputStream zin = null;
		try {
			try {
				// The zip is opened from the APK's assets by name, not from the file system.
				zin = new ZipInputStream( mContext.getAssets().open(_zipFile) );
				
				while (_running) {

					ZipEntry ze = zin.getNextEntry();
					// A null entry means the end of the archive, which is the normal way out of
					// the loop.
					if (ze == null)break;

					Log.v("Decompress", "Unzipping " + ze.getName());
					// Entry names are normalised from backslashes to slashes first, so archives
					// built on Windows produce the same folders.
					if (isDirectory(ze))
						_dirChecker(ze.getName().replace('\\', '/'));
					else {
						
						String entryName = ze.getName().replace('\\', '/');
						// For "img/a.png" this gives "img", which is created under the location; a
						// top-level name gives null and needs no folder.
						String path = getDirectoryPath(entryName);
						if( path != null ) {
							File directory = new File(_location + path);
							directory.mkdirs();
						}
						
						boolean isConfigXml = false;
						
						// search among config_xx.xml file with system locale, select one config file.
						if( entryName.endsWith("config.xml") ) {
							// The plain config.xml check runs first, so it matches only names that
							// end exactly in "config.xml", never "config_ko.xml".
							writeEntry(zin, _location + entryName);
							isConfigXml = true;
						} else if( entryName.endsWith("config_ko.xml") ) {
							// Locale.toString gives language and country together, so "ko_KR"
							// matches but a bare "ko" locale does not, and the entry is then
							// skipped.
							if( mContext.getResources().getConfiguration().locale.toString().equals("ko_KR") ) {
								// On a ko_KR device, "config_ko.xml" is written as "config.xml". A
								// later matching entry overwrites the earlier one at that same
								// path.
								String replaced = entryName.replace( "config_ko.xml", "config.xml" );
								writeEntry(zin, _location + replaced);
								isConfigXml = true;
							}
						} else if( entryName.endsWith("config_en.xml") ) {
							if( mContext.getResources().getConfiguration().locale.toString().equals("en_US") ) {
								String replaced = entryName.replace( "config_en.xml", "config.xml" );
								writeEntry(zin, _location + replaced);
								isConfigXml = true;
							}
						} else if( entryName.endsWith("config_ja.xml") ) {
							if( mContext.getResources().getConfiguration().locale.toString().equals("ja_JP") ) {
								String replaced = entryName.replace( "config_ja.xml", "config.xml" );
								writeEntry(zin, _location + replaced);
								isConfigXml = true;
							}
						} else if( entryName.endsWith("config_cn.xml") ) {
							if( mContext.getResources().getConfiguration().locale.toString().equals("zh_CN") ) {
								String replaced = entryName.replace( "config_cn.xml", "config.xml" );
								writeEntry(zin, _location + replaced);
								isConfigXml = true;
							}
						} else {
							writeEntry(zin, _location + entryName);
						}
						
						// if file is config.xml
						if( isConfigXml == true ) {
							// Only the config.xml at the top of the location is parsed, whichever
							// config entry was just written.
							File confFile = new File(_location + "config.xml");
							if( confFile.exists() == true ) {
								ParseXml parse = new ParseXml();
								// begin getting config.xml
								config = parse.parseConfigXml(_location + "config.xml");
							}
						}
						
						// Discards any data of the current entry that was not read, such as a
						// locale variant that was skipped.
						zin.closeEntry();
					}

				}
			} catch (Exception e) {
				// On any failure the whole target directory is removed so no partial theme
				// stays behind.
				Log.e("Decompress", "unzip", e);
				this.deleteDir(_location);
				// This runs on the worker thread, which has no Looper: the toast is shown on the
				// main thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						Toast.makeText(mContext, mContext.getString(R.string.install_fail_message), Toast.LENGTH_LONG).show();
					}
				});

			} finally {
				if( zin != null ) zin.close();
			}
		} catch (Throwable e) {
			// an Error, or a failed close of the zip, is ignored; whatever was parsed so far is returned
		}
		return config;
	}
	/**
	 * Deletes depth-first so each directory is empty before its own delete. It returns the result
	 * of deleting the top path, or false when the path does not exist.
	 */
	public boolean deleteDir(String path) {
		boolean isDelete = false;
		File f = new File(path);
		if( f.exists() ) {
			File[] childFileList = f.listFiles();
			for(File childFile : childFileList) {
				if(childFile.isDirectory()) {
					deleteDir(childFile.getAbsolutePath());     
				} else {
					childFile.delete();    
				}
			}
			isDelete = f.delete();        
		}
		return isDelete;
	}
	private void cp(File f, String path) {
		try {
			FileInputStream is;

			is = new FileInputStream(f);

			FileOutputStream os = new FileOutputStream(path);

			FileChannel fcin = is.getChannel();
			FileChannel fcout = os.getChannel();

			long size = fcin.size();
			fcin.transferTo(0, size, fcout);

			fcout.close();
			fcin.close();

			os.close();
			is.close();
		} catch (Exception e) {
			Log.e("Decompress", "unzip", e);
		}
	}
	private void _dirChecker(String dir) {
		File f = new File(_location + dir);

		if (!f.isDirectory()) {
			f.mkdirs();
		}
	}
	/**
	 * After normalisation, a name ending in '/' is a directory entry: "img\\" becomes "img/" and
	 * is true, while an empty name is false.
	 */
	public boolean isDirectory(ZipEntry entry) {
		String path = entry.getName().replace('\\', '/');

		int nlen = path.length();

		return nlen > 0 && path.charAt(nlen - 1) == '/';
	}
	/**
	 * The part before the last slash: "a/b/c.png" gives "a/b", and "c.png" gives null.
	 */
	private String getDirectoryPath( String fullPath ) {
		int pos = fullPath.lastIndexOf('/');

		return (pos == -1) ? null : fullPath.substring(0, pos);
	}
	/**
	 * Writes the rest of the current entry to the file at path, which is closed on every path.
	 */
	private void writeEntry(InputStream in, String path) throws IOException {
		FileOutputStream fout = new FileOutputStream(path);
		try {
			copyStream(in, fout);
		} finally {
			fout.close();
		}
	}
	private void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];

		while(true) {
			// On a ZipInputStream, -1 marks the end of the current entry, so only that entry's
			// bytes are copied.
			int len = in.read(buffer);

			if ( len == -1) break;

			out.write(buffer, 0, len);
		}
	}
	private String getChangeEntryName(String entryName) {
		return entryName != null ? entryName.replace(".flv", ".shake") : null;
	}
	private void makeSecurityMovie(InputStream in, OutputStream out) throws Exception {
		byte[] buffer = new byte[1024];

		TelephonyManager mTelephonyMgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE); 
		String imei = mTelephonyMgr.getDeviceId();

		byte[] header = imei.getBytes();
		out.write(header);

		while(true) {
			int len = in.read(buffer);

			if ( len == -1) break;

			out.write(buffer, 0, len);
		}
	}
}
