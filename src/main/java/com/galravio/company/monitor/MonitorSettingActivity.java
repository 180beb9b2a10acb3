package com.galravio.company.monitor;

import com.galravio.main.BaseActivity;

/**
 * A screen of the larger program; here it only opens with the extras the monitor gives it.
 */
public class MonitorSettingActivity extends BaseActivity {
}
