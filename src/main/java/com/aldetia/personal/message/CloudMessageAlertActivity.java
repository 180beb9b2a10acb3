/*
 * Shows the "title" extra of its starting intent in a single text view that fills the screen;
 * nothing else is loaded.
 */
package com.aldetia.personal.message;

import android.os.Bundle;
import android.widget.TextView;

import com.galravio.main.BaseActivity;

/**
 * The alerts of one category; here it shows the category given as "title".
 */
public class CloudMessageAlertActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("title"));
        setContentView(title);
    }
}
