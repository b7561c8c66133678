/*
 * Exercises the login screen against a stub gateway that is started before each test and stopped
 * after it. A good login must store the user and two pay channels in the app database and open the
 * home screen. It must also prefill the account on the next login screen, and let the home screen
 * rebuild the user from the database after the in-memory user is dropped. A wrong password, a
 * stopped gateway and an empty password must each show a toast and start no screen.
 */
package com.ixtezo.pospal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() {
		TestSupport.startGateway();
	}

	@After
	public void tearDown() {
		// Stopping after every test lets the next one start a fresh gateway, and is harmless when
		// a test has already stopped it itself.
		StubGateway.stop();
	}

	@Test
	public void loginStoresUserAndChannelsThenOpensHomeAndPrefillsNextStart() {
		// TestSupport.login returns the intent that the login screen started on success.
		Intent next = TestSupport.login(TestSupport.USER, TestSupport.PASSWORD);

		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(TestSupport.USER, TestSupport.app().getDbHelper().getUser().getLoginName());
		assertEquals(StubGateway.MERCHANT_CODE, TestSupport.app().getCurrentUser().getCode());
		assertEquals(2, TestSupport.app().getDbHelper().getPayChannels().size());
		int userId = TestSupport.app().getCurrentUser().getUserId();
		assertEquals(TestSupport.USER, TestSupport.app().getDbHelper().getUser(userId).getLoginName());
		// A lookup by the next id must find nothing, so the login stored exactly one user row
		// under the returned id.
		assertNull(TestSupport.app().getDbHelper().getUser(userId + 1));

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A freshly created login screen prefills the account field from the stored user.
		assertEquals(TestSupport.USER, ((EditText) again.findViewById(R.id.account_input)).getText().toString());

		// a restart: the user and its pay channels come back from the database
		TestSupport.app().setUser(null);
		// The home screen is built from the same intent login produced, so it must reload the user
		// and channels itself.
		MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals(TestSupport.USER, home.getUser().getLoginName());
		assertEquals(2, home.getUser().getChannels().size());
	}

	@Test
	public void wrongPasswordOrNoGatewayToastsAndStays() {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.account_input)).setText(TestSupport.USER);
		((EditText) login.findViewById(R.id.password_input)).setText("wrong");
		TestSupport.click(login.findViewById(R.id.login_btn));
		// The reply arrives asynchronously, so the test polls until a toast exists instead of
		// asserting straight after the click.
		TestSupport.waitFor(new TestSupport.Condition() {
			@Override
			public boolean met() {
				return ShadowToast.getLatestToast() != null;
			}
		});

		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());

		// With the gateway down, the same click fails at the network level and must produce the
		// generic service-error toast, not the credentials one.
		StubGateway.stop();
		TestSupport.click(login.findViewById(R.id.login_btn));
		TestSupport.waitFor(new TestSupport.Condition() {
			@Override
			public boolean met() {
				// The first toast stays in the shadow's record, so waiting for a non-null latest
				// toast would pass at once; the count of two marks the new one.
				return ShadowToast.shownToastCount() == 2;
			}
		});
		assertEquals("服务异常，请重试", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void emptyPasswordToastsWithoutSending() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.account_input)).setText(TestSupport.USER);
		// No wait is needed because the empty-password check toasts before any request is sent.
		TestSupport.click(login.findViewById(R.id.login_btn));

		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
