package com.ixtezo.pospal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtezo.pospal.activity.LoginActivity;

import gateway.StubGateway;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowLog;

/**
 * Shared test steps: a fresh stub gateway per test, waiting for Volley replies on the main
 * looper, clicks past the app's double-click guard, and logging in through LoginActivity.
 * Not instrumented, so its deadlines run on real time.
 */
@DoNotInstrument
public final class TestSupport {

	public static final String USER = StubGateway.LOGIN_NAME;
	public static final String PASSWORD = StubGateway.PASSWORD;

	public interface Condition {
		boolean met();
	}

	private TestSupport() {
	}

	/** Starts a freshly seeded gateway on a free port and points the app at it. */
	public static String startGateway() {
		String url = StubGateway.start(0);
		System.setProperty("pospal.gateway", url);
		return url;
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	public static void waitFor(Condition condition) {
		long deadline = System.currentTimeMillis() + 10000;
		boolean met = condition.met();
		while (!met && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			met = condition.met();
		}
		assertTrue("timed out waiting", met);
	}

	private static long lastClick;

	/** Clicks once the app's 500 ms double-click guard (real time) has passed. */
	public static void click(View view) {
		long wait = lastClick + 510 - System.currentTimeMillis();
		if (wait > 0) {
			try {
				Thread.sleep(wait);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		lastClick = System.currentTimeMillis();
		assertTrue("view not clickable", view.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity the given one started, waiting for it. */
	public static Intent nextStarted(final Activity activity) {
		final Intent[] next = new Intent[1];
		waitFor(new Condition() {
			@Override
			public boolean met() {
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Logs in through the launcher screen and returns the intent it started (MainActivity). */
	public static Intent login(String user, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.account_input)).setText(user);
		((EditText) login.findViewById(R.id.password_input)).setText(password);
		click(login.findViewById(R.id.login_btn));
		return nextStarted(login);
	}

	/** Every visible text on the screen, one per line. */
	public static String screenText(View root) {
		StringBuilder sb = new StringBuilder();
		collect(root, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}

	/** How many "ixtezo" log lines contain the text (the app logs each gateway reply). */
	public static int logged(String text) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ixtezo")) {
			if (item.msg.contains(text)) {
				n++;
			}
		}
		return n;
	}

	/** Runs the main looper until n "ixtezo" log lines in all contain the text. */
	public static void waitLogged(final String text, final int n) {
		waitFor(new Condition() {
			@Override
			public boolean met() {
				return logged(text) == n;
			}
		});
	}

	public static KApplication app() {
		return (KApplication) RuntimeEnvironment.getApplication();
	}
}
