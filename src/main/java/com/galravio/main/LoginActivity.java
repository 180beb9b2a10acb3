/*
 * Drives company login in two requests. login checks the three fields, opens the progress dialog
 * and resolves the invite code. onInviteResolved then validates the account and password against
 * the newly set common address. On success it saves the entered values and the auto-login choice,
 * puts the returned uid and token in Resource, and opens the monitor, finishing this screen. Every
 * failure closes the dialog and shows a toast.
 */
package com.galravio.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galravio.api.TrackingRequest;
import com.galravio.application.Resource;
import com.galravio.cloud_jyxbd.R;
import com.galravio.company.main.CompanyMonitorActivity;
import com.galravio.util.CommonUtil;
import com.galravio.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.HashMap;
import java.util.Map;

/**
 * Company login. Started from the launcher with auto login on, it opens the monitor at once and the
 * monitor logs in itself.
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
    @ViewInject(R.id.activity_login_edittext_invite)
    EditText etInvite;
    @ViewInject(R.id.activity_login_edittext_account)
    EditText etAccount;
    @ViewInject(R.id.activity_login_edittext_password)
    EditText etPassword;
    @ViewInject(R.id.activity_login_checkbox_auto)
    CheckBox cbAutoLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a launcher intent auto-logs in; any other start shows the form. The cast holds
        // because getPreference returns a Boolean for Boolean.class, and the check runs before
        // injection, so that path does no view work.
        if (Intent.ACTION_MAIN.equals(getIntent().getAction()) && (boolean) CommonUtil.getPreference("cAutoLogin", Boolean.class)) {
            openMonitor();
            return;
        }
        x.view().inject(this);
        // Pre-fills invite and account from the last successful login; the password is not filled
        // in.
        etInvite.setText((String) CommonUtil.getPreference("cInvite", String.class));
        etAccount.setText((String) CommonUtil.getPreference("cAccount", String.class));
    }

    @Event(R.id.activity_login_button_login)
    private void login(View v) {
        // Values are trimmed before checking, so fields of spaces count as empty, and the trimmed
        // text is what gets sent.
        if (TextUtils.isEmpty(etInvite.getText().toString().trim()) || TextUtils.isEmpty(etAccount.getText().toString().trim())
                || TextUtils.isEmpty(etPassword.getText().toString().trim())) {
            ToastUtil.showShort("请输入邀请码、账号和密码");
            return;
        }
        // The dialog opened here is closed by requestInvite on failure, or by the callbacks in
        // onInviteResolved.
        showProgressBar(this, "正在登录...");
        requestInvite(etInvite.getText().toString().trim());
    }

    @Override
    protected void onInviteResolved() {
        // The fields are read again after the invite round trip, so edits made meanwhile are what
        // is sent.
        final String account = etAccount.getText().toString().trim(), password = etPassword.getText().toString().trim();
        Map<String, String> map = new HashMap<String, String>();
        map.put("user", account);
        map.put("psw", password);
        TrackingRequest.sendRequest(this, "validate", map, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String result) {
                disMissProgressBar();
                try {
                    JSONObject object = new JSONObject(result);
                    // An answer containing ErrorCode counts as a wrong account or password, but
                    // only once it has parsed as a JSON object; a non-object answer shows the
                    // generic failure instead.
                    if (result.contains("ErrorCode")) {
                        ToastUtil.showShort("账号或密码错误");
                        return;
                    }
                    // Stored only after validation succeeds, so a failed attempt never overwrites
                    // the last working values.
                    CommonUtil.setPreferences("cInvite", etInvite.getText().toString().trim());
                    CommonUtil.setPreferences("cAccount", account);
                    CommonUtil.setPreferences("cPassword", password);
                    CommonUtil.setPreferences("cAutoLogin", cbAutoLogin.isChecked());
                    CommonUtil.setPreferences("lastLoginTypeIsPersonal", false);
                    // Every later TrackingRequest carries these two values.
                    Resource.EVUid = object.optString("Uid");
                    Resource.EVToken = object.optString("Token");
                    openMonitor();
                } catch (JSONException e) {
                    ToastUtil.showShort("登录失败");
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String reason) {
                disMissProgressBar();
                // The reason is the network text built by TrackingRequest, shown as is.
                ToastUtil.showShort(reason);
            }
        });
    }

    private void openMonitor() {
        Intent intent = new Intent(this, CompanyMonitorActivity.class);
        // The monitor is always opened as a plain start, not from a notice and with no plate.
        intent.putExtra("isNoticeClick", false);
        intent.putExtra("plate", "");
        startActivity(intent);
        showForwardAnim();
        // Finishing takes the login screen off the back stack, so back from the monitor does not
        // return here.
        finish();
    }
}
