/*
 * Robolectric tests of the company monitor screen, opened as the fleet account before each test.
 * The helpers act as a user would: click pauses, clicks and idles the main looper; row binds a
 * fresh list row; pageList and pageHeader read the four vehicle pages; popupView reads the latest
 * popup. The tests then check CompanyMonitorActivity's static selection and status fields, started
 * Intents, toasts and the command lines in stubOutput. A shadow geocoder places every position on
 * one street, so address lookups give a fixed answer.
 */
package com.galravio;

import static com.galravio.TrackingTestSupport.pause;
import static com.galravio.TrackingTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.galravio.cloud_jyxbd.R;
import com.galravio.company.interfas.DataResult;
import com.galravio.company.main.CompanyMonitorActivity;
import com.galravio.company.main.DetailInfoActivity;
import com.galravio.company.monitor.AlarmRecordActivity;
import com.galravio.company.monitor.LowpowerActivity;
import com.galravio.company.monitor.MonitorSettingActivity;
import com.galravio.company.monitor.PathActivity;
import com.galravio.company.monitor.StreetActivity;
import com.galravio.company.service.DataService;
import com.galravio.company.service.VehicleService;
import com.galravio.main.LoginActivity;
import com.galravio.navi.NaviOverviewActivity;
import com.galravio.personal.monitor.ReviewVideosActivity;
import com.galravio.personal.monitor.VideosActivity;
import com.galravio.util.CommonUtil;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The Config annotation swaps Robolectric's Geocoder for StreetGeocoder in every test of this
 * class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MonitorTest.StreetGeocoder.class)
public class MonitorTest {
    /** The device's geocoder: every position is on one street. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        /**
         * Ignores the coordinates and maxResults and returns one fixed address, which the info
         * window test waits to see.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, "深圳市南山区科技园路1号");
            return Collections.singletonList(address);
        }
    }

    /**
     * The controller is kept so a test can drive the lifecycle, such as pausing and resuming;
     * monitor is the activity it built.
     */
    private ActivityController<CompanyMonitorActivity> controller;
    private CompanyMonitorActivity monitor;

    @Before
    public void setUp() throws Exception {
        TrackingTestSupport.setUp();
        // Logs in as fleet and opens the monitor, so every test starts with 8 vehicles, 5 group
        // entries and one round of real-time data already loaded.
        controller = TrackingTestSupport.monitorAsFleet();
        monitor = controller.get();
    }

    /** A field of the monitor that the screen does not show. */
    private Object field(String name) throws Exception {
        // setAccessible lets private fields be read. getDeclaredField throws NoSuchFieldException
        // if a field is renamed, which fails the test instead of reading a wrong value.
        Field field = CompanyMonitorActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(monitor);
    }

    /** Does the device's part: a location fix arrives. */
    private void locate() {
        // A "gps" fix at 22.54, 113.95, handed straight to the monitor's listener. Navigation and
        // the location button need such a fix before they can use the user's own position.
        AMapLocation location = new AMapLocation("gps");
        location.setLatitude(22.54);
        location.setLongitude(113.95);
        monitor.onLocationChanged(location);
    }

    /** Hands the monitor a round of real-time rows, as DataService does. */
    private void deliver(String rows) throws Exception {
        // Feeds the monitor's private DataResult callback directly: index 0 gets the rows, then
        // index 1 gets an empty array, so no service round is needed.
        DataResult dataResult = (DataResult) field("dataResult");
        dataResult.content(0, new JSONArray(rows));
        dataResult.content(1, new JSONArray());
    }

    private void click(int id) throws InterruptedException {
        click(monitor.findViewById(id));
    }

    private void click(View view) throws InterruptedException {
        // pause comes from TrackingTestSupport; idling the main looper afterwards runs the work
        // the click posted, so assertions see its result.
        pause();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A row of a list as its adapter binds it. */
    private View row(ListView list, int position) {
        // Passing no convertView makes the adapter bind a new row on every call, so a row fetched
        // earlier keeps its own views and listeners.
        return list.getAdapter().getView(position, null, list);
    }

    private ListView pageList(int page) {
        // Page indices follow the headers: 0 shows all vehicles by group, 1 online, 2 offline and
        // 3 alarm.
        return (ListView) monitor.getSupportFragmentManager().getFragments().get(page).getView().findViewById(R.id.fragment_group_listview);
    }

    private String pageHeader(int page) {
        return ((TextView) monitor.getSupportFragmentManager().getFragments().get(page).getView().findViewById(R.id.vehiclenum)).getText().toString();
    }

    private String plate(View row) {
        return ((TextView) row.findViewById(R.id.layout_vehicle_textview_plate)).getText().toString();
    }

    private void search(String key) throws InterruptedException {
        // Opens the search box first; setting the text alone then refreshes the results list, with
        // no further click.
        click(R.id.activity_monitor_imageview_search);
        ((EditText) monitor.findViewById(R.id.activity_monitor_edittext_search)).setText(key);
    }

    private View popupView(int id) {
        // Reads the application's latest popup window, so it must be called after the click that
        // opened the popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(id);
    }

    private Intent nextStarted() {
        // Consumes the next started Intent; it returns null when nothing was started, which one
        // control test relies on.
        return shadowOf(monitor).getNextStartedActivity();
    }

    private AMap map() {
        return ((MapView) monitor.findViewById(R.id.activity_monitor_mapview)).getMap();
    }

    @Test
    public void loadsTheAccountsGroupsAndVehicles() {
        // Five group entries and eight vehicles; the first vehicle's key C holds plate 粤B12345.
        assertEquals(5, CompanyMonitorActivity.arrayEmu.length());
        assertEquals(8, CompanyMonitorActivity.arrayVehicle.length());
        assertEquals("粤B12345", CompanyMonitorActivity.arrayVehicle.optJSONObject(0).optString("C"));
    }

    @Test
    public void derivesStatesAndLowPowerFromRealTimeData() {
        // Each mapStatus value holds three comma-separated bits per vehicle id: 103 has all set,
        // 105 has the last one clear, and 104 has none.
        assertEquals("1,1,1", CompanyMonitorActivity.mapStatus.get("103"));
        assertEquals("1,1,0", CompanyMonitorActivity.mapStatus.get("105"));
        assertEquals("0,0,0", CompanyMonitorActivity.mapStatus.get("104"));
        // Two vehicles are low on power. Each entry is the plate, an asterisk and the level, for
        // example 粤B23456*20% for 102, and the entry for 107 ends in 25%.
        assertEquals(2, CompanyMonitorActivity.mapLowpower.size());
        assertTrue(CompanyMonitorActivity.mapLowpower.get("102").startsWith("粤B23456*"));
        assertTrue(CompanyMonitorActivity.mapLowpower.get("107").endsWith("*25%"));
    }

    @Test
    public void groupTreeDrillsDownAndBack() throws Exception {
        // The root level lists two entries. Tapping the first group's name opens it: three
        // children, row 0 the subgroup 一分队 and row 2 the vehicle 粤B56789, and the header turns
        // into a back link.
        assertEquals("车辆总数:8", pageHeader(0));
        ListView list = pageList(0);
        assertEquals("总部车队", plate(row(list, 0)));
        assertEquals(2, list.getAdapter().getCount());
        row(list, 0).findViewById(R.id.layout_vehicle_textview_plate).performClick();
        list = pageList(0);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("一分队", plate(row(list, 0)));
        assertEquals("粤B56789", plate(row(list, 2)));
        assertEquals("返回上一级", pageHeader(0));
        // Clicking that header returns to the root, with two entries and the total header again.
        click(monitor.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.vehiclenum));
        assertEquals(2, pageList(0).getAdapter().getCount());
        assertEquals("车辆总数:8", pageHeader(0));
    }

    @Test
    public void stateTabsListAndFocusTheirVehicles() throws Exception {
        // Six online plus two offline make the eight vehicles; two of them are raising alarms.
        assertEquals("在线车辆:6辆", pageHeader(1));
        assertEquals("离线车辆:2辆", pageHeader(2));
        assertEquals("报警车辆:2辆", pageHeader(3));
        assertEquals("粤B45678", plate(row(pageList(2), 0)));
        // Tapping a tab header focuses a vehicle from it: the alarm tab gives 103 and the offline
        // tab gives 104.
        click(R.id.window_vehicle_textview_tab_alarm);
        assertEquals("103", CompanyMonitorActivity.CarID);
        click(R.id.window_vehicle_textview_tab_offline);
        assertEquals("104", CompanyMonitorActivity.CarID);
    }

    @Test
    public void checkingAGroupSelectsItsNestedVehiclesAndClearEmptiesIt() throws Exception {
        // Opens the first group, then checks the subgroup in row 1. Checking it selects the three
        // vehicles nested below it, 103, 104 and 108, so the monitor button shows 3.
        row(pageList(0), 0).findViewById(R.id.layout_vehicle_textview_plate).performClick();
        row(pageList(0), 1).findViewById(R.id.layout_vehicle_select_cb).performClick();
        assertEquals("监控[3]", CompanyMonitorActivity.tvMonitor.getText().toString());
        assertTrue(CompanyMonitorActivity.selectVehicle.keySet().containsAll(Arrays.asList(103, 104, 108)));
        // Clear empties both the vehicle and the group selections, and the clear label's count
        // drops to 0.
        click(R.id.activity_monitor_textview_clear_monitor);
        assertEquals("清除[0]", CompanyMonitorActivity.tvClear.getText().toString());
        assertTrue(CompanyMonitorActivity.selectGroup.isEmpty());
    }

    @Test
    public void monitorMarksSelectedVehiclesAndArrowsStepThroughThem() throws Exception {
        // Checks the first two online vehicles, 101 and 102. Monitor focuses 101 and sets the
        // location icon to lc_people; the right arrow then steps to 102 and wraps back to 101.
        row(pageList(1), 0).findViewById(R.id.layout_vehicle_select_cb).performClick();
        row(pageList(1), 1).findViewById(R.id.layout_vehicle_select_cb).performClick();
        click(R.id.activity_monitor_textview_monitor);
        assertEquals("101", CompanyMonitorActivity.CarID);
        assertEquals(R.drawable.lc_people, shadowOf(((ImageView) monitor.findViewById(R.id.activity_monitor_imageview_location)).getDrawable()).getCreatedFromResId());
        click(R.id.activity_monitor_imageview_right);
        assertEquals("102", CompanyMonitorActivity.CarID);
        click(R.id.activity_monitor_imageview_right);
        assertEquals("101", CompanyMonitorActivity.CarID);
    }

    @Test
    public void searchMatchesPlateDeviceOrSim() throws Exception {
        // Search matches part of a plate, a device number or a SIM. "B345" finds one vehicle,
        // 865000000000107 finds 粤B78901, and "沪A" finds none, so the no-result text shows.
        search("B345");
        ListView results = (ListView) monitor.findViewById(R.id.window_select_listview_select);
        assertEquals(1, results.getAdapter().getCount());
        // Tapping a result's plate focuses that vehicle, here 103.
        row(results, 0).findViewById(R.id.layout_vehicle_textview_plate).performClick();
        assertEquals("103", CompanyMonitorActivity.CarID);
        ((EditText) monitor.findViewById(R.id.activity_monitor_edittext_search)).setText("865000000000107");
        assertEquals("粤B78901", plate(row(results, 0)));
        ((EditText) monitor.findViewById(R.id.activity_monitor_edittext_search)).setText("沪A");
        assertEquals(View.VISIBLE, monitor.findViewById(R.id.window_select_textview_select_noresult).getVisibility());
    }

    @Test
    public void infoWindowShowsTheVehicleAndOpensItsScreens() throws Exception {
        // Focuses 粤B34567, vehicle 103. Its info window shows speed 98, a north-east heading, 70%
        // power and a speeding alarm.
        focus("B345");
        View window = monitor.getInfoWindow(null);
        TextView info = window.findViewById(R.id.layout_marker_textview_info);
        String text = info.getText().toString();
        assertTrue(text, text.contains("车牌：粤B34567") && text.contains("速度：98") && text.contains("方向：东北")
                && text.contains("电量：70%") && text.contains("报警：超速") && text.contains("行驶："));
        // The address line fills in after the text above appears, from StreetGeocoder, so the test
        // polls for it.
        waitUntil(() -> info.getText().toString().contains("地址：深圳市南山区科技园路1号"));

        // Each link opens its screen with the vehicle's data: the path screen gets the plate, and
        // the detail screen gets id 103 and power 70%.
        click(window.findViewById(R.id.layout_marker_textview_path));
        Intent path = nextStarted();
        assertEquals(PathActivity.class.getName(), path.getComponent().getClassName());
        assertEquals("粤B34567", path.getStringExtra("plate"));
        click(window.findViewById(R.id.layout_marker_textview_detail));
        Intent detail = nextStarted();
        assertEquals(DetailInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("103", detail.getStringExtra("vehicleid"));
        assertEquals("70%", detail.getStringExtra("ele"));
        // Navigation is refused with a toast while no own position is known; after locate it
        // starts NaviOverviewActivity with the state value 273.
        click(window.findViewById(R.id.layout_marker_textview_lead));
        assertEquals("未获取到当前位置信息", ShadowToast.getTextOfLatestToast());
        locate();
        click(window.findViewById(R.id.layout_marker_textview_lead));
        Intent navi = nextStarted();
        assertEquals(NaviOverviewActivity.class.getName(), navi.getComponent().getClassName());
        assertEquals("273", navi.getStringExtra("naviVehState"));
    }

    @Test
    public void mapToolsToggleAndOpenStreetView() throws Exception {
        // The map tools toggle in place: the map type switches to satellite, and traffic turns on
        // and swaps its icon.
        click(R.id.activity_monitor_imageview_maptype);
        assertEquals(AMap.MAP_TYPE_SATELLITE, map().getMapType());
        click(R.id.activity_monitor_imageview_traffic);
        assertEquals("正在打开路况", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_traffic_1, shadowOf(((ImageView) monitor.findViewById(R.id.activity_monitor_imageview_traffic)).getDrawable()).getCreatedFromResId());
        // The location button first asks for a fix; once one has arrived, the same button switches
        // to the person's position.
        click(R.id.activity_monitor_imageview_location);
        assertEquals("正在获取您的位置", ShadowToast.getTextOfLatestToast());
        locate();
        click(R.id.activity_monitor_imageview_location);
        assertEquals("正在切换人的位置", ShadowToast.getTextOfLatestToast());
        // Street view opens for 粤B12345 at longitude 113.9432.
        click(R.id.activity_monitor_img_street);
        Intent street = nextStarted();
        assertEquals(StreetActivity.class.getName(), street.getComponent().getClassName());
        assertEquals("粤B12345", street.getStringExtra("plate"));
        assertEquals("113.9432", street.getStringExtra("lon"));
    }

    @Test
    public void ownLocationKeepsOneClientAndOneMarker() throws Exception {
        // After a pause and a resume, the client read before the pause must end up stopped; the
        // test polls for that.
        AMapLocationClient client = (AMapLocationClient) field("locationClient");
        controller.pause().resume();
        waitUntil(() -> !client.isStarted());
        // A second fix removes the marker drawn for the first, so only one person marker remains.
        locate();
        Marker people = (Marker) field("mkPeople");
        locate();
        assertTrue(people.isRemoved());
    }

    @Test
    public void roundsAfterASelectionOrWithAnUnlistedAlarmAreShown() throws Exception {
        focus("B123");
        // Clears the location button's tag so the next round has to set it again.
        monitor.findViewById(R.id.activity_monitor_imageview_location).setTag(null);
        // One round for vehicle 101 with an empty alarm list under H must set the tag back to
        // "Peo", and the info window then shows no alarm line.
        deliver("[{\"F\":\"101\",\"A\":\"2026-12-16 10:00:00\",\"B\":\"113.9432\",\"C\":\"22.5405\",\"D\":\"56\",\"E\":\"90\",\"G\":\"273\",\"H\":\"[]\",\"K\":\"85%\"}]");
        assertEquals("Peo", monitor.findViewById(R.id.activity_monitor_imageview_location).getTag());
        String text = ((TextView) monitor.getInfoWindow(null).findViewById(R.id.layout_marker_textview_info)).getText().toString();
        assertTrue(text, text.contains("车牌：粤B12345") && !text.contains("报警"));
    }

    @Test
    public void reportsListLowPowerVehiclesAndOpenAlarmHistory() throws Exception {
        // Selects the first online vehicle, then opens the low-power report from the reports
        // popup. Its list holds the two low-power vehicles as plate, two spaces and power, for
        // example "粤B23456  电量：20%".
        row(pageList(1), 0).findViewById(R.id.layout_vehicle_select_cb).performClick();
        click(R.id.activity_monitor_linear_lowpower);
        click(popupView(R.id.layout_report_low_power_tv));
        Intent lowpower = nextStarted();
        assertEquals(LowpowerActivity.class.getName(), lowpower.getComponent().getClassName());
        ViewGroup content = Robolectric.buildActivity(LowpowerActivity.class, lowpower).setup().get().findViewById(android.R.id.content);
        ListView list = (ListView) content.getChildAt(0);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(Arrays.asList(list.getAdapter().getItem(0), list.getAdapter().getItem(1)).contains("粤B23456  电量：20%"));
        // Alarm history opens for the selected vehicle 粤B12345, with id 101.
        click(R.id.activity_monitor_linear_alarmrecord);
        Intent alarm = nextStarted();
        assertEquals(AlarmRecordActivity.class.getName(), alarm.getComponent().getClassName());
        assertEquals("粤B12345", alarm.getStringExtra("vehicle"));
        assertEquals("101", alarm.getStringExtra("vehid"));
    }

    @Test
    public void controlCentreSendsCommandsForTheCurrentVehicle() throws Exception {
        // Selects an online vehicle, then focuses 粤B56789, so the commands go to vehicle 105.
        row(pageList(1), 0).findViewById(R.id.layout_vehicle_select_cb).performClick();
        focus("B567");
        // Cutting oil asks for the account password; with 123456 it sends type oil with content 1.
        control(R.id.layout_control_break_off_tv);
        ((EditText) popupView(R.id.dialog_common_edit_pwd)).setText("123456");
        click(popupView(R.id.dialog_common_edit_certain_tv));
        waitUntil(() -> TrackingTestSupport.stubOutput.contains("COMMAND uid=1001 vehicle=105 plate=粤B56789 type=oil content=1"));
        // Confirming the power dialog with its defaults sends content 23*010001.
        control(R.id.layout_control_electric_tv);
        click(popupView(R.id.dialog_electr_certain_tv));
        waitUntil(() -> TrackingTestSupport.stubOutput.contains("COMMAND uid=1001 vehicle=105 plate=粤B56789 type=electric content=23*010001"));
    }

    @Test
    public void videoScreensGetTheVehiclesCameraDetails() throws Exception {
        // Selects and focuses 粤B67890 from search. Live video then receives its plate, device type
        // GPRS_DVR and camera count 4, and playback opens ReviewVideosActivity.
        search("B678");
        row((ListView) monitor.findViewById(R.id.window_select_listview_select), 0).findViewById(R.id.layout_vehicle_select_cb).performClick();
        row((ListView) monitor.findViewById(R.id.window_select_listview_select), 0).findViewById(R.id.layout_vehicle_textview_plate).performClick();
        click(R.id.activity_monitor_linear_video);
        click(popupView(R.id.layout_current_video_tv));
        Intent live = nextStarted();
        assertEquals(VideosActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("粤B67890", live.getStringExtra("CarPlate"));
        assertEquals("GPRS_DVR", live.getStringExtra("DevType"));
        assertEquals("4", live.getStringExtra("CameraNum"));
        click(R.id.activity_monitor_linear_video);
        click(popupView(R.id.layout_review_video_tv));
        assertEquals(ReviewVideosActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void exitAsksThenSwitchesAccountOrFinishes() throws Exception {
        // Back opens a confirmation dialog. Its positive button switches account: LoginActivity
        // starts and the monitor finishes.
        monitor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(monitor.isFinishing());
    }

    @Test
    public void exitConfirmedFinishesAndStopsBothServices() throws Exception {
        // The settings button asks the same question. Its negative button exits, stopping
        // DataService and then VehicleService, in that order.
        click(R.id.activity_monitor_imageview_setting);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(monitor.isFinishing());
        assertEquals(DataService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertEquals(VehicleService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    /**
     * Searches, then taps the first result's plate, which focuses that vehicle.
     */
    private void focus(String key) throws InterruptedException {
        search(key);
        row((ListView) monitor.findViewById(R.id.window_select_listview_select), 0).findViewById(R.id.layout_vehicle_textview_plate).performClick();
    }

    /**
     * Opens the control popup, then taps one entry in it; popupView can only be read after the
     * first click has opened the popup.
     */
    private void control(int entry) throws InterruptedException {
        click(R.id.activity_monitor_linear_control);
        click(popupView(entry));
    }

    @Test
    public void uncheckingANestedGroupKeepsVehiclesPickedOutsideIt() throws Exception {
        // Row 1 is a subgroup of three vehicles and row 2 is vehicle 105. Checking both gives a
        // count of 4; unchecking the subgroup then drops only its three, leaving 105 and no
        // selected group.
        row(pageList(0), 0).findViewById(R.id.layout_vehicle_textview_plate).performClick();
        // The same bound row is clicked twice, so the second click turns its checkbox back off.
        View second = row(pageList(0), 1);
        second.findViewById(R.id.layout_vehicle_select_cb).performClick();
        row(pageList(0), 2).findViewById(R.id.layout_vehicle_select_cb).performClick();
        assertEquals("监控[4]", CompanyMonitorActivity.tvMonitor.getText().toString());
        second.findViewById(R.id.layout_vehicle_select_cb).performClick();
        assertEquals("监控[1]", CompanyMonitorActivity.tvMonitor.getText().toString());
        assertTrue(CompanyMonitorActivity.selectVehicle.containsKey(105));
        assertTrue(CompanyMonitorActivity.selectGroup.isEmpty());
    }

    /**
     * The resource id the row's state icon was created from.
     */
    private int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.layout_vehicle_imageview_state)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listIconsFollowTheStatusBits() throws Exception {
        // Online rows 0 to 2 show the online, parking and alarm icons, following their status
        // bits.
        ListView online = pageList(1);
        assertEquals(R.drawable.ic_car_online, icon(row(online, 0)));
        assertEquals(R.drawable.ic_car_parking, icon(row(online, 1)));
        assertEquals(R.drawable.ic_car_alarm, icon(row(online, 2)));
        // Offline row 1 is 粤B89012, which shows the offline icon.
        View noData = row(pageList(2), 1);
        assertEquals("粤B89012", plate(noData));
        assertEquals(R.drawable.ic_car_offline, icon(noData));
        // Inside the first group, the vehicle in row 2 shows the alarm icon and the subgroup in
        // row 0 shows the group icon.
        row(pageList(0), 0).findViewById(R.id.layout_vehicle_textview_plate).performClick();
        assertEquals(R.drawable.ic_car_alarm, icon(row(pageList(0), 2)));
        assertEquals(R.drawable.ic_emu, icon(row(pageList(0), 0)));
    }

    @Test
    public void controlCentreRefusesUnsupportedTerminals() throws Exception {
        // Vehicle 101 refuses oil cut and power setting with the unsupported-terminal toast, but
        // its a5 return entry opens MonitorSettingActivity.
        row(pageList(1), 0).findViewById(R.id.layout_vehicle_select_cb).performClick();
        focus("B123");
        control(R.id.layout_control_break_off_tv);
        assertEquals("该终端类型不支持此功能", ShadowToast.getTextOfLatestToast());
        // The reset makes the power-setting refusal prove its own toast.
        ShadowToast.reset();
        control(R.id.layout_control_electric_tv);
        assertEquals("该终端类型不支持此功能", ShadowToast.getTextOfLatestToast());
        control(R.id.layout_control_a5_return_tv);
        assertEquals(MonitorSettingActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The a5 return entry for the B345 vehicle starts nothing, and the B456 vehicle also
        // refuses power setting.
        focus("B345");
        control(R.id.layout_control_a5_return_tv);
        assertEquals(null, nextStarted());
        focus("B456");
        ShadowToast.reset();
        control(R.id.layout_control_electric_tv);
        assertEquals("该终端类型不支持此功能", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oilAndPowerNeedTheAccountsPassword() throws Exception {
        row(pageList(1), 0).findViewById(R.id.layout_vehicle_select_cb).performClick();
        focus("B567");
        // Recovery sends oil content 2, but only after the right password: an empty one and 654321
        // are refused with toasts.
        control(R.id.layout_control_recovery_tv);
        click(popupView(R.id.dialog_common_edit_certain_tv));
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        ((EditText) popupView(R.id.dialog_common_edit_pwd)).setText("654321");
        click(popupView(R.id.dialog_common_edit_certain_tv));
        assertEquals("密码错误！", ShadowToast.getTextOfLatestToast());
        // With the personal login type stored, the check uses pPassword instead, so 888888 is
        // accepted.
        CommonUtil.setPreferences("lastLoginTypeIsPersonal", true);
        CommonUtil.setPreferences("pPassword", "888888");
        control(R.id.layout_control_recovery_tv);
        ((EditText) popupView(R.id.dialog_common_edit_pwd)).setText("888888");
        click(popupView(R.id.dialog_common_edit_certain_tv));
        waitUntil(() -> "指令已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(TrackingTestSupport.stubOutput.contains("COMMAND uid=1001 vehicle=105 plate=粤B56789 type=oil content=2"));
        // Exactly one oil command was sent, so the refused tries sent nothing.
        assertEquals(1, TrackingTestSupport.stubOutput.stream().filter(line -> line.startsWith("COMMAND") && line.contains("type=oil")).count());
    }

    @Test
    public void electricSettingBuildsItsCommandFromTheChoices() throws Exception {
        // Power-setting content is 23* followed by the chosen options. Second line, second option,
        // with ACC checked gives 23*FF0101.
        row(pageList(1), 0).findViewById(R.id.layout_vehicle_select_cb).performClick();
        focus("B567");
        control(R.id.layout_control_electric_tv);
        ((RadioButton) popupView(R.id.dialog_electri_second_line_second_rb)).setChecked(true);
        ((CheckBox) popupView(R.id.dialog_electri_state_acc_cb)).setChecked(true);
        click(popupView(R.id.dialog_electr_certain_tv));
        // Third line, first option, with state close gives 23*040000; choosing close also hides
        // the ACC checkbox.
        control(R.id.layout_control_electric_tv);
        ((RadioButton) popupView(R.id.dialog_electri_third_line_first_rb)).setChecked(true);
        ((RadioButton) popupView(R.id.dialog_electri_state_close_rb)).setChecked(true);
        assertEquals(View.GONE, popupView(R.id.dialog_electri_state_acc_cb).getVisibility());
        click(popupView(R.id.dialog_electr_certain_tv));
        // Waits for the first of the two commands, then checks that the second is also present.
        waitUntil(() -> TrackingTestSupport.stubOutput.contains("COMMAND uid=1001 vehicle=105 plate=粤B56789 type=electric content=23*FF0101"));
        assertTrue(TrackingTestSupport.stubOutput.contains("COMMAND uid=1001 vehicle=105 plate=粤B56789 type=electric content=23*040000"));
    }
}
