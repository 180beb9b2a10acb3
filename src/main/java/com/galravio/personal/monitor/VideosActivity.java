package com.galravio.personal.monitor;

import com.galravio.main.BaseActivity;

/**
 * A screen of the larger program; here it only opens with the extras the monitor gives it.
 */
public class VideosActivity extends BaseActivity {
}
