/*
 * Shows four alert-category rows for cloud messages: ignition, low voltage, speeding and
 * anti-removal. Tapping any row opens CloudMessageAlertActivity, passing a "title" extra that
 * names the tapped category, then plays a forward transition. When the fragment is destroyed it
 * dismisses the progress bar through BaseActivity before the base teardown runs.
 */
package com.aldetia.personal.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.galravio.cloud_jyxbd.R;
import com.galravio.main.BaseActivity;
import com.galravio.main.BaseFragment;
import com.aldetia.personal.message.CloudMessageAlertActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_message_cloud)
public class CloudMessageFragment extends BaseFragment {
    @ViewInject(R.id.activity_message_linear_ignition_cloud)
    LinearLayout mLinIgnition;
    @ViewInject(R.id.activity_message_linear_lowvoltage_cloud)
    LinearLayout mLinLowvoltage;
    @ViewInject(R.id.activity_message_linear_speeding_cloud)
    LinearLayout mLinSpeeding;
    @ViewInject(R.id.activity_message_linear_antidemolition_cloud)
    LinearLayout mLinAntidemolition;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy so the progress bar is dismissed while the fragment is still
        // being torn down.
        BaseActivity.disMissProgressBar();
        super.onDestroy();
    }

    /**
     * xUtils sends clicks on these four rows to this method, so a new row needs its id both here
     * and in the switch below.
     */
    @Event({R.id.activity_message_linear_ignition_cloud,R.id.activity_message_linear_lowvoltage_cloud
            ,R.id.activity_message_linear_speeding_cloud,R.id.activity_message_linear_antidemolition_cloud})
    private void touchMsgAlert(View v) {
        Intent intent = new Intent(getActivity(),CloudMessageAlertActivity.class);
        // Each case sets a different Chinese title for the same activity, and an id with no
        // matching case starts it with no "title" extra.
        switch (v.getId()) {
            case R.id.activity_message_linear_ignition_cloud:
                intent.putExtra("title","点火提醒");
                break;
            case R.id.activity_message_linear_lowvoltage_cloud:
                intent.putExtra("title","低电压提醒");
                break;
            case R.id.activity_message_linear_speeding_cloud:
                intent.putExtra("title","超速提醒");
                break;
            case R.id.activity_message_linear_antidemolition_cloud:
                intent.putExtra("title","防拆除提醒");
                break;
        }
        startActivity(intent);
        // Called right after startActivity so the forward animation applies to this launch.
        showForwardAnim();
    }
}
