/*
 * Robolectric test of the message centre. Each of the four category rows on CloudMessageActivity
 * must start CloudMessageAlertActivity with its own title extra, and the alert screen must show
 * that title in its first view. The rows and titles arrays are parallel, so index i of one belongs
 * to index i of the other.
 */
package com.galravio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldetia.personal.message.CloudMessageActivity;
import com.aldetia.personal.message.CloudMessageAlertActivity;
import com.galravio.cloud_jyxbd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    @Test
    public void eachCategoryOpensItsAlerts() throws Exception {
        TrackingTestSupport.setUp();
        CloudMessageActivity messages = Robolectric.buildActivity(CloudMessageActivity.class).setup().get();
        int[] rows = {R.id.activity_message_linear_ignition_cloud, R.id.activity_message_linear_lowvoltage_cloud,
                R.id.activity_message_linear_speeding_cloud, R.id.activity_message_linear_antidemolition_cloud};
        String[] titles = {"点火提醒", "低电压提醒", "超速提醒", "防拆除提醒"};
        for (int i = 0; i < rows.length; i++) {
            // Pauses before each click, then idles the main looper so the click's posted work has
            // run before the started Intent is read.
            TrackingTestSupport.pause();
            messages.findViewById(rows[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity consumes the Intent, so each pass sees only the activity its
            // own click started.
            Intent intent = shadowOf(messages).getNextStartedActivity();
            assertEquals(CloudMessageAlertActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(titles[i], intent.getStringExtra("title"));
        }
        CloudMessageAlertActivity alerts = Robolectric.buildActivity(CloudMessageAlertActivity.class,
                new Intent().putExtra("title", "超速提醒")).setup().get();
        // The title must be the first child of the alert screen's content root.
        assertEquals("超速提醒", ((TextView) ((ViewGroup) alerts.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
    }
}
