/*
 * Base of the app's screens: transition helpers, one process-wide progress dialog, and invite
 * resolution. requestInvite sends the code to the invite address. It saves the web and center
 * addresses and two addresses built from the login and load fields in preferences, and sets the
 * web, center and video values in TrackingApiConfig. Only then does it call the onInviteResolved
 * hook. On a parse or network failure it closes the dialog and shows a toast instead.
 */
package com.galravio.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.galravio.api.TrackingRequest;
import com.galravio.application.TrackingApiConfig;
import com.galravio.util.CommonUtil;
import com.galravio.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BaseActivity extends FragmentActivity {
    /**
     * Static so that any screen can close a dialog another one opened; it holds the Context of the
     * activity that showed it.
     */
    private static ProgressDialog progressBar;

    public void showForwardAnim() {
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    public void showBackwardAnim() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void showProgressBar(Context context, String message) {
        // Closing any earlier dialog first keeps at most one on screen.
        disMissProgressBar();
        progressBar = ProgressDialog.show(context, null, message);
    }

    public static void disMissProgressBar() {
        if (progressBar != null && progressBar.isShowing()) progressBar.dismiss();
        // Cleared even when not showing, so a later dismiss does nothing.
        progressBar = null;
    }

    /**
     * Resolves an invite code into the server addresses, stores them, then calls onInviteResolved.
     */
    public void requestInvite(String invite) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("Invite", invite);
        TrackingRequest.sendInviteRequest(this, map, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // All five keys must be present, or getString throws and no config field is
                    // set; preferences written before the missing key stay saved.
                    CommonUtil.setPreferences("CommonUrl", object.getString("web"));
                    CommonUtil.setPreferences("CenterAdress", object.getString("center"));
                    CommonUtil.setPreferences("AdUrl", "http://app.vendor.example/" + object.getString("login"));
                    CommonUtil.setPreferences("StartUrl", "http://app.vendor.example/" + object.getString("load"));
                    TrackingApiConfig.TRACKING_COMMON_URL = object.getString("web");
                    TrackingApiConfig.TRACKING_COMMON_CENTER = object.getString("center");
                    TrackingApiConfig.TRACKING_COMMON_VIDEO = object.getString("VideoPort");
                    // The dialog stays open on success; closing it is left to onInviteResolved.
                    onInviteResolved();
                } catch (JSONException e) {
                    disMissProgressBar();
                    ToastUtil.showShort("邀请码解析失败");
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String reason) {
                disMissProgressBar();
                ToastUtil.showShort("邀请码无效或网络异常");
            }
        });
    }

    protected void onInviteResolved() {
    }
}
