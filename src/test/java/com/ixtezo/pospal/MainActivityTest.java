/*
 * Robolectric tests of the home screen against the stub gateway. Each test starts a fresh gateway,
 * logs in through the real login screen to get the intent that opens MainActivity, and stops the
 * gateway afterwards. They cover the notice list and navigation buttons, the exit dialog with a
 * working and a failing logout, and the update prompt driven by the version the gateway reports.
 */
package com.ixtezo.pospal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtezo.pospal.activity.CodePayActivity;
import com.ixtezo.pospal.activity.LoginActivity;
import com.ixtezo.pospal.activity.SettingActivity;
import com.ixtezo.pospal.activity.VerifyActivity;

import gateway.StubGateway;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity home;

	@Before
	public void setUp() {
		TestSupport.startGateway();
		// Logging in goes through the gateway, so startGateway must run first.
		Intent intent = TestSupport.login(TestSupport.USER, TestSupport.PASSWORD);
		home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	@After
	public void tearDown() {
		StubGateway.stop();
	}

	@Test
	public void homeListsTheGatewayNoticesAndOpensEachEntry() {
		final ListView notices = (ListView) home.findViewById(R.id.notice_list);
		TestSupport.waitFor(new TestSupport.Condition() {
			@Override
			public boolean met() {
				// The notices arrive asynchronously, so the test waits until the stub's two
				// entries are in the adapter before reading the first one.
				return notices.getAdapter().getCount() == 2;
			}
		});
		assertEquals("https://pay.example/notice/1", ((com.ixtezo.pospal.model.Notice) notices.getAdapter().getItem(0)).getHref());

		// nextStarted consumes each started intent, so every assertion checks the activity
		// launched by the click just before it.
		TestSupport.click(home.findViewById(R.id.main_pay_btn));
		assertEquals(CodePayActivity.class.getName(), TestSupport.nextStarted(home).getComponent().getClassName());
		TestSupport.click(home.findViewById(R.id.main_verify_btn));
		assertEquals(VerifyActivity.class.getName(), TestSupport.nextStarted(home).getComponent().getClassName());
		TestSupport.click(home.findViewById(R.id.main_setting_btn));
		assertEquals(SettingActivity.class.getName(), TestSupport.nextStarted(home).getComponent().getClassName());
	}

	@Test
	public void backThenExitLogsOutClearsTheUserAndShowsLogin() {
		home.onBackPressed();
		TestSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.activity_exit_exit));

		assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted(home).getComponent().getClassName());
		assertEquals(0, TestSupport.app().getDbHelper().getUsersCount());
	}

	@Test
	public void failedLogoutAsksAgainAndExitStillClearsTheUser() {
		// With the gateway stopped the logout request fails, and the test expects the app to
		// replace the exit dialog with a second one asking whether to exit anyway.
		StubGateway.stop();
		home.onBackPressed();
		final Dialog first = ShadowDialog.getLatestDialog();
		TestSupport.click(first.findViewById(R.id.activity_exit_exit));
		TestSupport.waitFor(new TestSupport.Condition() {
			@Override
			public boolean met() {
				// The second dialog appears only after the failed reply arrives, so the test waits
				// for the latest dialog to change.
				return ShadowDialog.getLatestDialog() != first;
			}
		});
		Dialog second = ShadowDialog.getLatestDialog();
		assertEquals("用户注销失败，是否继续退出程序？",
				((TextView) second.findViewById(R.id.activity_exit_content)).getText().toString());

		TestSupport.click(second.findViewById(R.id.activity_exit_exit));
		assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted(home).getComponent().getClassName());
		assertEquals(0, TestSupport.app().getDbHelper().getUsersCount());
	}

	@Test
	public void updateDialogShowsOnlyWhenTheGatewayOffersANewerVersion() throws InterruptedException {
		// With the gateway's default version the update check finds nothing newer, so after about
		// a second of looper time no alert dialog may exist.
		Robolectric.buildActivity(LoginActivity.class).setup();
		for (int i = 0; i < 100; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The test expects version 2 to exceed the installed versionCode, so UpdateSynTask shows
		// its dialog; the positive button must then open the download link with ACTION_VIEW.
		StubGateway.setAppVersion(2);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TestSupport.waitFor(new TestSupport.Condition() {
			@Override
			public boolean met() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent view = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://pay.example/download/pospal-2.apk", view.getDataString());
	}
}
