package com.ixtezo.pospal.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;

import com.gprinter.aidl.GpService;
import com.gprinter.service.GpPrintService;
import com.ixtezo.pospal.KApplication;
import com.ixtezo.pospal.MainActivity;
import com.ixtezo.pospal.R;
import com.ixtezo.pospal.TestSupport;
import com.ixtezo.pospal.action.ActionCallbackListener;
import com.ixtezo.pospal.action.AppActionImpl;
import com.ixtezo.pospal.model.ChargeInfo;

import gateway.StubGateway;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScratchSettingCheckTest {
	GpService service;
	@Before public void setUp() {
		TestSupport.startGateway(); GpPrintService.reset();
		KApplication app = TestSupport.app();
		IBinder binder = Robolectric.setupService(GpPrintService.class).onBind(null);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GpPrintService.class), binder);
		service = GpService.Stub.asInterface(binder);
	}
	@After public void tearDown() { StubGateway.stop(); }

	@Test public void check() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.login(TestSupport.USER, TestSupport.PASSWORD)).setup().get();
		TestSupport.click(main.findViewById(R.id.main_setting_btn));
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class, TestSupport.nextStarted(main)).setup().get();
		s.findViewById(R.id.pay_switchButton).performClick();
		s.findViewById(R.id.verify_switchButton).performClick();
		s.findViewById(R.id.print_switchButton).performClick();
		TestSupport.click(main.findViewById(R.id.main_pay_btn));
		CodePayActivity pay = Robolectric.buildActivity(CodePayActivity.class, TestSupport.nextStarted(main)).setup().get();
		TestSupport.click(pay.findViewById(R.id.receive_btn1));
		TestSupport.click(pay.findViewById(R.id.receive_btn));
		System.out.println("SCRATCH dialog " + ShadowDialog.getLatestDialog() + " showing=" + (ShadowDialog.getLatestDialog()!=null && ShadowDialog.getLatestDialog().isShowing())
			+ " gv=" + (ShadowDialog.getLatestDialog()==null?null:ShadowDialog.getLatestDialog().findViewById(R.id.applytype_gv)));
		service.openPort(0, 4, "00:11:22:33:44:55", 0);
		final ChargeInfo[] paid = new ChargeInfo[1];
		new AppActionImpl(TestSupport.app()).sendPaidRequest(TestSupport.app().getUser_2(), "7.25", "280012345678", "备注一", new ActionCallbackListener<ChargeInfo>() {
			public void onSuccess(ChargeInfo data) { paid[0] = data; }
			public void onFailure(String e, String m) { throw new AssertionError(m); }
		});
		TestSupport.waitFor(new TestSupport.Condition() { public boolean met() { return paid[0] != null; } });
		Intent i = new Intent(TestSupport.app(), TradeDetailActivity.class);
		i.putExtra("charge", paid[0]);
		TradeDetailActivity d = Robolectric.buildActivity(TradeDetailActivity.class, i).setup().get();
		System.out.println("SCRATCH detail print vis=" + d.findViewById(R.id.detail_print_receipt).getVisibility());
		TestSupport.click(d.findViewById(R.id.detail_print_receipt));
		System.out.println("SCRATCH detail job=" + GpPrintService.lastJobText(0) + " toast=" + ShadowToast.getTextOfLatestToast());
		// pay result screen
		Intent r = new Intent(TestSupport.app(), PayResultActivity.class);
		r.putExtra("chargeInfo", paid[0]);
		PayResultActivity pr = Robolectric.buildActivity(PayResultActivity.class, r).setup().get();
		System.out.println("SCRATCH result screen=" + TestSupport.screenText(pr.getWindow().getDecorView()));
	}
}
