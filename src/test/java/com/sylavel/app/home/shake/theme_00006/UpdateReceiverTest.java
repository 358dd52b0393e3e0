/*
 * Disables the Shake_Theme component, then calls UpdateReceiver.onReceive directly with
 * package-replaced broadcasts. This shows that only the broadcast naming this app's package
 * enables the component again.
 */
package com.sylavel.app.home.shake.theme_00006;

import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateReceiverTest {

	@Test
	public void onlyThisAppsUpdateEnablesTheInstallerAgain() {
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		ComponentName installer = new ComponentName(app, Shake_Theme.class);
		pm.setComponentEnabledSetting(installer, COMPONENT_ENABLED_STATE_DISABLED, 0);

		// A replacement of C.LAUNCHER_PACKAGE must leave the installer disabled, so the package in
		// the data URI decides the outcome.
		new UpdateReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + C.LAUNCHER_PACKAGE)));
		assertEquals(COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(installer));

		// The package: scheme with this app's own name is the form that re-enables it.
		new UpdateReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
		assertEquals(COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(installer));
	}
}
