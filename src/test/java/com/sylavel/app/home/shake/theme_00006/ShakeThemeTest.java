/*
 * Runs Shake_Theme in Robolectric under chosen launcher versions and storage states, and checks
 * the dialog shown at each stop. On a full install it checks the unpacked files, the launch intent
 * and the disabled component. Fed swaps in assets built from in-memory zips through a static
 * field, so install sets that field before each build. awaitInstall bridges the background unpack
 * and the main looper.
 */
package com.sylavel.app.home.shake.theme_00006;

import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShakeThemeTest {

	/** Serves the test's own zips as its assets. */
	public static class Fed extends Shake_Theme {
		/**
		 * Static because Robolectric constructs the activity itself, so no argument can carry the
		 * assets in.
		 */
		static AssetManager assets;

		@Override
		public AssetManager getAssets() {
			return assets;
		}
	}

	/**
	 * launcherBelowVersion14AsksForAnUpdate calls this twice, with 13 and then 14, and expects the
	 * second version to be the one checked.
	 */
	static void installLauncher(int versionCode) {
		PackageInfo launcher = new PackageInfo();
		launcher.packageName = C.LAUNCHER_PACKAGE;
		launcher.versionCode = versionCode;
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.installPackage(launcher);
	}

	/** Runs the main looper until the unpack thread has dismissed the progress dialog, if one shows. */
	static void awaitInstall() throws InterruptedException {
		// Polls at most 1000 times 10 ms, about ten seconds, and stops at once when no progress
		// dialog is showing, for example when an alert halted the flow; idling runs the work
		// posted to the main thread.
		for (int i = 0; i < 1000 && ShadowDialog.getLatestDialog() instanceof ProgressDialog
				&& ShadowDialog.getLatestDialog().isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String latestMessage() {
		// Reads the newest alert dialog, so it fails if none has been shown.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void opensWithMainLayoutAndItsImage() {
		Shake_Theme activity = Robolectric.buildActivity(Shake_Theme.class).setup().get();
		assertNotNull(((ImageView) activity.findViewById(R.id.img)).getDrawable());
	}

	@Test
	public void noLauncherOffersTheMarketOrFinishes() {
		ActivityController<Shake_Theme> controller = Robolectric.buildActivity(Shake_Theme.class).setup();
		assertEquals(text(R.string.not_installed_message), latestMessage());

		// Positive opens the market page for the launcher, and the activity stays open.
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		Intent market = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=com.sylavel.app.home"), market.getData());
		assertFalse(controller.get().isFinishing());

		// Coming back from the market checks again; Cancel then leaves.
		controller.pause().resume();
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void launcherBelowVersion14AsksForAnUpdate() {
		// Storage is unmounted so that passing the version check ends at a dialog instead of
		// unpacking; at 14 the message changes, so 14 is the lowest version accepted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		installLauncher(13);
		Robolectric.buildActivity(Shake_Theme.class).setup();
		assertEquals(text(R.string.low_version_message), latestMessage());

		installLauncher(14);
		Robolectric.buildActivity(Shake_Theme.class).setup();
		assertNotEquals(text(R.string.low_version_message), latestMessage());
	}

	@Test
	public void unmountedStorageSaysSoAndOkFinishes() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		installLauncher(14);
		Shake_Theme activity = Robolectric.buildActivity(Shake_Theme.class).setup().get();
		assertEquals(text(R.string.unmounted_message), latestMessage());

		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void installsTheShippedThemeOpensTheLauncherAndDisablesItself() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		installLauncher(14);
		// Uses the real shipped assets, not Fed, so the theme unpacks with its own config and
		// preview image.
		Shake_Theme activity = Robolectric.buildActivity(Shake_Theme.class).setup().get();
		awaitInstall();

		File theme = new File(Environment.getExternalStorageDirectory(), C.DOWNLOAD_PATH + "theme");
		assertTrue(new File(theme, "config.xml").isFile());
		assertTrue(new File(theme, "img/preview.png").length() > 0);
		Intent launcher = shadowOf(activity).getNextStartedActivity();
		assertEquals(C.VIKINI_ACTION, launcher.getAction());
		// Flags are compared whole, so any flag besides NEW_TASK fails the test.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, launcher.getFlags());
		assertEquals("openBg", launcher.getStringExtra("open"));
		// The installer disables its own component once the launcher is started.
		assertEquals(COMPONENT_ENABLED_STATE_DISABLED,
				activity.getPackageManager().getComponentEnabledSetting(activity.getComponentName()));
	}

	/**
	 * Feeds the given zips to Fed, waits for the unpack and returns the first intent the activity
	 * started, or null if none.
	 */
	private static Intent install(Map<String, byte[]> zips) throws Exception {
		Fed.assets = DecompressTest.assets(zips);
		Fed activity = Robolectric.buildActivity(Fed.class).setup().get();
		awaitInstall();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void theHighestCategoryPicksWhereTheLauncherOpens() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		installLauncher(14);
		// With dock and ico present the result is openIcon whatever order Map.of lists them in, so
		// ico outranks dock.
		Intent launcher = install(Map.of(
				"dock.zip", DecompressTest.zip("config.xml", DecompressTest.config("dock")),
				"ico.zip", DecompressTest.zip("config.xml", DecompressTest.config("ico"))));
		assertEquals("openIcon", launcher.getStringExtra("open"));

		// Unknown categories, and a zip without a config, open the launcher with no extra.
		launcher = install(Map.of(
				"skin.zip", DecompressTest.zip("config.xml", DecompressTest.config("skin")),
				"bare.zip", DecompressTest.zip("a.png", "a"),
				"notes.txt", new byte[0]));
		assertEquals(C.VIKINI_ACTION, launcher.getAction());
		assertFalse(launcher.hasExtra("open"));
	}
}
