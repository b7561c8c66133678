/*
 * Fills three labels from the user that getUser returns. The password row starts
 * ResetPasswordActivity, and the logout button passes this activity to the same
 * CommonDialogs.onBackPressed call the home screen uses for Back. restoreActionBar sets a fixed
 * title.
 */
package com.ixtezo.pospal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixtezo.pospal.R;
import com.ixtezo.pospal.model.User;
import com.ixtezo.pospal.view.CommonDialogs;

/**
 * Account screen: the merchant, login and operator names of the user, the password change and the
 * logout (the same exit dialog as the home screen).
 */
public class AccountSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_setting);
        // toolbar must be assigned before the options menu is built; otherwise BaseActivity skips
        // restoreActionBar and the title is never set.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);

        TextView account_busi_name = (TextView) findViewById(R.id.account_busi_name);
        TextView account_login_name = (TextView) findViewById(R.id.account_login_name);
        TextView account_op_name = (TextView) findViewById(R.id.account_op_name);
        // When no user is in memory or the database, getUser has already started LoginActivity and
        // finished this screen and returns null. The labels then keep their layout text.
        User user = getUser();
        if (user != null) {
            account_busi_name.setText(user.getBusiName());
            account_login_name.setText(user.getLoginName());
            account_op_name.setText(user.getOpName());
        }

        View reset_password_layout = findViewById(R.id.reset_password_layout);
        reset_password_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountSettingActivity.this, ResetPasswordActivity.class);
                startActivity(intent);
            }
        });

        Button logout_btn = (Button) findViewById(R.id.logout_btn);
        logout_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout has no separate flow: it uses the back-press dialog, with this activity
                // as the one it acts on.
                CommonDialogs.onBackPressed(AccountSettingActivity.this);
            }
        });
    }

    @Override
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        // The action bar's own title display is turned off above, so toolbarTitle is the one the
        // user sees.
        actionBar.setTitle("账户设置");
        toolbarTitle.setText("账户设置");
    }
}
