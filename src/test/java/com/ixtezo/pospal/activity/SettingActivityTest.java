/*
 * Covers the settings screen and the screens it opens: stored switches, the Bluetooth printer-port
 * dialog and logout. setUp starts the stub gateway and resets GpPrintService. It also tells
 * Robolectric to return that service's binder to any bindService call for its component, so
 * binding reaches an in-process service. openSettings logs in, opens the home screen and follows
 * its settings button, so every test starts from a logged-in user. on reads a switch's checked
 * state and portState reads a port row's status text.
 */
package com.ixtezo.pospal.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gprinter.service.GpPrintService;
import com.ixtezo.pospal.KApplication;
import com.ixtezo.pospal.MainActivity;
import com.ixtezo.pospal.R;
import com.ixtezo.pospal.TestSupport;
import com.ixtezo.pospal.model.User;
import com.ixtezo.pospal.view.SwitchButton;

import gateway.StubGateway;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	/**
	 * A Bluetooth hardware address in the colon-separated form getRemoteDevice accepts; the
	 * printer test expects the service to report it as connected.
	 */
	private static final String PRINTER = "00:11:22:33:44:55";

	@Before
	public void setUp() {
		TestSupport.startGateway();
		// The connected device is read through static GpPrintService calls, so it is reset before
		// each test.
		GpPrintService.reset();
		KApplication app = TestSupport.app();
		// Robolectric answers a bindService call for this component with the binder of a service
		// it has just created, so binding succeeds without a real print service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GpPrintService.class),
				Robolectric.setupService(GpPrintService.class).onBind(null));
	}

	@After
	public void tearDown() {
		StubGateway.stop();
	}

	/** Logs in and opens settings from the home screen's entry. */
	private SettingActivity openSettings() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				TestSupport.login(TestSupport.USER, TestSupport.PASSWORD)).setup().get();
		TestSupport.click(main.findViewById(R.id.main_setting_btn));
		// The settings screen is built from the intent the home screen started, checking that the
		// button opens it.
		return Robolectric.buildActivity(SettingActivity.class, TestSupport.nextStarted(main)).setup().get();
	}

	private static boolean on(SettingActivity settings, int id) {
		return ((SwitchButton) settings.findViewById(id)).isChecked();
	}

	@Test
	public void switchesAreStoredAndShownAfterReopeningAndRestart() {
		SettingActivity settings = openSettings();
		assertEquals(StubGateway.MERCHANT_NAME, ((TextView) settings.findViewById(R.id.user_login_name)).getText().toString());
		assertEquals(TestSupport.USER, ((TextView) settings.findViewById(R.id.user_name)).getText().toString());
		// After a fresh login the pay switch is on and the printer row is hidden.
		assertTrue(on(settings, R.id.pay_switchButton));
		assertEquals(View.GONE, settings.findViewById(R.id.bluetoothSelect_layout).getVisibility());

		settings.findViewById(R.id.pay_switchButton).performClick();
		settings.findViewById(R.id.verify_switchButton).performClick();
		settings.findViewById(R.id.print_switchButton).performClick();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.bluetoothSelect_layout).getVisibility());
		// The user is read straight from the database after the clicks, so each switch change must
		// be persisted at once, with no save step.
		User stored = TestSupport.app().getDbHelper().getUser();
		assertEquals("2", stored.getPayWay());
		assertEquals("2", stored.getVerifyWay());
		assertEquals("2", stored.getBluetooth());

		// Reopening settings in the same session shows the changed pay switch.
		assertFalse(on(Robolectric.buildActivity(SettingActivity.class).setup().get(), R.id.pay_switchButton));
		// Dropping the in-memory user makes the next screen load everything from the database, as
		// after a restart.
		TestSupport.app().setUser(null);
		SettingActivity restarted = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertFalse(on(restarted, R.id.pay_switchButton));
		assertTrue(on(restarted, R.id.verify_switchButton));
		assertTrue(on(restarted, R.id.print_switchButton));
		assertEquals(View.VISIBLE, restarted.findViewById(R.id.bluetoothSelect_layout).getVisibility());

		restarted.findViewById(R.id.print_switchButton).performClick();
		assertEquals(View.GONE, restarted.findViewById(R.id.bluetoothSelect_layout).getVisibility());
		// Turning printing off again hides the printer row and stores a different Bluetooth value
		// than turning it on did.
		assertEquals("1", TestSupport.app().getDbHelper().getUser().getBluetooth());
	}

	@Test
	public void printerPortOpensOnAPairedDeviceReadsConnectedAndCloses() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// An enabled adapter with one bonded device gives the port dialog a printer to offer.
		shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice(PRINTER)));
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.print_switchButton).performClick();
		TestSupport.click(settings.findViewById(R.id.bluetoothSelect_layout));
		PrinterConnectDialog dialog = Robolectric.buildActivity(PrinterConnectDialog.class,
				TestSupport.nextStarted(settings)).setup().get();
		ListView ports = (ListView) dialog.findViewById(R.id.printer_port_list);
		assertEquals("未连接", portState(ports, 0));

		ports.performItemClick(null, 0, 0);
		// Clicking a port pops a device list; picking item 0, the bonded printer, connects port 0
		// through the service.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(PRINTER, GpPrintService.connectedDevice(0));
		assertEquals("已连接", portState(ports, 0));
		TestSupport.click(settings.findViewById(R.id.bluetoothSelect_layout));
		// Reopening the dialog passes the port states as CONNECT_STATUS, and port 0 must now read
		// true.
		assertTrue(TestSupport.nextStarted(settings).getBooleanArrayExtra(SettingActivity.CONNECT_STATUS)[0]);

		// Clicking a connected port disconnects it.
		ports.performItemClick(null, 0, 0);
		assertEquals("未连接", portState(ports, 0));
		assertNull(GpPrintService.connectedDevice(0));
	}

	@Test
	public void printerRowBeforeThePrintServiceConnectsShowsEveryPortOff() {
		// Declaring the service action unbindable makes binding fail, so the print service never
		// connects. The dialog must still open, with an all-false status array of five ports.
		shadowOf(TestSupport.app()).declareActionUnbindable("com.gprinter.aidl.GpPrintService");
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.print_switchButton).performClick();
		TestSupport.click(settings.findViewById(R.id.bluetoothSelect_layout));
		assertArrayEquals(new boolean[5], TestSupport.nextStarted(settings).getBooleanArrayExtra(SettingActivity.CONNECT_STATUS));
	}

	private static String portState(ListView ports, int port) {
		// A null convertView makes the adapter build a fresh row, so the text reflects the current
		// port state.
		View row = ports.getAdapter().getView(port, null, ports);
		return ((TextView) row.findViewById(R.id.port_state)).getText().toString();
	}

	@Test
	public void accountScreenLogsOutToTheLoginScreen() {
		SettingActivity settings = openSettings();
		TestSupport.click(settings.findViewById(R.id.user_layout));
		AccountSettingActivity account = Robolectric.buildActivity(AccountSettingActivity.class,
				TestSupport.nextStarted(settings)).setup().get();
		assertEquals(StubGateway.MERCHANT_NAME, ((TextView) account.findViewById(R.id.account_busi_name)).getText().toString());
		TestSupport.click(account.findViewById(R.id.logout_btn));
		// Logging out goes through a confirmation dialog; its exit button completes it.
		TestSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.activity_exit_exit));

		Intent next = TestSupport.nextStarted(account);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// Logout must delete the stored user so the next start shows no prefilled login.
		assertNull(TestSupport.app().getDbHelper().getUser());
	}
}
