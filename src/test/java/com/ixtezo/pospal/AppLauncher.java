/*
 * A Robolectric test used as a runner rather than a check: it asserts nothing and only prints. It
 * finds the launcher activity the manifest declares and shows it. When the login property is set,
 * it fills the login form, clicks the button and polls until the app starts another activity or
 * shows a toast.
 */
package com.ixtezo.pospal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import gateway.StubGateway;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (see README): starts the stub gateway, opens the manifest's launcher activity
 * under Robolectric and prints what the screen shows. With -Dlogin=ACCOUNT:PASSWORD it also logs
 * in and prints the screen that follows (or the toast).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		System.out.println("stub gateway: " + TestSupport.startGateway());
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0);
		// The first activity answering the launcher intent is taken, so a manifest with none fails
		// here with an index error.
		Activity activity = show(Class.forName(launchers.get(0).activityInfo.name), main);

		String login = System.getProperty("login");
		// The value is split at its first colon, so "a:b:c" gives account "a" and password "b:c".
		if (login != null && login.contains(":")) {
			((EditText) activity.findViewById(R.id.account_input)).setText(login.substring(0, login.indexOf(':')));
			((EditText) activity.findViewById(R.id.password_input)).setText(login.substring(login.indexOf(':') + 1));
			TestSupport.click(activity.findViewById(R.id.login_btn));
			// The poll stops at whichever comes first: a started activity, a toast, or the 10 s
			// deadline; on timeout the toast branch below runs.
			long deadline = System.currentTimeMillis() + 10000;
			Intent next = null;
			while (next == null && ShadowToast.getLatestToast() == null && System.currentTimeMillis() < deadline) {
				shadowOf(android.os.Looper.getMainLooper()).idle();
				next = shadowOf(activity).getNextStartedActivity();
				Thread.sleep(10);
			}
			if (next != null) {
				show(Class.forName(next.getComponent().getClassName()), next);
			} else {
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
		}
		StubGateway.stop();
	}

	/** Opens the screen, lets its first replies arrive (1 s), and prints it. */
	@SuppressWarnings("unchecked")
	private static Activity show(Class<?> cls, Intent intent) throws InterruptedException {
		Activity activity = Robolectric.buildActivity((Class<Activity>) cls, intent).setup().get();
		// Sleeping between looper idles gives Volley's background threads real time to post their
		// replies before the screen text is read.
		for (int i = 0; i < 100; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		System.out.println("== " + cls.getSimpleName());
		System.out.println(TestSupport.screenText(activity.getWindow().getDecorView()));
		return activity;
	}
}
