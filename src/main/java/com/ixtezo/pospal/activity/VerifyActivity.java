/*
 * Hosts the verification screen. A navigation drawer picks which fragment is shown in the
 * container. onActivityResult forwards a scanned code to sendVerifyRequest, and a successful reply
 * opens OrderConfirmActivity with the returned VerifyOrder. Fragments are tagged "pay_" plus the
 * one-based drawer position and are hidden and shown rather than replaced. lastFragment holds the
 * number of the visible one so that onResume can show it again. The toolbar title comes from
 * mTitle, which onSectionAttached sets and restoreActionBar writes into the custom title view.
 */
package com.ixtezo.pospal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ixtezo.pospal.R;
import com.ixtezo.pospal.action.ActionCallbackListener;
import com.ixtezo.pospal.action.AppAction;
import com.ixtezo.pospal.action.AppActionImpl;
import com.ixtezo.pospal.fragment.VerifyFragment;
import com.ixtezo.pospal.fragment.VerifyRecordFragment;
import com.ixtezo.pospal.model.VerifyOrder;

public class VerifyActivity extends BaseActivity implements VerifyNavigationDrawerFragment.NavigationDrawerCallbacks {
	
	@InjectView(R.id.toolbar)
    Toolbar mToolbar;
	
	/**
	 * One-based number of the fragment last shown, used to rebuild its "pay_" tag; it starts at 0,
	 * before any drawer selection.
	 */
	private int lastFragment = 0;
	
	private VerifyNavigationDrawerFragment mNavigationDrawerFragment;
	
	private CharSequence mTitle;
	
	/**
     * Toolbar title TextView.
     */
    @InjectView(value = R.id.toolbar_title)
    TextView toolbarTitle;
	
	/**
	 * Request code matched in onActivityResult to recognise a result coming back from the scan
	 * screen.
	 */
	private static final int REQUEST_VERIFY_SCAN = 6001;
	
	/**
	 * Intent extra key under which the scan result carries the decoded text.
	 */
	private static final String DECODED_CONTENT_KEY = "codedContent";
	
	private static final String DECODED_BITMAP_KEY = "codedBitmap";
	
	private AppAction appAction;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        // Injection must come before setSupportActionBar, because mToolbar stays null until
        // ButterKnife fills it.
        ButterKnife.inject(this);
        setSupportActionBar(mToolbar);
        mNavigationDrawerFragment = (VerifyNavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.verify_navigation_drawer);
        mTitle = getTitle();
        mToolbar.setTitle(mTitle);
        
        appAction = new AppActionImpl(this);
        
        // The drawer fragment was found in the layout set above, so this relies on setContentView
        // having run; it is given the toolbar and the drawer layout to attach to.
        mNavigationDrawerFragment.setUp(R.id.verify_navigation_drawer, mToolbar,(DrawerLayout) findViewById(R.id.verify_drawer_layout));
    }
	
	@Override
    public void onNavigationDrawerItemSelected(int position) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment f = null;
        // Tags are one-based: drawer position 0 gives "pay_1" and position 1 gives "pay_2".
        String tag = "pay_"+(position+1);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
    	f = fragmentManager.findFragmentByTag(tag);
    	// The hide is queued before any show. If the visible item is selected again, lastF and f
    	// are the same fragment and it still ends up visible after commit.
    	Fragment lastF = fragmentManager.findFragmentByTag("pay_"+lastFragment);
    	if (null != lastF) {
    		transaction.hide(lastF);
    	}
    	if (null == f) {
	        // Only number 2 creates a VerifyRecordFragment and records the add on the back stack.
	        // Number 1 and every other number create a VerifyFragment with no back-stack entry.
	        switch (position+1) {
	        case 1:
	        	f = VerifyFragment.newInstance(position+1);
	            transaction.add(R.id.container, f, tag);
	            lastFragment = position+1;
	        	break;
	        case 2:
	        	f = VerifyRecordFragment.newInstance(position+1);
	            transaction.add(R.id.container, f, tag);
	            transaction.addToBackStack(tag);
	            lastFragment = position+1;
	        	break;
	        default:
	        	f = VerifyFragment.newInstance(position+1);
	            transaction.add(R.id.container, f, tag);
	            lastFragment = position+1;
	        	break;
	        }
    	} else {
    		// A fragment already added is reused by showing it, which keeps its state. This show
    		// goes on the back stack, so Back undoes it.
    		transaction.show(f);
    		transaction.addToBackStack(tag);
    		lastFragment = position+1;
    	}
        transaction.commit();
    }

    @Override
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // The action bar's own title display is switched off, and the text goes into the
        // toolbarTitle view instead.
        actionBar.setNavigationMode(actionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setTitle(mTitle);
        toolbarTitle.setText(mTitle);
    }
    
    /**
     * Numbers 1 and 2 pick a section title; any other number leaves mTitle unchanged. The new
     * title appears only when restoreActionBar next runs.
     */
    public void onSectionAttached(int number) {
        switch (number) {
            case 1:
                mTitle = getString(R.string.pay_title_section5);
                break;
            case 2:
                mTitle = getString(R.string.pay_title_section6);
                break;
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        Log.d("ixtezo", "VerifyActivity onResume");
        // Shows again the fragment recorded in lastFragment. If no fragment carries that tag, no
        // transaction is committed.
        Fragment f = getSupportFragmentManager().findFragmentByTag("pay_"+lastFragment);
        Log.d("ixtezo", "VerifyActivity onResume " +lastFragment +" " + (null==f));
        if (null != f) {
        	getSupportFragmentManager().beginTransaction().show(f).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.code_pay, menu);
            restoreActionBar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The return action closes this activity and goes back to the screen that started it.
        if (id == R.id.action_return) {
			finish();
			return true;
        }

        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for REQUEST_VERIFY_SCAN is handled. A cancelled scan or a null
        // data intent does nothing.
        if (requestCode == REQUEST_VERIFY_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
            	String verifyCode = data.getStringExtra(DECODED_CONTENT_KEY);
                // 解析二维码生成的内容
                Log.d("ixtezo", verifyCode);
                // The current user's IMEI is passed as the device code, and both values are
                // carried on into the confirmation screen.
                sendVerifyRequest(verifyCode, getCurrentUser().getImei());
            }
        }
    }
    
    private void sendVerifyRequest(final String verifyCode, final String deviceCode) {
    	
    	// The call is asynchronous, and one of the two callbacks later runs with the outcome. The
    	// final parameters are captured so that onSuccess can forward them.
    	appAction.sendVerfiyRequest(getCurrentUser(), verifyCode, deviceCode, "1", new ActionCallbackListener<VerifyOrder>() {
			
			@Override
			public void onSuccess(VerifyOrder data) {
				Intent intent = new Intent();
				intent.putExtra("verifyCode", verifyCode);
				intent.putExtra("deviceCode", deviceCode);
				// The order travels as an intent extra, so VerifyOrder must be Serializable or
				// Parcelable; VerifyDetailActivity reads this same key with getSerializableExtra.
				intent.putExtra("verifyOrder", data);
				intent.setClass(VerifyActivity.this, OrderConfirmActivity.class);
        		startActivity(intent);
			}
			
			@Override
			public void onFailure(String errorEvent, String message) {
				// The server's message is shown as a long toast.
				Toast.makeText(VerifyActivity.this, message, Toast.LENGTH_LONG).show();
			}
		});
    }

}
