/*
 * Changes the signed-in user's password from a form with three fields. A click on the confirm
 * button checks the fields in order, then sends the login name of getUser() with the old and new
 * password through AppActionImpl, and its callback reports the outcome with a toast.
 */
package com.ixtezo.pospal.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtezo.pospal.R;
import com.ixtezo.pospal.action.ActionCallbackListener;
import com.ixtezo.pospal.action.AppAction;
import com.ixtezo.pospal.action.AppActionImpl;
import com.ixtezo.pospal.view.CommonDialogs;

public class ResetPasswordActivity extends BaseActivity {
    private AppAction appAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        appAction = new AppActionImpl(this);
        final TextView current_password_edit = (TextView) findViewById(R.id.current_password_edit);
        final TextView new_password_edit = (TextView) findViewById(R.id.new_password_edit);
        final TextView confirm_password_edit = (TextView) findViewById(R.id.confirm_password_edit);
        Button confirm_password_btn = (Button) findViewById(R.id.confirm_password_btn);
        confirm_password_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks stop at the first empty field, and its error text goes into that
                // field's hint, which shows because the field is empty. Example: with the old
                // password filled and the new one empty, only the new field shows its hint and no
                // request is sent.
                final String oldPassword = current_password_edit.getText().toString();
                if (TextUtils.isEmpty(oldPassword)) {
                    current_password_edit.setHint("原始密码不能为空");
                    return;
                }
                String newPassword = new_password_edit.getText().toString();
                if (TextUtils.isEmpty(newPassword)) {
                    new_password_edit.setHint("密码不能为空");
                    return;
                }
                String confirmPassword = confirm_password_edit.getText().toString();
                if (TextUtils.isEmpty(confirmPassword)) {
                    confirm_password_edit.setHint("确认密码不能为空");
                    return;
                }
                // When the new and confirm texts differ, the click ends here with no request and
                // no message to the user.
                if (!newPassword.equals(confirmPassword)) {
                    return;
                }
                appAction.reset(getUser().getLoginName(), oldPassword, newPassword, new ActionCallbackListener<Void>() {
                    @Override
                    public void onSuccess(Void data) {

                        // Only onSuccess leaves the screen: it calls CommonDialogs.onBackPressed
                        // with this activity, and the toast still uses the activity as its
                        // context.
                        CommonDialogs.onBackPressed(ResetPasswordActivity.this);
                        Toast.makeText(ResetPasswordActivity.this, "密码修改成功", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailure(String errorEvent, String message) {
                        // On failure the form stays filled in, and the toast shows the message
                        // text as the callback gives it.
                        Toast.makeText(ResetPasswordActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                });
            }

        });

    }

    @Override
    public void restoreActionBar() {
        // The action bar's own title is hidden, so the visible title is the text of toolbarTitle,
        // the view that onCreate looks up in the toolbar layout.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setTitle("密码修改");
        toolbarTitle.setText("密码修改");
    }
}
