package com.galravio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.galravio.company.main.CompanyMonitorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Before
    public void setUp() throws Exception {
        TrackingTestSupport.setUp();
    }

    @Test
    public void loginOpensMonitor() throws Exception {
        Intent intent = TrackingTestSupport.login("DEMO01", "fleet", "123456", false);
        assertEquals(CompanyMonitorActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.getBooleanExtra("isNoticeClick", true));
        CompanyMonitorActivity monitor = TrackingTestSupport.openMonitor(intent).get();
        System.out.println(TrackingTestSupport.screenText(monitor.getWindow().getDecorView()));
    }
}
