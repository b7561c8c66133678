/*
 * Tests the change-password screen reached from account settings after a real login against the
 * stub gateway. setUp logs in, clicks the reset entry on the account screen and builds the screen
 * from the intent that click started. submit fills the three password fields and presses confirm.
 * toastAfterReply waits for the toast the gateway reply causes, then clears Robolectric's toast
 * record so that the next call waits for a new one.
 */
package com.ixtezo.pospal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ixtezo.pospal.MainActivity;
import com.ixtezo.pospal.R;
import com.ixtezo.pospal.TestSupport;

import gateway.StubGateway;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {

	/**
	 * Shared by the helpers; rebuilt by setUp for every test.
	 */
	private ResetPasswordActivity screen;

	@Before
	public void setUp() {
		TestSupport.startGateway();
		TestSupport.login(TestSupport.USER, TestSupport.PASSWORD);
		AccountSettingActivity account = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
		TestSupport.click(account.findViewById(R.id.reset_password_layout));
		// Building from the intent the account screen started checks that the reset entry really
		// opens this screen.
		screen = Robolectric.buildActivity(ResetPasswordActivity.class, TestSupport.nextStarted(account)).setup().get();
	}

	@After
	public void tearDown() {
		StubGateway.stop();
	}

	private TextView field(int id) {
		return (TextView) screen.findViewById(id);
	}

	private void submit(String current, String fresh, String confirm) {
		field(R.id.current_password_edit).setText(current);
		field(R.id.new_password_edit).setText(fresh);
		field(R.id.confirm_password_edit).setText(confirm);
		TestSupport.click(screen.findViewById(R.id.confirm_password_btn));
	}

	private String toastAfterReply() {
		TestSupport.waitFor(new TestSupport.Condition() {
			@Override
			public boolean met() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		String text = ShadowToast.getTextOfLatestToast();
		// Without the reset, a later call would return at once with this same toast.
		ShadowToast.reset();
		return text;
	}

	@Test
	public void emptyFieldsSetTheirHintsInTurnAndAMismatchSendsNothing() throws Exception {
		// Each press writes an error hint into the first empty field only, so the new-password
		// field still shows its default hint here.
		submit("", "", "");
		assertEquals("原始密码不能为空", field(R.id.current_password_edit).getHint().toString());
		assertEquals("请输入新密码", field(R.id.new_password_edit).getHint().toString());
		submit(TestSupport.PASSWORD, "", "");
		assertEquals("密码不能为空", field(R.id.new_password_edit).getHint().toString());
		submit(TestSupport.PASSWORD, "654321", "");
		assertEquals("确认密码不能为空", field(R.id.confirm_password_edit).getHint().toString());

		// Mismatched confirmation must be caught locally. The sleep and main-looper idle give any
		// reply from a sent request time to post its toast, so finding none shows that no request
		// went out.
		submit(TestSupport.PASSWORD, "654321", "654320");
		Thread.sleep(500);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void wrongOldPasswordToastsTheGatewayMessageAndARightOneChangesIt() {
		// A wrong current password must surface the gateway's own message.
		submit("000000", "654321", "654321");
		assertEquals("原密码错误", toastAfterReply());

		submit(TestSupport.PASSWORD, "654321", "654321");
		assertEquals("密码修改成功", toastAfterReply());
		// Success also opens a dialog whose exit button is present.
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.activity_exit_exit));

		// Logging in with the new password proves the gateway stored the change.
		Intent next = TestSupport.login(TestSupport.USER, "654321");
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}
}
