/*
 * Runs Shake_Theme once in Robolectric under the launcher version, storage state and button chosen
 * by system properties. It then prints each dialog, the button pressed, the started intents and
 * whether the activity is finishing. It also prints the unpacked files with their sizes, and the
 * component's enabled state before and after a simulated update of this app.
 */
package com.sylavel.app.home.shake.theme_00006;

import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/**
 * Starts the installer in Robolectric as a device would, and prints what a person would see:
 * mvn -q test -Dtest=StartInstaller [-Dlauncher.version=14|13|none] [-Dstorage=mounted|unmounted]
 * [-Dbutton=ok|cancel]
 */
@RunWith(RobolectricTestRunner.class)
public class StartInstaller {

	@Test
	public void start() throws Exception {
		// The value none skips installing; any other value must parse as an integer or the test
		// fails.
		String version = System.getProperty("launcher.version", "14");
		if (!version.equals("none")) {
			ShakeThemeTest.installLauncher(Integer.parseInt(version));
		}
		// The property is used as the state string itself, so mounted and unmounted match the
		// Environment constants.
		ShadowEnvironment.setExternalStorageState(System.getProperty("storage", Environment.MEDIA_MOUNTED));

		Shake_Theme activity = Robolectric.buildActivity(Shake_Theme.class).setup().get();
		ShakeThemeTest.awaitInstall();

		String button = System.getProperty("button", "");
		// Every shown dialog, the progress dialog included, is cast to AlertDialog, which
		// ProgressDialog extends.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			AlertDialog dialog = (AlertDialog) shown;
			System.out.println("dialog: " + shadowOf(dialog).getMessage());
			// ok presses the positive button and any other non-empty value presses the negative
			// one; an empty value, a closed dialog or a hidden button presses nothing.
			Button pressed = dialog.getButton(button.equals("ok") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE);
			if (dialog.isShowing() && !button.isEmpty() && pressed.getVisibility() == View.VISIBLE) {
				pressed.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				System.out.println("pressed: " + pressed.getText());
			}
		}
		// Drains the queue of started activities in the order they began.
		for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
			System.out.println("started: action=" + i.getAction() + " data=" + i.getData() + " flags=0x"
					+ Integer.toHexString(i.getFlags()) + " open=" + i.getStringExtra("open"));
		}
		System.out.println("finishing: " + activity.isFinishing());

		Path download = new File(Environment.getExternalStorageDirectory(), C.DOWNLOAD_PATH).toPath();
		if (Files.exists(download)) {
			try (Stream<Path> files = Files.walk(download)) {
				files.filter(Files::isRegularFile).forEach(f -> System.out.println(
						"file: " + download.relativize(f) + " " + f.toFile().length() + " bytes"));
			}
		}
		PackageManager pm = activity.getPackageManager();
		System.out.println("Shake_Theme disabled: "
				+ (pm.getComponentEnabledSetting(activity.getComponentName()) == COMPONENT_ENABLED_STATE_DISABLED));

		// Sends the replacement broadcast for this app's own package, the case UpdateReceiverTest
		// shows re-enabling the installer.
		new UpdateReceiver().onReceive(activity.getApplicationContext(),
				new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + activity.getPackageName())));
		System.out.println("after the app's update, Shake_Theme enabled: "
				+ (pm.getComponentEnabledSetting(activity.getComponentName()) == COMPONENT_ENABLED_STATE_ENABLED));
	}
}
