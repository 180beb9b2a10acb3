/*
 * Builds one text row per value of the monitor's static mapLowpower, taking the plate and battery
 * parts of each star-separated value, and shows the rows in a plain ListView. Nothing refreshes
 * while the screen is open.
 */
package com.galravio.company.monitor;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galravio.company.main.CompanyMonitorActivity;
import com.galravio.main.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the vehicles that the monitor found at low battery, with plate and battery.
 */
public class LowpowerActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> rows = new ArrayList<String>();
        if (CompanyMonitorActivity.mapLowpower != null) {
            for (String value : CompanyMonitorActivity.mapLowpower.values()) {
                // plate*alarm,online,travelling*battery
                String[] parts = value.split("\\*");
                // Each value needs at least three parts; e.g. "A123*0,1,0*15" becomes "A123
                // 电量：15".
                rows.add(parts[0] + "  电量：" + parts[2]);
            }
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        setContentView(listView);
    }
}
