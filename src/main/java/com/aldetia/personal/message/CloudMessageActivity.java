/*
 * Puts a CloudMessageFragment into the screen's content view on a first start only; on a restore
 * the fragment manager brings the earlier fragment back, so adding it again would stack two
 * copies.
 */
package com.aldetia.personal.message;

import android.os.Bundle;

import com.aldetia.personal.fragment.CloudMessageFragment;
import com.galravio.main.BaseActivity;

/**
 * Hosts the message categories.
 */
public class CloudMessageActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CloudMessageFragment()).commit();
        }
    }
}
