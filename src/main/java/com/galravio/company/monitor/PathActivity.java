/*
 * listNotes is static, so it lives with the process rather than the screen and is shared by every
 * instance.
 */
package com.galravio.company.monitor;

import com.galravio.main.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen of the larger program; here it only opens with the extras the monitor gives it.
 * listNotes holds the track notes that a switch of account clears.
 */
public class PathActivity extends BaseActivity {
    public static List<String> listNotes = new ArrayList<String>();
}
