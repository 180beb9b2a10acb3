/*
 * Shows a company's vehicles on an AMap map and drives the monitoring screen around them. With
 * auto-login on, it first refreshes server addresses through an invite request, then validates the
 * stored account; on success, or at once when auto-login is off, it binds VehicleService and
 * DataService. VehicleService delivers the group tree through emuResult and the vehicle list
 * through vehicleResult, and only then is dataResult attached to DataService. dataResult decodes
 * realtime records into shared maps, splits vehicles into four tab lists and refreshes the
 * fragments. Most buttons stay blocked until both dataReturn and emuData are true, and onDestroy
 * nulls or clears the static state so the next instance starts empty.
 */
package com.galravio.company.main;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.galravio.api.TrackingRequest;
import com.galravio.application.Resource;
import com.galravio.application.TrackingApiConfig;
import com.galravio.cloud_jyxbd.R;
import com.galravio.company.adapter.FragmentAdapter;
import com.galravio.company.adapter.ListAdapter;
import com.galravio.company.group.EmuGroupFragment;
import com.galravio.company.group.GroupFragment;
import com.galravio.company.interfas.DataResult;
import com.galravio.company.interfas.EmuResult;
import com.galravio.company.interfas.VehicleResult;
import com.galravio.company.monitor.AlarmRecordActivity;
import com.galravio.company.monitor.CoderResult;
import com.galravio.company.monitor.GeoCoder;
import com.galravio.company.monitor.LowpowerActivity;
import com.galravio.company.monitor.MonitorSettingActivity;
import com.galravio.company.monitor.PathActivity;
import com.galravio.company.monitor.StreetActivity;
import com.galravio.company.net.SelectReslut;
import com.galravio.company.service.DataService;
import com.galravio.company.service.VehicleService;
import com.galravio.main.BaseActivity;
import com.galravio.main.LoginActivity;
import com.galravio.navi.NaviOverviewActivity;
import com.galravio.personal.monitor.ReviewVideosActivity;
import com.galravio.personal.monitor.VideosActivity;
import com.galravio.personal.setting.PushRegister;
import com.galravio.util.CommonUtil;
import com.galravio.util.JpushUtil;
import com.galravio.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * The activity is its own click, location, marker-click, info-window and map-click listener, so
 * the single onClick switch below handles layout buttons, info-window buttons and the tab strip
 * alike.
 */
public class CompanyMonitorActivity extends BaseActivity implements OnClickListener, AMapLocationListener, AMap.OnMarkerClickListener, AMap.InfoWindowAdapter, AMap.OnMapClickListener {

    // 控件部分
    private LinearLayout layoutLeft, layoutRight, layoutSearch;
    private RelativeLayout mRlCommon, mRlSearch, mRlSelect;
    private ImageView ivSwitchLeft, ivSwitchRight, ivLocation, ivSearch, ivExit, ivMapType, ivTraffic, ivClose, ivStreet, ivLoading, ivpushspot;
    private EditText etSearch;
    /**
     * Static, so these hold whichever views the most recently created instance bound in
     * initWidget, and they outlive that instance.
     */
    public static TextView tvTitle, tvMonitor, tvClear;
    private MapView mapView;
    private FrameLayout mFlCommon;
    private LinearLayout mLlSearch;
    private AMap aMap;
    private UiSettings uiSettings;
    private ListView lvSelect;

    // 自定义数据
    private int[] displayPx; // 窗口像素,第一个是宽度,第二个是高度
    /**
     * isRequestData lets vehicleResult attach dataResult to DataService once only, even when the
     * vehicle list is delivered more than once.
     */
    private boolean initial = false, isRequestData;
    // 窗体数据
    private TextView tvAll, tvOnline, tvOffline, tvAlarm;
    private TextView[] tvTabs;
    private LinearLayout layoutTab;
    private ViewPager viewPager;
    private List<Fragment> listFragments;
    private FragmentAdapter adapter;
    private EmuGroupFragment allFragment;
    private GroupFragment onlineFragment, offlineFragment, alarmFragment;
    public boolean isShowing;
    /**
     * Remembers whether the layout listener last made the search field focusable, so it changes
     * focusability only when the keyboard state actually flips.
     */
    boolean lastType;
    /**
     * Index of the visible tab page, 0 to 3 in the order all, online, offline, alarm; it indexes
     * both arrayFragments and switchIndex.
     */
    public int pagerIndex = 0;
    /**
     * Vehicle records matching the current search text, rebuilt by the text watcher and shown by
     * selectShow.
     */
    private JSONArray arraySelect;
    private PopupWindow VerifyPwd;
    /**
     * Static selection maps keyed by vehicle ID; addMarkers walks the keys of selectVehicle, and
     * its size feeds the monitor and clear labels and the "select a vehicle first" checks.
     */
    public static HashMap<Integer, Integer> selectGroup = new HashMap<>();
    public static HashMap<Integer, Integer> selectVehicle = new HashMap<>();

    // 标记部分
    private BitmapDescriptor carParking, carOnline, carOffline, carAlarm, peoplePostion;
    private TextView tvInfoTitle, tvInfoLocation, tvLead, tvPath, tvDetail;
    MarkerOptions options = null;
    /**
     * marker is the vehicle marker added last; when a vehicle has no realtime record, switchMarker
     * only reopens this marker's info window.
     */
    Marker marker = null, people = null;
    /**
     * The one marker for the user's own position; every update removes it before adding a fresh
     * one, so at most one exists.
     */
    private Marker mkPeople;
    /**
     * emuData turns true once emuResult delivers a group tree, and together with dataReturn it
     * gates most actions.
     */
    private boolean isPause = true, emuData = false;

    // 地图数据
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    private View.OnLayoutChangeListener searchLayoutListener;
    /**
     * Latest device location, null until the first fix with positive coordinates arrives in
     * onLocationChanged.
     */
    private LatLng peolatLng;
    /**
     * When the screen was opened from a notification, the first type-1 data batch centers on
     * noticePlate once, and then this flag is cleared.
     */
    private boolean fromNotice = false;
    private String noticePlate = "";

    /**
     * arrayEmu holds the group tree, arrayVehicle the raw vehicle list, and arrayFragment the list
     * with Status, Alarm and Time merged in; all are static and nulled in onDestroy.
     */
    public static JSONArray arrayEmu, arrayVehicle, arrayFragment;
    /**
     * realData maps a vehicle ID, taken from field F of each realtime record, to that record.
     */
    Map<String, JSONObject> realData;
    /**
     * mapPlate maps ID to plate, mapVehid maps plate back to ID, mapAlarm maps ID to the raw H
     * alarm text, and mapStateTime maps ID to field I.
     */
    Map<String, String> mapPlate, mapVehid, mapAlarm, mapStateTime;
    /**
     * mapType maps ID to device type D; mapStatus maps ID to "alarm,online,travel"; mapLowpower
     * maps ID to "plate*states*K" for low-battery vehicles.
     */
    public static Map<String, String> mapType, mapStatus, mapLowpower;
    /**
     * Full vehicle-list record per ID, read by the video buttons for plate, SIM, device type and
     * camera count.
     */
    Map<String, JSONObject> VehInfo;

    /**
     * Per-tab vehicle lists in tab order, rebuilt on each type-1 data batch.
     */
    private JSONArray[] arrayFragments;
    /**
     * One cursor per tab for stepping with switchMarker(int); each value stays within 0 to that
     * tab's length minus 1.
     */
    private int[] switchIndex;
    boolean isVehicleMarker = false;
    boolean isShowInfoWindow = false;

    /**
     * Static context, set by the constructor and again in onCreate, and nulled in onDestroy.
     */
    public static Context context;

    public CompanyMonitorActivity() {
        context = this;
    }

    @SuppressLint("InlinedApi")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The translucent flags below apply only from KitKat on, matching the TargetApi
        // annotation.
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // Views must be bound by initWidget before initBitmap, because fitMarker scales icons from
        // displayPx, which initWidget fills.
        setContentView(R.layout.activity_monitor_ev);
        context = CompanyMonitorActivity.this;
        initWidget();
        // The launching intent must carry an extras bundle; isNoticeClick reads false and plate
        // reads null when those keys are absent.
        fromNotice = getIntent().getExtras().getBoolean("isNoticeClick");
        noticePlate = getIntent().getExtras().getString("plate");
        initBitmap();
        // initData binds the services itself only when auto-login is off; with auto-login on,
        // binding waits for a successful login.
        initData(savedInstanceState);
        getRegisterJpush();
        String invite = (String) CommonUtil.getPreference("cInvite", String.class);
        // With auto-login on, requestLogin starts a login right away on the stored URL, and the
        // invite callback runs requestLogin again after refreshing the server addresses.
        requestInvite(invite);
        requestLogin();
    }

    /**
     * Does nothing unless auto-login is enabled; on success it stores the returned addresses in
     * preferences and TrackingApiConfig, then logs in again.
     */
    @Override
    public void requestInvite(String invite) {
        boolean cAutoLogin = (boolean) CommonUtil.getPreference("cAutoLogin", Boolean.class);
        if (cAutoLogin) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("Invite", invite);
            TrackingRequest.sendInviteRequest(this, map, new TrackingRequest.SuccessResponseListener() {
                @Override
                public void onResponse(String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        // web and center go both to preferences, for later starts, and to
                        // TrackingApiConfig, for requests made now; the login and load paths get a
                        // fixed base prefix.
                        CommonUtil.setPreferences("CommonUrl", object.getString("web"));
                        CommonUtil.setPreferences("CenterAdress", object.getString("center"));
                        CommonUtil.setPreferences("AdUrl", "http://app.vendor.example/" + object.getString("login"));
                        CommonUtil.setPreferences("StartUrl", "http://app.vendor.example/" + object.getString("load"));
                        TrackingApiConfig.TRACKING_COMMON_URL = object.getString("web");
                        TrackingApiConfig.TRACKING_COMMON_CENTER = object.getString("center");
                        TrackingApiConfig.TRACKING_COMMON_VIDEO = object.getString("VideoPort");
                        requestLogin();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new TrackingRequest.ErrorResponseListener() {
                @Override
                public void onErrorResponse(String reason) {
                    // inviteTimes is pre-incremented, so failures 1 through 5 each retry while the
                    // network is up; the sixth failure stops, for at most six requests in all.
                    if (CommonUtil.isNetworkConnected(getApplicationContext()) && ++inviteTimes <= 5) {
                        requestInvite(invite);
                    }
                }
            });
        }
    }

    /**
     * Points TrackingApiConfig at the stored CommonUrl before validating, so login uses the
     * address saved by the last invite response.
     */
    private void requestLogin() {
        if ((boolean) CommonUtil.getPreference("cAutoLogin", Boolean.class)) {
            TrackingApiConfig.TRACKING_COMMON_URL = (String) CommonUtil.getPreference("CommonUrl", String.class);
            login();
        }
    }

    /**
     * times counts both error replies and network failures of login and is never reset, so the two
     * kinds of failure use up the same budget.
     */
    private int times = 0, inviteTimes = 0;

    /**
     * Sends the stored account and password to "validate"; a reply without ErrorCode counts as
     * success and starts the services.
     */
    private void login() {
        Map<String, String> map = new HashMap<String, String>();
        String username = (String) CommonUtil.getPreference("cAccount", String.class);
        map.put("user", username);
        String password = (String) CommonUtil.getPreference("cPassword", String.class);
        map.put("psw", password);
        TrackingRequest.sendRequest(this, "validate", map, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // Failure is detected by the ErrorCode substring; only code 0 is counted and
                    // retried, and any other code ends the attempt silently.
                    if (result.contains("ErrorCode")) {
                        if (object.getInt("ErrorCode") == 0) {
                            times++;
                            // Example: first code-0 reply makes times 1 and retries, the second
                            // makes 2 and retries, and the third makes 3, above 2, so the login
                            // screen opens.
                            if (times > 2) {
                                ToastUtil.showShort("自动登录失败，请重新登录");
                                startActivity(new Intent(CompanyMonitorActivity.this, LoginActivity.class));
                                finish();
                                showBackwardAnim();
                            } else {
                                login();
                            }
                        }
                    } else {
                        // Uid and Token are stored in Resource before the services bind, and later
                        // intents such as the path screen read them from there.
                        Resource.EVUid = object.optString("Uid");
                        Resource.EVToken = object.optString("Token");
                        CommonUtil.setPreferences("isCompanyLogin", true);
                        // 启动服务
                        Intent intentVehicle = new Intent(context, VehicleService.class);
                        // Each bind result is kept so onDestroy unbinds only connections that were
                        // actually made.
                        isBindVehicleService = context.bindService(intentVehicle, vehicleConnection, BIND_AUTO_CREATE);
                        // 启动服务
                        Intent intentData = new Intent(context, DataService.class);
                        isBindDataService = context.bindService(intentData, dataConnection, BIND_AUTO_CREATE);
                        // Push is registered unless firstPushSetting is true while isPushState is
                        // false; the same rule appears in getRegisterJpush for the no-auto-login
                        // path.
                        boolean firstPushSetting = (boolean) CommonUtil.getPreference("firstPushSetting", Boolean.class);
                        if (firstPushSetting) {
                            boolean ispushstate = (boolean) CommonUtil.getPreference("isPushState", Boolean.class);
                            if (ispushstate) {
                                PushRegister.getRegister(CompanyMonitorActivity.this, JpushUtil.getAlias(CompanyMonitorActivity.this, "2"), "userId", Resource.EVUid);
                            }
                        } else {
                            PushRegister.getRegister(CompanyMonitorActivity.this, JpushUtil.getAlias(CompanyMonitorActivity.this, "2"), "userId", Resource.EVUid);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String reason) {
                // Network failures retry until times passes 5; because error replies share the
                // counter, the number left depends on earlier failures.
                times++;
                if (times > 5) {
                    ToastUtil.showShort(reason);
                    startActivity(new Intent(CompanyMonitorActivity.this, LoginActivity.class));
                    finish();
                    showBackwardAnim();
                } else {
                    login();
                }
            }
        });
    }

    private TextView mTvA5Return, mTvBreakOff, mTvRecovery, mTvElectric;// 控制中心
    private TextView mTvReviewVideo, mTvCurrentVideo;// 视频
    private TextView mTvHistoryAlarm, mTvLowPower;// 报表统计

    /**
     * The three bottom-bar popups, which closeAllPop keeps mutually exclusive together with the
     * two dialogs.
     */
    private PopupWindow mPpReport, mPpControl, mPpVideo;
    private LinearLayout linear_control, linear_lowpower, linear_alarmrecord, linear_video;

    private View view_video_border;
    private TextView tvCancle, tvConfirm;
    private View views;
    private PopupWindow electricPwd;

    /**
     * Rebuilt on every vehicle-list delivery; it holds one map per vehicle whose device type is in
     * the fixed video-capable set.
     */
    public static List<Map<String, String>> videosList = new ArrayList<>();

    /**
     * Binds the main layout views and builds the report, control and video popups along with their
     * click handlers.
     */
    private void initWidget() {
        ivStreet = (ImageView) findViewById(R.id.activity_monitor_img_street);
        ivExit = (ImageView) findViewById(R.id.activity_monitor_imageview_setting);
        tvMonitor = (TextView) findViewById(R.id.activity_monitor_textview_monitor);
        tvTitle = (TextView) findViewById(R.id.activity_monitor_textview_title);
        tvClear = (TextView) findViewById(R.id.activity_monitor_textview_clear_monitor);
        // The spinner is hidden, given a rotation, then shown again; it stops when the first
        // type-1 data batch arrives or when the vehicle list comes back empty.
        ivLoading = (ImageView) findViewById(R.id.activity_monitor_imageview_loading);
        ivLoading.setVisibility(View.GONE);
        ivLoading.setAnimation(new CommonUtil().getRotateAnimation(context));
        ivLoading.animate();
        ivLoading.setVisibility(View.VISIBLE);
        mapView = (MapView) findViewById(R.id.activity_monitor_mapview);
        layoutLeft = (LinearLayout) findViewById(R.id.activity_monitor_layout_left);
        ivLocation = (ImageView) findViewById(R.id.activity_monitor_imageview_location);
        layoutSearch = (LinearLayout) findViewById(R.id.activity_monitor_layout_search_ll);
        mFlCommon = (FrameLayout) findViewById(R.id.activity_monitor_common_fl);
        mRlCommon = (RelativeLayout) findViewById(R.id.activity_monitor_common_rl);
        mLlSearch = (LinearLayout) findViewById(R.id.activity_monitor_layout_search_rl);
        mRlSelect = (RelativeLayout) findViewById(R.id.activity_monitor_select_rv);
        mRlSearch = (RelativeLayout) findViewById(R.id.activity_monitor_search_rv);
        etSearch = (EditText) findViewById(R.id.activity_monitor_edittext_search);
        ivClose = (ImageView) findViewById(R.id.activity_monitor_imageview_close);
        layoutRight = (LinearLayout) findViewById(R.id.activity_monitor_layout_right);
        ivSearch = (ImageView) findViewById(R.id.activity_monitor_imageview_search);
        ivMapType = (ImageView) findViewById(R.id.activity_monitor_imageview_maptype);
        ivTraffic = (ImageView) findViewById(R.id.activity_monitor_imageview_traffic);
        ivSwitchLeft = (ImageView) findViewById(R.id.activity_monitor_imageview_left);
        ivSwitchRight = (ImageView) findViewById(R.id.activity_monitor_imageview_right);
        linear_control = (LinearLayout) findViewById(R.id.activity_monitor_linear_control);
        linear_lowpower = (LinearLayout) findViewById(R.id.activity_monitor_linear_lowpower);
        linear_alarmrecord = (LinearLayout) findViewById(R.id.activity_monitor_linear_alarmrecord);
        view_video_border = findViewById(R.id.activity_monitor_video_border_v);
        linear_video = (LinearLayout) findViewById(R.id.activity_monitor_linear_video);
        ivpushspot = (ImageView) findViewById(R.id.activity_monitor_ivpushspot);
        linear_control.setOnClickListener(CompanyMonitorActivity.this);
        linear_lowpower.setOnClickListener(CompanyMonitorActivity.this);
        linear_alarmrecord.setOnClickListener(CompanyMonitorActivity.this);
        linear_video.setOnClickListener(CompanyMonitorActivity.this);
        // Screen size in pixels, width first; popup widths here, panel sizes in initData and icon
        // scaling in fitMarker all depend on it.
        displayPx = new CommonUtil().getDisplayPxWithoutStateBar(context);
        mRlSearch.setVisibility(View.GONE);
        initPopuSelct();

        View formsLayout = LinearLayout.inflate(context, R.layout.layout_report_forms, null);
        // Measuring with unspecified specs fills getMeasuredHeight now, which onClick uses to
        // place this popup above its bottom-bar anchor.
        formsLayout.measure(0, 0);
        // Popup width is 40% of screen width, for example 432 px on a 1080 px screen.
        mPpReport = new PopupWindow(formsLayout, (int) (0.4 * displayPx[0]), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Neither outside touches nor focus dismiss it; it closes only by a second tap on its
        // anchor or by closeAllPop.
        mPpReport.setOutsideTouchable(false);
        mPpReport.setFocusable(false);
        mPpReport.setContentView(formsLayout);
        mPpReport.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.datareport));
        mTvLowPower = (TextView) formsLayout.findViewById(R.id.layout_report_low_power_tv);
        mTvHistoryAlarm = (TextView) formsLayout.findViewById(R.id.layout_report_data_report_tv);

        mRlCommon.setClickable(false);
        mLlSearch.setClickable(true);
        // Switches to monitor mode: clears all map markers, the user marker included, and the old
        // selectList, then adds a marker for each selected vehicle and shows the first through
        // switchLeftOrRight(0).
        tvMonitor.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectList.clear();
                aMap.clear();
                addMarkers();
                mLlSearch.setVisibility(View.GONE);
                ivExit.setVisibility(View.VISIBLE);
                ivSearch.setVisibility(View.VISIBLE);
                tvTitle.setText("监控中心");
                setTitle(false);
                switchLeftOrRight(0);
                // With nothing selected, the camera moves to the user's position if one is known.
                if (selectVehicle.size() == 0) {
                    if (peolatLng != null) aMap.animateCamera(CameraUpdateFactory.changeLatLng(peolatLng), 500L, null);
                }
            }
        });

        tvClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing resets both selection maps and the two count labels to 0, then
                // refreshes the tab fragments and, if it is open, the search list.
                if (dataReturn && emuData) {
                    selectVehicle.clear();
                    selectGroup.clear();
                    tvMonitor.setText("监控[" + selectVehicle.size() + "]");
                    tvClear.setText("清除[" + selectVehicle.size() + "]");
                    show(arrayEmu, arrayFragment);
                    if (mRlSearch.getVisibility() == View.VISIBLE) selectShow(arraySelect);
                } else {
                    ToastUtil.showShort("正在获取数据,请稍后");
                }
            }
        });

        mTvLowPower.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataReturn && emuData) {
                    startActivity(new Intent(CompanyMonitorActivity.this, LowpowerActivity.class));
                    showForwardAnim();
                    closeAllPop();
                } else {
                    ToastUtil.showShort("正在获取数据,请稍后");
                }
            }
        });

        mTvHistoryAlarm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataReturn && emuData) {
                    ivpushspot.setVisibility(View.GONE);
                    Intent intent = new Intent(CompanyMonitorActivity.this, AlarmRecordActivity.class);
                    // currentPlate holds a vehicle ID, so the plate for the extra comes from
                    // mapPlate.
                    intent.putExtra("vehicle", mapPlate.get(currentPlate));
                    intent.putExtra("vehid", currentPlate);
                    startActivity(intent);
                    showForwardAnim();
                    closeAllPop();
                } else {
                    ToastUtil.showShort("正在获取数据,请稍后");
                }
            }
        });

        View controlLayout = LinearLayout.inflate(context, R.layout.layout_control_center, null);
        controlLayout.measure(0, 0);
        mPpControl = new PopupWindow(controlLayout, (int) (0.4 * displayPx[0]), ViewGroup.LayoutParams.WRAP_CONTENT);
        mPpControl.setOutsideTouchable(false);
        mPpControl.setFocusable(false);
        mPpControl.setContentView(controlLayout);
        mPpControl.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.datareport));
        mTvA5Return = (TextView) controlLayout.findViewById(R.id.layout_control_a5_return_tv);
        mTvBreakOff = (TextView) controlLayout.findViewById(R.id.layout_control_break_off_tv);
        mTvRecovery = (TextView) controlLayout.findViewById(R.id.layout_control_recovery_tv);
        mTvElectric = (TextView) controlLayout.findViewById(R.id.layout_control_electric_tv);

        mTvA5Return.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only types containing A5 but not A5E open this setting screen; mapType is keyed
                // by vehicle ID, so currentPlate must already be in it.
                if (mapType.get(currentPlate).contains("A5") && !mapType.get(currentPlate).contains("A5E")) {
                    closeAllPop();
                    startActivity(new Intent(CompanyMonitorActivity.this, MonitorSettingActivity.class));
                    showForwardAnim();
                } else {
                    ToastUtil.showShort("该终端类型不支持此功能");
                }
            }
        });

        mTvBreakOff.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any type containing A5, A5E included, is refused; otherwise the password dialog
                // opens with false, which later sends sendOilPower(1).
                if (mapType.get(currentPlate).contains("A5")) {
                    ToastUtil.showShort("该终端类型不支持此功能");
                } else {
                    closeAllPop();
                    showPopupWindow(false);
                }
            }
        });

        mTvRecovery.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same type rule as break-off, but the dialog opens with true, which sends
                // sendOilPower(2) after the password check.
                if (mapType.get(currentPlate).contains("A5")) {
                    ToastUtil.showShort("该终端类型不支持此功能");
                } else {
                    closeAllPop();
                    showPopupWindow(true);
                }
            }
        });

        mTvElectric.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Types containing A5 or KM are refused; the rest get the electric settings
                // dialog.
                if (mapType.get(currentPlate).contains("A5") || mapType.get(currentPlate).contains("KM")) {
                    ToastUtil.showShort("该终端类型不支持此功能");
                } else {
                    closeAllPop();
                    showElectricPopupWindow(true);
                }
            }
        });

        View videoLayout = LinearLayout.inflate(context, R.layout.layout_video, null);
        videoLayout.measure(0, 0);
        mPpVideo = new PopupWindow(videoLayout, (int) (0.4 * displayPx[0]), ViewGroup.LayoutParams.WRAP_CONTENT);
        mPpVideo.setOutsideTouchable(false);
        mPpVideo.setFocusable(false);
        mPpVideo.setContentView(videoLayout);
        mPpVideo.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.datareport));
        mTvCurrentVideo = (TextView) videoLayout.findViewById(R.id.layout_current_video_tv);
        mTvReviewVideo = (TextView) videoLayout.findViewById(R.id.layout_review_video_tv);

        mTvCurrentVideo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataReturn && emuData) {
                    // Fields C, F, D and G of the vehicle-list record become the plate, SIM,
                    // device type and camera count extras; the review button below uses the same
                    // mapping.
                    JSONObject jsonObject = VehInfo.get(currentPlate);

                    Intent intent = new Intent(CompanyMonitorActivity.this, VideosActivity.class);
                    intent.putExtra("CarPlate", jsonObject.optString("C"));
                    intent.putExtra("SIM", jsonObject.optString("F"));
                    intent.putExtra("DevType", jsonObject.optString("D"));
                    intent.putExtra("CameraNum", jsonObject.optString("G"));
                    startActivity(intent);
                    showForwardAnim();
                    closeAllPop();
                } else {
                    ToastUtil.showShort("正在获取数据,请稍后");
                }
            }
        });

        mTvReviewVideo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataReturn && emuData) {
                    JSONObject jsonObject = VehInfo.get(currentPlate);

                    Intent intent = new Intent(CompanyMonitorActivity.this, ReviewVideosActivity.class);
                    intent.putExtra("CarPlate", jsonObject.optString("C"));
                    intent.putExtra("SIM", jsonObject.optString("F"));
                    intent.putExtra("DevType", jsonObject.optString("D"));
                    intent.putExtra("CameraNum", jsonObject.optString("G"));
                    startActivity(intent);
                    showForwardAnim();
                    closeAllPop();
                } else {
                    ToastUtil.showShort("正在获取数据,请稍后");
                }
            }
        });
    }

    /**
     * Starts the map, wires the buttons and search watcher, sizes panels from the screen width,
     * and binds the services when auto-login is off.
     */
    private void initData(Bundle savedInstanceState) {
        // One cursor for each of the four tabs.
        switchIndex = new int[4];
        ivExit.setOnClickListener(this);
        // mapView.onCreate must run before getMap, and the saved state is passed through so the
        // map can restore itself.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.setOnMapClickListener(this);
        aMap.setInfoWindowAdapter(this);
        aMap.setOnMarkerClickListener(this);
        uiSettings = aMap.getUiSettings();
        uiSettings.setScaleControlsEnabled(true);
        uiSettings.setTiltGesturesEnabled(true);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setZoomControlsEnabled(false);// 取消右下角缩放按钮
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) layoutLeft.getLayoutParams();
        // Side panels are a fifth of the width and round buttons a sixth; on a 1080 px screen that
        // gives 216 px panels and 180 px buttons.
        relativeParams.width = displayPx[0] / 5;
        relativeParams.height = ViewGroup.LayoutParams.FILL_PARENT;
        layoutLeft.setLayoutParams(relativeParams);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) ivLocation.getLayoutParams();
        linearParams.width = displayPx[0] / 6;
        linearParams.height = displayPx[0] / 6;
        ivLocation.setLayoutParams(linearParams);
        ivLocation.setOnClickListener(this);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutSearch.getLayoutParams();
        // Integer division runs before the multiply, so 1080 gives 108*8 = 864 px, and 1085 gives
        // 864 px as well.
        params.width = displayPx[0] / 10 * 8;
        params.height = displayPx[0] / 8;
        layoutSearch.setLayoutParams(params);
        layoutSearch.setOnClickListener(this);

        ivSwitchLeft.setOnClickListener(this);
        ivSwitchRight.setOnClickListener(this);
        etSearch.setOnClickListener(this);
        // The field starts non-focusable so the first tap reaches onClick, which enables focus and
        // opens the keyboard.
        etSearch.setFocusable(false);
        // Text size is a sixth of an eighth of the usable height; 1920 px gives 240/6 = 40 px, and
        // with text present it grows to 240/5 = 48 px.
        etSearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 8 / 6);
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty key matches against fields C, F and B of every vehicle in
                // arrayFragment; before data arrives arrayFragment is null, so the results are
                // empty and the no-result text shows.
                String key = etSearch.getText().toString();
                if (key.length() > 0) {
                    etSearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 8 / 5);
                    arraySelect = new JSONArray();
                    if (arrayFragment != null) {
                        for (int i = 0; i < arrayFragment.length(); i++) {
                            JSONObject object = arrayFragment.optJSONObject(i);
                            String plate = object.optString("C"), deviceID = object.optString("F"), sim = object.optString("B");
                            if (plate.contains(key) || deviceID.contains(key) || sim.contains(key)) {
                                arraySelect.put(object);
                            }
                        }
                    }
                    selectShow(arraySelect);
                    // Search results replace the selection list while text is present, and
                    // clearing the text brings the selection list back.
                    mRlSelect.setVisibility(View.GONE);
                    mRlSearch.setVisibility(View.VISIBLE);
                } else {
                    etSearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 8 / 6);
                    mRlSelect.setVisibility(View.VISIBLE);
                    mRlSearch.setVisibility(View.GONE);
                }
            }
        });

        ivClose.setOnClickListener(this);
        RelativeLayout.LayoutParams relativeParams1 = (RelativeLayout.LayoutParams) layoutRight.getLayoutParams();
        relativeParams1.width = displayPx[0] / 5;
        relativeParams1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutRight.setLayoutParams(relativeParams1);

        ivSearch.setOnClickListener(this);
        LinearLayout.LayoutParams linearParams1 = (LinearLayout.LayoutParams) ivMapType.getLayoutParams();
        linearParams1.width = displayPx[0] / 6;
        linearParams1.height = displayPx[0] / 6;
        ivMapType.setLayoutParams(linearParams1);
        ivMapType.setOnClickListener(this);

        LinearLayout.LayoutParams linearParams2 = (LinearLayout.LayoutParams) ivTraffic.getLayoutParams();
        linearParams2.width = displayPx[0] / 6;
        linearParams2.height = displayPx[0] / 6;
        ivTraffic.setLayoutParams(linearParams2);
        ivTraffic.setOnClickListener(this);

        LinearLayout.LayoutParams linearParams3 = (LinearLayout.LayoutParams) ivStreet.getLayoutParams();
        linearParams3.width = displayPx[0] / 6;
        linearParams3.height = displayPx[0] / 6;
        ivStreet.setLayoutParams(linearParams3);
        ivStreet.setOnClickListener(this);

        // Binding here only when auto-login is off keeps the auto-login path from binding before
        // its login has stored Uid and Token.
        boolean autologin = (boolean) CommonUtil.getPreference("cAutoLogin", Boolean.class);
        if (!autologin) {
            Intent intentVehicle = new Intent(context, VehicleService.class);
            isBindVehicleService = context.bindService(intentVehicle, vehicleConnection, BIND_AUTO_CREATE);
            Intent intentData = new Intent(context, DataService.class);
            isBindDataService = context.bindService(intentData, dataConnection, BIND_AUTO_CREATE);
        }
        // The video entry is made visible for every account.
        view_video_border.setVisibility(View.VISIBLE);
        linear_video.setVisibility(View.VISIBLE);
    }

    /**
     * Registers push for accounts entering without auto-login, using the same preference rule as
     * the login success path.
     */
    private void getRegisterJpush() {
        boolean autologin = (boolean) CommonUtil.getPreference("cAutoLogin", Boolean.class);
        if (!autologin) {
            boolean firstPushSetting = (boolean) CommonUtil.getPreference("firstPushSetting", Boolean.class);
            if (firstPushSetting) {
                boolean ispushstate = (boolean) CommonUtil.getPreference("isPushState", Boolean.class);
                if (ispushstate) {
                    PushRegister.getRegister(this, JpushUtil.getAlias(this, "2"), "userId", Resource.EVUid);
                }
            } else {
                PushRegister.getRegister(this, JpushUtil.getAlias(this, "2"), "userId", Resource.EVUid);
            }
        }
    }

    /**
     * Unless app_name, trimmed, equals one specific name, each state gets its own scaled icon; for
     * that name one icon covers all four states.
     */
    private void initBitmap() {
        if (!getResources().getString(R.string.app_name).trim().equals("丰乾管家")) {
            Bitmap bitmap = fitMarker((BitmapDrawable) getResources().getDrawable(R.drawable.ic_carpark));
            carParking = BitmapDescriptorFactory.fromBitmap(bitmap);
            carOnline = BitmapDescriptorFactory.fromBitmap(fitMarker((BitmapDrawable) getResources().getDrawable(R.drawable.ic_caronline)));
            carOffline = BitmapDescriptorFactory.fromBitmap(fitMarker((BitmapDrawable) getResources().getDrawable(R.drawable.ic_caroffline)));
            carAlarm = BitmapDescriptorFactory.fromBitmap(fitMarker((BitmapDrawable) getResources().getDrawable(R.drawable.ic_caralarm)));
        } else {
            Bitmap bitmap = fitMarker((BitmapDrawable) getResources().getDrawable(R.drawable.ic_fqw_car));
            carParking = BitmapDescriptorFactory.fromBitmap(bitmap);
            carOnline = BitmapDescriptorFactory.fromBitmap(bitmap);
            carOffline = BitmapDescriptorFactory.fromBitmap(bitmap);
            carAlarm = BitmapDescriptorFactory.fromBitmap(bitmap);
        }
        // The user icon is taken from the resource unscaled, unlike the car icons.
        peoplePostion = BitmapDescriptorFactory.fromResource(R.drawable.ic_lc_people);
    }

    /**
     * Back opens an exit dialog instead of leaving, and super.onKeyDown is never called for it, so
     * the activity stays until a dialog button finishes it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                AlertDialog exitDialog = new AlertDialog.Builder(context)
                        .setTitle("提示").setMessage("确定退出程序吗?")
                        .setPositiveButton("切换账号", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setClass(context, LoginActivity.class);
                                CompanyMonitorActivity.this.startActivity(intent);
                                // Switching account empties PathActivity.listNotes before opening
                                // the login screen.
                                if (PathActivity.listNotes != null && PathActivity.listNotes.size() > 0) {
                                    PathActivity.listNotes.clear();
                                }
                                ((Activity) context).finish();
                            }
                        }).setNegativeButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ((Activity) context).finish();
                                        // Exiting stops both services after finish; onDestroy also
                                        // unbinds and stops them.
                                        stopService(new Intent(context,
                                                DataService.class));
                                        stopService(new Intent(context,
                                                VehicleService.class));
                                    }
                                }).create();
                exitDialog.show();
                result = false;
                break;

            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isNoicePause is public and static, true between onResume and onPause.
        isNoicePause = true;
        isPause = true;
        mapView.onResume();
        // A new location client is created on every resume; initLocations destroys the previous
        // one first.
        initLocations();
        // The old listener is removed before a new one is added, so repeated resumes never stack
        // layout listeners.
        getWindow().getDecorView().removeOnLayoutChangeListener(searchLayoutListener);
        getWindow().getDecorView().addOnLayoutChangeListener(searchLayoutListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                // The keyboard counts as hidden when the visible frame reaches the bottom of the
                // layout; with bottom 1920 and frame bottom 1920 the gap is 0, so the field
                // becomes non-focusable, while a frame bottom of 1100 leaves 820 and makes it
                // focusable.
                if (bottom != 0 && oldBottom != 0 && ((bottom - rect.bottom) <= 0)) {
                    if (lastType) {
                        etSearch.setFocusable(false);
                        lastType = false;
                    }
                } else {
                    if (!lastType) {
                        etSearch.setFocusable(true);
                        lastType = true;
                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        isNoicePause = false;
        // The location client keeps running while paused; only the map view is paused here.
        isPause = false;
        mapView.onPause();
    }

    /**
     * Starts continuous high-accuracy updates delivered to onLocationChanged, replacing any
     * existing client.
     */
    private void initLocations() {
        if (locationClient != null) locationClient.onDestroy();
        locationClient = new AMapLocationClient(this);
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationClient.setLocationListener(this);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Forwards state so mapView.onCreate can restore it when the activity is recreated.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
        // Unbinds only connections whose bindService returned true, then stops both services.
        if (isBindDataService) context.unbindService(dataConnection);
        if (isBindVehicleService) context.unbindService(vehicleConnection);
        stopService(new Intent(context, DataService.class));
        stopService(new Intent(context, VehicleService.class));

        LogUtil.i("-Monitor--onDestroy");
        // Static data is nulled and selections cleared so a later instance does not reuse this
        // session's vehicles.
        context = null;
        mapLowpower = null;
        mapType = null;
        arrayEmu = null;
        mapStatus = null;
        arrayVehicle = null;
        arrayFragment = null;
        selectVehicle.clear();
        selectGroup.clear();
    }

    /**
     * One dispatcher for layout buttons, the search field, the info-window buttons added in
     * getInfoWindow and the tab texts added in initPopuData.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_monitor_imageview_setting:
                AlertDialog exitDialog = new AlertDialog.Builder(context)
                        .setTitle("提示").setMessage("确定退出程序吗?")
                        .setPositiveButton("切换账号", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setClass(context, LoginActivity.class);
                                CompanyMonitorActivity.this.startActivity(intent);
                                if (PathActivity.listNotes != null && PathActivity.listNotes.size() > 0) {
                                    PathActivity.listNotes.clear();
                                }
                                ((Activity) context).finish();
                            }
                        }).setNegativeButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ((Activity) context).finish();
                                        stopService(new Intent(context,
                                                DataService.class));
                                        stopService(new Intent(context,
                                                VehicleService.class));
                                    }
                                }).create();
                exitDialog.show();
                break;

            case R.id.activity_monitor_imageview_search:
                // Opens the vehicle list panel in list mode; while data is missing, noData false
                // means vehicleResult reported no vehicles, and true means data is still loading.
                if (dataReturn && emuData) {
                    closeAllPop();
                    layoutSearch.setVisibility(View.VISIBLE);
                    mLlSearch.setVisibility(View.VISIBLE);
                    mFlCommon.setClickable(true);
                    mLlSearch.setClickable(true);
                    ivSearch.setVisibility(View.INVISIBLE);
                    setTitle(true);
                } else {
                    if (!noData) {
                        ToastUtil.showShort("该账号没有车辆");
                    } else {
                        ToastUtil.showShort("正在获取数据,请稍后");
                    }
                }
                break;

            case R.id.activity_monitor_imageview_maptype:
                // Toggles only between normal and satellite; any other map type is left as it is.
                if (aMap.getMapType() == AMap.MAP_TYPE_SATELLITE) {
                    aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                    ToastUtil.showShort("正在切换为普通地图");
                } else if (aMap.getMapType() == AMap.MAP_TYPE_NORMAL) {
                    aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                    ToastUtil.showShort("正在切换为卫星地图");
                }
                break;

            case R.id.activity_monitor_imageview_traffic:
                if (aMap.isTrafficEnabled()) {
                    aMap.setTrafficEnabled(false);
                    ivTraffic.setImageResource(R.drawable.ic_traffic_0);
                    ToastUtil.showShort("正在关闭路况");
                } else {
                    aMap.setTrafficEnabled(true);
                    ivTraffic.setImageResource(R.drawable.ic_traffic_1);
                    ToastUtil.showShort("正在打开路况");
                }
                break;

            case R.id.activity_monitor_img_street:
                if (dataReturn && emuData) {
                    // Needs a realtime record for the selected vehicle; lon comes from B and lat
                    // from C, each defaulting to 200, and street view opens only when neither
                    // equals 200.
                    JSONObject json = realData.get(currentPlate);
                    if (json == null || json.length() <= 0) {
                        ToastUtil.showShort("没有位置信息");
                        return;
                    }
                    double Glon = Double.parseDouble(json.optString("B", "200"));
                    double Glat = Double.parseDouble(json.optString("C", "200"));
                    if (Glon != 200 && Glat != 200) {
                        Intent street = new Intent(this, StreetActivity.class);
                        street.putExtra("lon", Glon + "");
                        street.putExtra("lat", Glat + "");
                        street.putExtra("plate", mapPlate.get(currentPlate));
                        startActivity(street);
                    }
                } else {
                    ToastUtil.showShort("正在获取数据,请稍后");
                }
                break;

            case R.id.activity_monitor_imageview_location:
                // The tag names what the next press shows: "Veh" centers on the selected vehicle
                // and sets "Peo", while "Peo" re-adds the user marker, centers on it and sets
                // "Veh". It is null until the first type-1 data batch sets it.
                Object locationTag = ivLocation.getTag();
                LatLng latLng = null;
                if (locationTag == null) {
                    ToastUtil.showShort("正在获取数据,请稍后");
                } else {
                    if (locationTag.equals("Veh")) {
                        // With nothing selected in monitor mode the press only resets the icon and
                        // asks for a selection.
                        if (selectVehicle != null && selectVehicle.size() == 0) {
                            ivLocation.setImageResource(R.drawable.lc_car);
                            ToastUtil.showShort("请选择车辆");
                            break;
                        }

                        if (realData.get(currentPlate) != null) {
                            // switchMarker moves the camera itself, so latLng stays null in this
                            // branch and the animation below is skipped.
                            switchMarker(currentPlate, false);
                            ivLocation.setTag("Peo");
                        } else {
                            ToastUtil.showShort(mapPlate.get(currentPlate) + "\n无位置信息");
                        }
                    } else if (locationTag.equals("Peo")) {
                        if (peolatLng != null) {
                            latLng = peolatLng;
                            ivLocation.setImageResource(R.drawable.lc_car);
                            ToastUtil.showShort("正在切换人的位置");
                            options = new MarkerOptions();
                            options.anchor(0.5f, 0.5f);
                            if (mkPeople != null) mkPeople.remove();
                            mkPeople = aMap.addMarker(options);
                            mkPeople.setIcon(peoplePostion);
                            mkPeople.setPosition(latLng);
                            ivLocation.setTag("Veh");
                        } else {
                            ToastUtil.showShort("正在获取您的位置");
                        }
                    }
                }

                // Only the person branch sets latLng, so only that branch animates here.
                if (latLng != null)
                    aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng), 500L, null);
                break;

            case R.id.activity_monitor_imageview_left:
                switchLeftOrRight(-1);
                break;

            case R.id.activity_monitor_imageview_right:
                switchLeftOrRight(1);
                break;

            case R.id.activity_monitor_linear_lowpower:
                // Report, control and video each need a selected vehicle first.
                if (selectVehicle != null && selectVehicle.size() == 0) {
                    ivLocation.setImageResource(R.drawable.lc_car);
                    ToastUtil.showShort("请选择车辆");
                    break;
                }

                // A second tap on the anchor closes the popup; a first tap closes the others and
                // shows this one.
                if (!mPpReport.isShowing()) {
                    closeAllPop();
                    int[] location = new int[2];
                    linear_lowpower.getLocationOnScreen(location);
                    int reporth = mPpReport.getContentView().getMeasuredHeight();
                    // The popup sits above the anchor at its top minus 1.3 times its measured
                    // height; top 1700 and height 300 give y = 1310. Control uses 1.15 and video
                    // 1.6.
                    mPpReport.showAtLocation(linear_lowpower, Gravity.NO_GRAVITY, location[0], location[1] - (int) (1.3 * reporth));
                } else {
                    mPpReport.dismiss();
                }
                break;

            case R.id.activity_monitor_linear_control:
                if (selectVehicle != null && selectVehicle.size() == 0) {
                    ivLocation.setImageResource(R.drawable.lc_car);
                    ToastUtil.showShort("请选择车辆");
                    break;
                }

                if (!mPpControl.isShowing()) {
                    closeAllPop();
                    int[] location = new int[2];
                    linear_control.getLocationOnScreen(location);
                    int reporth = mPpControl.getContentView().getMeasuredHeight();
                    mPpControl.showAtLocation(linear_control, Gravity.NO_GRAVITY, location[0], location[1] - (int) (1.15 * reporth));
                } else {
                    mPpControl.dismiss();
                }
                break;

            case R.id.activity_monitor_linear_alarmrecord:
                if (dataReturn && emuData) {
                    closeAllPop();
                    ivpushspot.setVisibility(View.GONE);
                    Intent intent = new Intent(this, AlarmRecordActivity.class);
                    intent.putExtra("vehicle", mapPlate.get(currentPlate));
                    intent.putExtra("vehid", currentPlate);
                    startActivity(intent);
                    showForwardAnim();
                } else {
                    ToastUtil.showShort("正在获取数据,请稍后");
                }
                break;

            case R.id.activity_monitor_linear_video:
                if (selectVehicle != null && selectVehicle.size() == 0) {
                    ivLocation.setImageResource(R.drawable.lc_car);
                    ToastUtil.showShort("请选择车辆");
                    break;
                }

                if (!mPpVideo.isShowing()) {
                    closeAllPop();
                    int[] location = new int[2];
                    linear_video.getLocationOnScreen(location);
                    int reporth = mPpVideo.getContentView().getMeasuredHeight();
                    mPpVideo.showAtLocation(linear_video, Gravity.NO_GRAVITY, location[0], location[1] - (int) (1.6 * reporth));
                } else {
                    mPpVideo.dismiss();
                }
                break;

            case R.id.activity_monitor_edittext_search:
                // Enables focus only on tap and opens the keyboard; the layout listener turns
                // focus off again once the keyboard hides.
                etSearch.setFocusable(true);
                etSearch.setFocusableInTouchMode(true);
                etSearch.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(v, 0);
                break;

            case R.id.activity_monitor_imageview_close:
                // Closes the search panel and brings back the search icon; onMapClick and
                // switchMarker(plate, true) also close it through this case.
                layoutSearch.setVisibility(View.GONE);
                mLlSearch.setVisibility(View.GONE);
                mFlCommon.setClickable(true);
                ivSearch.setVisibility(View.VISIBLE);
                break;

            case R.id.layout_marker_textview_lead:
                // Navigation runs from the user's position to the vehicle's, with C as latitude
                // and B as longitude; without a user fix nothing starts.
                if (realData.containsKey(currentPlate)) {
                    if (peolatLng == null) {
                        ToastUtil.showShort("未获取到当前位置信息");
                        return;
                    }

                    double latStart = peolatLng.latitude;
                    double lonStart = peolatLng.longitude;
                    LatLng naviStart = new LatLng(latStart, lonStart);

                    double latEnd = Double.parseDouble(realData.get(currentPlate).opt("C") + "");
                    double lonEnd = Double.parseDouble(realData.get(currentPlate).opt("B") + "");
                    LatLng naviEnd = new LatLng(latEnd, lonEnd);
                    Intent naviIntent = new Intent(this, NaviOverviewActivity.class);
                    naviIntent.putExtra("peoLatLng", naviStart);
                    naviIntent.putExtra("vehLatlng", naviEnd);
                    naviIntent.putExtra("naviVehState", realData.get(currentPlate).optString("G"));
                    startActivity(naviIntent);
                    showForwardAnim();
                } else {
                    ToastUtil.showShort("暂无车辆位置信息");
                }
                break;

            case R.id.layout_marker_textview_path:
                // The path screen gets the vehicle ID, its plate and the current Uid and Token.
                Intent intentPath = new Intent(context, PathActivity.class);
                intentPath.putExtra("vehicleid", currentPlate);
                intentPath.putExtra("plate", mapPlate.get(currentPlate));
                intentPath.putExtra("uid", Resource.EVUid);
                intentPath.putExtra("token", Resource.EVToken);
                startActivity(intentPath);
                break;

            case R.id.layout_marker_textview_detail:
                if (realData.containsKey(currentPlate)) {
                    Intent detail = new Intent();
                    detail.setClass(context, DetailInfoActivity.class);
                    // The detail screen gets "1," plus the Uid, the ID and plate, and the battery
                    // text K when non-empty.
                    detail.putExtra("loginTcp", "1," + Resource.EVUid);
                    detail.putExtra("vehicleid", currentPlate);
                    detail.putExtra("plate", mapPlate.get(currentPlate));

                    String eleContent = realData.get(currentPlate).optString("K");
                    if (eleContent.length() > 0 && eleContent != null) {
                        detail.putExtra("ele", eleContent);
                    }

                    startActivity(detail);
                } else {
                    ToastUtil.showShort("暂无该车详细信息");
                }
                break;
            case R.id.window_vehicle_textview_tab_all:
                // Each tab press selects its page, then jumps to the first vehicle of that tab
                // through switchType.
                if (dataReturn && emuData) {
                    setTabSelector(0);
                    switchType(0);
                } else {
                    ToastUtil.showShort("正在获取数据,请稍后");
                }
                break;
            case R.id.window_vehicle_textview_tab_online:
                if (dataReturn && emuData) {
                    setTabSelector(1);
                    switchType(1);
                } else {
                    ToastUtil.showShort("正在获取数据,请稍后");
                }
                break;
            case R.id.window_vehicle_textview_tab_offline:
                if (dataReturn && emuData) {
                    setTabSelector(2);
                    switchType(2);
                } else {
                    ToastUtil.showShort("正在获取数据,请稍后");
                }
                break;
            case R.id.window_vehicle_textview_tab_alarm:
                if (dataReturn && emuData) {
                    setTabSelector(3);
                    switchType(3);
                } else {
                    ToastUtil.showShort("正在获取数据,请稍后");
                }
                break;
        }
    }

    /**
     * Drops fixes whose latitude or longitude is zero or below, so only positive coordinates
     * update peolatLng; each accepted fix replaces the user marker.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            double lat = aMapLocation.getLatitude(); // 获取纬度
            double lon = aMapLocation.getLongitude(); // 获取经度
            if (lat <= 0D || lon <= 0D) {
                return;
            } else {
                peolatLng = new LatLng(lat, lon);
                options = new MarkerOptions();
                options.anchor(0.5f, 0.5f);
                if (mkPeople != null) mkPeople.remove();
                mkPeople = aMap.addMarker(options);
                mkPeople.setIcon(peoplePostion);
                mkPeople.setPosition(peolatLng);
            }
        }
    }

    /**
     * Public and static; cleared in onPause and set again in onResume.
     */
    public static boolean isNoicePause = true;

    // 服务绑定
    private boolean isBindLoginService, isBindVehicleService, isBindDataService;
    private VehicleService vehicleService;
    /**
     * On connect, the tabs and fragments are built before the result listeners are registered, so
     * show() has fragments to fill when results arrive.
     */
    private ServiceConnection vehicleConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            vehicleService = null;
            LogUtil.v("----绑定服务已断开");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            initPopuData();
            vehicleService = ((VehicleService.VehicleBinder) service).getService();
            vehicleService.setRespondListener(vehicleResult, emuResult);
            LogUtil.v("----服务已绑定");
        }
    };

    /**
     * Public and static; the control dialogs send commands through it, and it is null until bound
     * and again after a disconnect.
     */
    public static DataService dataService;
    private ServiceConnection dataConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            dataService = null;
            LogUtil.v("----MonitorActivity绑定服务已断开");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            dataService = ((DataService.DataBinder) service).getService();
            LogUtil.v("----MonitorActivity服务已绑定");
        }
    };

    /**
     * Type 0 means the account has no vehicles and opens a non-cancelable dialog leading back to
     * login; any other type stores the group tree and sets emuData.
     */
    EmuResult emuResult = new EmuResult() {
        @Override
        public void content(int type, JSONArray array) {
            if (type == 0) {
                AlertDialog dialog = new AlertDialog.Builder(context).setTitle("提示").setMessage("该账号没有车辆")
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setClass(context, LoginActivity.class);
                                startActivity(intent);
                                showBackwardAnim();
                                ((Activity) context).finish();
                            }
                        }).create();
                dialog.setCancelable(false);
                dialog.show();
            } else {
                arrayEmu = array;
                emuData = true;
            }
        }
    };

    String rootGroupsFid;
    /**
     * Holds the selected vehicle's A value, the key of mapPlate, mapType, VehInfo and realData,
     * rather than a plate string.
     */
    private String currentPlate;

    /**
     * Receives the vehicle list, fills the ID, plate and type lookups, rebuilds videosList, then
     * attaches dataResult so realtime data arrives after these maps exist.
     */
    VehicleResult vehicleResult = new VehicleResult() {
        @Override
        public void content(int state, JSONArray array) {
            LogUtil.i("TAG" + array.length());
            arrayVehicle = array;
            // An empty list stops both services and the spinner, and setting noData false makes
            // the search button report no vehicles instead of loading.
            if (arrayVehicle != null && arrayVehicle.length() <= 0) {
                stopService(new Intent(context, VehicleService.class));
                stopService(new Intent(context, DataService.class));
                ivLoading.clearAnimation();
                ivLoading.setVisibility(View.GONE);
                noData = false;
                ToastUtil.showShort("该账号没有车辆");
                return;
            }

            // Maps are created once and updated in place, so a repeated delivery overwrites
            // entries by key and adds no duplicates.
            if (mapPlate == null) mapPlate = new HashMap<String, String>();
            if (mapVehid == null) mapVehid = new HashMap<String, String>();
            if (mapType == null) mapType = new HashMap<>();
            if (VehInfo == null) VehInfo = new HashMap<>();
            try {
                // The first vehicle becomes the default selection; all the detail, path and
                // control actions act on currentPlate.
                currentPlate = arrayVehicle.getJSONObject(0).getString("A");

                videosList.clear();
                for (int i = 0; i < arrayVehicle.length(); i++) {
                    JSONObject jsonObject = arrayVehicle.optJSONObject(i);
                    mapPlate.put(jsonObject.optString("A"), jsonObject.optString("C"));
                    mapVehid.put(jsonObject.optString("C"), jsonObject.optString("A"));
                    mapType.put(jsonObject.optString("A"), jsonObject.optString("D"));
                    VehInfo.put(jsonObject.optString("A"), jsonObject);

                    String type = jsonObject.optString("D").trim();
                    // Only these eight device types count as video-capable; DeviceNO and SimID
                    // both come from field F.
                    if (type.equals("GPRS_EVDO") || type.equals("GPRS_EVDO1") || type.equals("GPRS_WIFI") || type.equals("GPRS_WIFI1")
                            || type.equals("GPRS_DVR") || type.equals("GPRS_DVR1") || type.equals("GPRS_WCDMA") || type.equals("GPRS_WCDMA1")) {
                        Map<String, String> videoMap = new HashMap<>();
                        videoMap.put("CarID", jsonObject.optString("A"));
                        videoMap.put("CarPlate", jsonObject.optString("C"));
                        videoMap.put("DeviceNO", jsonObject.optString("F"));
                        videoMap.put("DeviceType", jsonObject.optString("D"));
                        videoMap.put("SimID", jsonObject.optString("F"));
                        videoMap.put("CameraNum", jsonObject.optString("G"));
                        videosList.add(videoMap);
                    }
                }

                // dataResult is attached only if DataService is already connected, and only once
                // because of isRequestData.
                if (dataService != null) {
                    if (!isRequestData) {
                        isRequestData = true;
                        dataService.setRespondListener(dataResult);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * dataReturn turns true after the first type-1 batch; noData turns false only when the vehicle
     * list is empty.
     */
    private boolean dataReturn = false, noData = true;
    /**
     * Type 1 marks a finished batch: merge status into the list, split it into tabs and refresh.
     * Every other type, 10 included, is parsed as realtime records. show() runs after either path.
     */
    DataResult dataResult = new DataResult() {
        @Override
        public void content(final int type, final JSONArray result) {
            LogUtil.i("TAG" + result.length());
            if (type == 10) {
                ivpushspot.setVisibility(View.GONE);
            }
            if (type == 1) {
                ivLoading.clearAnimation();
                ivLoading.setVisibility(View.GONE);
                // With status known, the merged list becomes arrayFragment; otherwise the plain
                // vehicle list is used and every vehicle lands in the offline tab.
                if (mapStatus != null && mapStatus.size() > 0) {
                    arrayFragment = addStatusAlarm(arrayVehicle);
                    Object locationTag = ivLocation.getTag();
                    // The first finished batch sets the location tag to "Peo", which enables the
                    // location button.
                    if (locationTag == null) {
                        ivLocation.setTag("Peo");
                    } else {
                        if (locationTag.equals("Peo")) {
                            ivLocation.setTag("Peo");
                        } else if (locationTag.equals("Veh")) {
                            if (mkPeople != null) {
                                ivLocation.setTag("Veh");
                                mkPeople.setPosition(peolatLng);
                            }
                        }
                    }
                } else {
                    arrayFragment = arrayVehicle;
                }

                JSONArray arrayAll = new JSONArray(), arrayOnline = new JSONArray(), arrayOffline = new JSONArray(), arrayAlarm = new JSONArray();
                for (int i = 0; i < arrayFragment.length(); i++) {
                    JSONObject object = arrayFragment.optJSONObject(i);
                    arrayAll.put(object);
                    if (object.has("Status")) {
                        // Status reads "alarm,online,travel"; online 1 goes to the online tab,
                        // anything else to offline, and alarm 1 adds it to the alarm tab as well.
                        // "1,1,0" is online and alarm.
                        String arraySate = object.optString("Status").split(",")[1];
                        if (arraySate.equals("1")) {
                            arrayOnline.put(object);
                        } else {
                            arrayOffline.put(object);
                        }
                        if (object.has("Status")) {
                            String arrayStateType = object.optString("Status").split(",")[0];
                            if (arrayStateType.equals("1")) {
                                arrayAlarm.put(object);
                            }
                        }
                    } else {
                        // Vehicles with no decoded status count as offline.
                        arrayOffline.put(object);
                    }
                }

                // Array order must match the tab indices 0 to 3 used by pagerIndex, switchType and
                // switchIndex.
                arrayFragments = new JSONArray[]{arrayAll, arrayOnline, arrayOffline, arrayAlarm};

                if (arrayFragment != null && isShowing && initial) {
                    show2(arrayEmu, arrayFragment);
                }
                dataReturn = true;
                ivExit.setVisibility(View.VISIBLE);
                // The notification target is handled once, after the lists exist, so mapVehid can
                // resolve its plate.
                if (fromNotice) {
                    getPushNotice(noticePlate);
                    fromNotice = false;
                }

            } else {
                if (mapStatus == null) mapStatus = new HashMap<String, String>();
                if (mapAlarm == null) mapAlarm = new HashMap<String, String>();
                if (realData == null) realData = new HashMap<String, JSONObject>();
                if (mapStateTime == null) mapStateTime = new HashMap<>();
                if (mapLowpower == null) mapLowpower = new HashMap<>();
                for (int i = 0; i < result.length(); i++) {
                    JSONObject jsonObject = result.optJSONObject(i);
                    realData.put(jsonObject.optString("F"), jsonObject);
                    // G packs three 4-bit fields: bits 8 to 11 alarm, 4 to 7 online, 0 to 3
                    // travel. G = 272 (0x110) gives alarm 1, online 1, travel 0, stored as
                    // "1,1,0".
                    int status = Integer.parseInt(jsonObject.opt("G") + "");
                    int state_alarm = (status & 0x0F00) >> 8;
                    int state_online = (status & 0x00F0) >> 4;
                    int state_travel = status & 0x000F;
                    String states = state_alarm + "," + state_online + "," + state_travel;
                    mapStatus.put(jsonObject.optString("F"), states);
                    String alarm = jsonObject.optString("H");
                    // Alarm text H is kept unless it is exactly "[]"; an older entry for the ID is
                    // not removed when H later comes back empty.
                    if (!alarm.equals("[]")) {
                        mapAlarm.put(jsonObject.opt("F") + "", alarm);
                    }

                    if (jsonObject.has("I")) {
                        mapStateTime.put(jsonObject.opt("F") + "", jsonObject.opt("I") + "");
                    }

                    // A low-battery entry needs a non-empty K and a type containing A5 or Acar but
                    // not A5E; K "25%" parses to 25, and 25 <= 30, so "plate*states*25%" is
                    // stored. mapType must already hold the ID.
                    if (jsonObject.has("K") && !TextUtils.isEmpty(jsonObject.optString("K")) && (mapType.get(jsonObject.optString("F")).contains("A5") || mapType.get(jsonObject.optString("F")).contains("Acar")) && !mapType.get(jsonObject.optString("F")).contains("A5E")) {
                        int electric = Integer.parseInt(jsonObject.optString("K").replace("%", ""));
                        if (electric <= 30) {
                            mapLowpower.put(jsonObject.opt("F") + "", mapPlate.get(jsonObject.optString("F")) + "*" + states + "*" + jsonObject.optString("K"));
                        }
                    }
                }
            }
            // Fragments are refreshed on every delivery, whether a status batch or a finished
            // batch.
            show(arrayEmu, arrayFragment);

            // List mode is reapplied while the monitor label is showing.
            if (tvMonitor.getVisibility() == View.VISIBLE) setTitle(true);
        }
    };

    /**
     * Inflates the marker layout without filling any of its fields.
     */
    @Override
    public View getInfoContents(Marker marker2) {
        return LayoutInflater.from(context).inflate(R.layout.layout_marker_ev, new LinearLayout(context), false);
    }

    /**
     * Always describes currentPlate, not the tapped marker; its three buttons route to onClick,
     * and the address line is filled in later by the geocoder callback.
     */
    @Override
    public View getInfoWindow(Marker marker2) {
        View infoWindow = LayoutInflater.from(context).inflate(R.layout.layout_marker_ev, new LinearLayout(context), false);
        tvInfoTitle = (TextView) infoWindow.findViewById(R.id.layout_marker_textview_info);
        tvInfoLocation = (TextView) infoWindow.findViewById(R.id.layout_marker_textview_location);
        tvLead = (TextView) infoWindow.findViewById(R.id.layout_marker_textview_lead);
        tvLead.setOnClickListener(this);
        tvPath = (TextView) infoWindow.findViewById(R.id.layout_marker_textview_path);
        tvPath.setOnClickListener(this);
        tvDetail = (TextView) infoWindow.findViewById(R.id.layout_marker_textview_detail);
        tvDetail.setOnClickListener(this);
        String title = getVehicleInfo(currentPlate, true);
        tvInfoTitle.setText(title);

        if (realData.containsKey(currentPlate)) {
            final JSONObject json = realData.get(currentPlate);
            // Location source J: 1 labels GPS, 4 LBS and 5 Wifi; 2 and 3 hide the label, and any
            // other value leaves it as inflated.
            String lbs = json.optString("J");
            if (lbs.equals("1")) {
                tvInfoLocation.setVisibility(View.VISIBLE);
                tvInfoLocation.setText("GPS");
            } else if (lbs.equals("2")) {
                tvInfoLocation.setVisibility(View.GONE);
            } else if (lbs.equals("3")) {
                tvInfoLocation.setVisibility(View.GONE);
            } else if (lbs.equals("4")) {
                tvInfoLocation.setVisibility(View.VISIBLE);
                tvInfoLocation.setText("LBS");
            } else if (lbs.equals("5")) {
                tvInfoLocation.setVisibility(View.VISIBLE);
                tvInfoLocation.setText("Wifi");
            }
            double lat = Double.parseDouble(json.optString("C", "200"));
            double lon = Double.parseDouble(json.optString("B", "200"));
            LatLng latLng = new LatLng(lat, lon);
            if (latLng != null) {
                new GeoCoder(context, latLng, new CoderResult() {
                    @Override
                    public void address(String address, String error) {
                        // The address is written only if the vehicle is still selected, so a late
                        // reply cannot label another vehicle's window.
                        if (address != null && json.optString("F").equals(currentPlate)) {
                            String title = tvInfoTitle.getText().toString();
                            // Keeps the text before the address label that getVehicleInfo always
                            // appends, then adds the address split by CommonUtil.lengthDivision
                            // with 12.
                            title = title.substring(0, title.indexOf("地址："));
                            tvInfoTitle.setText(title + "地址：" + new CommonUtil().lengthDivision(12, address));
                        }
                    }
                });
            }
        }
        return infoWindow;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // A tap on an open window hides it and consumes the click; otherwise the window opens and
        // false leaves the map's default click handling to run too.
        if (marker.isInfoWindowShown()) {
            marker.hideInfoWindow();
            return true;
        }
        marker.showInfoWindow();
        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A map tap closes the search panel through the close button's click handler.
        mapView.invalidate();
        ivClose.performClick();
    }

    /**
     * Steps the current tab's cursor by i with wraparound; adding the length keeps the sum
     * non-negative for i down to minus the length. Length 5, index 0, i = -1 gives (0-1+5) % 5 =
     * 4.
     */
    private void switchMarker(int i) {
        if (arrayFragments != null && arrayFragments[pagerIndex] != null) {
            if (arrayFragments[pagerIndex].length() != 0) {
                switchIndex[pagerIndex] = switchIndex[pagerIndex] + i + arrayFragments[pagerIndex].length();
                switchIndex[pagerIndex] = switchIndex[pagerIndex] % arrayFragments[pagerIndex].length();
                JSONObject object = arrayFragments[pagerIndex].optJSONObject(switchIndex[pagerIndex]);
                currentPlate = object.optString("A");
                switchMarker(object.optString("A"), false);
            } else {
                if (pagerIndex == 0) {
                    ToastUtil.showShort("没有车辆");
                } else if (pagerIndex == 1) {
                    ToastUtil.showShort("没有在线车辆");
                } else if (pagerIndex == 2) {
                    ToastUtil.showShort("没有离线车辆");
                } else if (pagerIndex == 3) {
                    ToastUtil.showLong("没有报警车辆");
                }
            }
        } else {
            ToastUtil.showShort("正在请求数据,请稍后");
        }
    }

    private int currentPosition = 0;

    /**
     * Cycles through selectList: size 3 at position 0 with -1 wraps to 2, and position 2 with +1
     * reaches 3 and resets to 0. With an empty list the position may become -1, but nothing is
     * shown.
     */
    private void switchLeftOrRight(int i) {
        if (currentPosition == 0 && i == -1) {
            currentPosition = selectList.size() - 1;
        } else {
            currentPosition += i;
            if (currentPosition >= selectList.size() || currentPosition < 0) currentPosition = 0;
        }

        if (selectList != null && selectList.size() > 0) {
            currentPlate = String.valueOf(selectList.get(currentPosition));
            switchMarker(currentPlate, false);
        }
    }

    /**
     * Moves the current tab's cursor to the entry whose A equals data; if several match, the last
     * one wins.
     */
    private void switchSubscript(String data) {
        if (arrayFragments != null && arrayFragments[pagerIndex] != null) {
            if (arrayFragments[pagerIndex].length() != 0) {
                for (int i = 0; i < arrayFragments[pagerIndex].length(); i++) {
                    JSONObject object = arrayFragments[pagerIndex].optJSONObject(i);
                    if (object.optString("A").equals(data)) {
                        switchIndex[pagerIndex] = i;
                    }
                }
            } else {
                if (pagerIndex == 0) {
                    ToastUtil.showShort("没有车辆");
                } else if (pagerIndex == 1) {
                    ToastUtil.showShort("没有在线车辆");
                } else if (pagerIndex == 2) {
                    ToastUtil.showShort("没有离线车辆");
                } else if (pagerIndex == 3) {
                    ToastUtil.showShort("没有报警车辆");
                }
            }
        } else {
            ToastUtil.showShort("正在请求数据,请稍后");
        }
    }

    /**
     * True shows list mode, with the group title and the monitor and clear labels; false shows
     * monitor mode, with the exit and search icons.
     */
    private void setTitle(boolean data) {
        if (data) {
            ivExit.setVisibility(View.GONE);
            tvTitle.setText("车组列表");
            ivSearch.setVisibility(View.GONE);
            tvMonitor.setVisibility(View.VISIBLE);
            tvClear.setVisibility(View.VISIBLE);
        } else {
            ivExit.setVisibility(View.VISIBLE);
            tvTitle.setText("监控中心");
            ivSearch.setVisibility(View.VISIBLE);
            tvMonitor.setVisibility(View.GONE);
            tvClear.setVisibility(View.GONE);
        }
    }

    /**
     * Works in place on the array it is given and returns that same array, so after a merge
     * arrayFragment and arrayVehicle are one array. Each record drops its old Alarm, Status and
     * Time and receives fresh values from the maps.
     */
    private JSONArray addStatusAlarm(JSONArray arrayFragment) {
        int count = 0;
        for (int i = 0; i < arrayFragment.length(); i++) {
            JSONObject object = arrayFragment.optJSONObject(i);
            if (object.has("Alarm")) object.remove("Alarm");
            if (object.has("Status")) object.remove("Status");
            if (object.has("Time")) object.remove("Time");
            // The loop ends once count reaches mapStatus.size(), so records past that point are
            // not revisited.
            if (count == mapStatus.size()) break;
            if (mapStatus != null && mapStatus.size() > 0) {
                String vehicleid = object.optString("A");
                String status = mapStatus.get(vehicleid), alarm = null, time = null;
                if (mapAlarm != null) alarm = mapAlarm.get(vehicleid);
                if (mapStateTime != null) time = mapStateTime.get(vehicleid);
                if (status != null && status.length() > 0) {
                    count += 1;
                    try {
                        object.put("Status", status);
                        if (alarm != null) object.put("Alarm", alarm);
                        if (time != null) object.put("Time", time);
                        arrayFragment.put(i, object);
                    } catch (JSONException e) {
                        LogUtil.e("result", e);
                    }
                }
            }
        }
        return arrayFragment;
    }

    /**
     * One reused intent, so every broadcast overwrites the same extras.
     */
    private Intent carinfoIntent = new Intent("com.galravio.update_carinfo_broadcast_action");
    /**
     * Public and static; it holds the last ID passed to switchMarker.
     */
    public static String CarID;

    /**
     * Centers on vehicle data: with no realtime record it only reopens the previous marker's
     * window; otherwise it adds a marker, broadcasts both positions and the status, and opens the
     * info window.
     */
    private void switchMarker(String data, boolean isShow) {
        CarID = data;
        if (realData == null || (realData != null && realData.size() <= 0) || (realData != null && realData.get(data) == null)) {
            if (marker != null) {
                marker.showInfoWindow();
            }
        } else {
            marker = null;
            double lon = realData.get(data).optDouble("B");
            double lat = realData.get(data).optDouble("C");
            LatLng latLng = new LatLng(lat, lon);
            options = new MarkerOptions();
            options.anchor(0.5f, 0.5f);
            // realData is keyed by F, so this sets currentPlate to data itself.
            currentPlate = realData.get(data).optString("F");
            options.visible(true);
            isShowInfoWindow = true;
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng));
            options.visible(true);
            marker = aMap.addMarker(options);
            carinfoIntent.putExtra("naviVehLatLng", latLng);
            carinfoIntent.putExtra("naviPeoLatLng", peolatLng);
            carinfoIntent.putExtra("naviVehState", realData.get(data).optString("G"));
            sendBroadcast(carinfoIntent);
            int status = Integer.parseInt(realData.get(data).optString("G"));
            int state_alarm = (status & 0x0F00) >> 8;
            int state_online = (status & 0x00F0) >> 4;
            int state_travel = status & 0x000F;
            // Offline uses the offline icon; online with alarm 1 uses the alarm icon; otherwise
            // travel 1 uses the online icon and anything else the parking icon.
            if (state_online == 1) {
                if (state_travel == 1) {
                    if (state_alarm == 1) {
                        marker.setIcon(carAlarm);
                    } else {
                        marker.setIcon(carOnline);
                    }
                } else {
                    if (state_alarm == 1) {
                        marker.setIcon(carAlarm);
                    } else {
                        marker.setIcon(carParking);
                    }
                }
            } else {
                marker.setIcon(carOffline);
            }
            marker.setPosition(latLng);
            marker.setTitle("" + realData.get(data));
            int angle = Integer.parseInt(realData.get(data).opt("E") + "");
            // The marker turns by 360 minus E, so E = 90 gives 270.
            marker.setRotateAngle(360 - angle);
            marker.showInfoWindow();
            ivLocation.setImageResource(R.drawable.lc_people);
        }
        // true comes from search-result taps, which close the search panel after centering.
        if (isShow) {
            ivClose.performClick();
        }
    }

    /**
     * Scales uniformly so the icon width becomes a twentieth of the screen width and the height
     * keeps the ratio; 1080 px gives 54 px, and a 108x144 bitmap at scale 0.5 becomes 54x72.
     */
    private Bitmap fitMarker(BitmapDrawable bitmapDrawable) {
        Bitmap bitmap = bitmapDrawable.getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int rect = displayPx[0] / 20;
        float scaleWidth = ((float) rect) / width;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Needs arrayFragments built, which the dataReturn check at every caller ensures; an empty tab
     * shows a toast, otherwise its first vehicle is centered.
     */
    private void switchType(int i) {
        String remind = null;
        if (arrayFragments[i].length() == 0) {
            if (i == 0) {
                remind = "车辆";
            } else if (i == 1) {
                remind = "在线车辆";
            } else if (i == 2) {
                remind = "离线车辆";
            } else if (i == 3) {
                remind = "报警车辆";
            }
            ToastUtil.showLong("没有" + remind);
        } else {
            JSONObject object = arrayFragments[i].optJSONObject(0);
            currentPlate = object.optString("A");
            switchMarker(currentPlate, false);
        }
    }

    /**
     * Builds the info-window text; the last line is always the address label, which getInfoWindow
     * later cuts at and replaces. Without a realtime record the fields stay blank and the address
     * reports bad coordinates.
     */
    private String getVehicleInfo(String data, boolean flag) {
        String result = "车牌：" + mapPlate.get(data);
        if (realData.containsKey(data)) {
            int status = Integer.parseInt(realData.get(data).opt("G") + "");
            int state_alarm = (status & 0x0F00) >> 8;
            result += "\n时间：" + realData.get(data).opt("A");
            result += "\n速度：" + realData.get(data).opt("D");
            result += "\n方向：" + CommonUtil.getAngleDecribe(realData.get(data).opt("E") + "");

            if (realData.get(data).has("K")) {
                String eleContent = realData.get(data).opt("K") + "";
                if (eleContent.length() > 0 && eleContent != null) {
                    result += "\n电量：" + realData.get(data).opt("K");
                }
            }

            if (state_alarm == 1 && mapAlarm.containsKey(data)) {
                // Brackets are removed, commas become spaces, and CommonUtil.lengthDivision with
                // 14 splits the result.
                String alarm = mapAlarm.get(data).replace("[", "").replace(",", " ").replace("]", "");
                String alarmArr = new CommonUtil().lengthDivision(14, alarm);
                result += "\n报警：" + alarmArr;
            }
            if (realData.get(data).has("I")) {
                String carState = realData.get(data).optString("I");
                if (!TextUtils.isEmpty(carState)) {
                    result += "\n" + carState.substring(0, carState.indexOf("[")) + "：" + CommonUtil.getTime(carState.substring(carState.indexOf("[") + 1, carState.indexOf(",")));
                }
            }
            result += "\n地址：正在获取...";
        } else {
            result += "\n时间：";
            result += "\n速度：";
            result += "\n方向：";
            result += "\n地址：坐标有误";
        }
        return result;
    }

    private void initPopuWidget() {
    }

    /**
     * Builds the tab strip and the four fragments; it runs when VehicleService connects, before
     * any results arrive.
     */
    private void initPopuData() {
        layoutTab = (LinearLayout) findViewById(R.id.window_vehicle_layout_tab);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) layoutTab.getLayoutParams();
        // The strip takes 60% of the width and a twentieth of the height, with text half the strip
        // height; 1920 px gives a 96 px strip and 48 px text.
        linearParams.width = displayPx[0] / 10 * 6;
        linearParams.height = displayPx[1] / 20;
        layoutTab.setLayoutParams(linearParams);
        tvAll = (TextView) findViewById(R.id.window_vehicle_textview_tab_all);
        tvAll.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 20 / 2);
        tvOnline = (TextView) findViewById(R.id.window_vehicle_textview_tab_online);
        tvOnline.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 20 / 2);
        tvOffline = (TextView) findViewById(R.id.window_vehicle_textview_tab_offline);
        tvOffline.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 20 / 2);
        tvAlarm = (TextView) findViewById(R.id.window_vehicle_textview_tab_alarm);
        tvAlarm.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 20 / 2);
        tvTabs = new TextView[]{tvAll, tvOnline, tvOffline, tvAlarm};
        viewPager = (ViewPager) findViewById(R.id.window_vehicle_viewpager);
        viewPager.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int data) {
                setTabSelector(data);
                pagerIndex = data;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tvAll.setOnClickListener(this);
        tvOnline.setOnClickListener(this);
        tvOffline.setOnClickListener(this);
        tvAlarm.setOnClickListener(this);

        listFragments = new ArrayList<Fragment>();
        allFragment = new EmuGroupFragment();
        // pageType 0 to 3 matches the tab order, and only the all tab uses EmuGroupFragment, which
        // also receives the group tree.
        allFragment.pageType = 0;
        onlineFragment = new GroupFragment();
        onlineFragment.pageType = 1;
        offlineFragment = new GroupFragment();
        offlineFragment.pageType = 2;
        alarmFragment = new GroupFragment();
        alarmFragment.pageType = 3;
        listFragments.add(allFragment);
        listFragments.add(onlineFragment);
        listFragments.add(offlineFragment);
        listFragments.add(alarmFragment);
        FragmentManager manager = ((FragmentActivity) context).getSupportFragmentManager();
        adapter = new FragmentAdapter(manager, listFragments);
        // A limit of 4 keeps all four pages retained, so setList reaches each fragment even when
        // it is off screen.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(adapter);
        setTabSelector(pagerIndex);
    }

    /**
     * Both callbacks are empty; this is the listener handed to the four tab fragments.
     */
    private SelectReslut selectReslut = new SelectReslut() {
        @Override
        public void result(String plate, int checkMonitor) {

        }

        @Override
        public void result(String tag, String groupName, int checkMonitor) {

        }
    };

    /**
     * Null inputs become empty arrays, and the fragments are filled only when the vehicle list is
     * non-empty, so an empty list leaves them unchanged.
     */
    private void show(JSONArray emuData, JSONArray normalData) {
        isShowing = true;
        if (normalData == null) normalData = new JSONArray();
        if (emuData == null) emuData = new JSONArray();
        if (normalData != null && normalData.length() > 0) {
            allFragment.setList(context, emuData, normalData, selectReslut);
            onlineFragment.setList(context, normalData, selectReslut);
            offlineFragment.setList(context, normalData, selectReslut);
            alarmFragment.setList(context, normalData, selectReslut);
        }
    }

    /**
     * Runs the same steps as show; dataResult calls it only while both isShowing and initial are
     * true.
     */
    private void show2(JSONArray emuData, JSONArray normalData) {
        isShowing = true;
        if (normalData == null) normalData = new JSONArray();
        if (emuData == null) emuData = new JSONArray();
        if (normalData != null && normalData.length() > 0) {
            allFragment.setList(context, emuData, normalData, selectReslut);
            onlineFragment.setList(context, normalData, selectReslut);
            offlineFragment.setList(context, normalData, selectReslut);
            alarmFragment.setList(context, normalData, selectReslut);
        }
    }

    /**
     * Vehicle IDs in monitor mode, in the key order of selectVehicle; a HashMap gives no fixed
     * order.
     */
    private List<Integer> selectList = new ArrayList<>();

    /**
     * Adds a marker per selected vehicle and appends its ID to selectList, which the monitor
     * handler clears first; the camera ends on the last vehicle handled.
     */
    private void addMarkers() {
        for (final Integer vehicleID : selectVehicle.keySet()) {
            selectList.add(vehicleID);
            String vehicleID2String = String.valueOf(vehicleID);
            double lon, lat;
            // Fixed fallback position, used with the offline icon when a selected vehicle has no
            // realtime record.
            LatLng latLng = new LatLng(21.364812, 114.048554);
            if (realData.containsKey(vehicleID2String)) {
                lon = realData.get(vehicleID2String).optDouble("B");
                lat = realData.get(vehicleID2String).optDouble("C");
                latLng = new LatLng(lat, lon);
                MarkerOptions options = new MarkerOptions();
                options.anchor(0.5f, 0.5f);
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng));
                options.visible(true);
                isShowInfoWindow = true;
                marker = aMap.addMarker(options);

                int status = Integer.parseInt(realData.get(vehicleID2String).optString("G"));
                int state_alarm = (status & 0x0F00) >> 8;
                int state_online = (status & 0x00F0) >> 4;
                int state_travel = status & 0x000F;
                if (state_online == 1) {
                    if (state_travel == 1) {
                        if (state_alarm == 1) {
                            marker.setIcon(carAlarm);
                        } else {
                            marker.setIcon(carOnline);
                        }
                    } else {
                        if (state_alarm == 1) {
                            marker.setIcon(carAlarm);
                        } else {
                            marker.setIcon(carParking);
                        }
                    }
                } else {
                    marker.setIcon(carOffline);
                }
                marker.setPosition(latLng);
                marker.setTitle("" + realData.get(vehicleID2String));
                int angle = Integer.parseInt(realData.get(vehicleID2String).opt("E") + "");
                marker.setRotateAngle(360 - angle);
                ivLocation.setImageResource(R.drawable.lc_people);
            } else {
                MarkerOptions options = new MarkerOptions();
                options.anchor(0.5f, 0.5f);
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng));
                options.visible(true);
                isShowInfoWindow = true;
                marker = aMap.addMarker(options);
                marker.setPosition(latLng);
                marker.setIcon(carOffline);
                marker.setTitle("车牌号" + 11);
            }
        }
    }

    /**
     * Highlights tab i and scrolls the pager to it; the first and last tabs use their own selected
     * shapes, and the middle tabs use the theme color.
     */
    private void setTabSelector(int i) {
        viewPager.setCurrentItem(i);
        for (int j = 0; j < tvTabs.length; j++) {
            if (j == i) {
                if (j == 0) {
                    tvTabs[j].setBackgroundResource(R.drawable.cloud_company_all_car_selected_shape);
                } else if (j == tvTabs.length - 1) {
                    tvTabs[j].setBackgroundResource(R.drawable.cloud_company_offline_selected_shape);
                } else {
                    tvTabs[j].setBackgroundResource(R.color.thememain);
                }
                tvTabs[j].setTextColor(context.getResources().getColor(R.color.white));
            } else {
                tvTabs[j].setBackgroundResource(R.color.trans);
                tvTabs[j].setTextColor(context.getResources().getColor(R.color.thememain));
            }
        }
    }

    private ListAdapter selectAdapter;
    private TextView tvSelect;
    private View mVSelectDevider;
    /**
     * Search-result callback: the first argument is used as a realData key; checkMonitor 1 hides
     * the stepping arrows, and the panel closes after centering.
     */
    private SelectReslut selectPopu = new SelectReslut() {
        @Override
        public void result(String plate, int checkMonitor) {
            if (checkMonitor == 1) {
                ivSwitchLeft.setVisibility(View.INVISIBLE);
                ivSwitchRight.setVisibility(View.INVISIBLE);
            } else {
                ivSwitchLeft.setVisibility(View.VISIBLE);
                ivSwitchRight.setVisibility(View.VISIBLE);
            }
            switchMarker(plate, true);
        }

        @Override
        public void result(String tag, String groupName, int checkMonitor) {

        }
    };

    private void initPopuSelct() {
        lvSelect = (ListView) findViewById(R.id.window_select_listview_select);
        mVSelectDevider = findViewById(R.id.window_select_bottom_devider_v);
        tvSelect = (TextView) findViewById(R.id.window_select_textview_select_noresult);
    }

    /**
     * A non-empty list replaces the adapter and shows the list; null or empty shows the no-result
     * text instead.
     */
    private void selectShow(JSONArray data) {
        if (data == null) data = new JSONArray();
        if (data != null && data.length() > 0) {
            arraySelect = data;
            selectAdapter = new ListAdapter(context, arraySelect, selectPopu, 6);
            lvSelect.setAdapter(selectAdapter);
            lvSelect.setVisibility(View.VISIBLE);
            mVSelectDevider.setVisibility(View.VISIBLE);
            tvSelect.setVisibility(View.GONE);
        } else {
            tvSelect.setVisibility(View.VISIBLE);
            mVSelectDevider.setVisibility(View.GONE);
            lvSelect.setVisibility(View.GONE);
        }
    }

    /**
     * Electric settings dialog; confirm builds a command string and sends it through DataService.
     */
    private void showElectricPopupWindow(boolean isoe) {
        views = LinearLayout.inflate(this, R.layout.dialog_electri, null);
        electricPwd = new PopupWindow(views, (int) (CommonUtil.getScreenWidth(this) * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        electricPwd.setOutsideTouchable(true);
        electricPwd.setFocusable(true);
        electricPwd.setContentView(views);
        electricPwd.showAtLocation(views, Gravity.CENTER, 0, -100);
        tvCancle = (TextView) views.findViewById(R.id.dialog_electr_cancel_tv);// 取消
        tvConfirm = (TextView) views.findViewById(R.id.dialog_electr_certain_tv);// 确认

        final RadioButton mRbFirst = (RadioButton) views.findViewById(R.id.dialog_electri_first_line_first_rb);
        final RadioButton mRbSecond = (RadioButton) views.findViewById(R.id.dialog_electri_first_line_second_rb);
        final RadioButton mRbThird = (RadioButton) views.findViewById(R.id.dialog_electri_second_line_first_rb);
        final RadioButton mRbFourth = (RadioButton) views.findViewById(R.id.dialog_electri_second_line_second_rb);
        final RadioButton mRbFifth = (RadioButton) views.findViewById(R.id.dialog_electri_third_line_first_rb);
        final RadioGroup mRbStateGroup = (RadioGroup) views.findViewById(R.id.dialog_electri_state_rg);
        final RadioButton mRbStateOpen = (RadioButton) views.findViewById(R.id.dialog_electri_state_open_rb);
        final CheckBox mCbStateAcc = (CheckBox) views.findViewById(R.id.dialog_electri_state_acc_cb);
        final RadioButton[] radioButtons = {mRbFirst, mRbSecond, mRbThird, mRbFourth, mRbFifth};

        // The ACC checkbox is shown whenever the close option is not the checked one.
        mRbStateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.dialog_electri_state_close_rb) {
                    mCbStateAcc.setVisibility(View.GONE);
                } else{
                    mCbStateAcc.setVisibility(View.VISIBLE);
                }
            }
        });

        tvConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The string starts with "23*", then the checked choice adds "01" to "04" for the
                // first four buttons or "FF" for the fifth, then "00" plus "00" or "01" when open,
                // or "0101" otherwise. Second button, open, ACC unchecked gives "23*020001".
                String content = "23*";
                for (int i = 0; i < radioButtons.length; i++) {
                    if (radioButtons[i].isChecked()){
                        if (i != radioButtons.length - 1){
                            content += "0" + (i + 1);
                        }else{
                            content += "FF";
                        }
                    }
                }
                if (mRbStateOpen.isChecked()){
                    mCbStateAcc.setVisibility(View.VISIBLE);
                    content += "00";
                    if (mCbStateAcc.isChecked()){
                        content += "00";
                    }else{
                        content += "01";
                    }
                }else{
                    content += "0101";
                }
                LogUtil.i(content);
                dataService.sendElectricSetting(content);
                electricPwd.dismiss();
            }
        });

        tvCancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                electricPwd.dismiss();
            }
        });
    }

    private EditText etPwd;

    /**
     * Password dialog for break-off (false) and recovery (true); the entry is checked against the
     * stored password for the last login type, and a match sends sendOilPower(1) or
     * sendOilPower(2).
     */
    private void showPopupWindow(final boolean isRecovery) {
        views = LinearLayout.inflate(this, R.layout.dialog_common_edit, null);
        VerifyPwd = new PopupWindow(views, (int) (CommonUtil.getScreenWidth(this) * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        etPwd = (EditText) views.findViewById(R.id.dialog_common_edit_pwd);// 密码
        EditText mEtOther = (EditText) views.findViewById(R.id.dialog_common_edit_time);// 其他数据
        tvCancle = (TextView) views.findViewById(R.id.dialog_common_edit_cancel_tv);// 取消
        tvConfirm = (TextView) views.findViewById(R.id.dialog_common_edit_certain_tv);// 确认
        VerifyPwd.setOutsideTouchable(true);
        VerifyPwd.setFocusable(true);
        VerifyPwd.setContentView(views);
        VerifyPwd.showAtLocation(views, Gravity.CENTER, 0, -100);
        mEtOther.setVisibility(View.GONE);
        tvCancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VerifyPwd.dismiss();
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });
        tvConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the comparison, so a wrong password also closes
                // it, with only a toast left.
                if (!TextUtils.isEmpty(etPwd.getText().toString().trim())) {
                    if (VerifyPwd.isShowing()) {
                        VerifyPwd.dismiss();
                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                    if (isRecovery) {
                        if ((boolean) CommonUtil.getPreference("lastLoginTypeIsPersonal", Boolean.class)) {
                            if (etPwd.getText().toString().trim().equals(CommonUtil.getPreference("pPassword", String.class))) {// 判断密码是否正确
                                dataService.sendOilPower(2);
                            } else {
                                ToastUtil.showShort("密码错误！");
                            }
                        } else {
                            if (etPwd.getText().toString().trim().equals(CommonUtil.getPreference("cPassword", String.class))) {// 判断密码是否正确
                                dataService.sendOilPower(2);
                            } else {
                                ToastUtil.showShort("密码错误！");
                            }
                        }

                    } else {
                        if ((boolean) CommonUtil.getPreference("lastLoginTypeIsPersonal", Boolean.class)) {
                            if (etPwd.getText().toString().trim().equals(CommonUtil.getPreference("pPassword", String.class))) {// 判断密码是否正确
                                dataService.sendOilPower(1);
                            } else {
                                ToastUtil.showShort("密码错误！");
                            }
                        } else {
                            if (etPwd.getText().toString().trim().equals(CommonUtil.getPreference("cPassword", String.class))) {// 判断密码是否正确
                                dataService.sendOilPower(1);
                            } else {
                                ToastUtil.showShort("密码错误！");
                            }
                        }
                    }
                } else {
                    ToastUtil.showShort("请输入密码");
                }
            }

        });
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Closes every popup and dialog that is showing; calls before a popup exists are allowed.
     */
    private void closeAllPop() {
        if (mPpReport != null && mPpReport.isShowing()) mPpReport.dismiss();
        if (mPpControl != null && mPpControl.isShowing()) mPpControl.dismiss();
        if (mPpVideo != null && mPpVideo.isShowing()) mPpVideo.dismiss();
        if (VerifyPwd != null && VerifyPwd.isShowing()) VerifyPwd.dismiss();
        if (electricPwd != null && electricPwd.isShowing()) electricPwd.dismiss();
    }

    // 点击通知栏推送后定位到对应车辆
    public void getPushNotice(String plate) {
        // mapVehid converts the plate to an ID; an unknown plate, for example before data has
        // loaded, shows a loading toast.
        if (mapVehid.get(plate) != null) {
            switchMarker(mapVehid.get(plate), false);
        } else {
            ToastUtil.showShort("数据加载中...");
        }
    }

}
