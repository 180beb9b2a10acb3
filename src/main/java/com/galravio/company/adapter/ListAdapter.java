/*
 * Binds each JSON object of the array to a vehicle row sized from the screen: the id comes from
 * key A, the plate from C, and the state icon and text from Status, Time and H. The selection
 * lives in CompanyMonitorActivity's static selectVehicle map and its two counter labels, which
 * every row's check box updates, so the rows and the monitor read one shared set. Taps on the
 * plate go to the SelectReslut given at construction.
 */
package com.galravio.company.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravio.cloud_jyxbd.R;
import com.galravio.company.main.CompanyMonitorActivity;
import com.galravio.company.net.SelectReslut;
import com.galravio.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Vehicle rows of a state list or of the search results. The check box selects the vehicle for
 * monitoring; tapping the plate hands the vehicle id on, with 1 when it is selected.
 */
public class ListAdapter extends BaseAdapter {
    private final Context context;
    private final JSONArray array;
    private final SelectReslut selectReslut;
    private final int[] displayPx;

    public ListAdapter(Context context, JSONArray array, SelectReslut selectReslut, int pageType) {
        this.context = context;
        this.array = array;
        this.selectReslut = selectReslut;
        // Usable screen height, measured once per adapter; the row height and text sizes below all
        // derive from it.
        displayPx = new CommonUtil().getDisplayPxWithoutStateBar(context);
    }

    @Override
    public int getCount() {
        return array.length();
    }

    @Override
    public Object getItem(int position) {
        return array.opt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup vg) {
        final JSONObject object = array.optJSONObject(position);
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_vehicle_ev, vg, false);
            // Rows are a fifteenth of the usable height, e.g. 1800 px gives 120 px; only new views
            // get this, recycled ones keep it.
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, displayPx[1] / 15));
        }
        final CheckBox cbSelect = (CheckBox) view.findViewById(R.id.layout_vehicle_select_cb);
        ImageView ivState = (ImageView) view.findViewById(R.id.layout_vehicle_imageview_state);
        TextView tvName = (TextView) view.findViewById(R.id.layout_vehicle_textview_plate);
        TextView tvState = (TextView) view.findViewById(R.id.layout_vehicle_textview_state);
        // Plate text is a third of the row height and state text a quarter, in pixels: with 120 px
        // rows, 40 px and 30 px.
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 3);
        tvState.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 4);
        // optInt gives 0 when A is missing or not a number, so such rows all share id 0 in the
        // selection.
        final int vehicleId = object.optInt("A");

        // Recycled views keep an old check state and listener, so the check is reset from the map
        // on every bind and the listener is replaced below.
        cbSelect.setChecked(CompanyMonitorActivity.selectVehicle.containsKey(vehicleId));
        cbSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is both key and value. After each toggle both labels are rewritten from
                // the map size, e.g. a third selection shows 3 in both.
                if (!CompanyMonitorActivity.selectVehicle.containsKey(vehicleId)) {
                    CompanyMonitorActivity.selectVehicle.put(vehicleId, vehicleId);
                } else {
                    CompanyMonitorActivity.selectVehicle.remove(vehicleId);
                }
                CompanyMonitorActivity.tvMonitor.setText("监控[" + CompanyMonitorActivity.selectVehicle.size() + "]");
                CompanyMonitorActivity.tvClear.setText("清除[" + CompanyMonitorActivity.selectVehicle.size() + "]");
            }
        });
        tvName.setText(object.optString("C"));
        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is read at tap time, so a check made after the row was drawn is
                // reflected.
                selectReslut.result(object.optString("A"), CompanyMonitorActivity.selectVehicle.containsKey(vehicleId) ? 1 : 0);
            }
        });

        // "Time" is "label[seconds,...]"; "Status" is alarm,online,travelling as in the group tree.
        String time = null;
        // Time must hold "[" before ","; e.g. "P[3725,0]" becomes "P:1小时2分", as 3725 s is 1 hour
        // and 125 s, of which 2 whole minutes count.
        if (!TextUtils.isEmpty(object.optString("Time"))) {
            String carState = object.optString("Time");
            time = carState.substring(0, carState.indexOf("[")) + ":"
                    + CommonUtil.getTime(carState.substring(carState.indexOf("[") + 1, carState.indexOf(",")));
        }
        // Status defaults to "0,0". An online, non-alarming row reads a third part, so those
        // values need all three parts; the default never gets there, because its second part is 0.
        String[] status = object.optString("Status", "0,0").split(",");
        // For an online vehicle, alarm wins over travelling, and otherwise it is parking; the
        // state text is the Time duration, or blank.
        if (status[1].equals("1")) {
            if (status[0].equals("1")) {
                ivState.setImageResource(R.drawable.ic_car_alarm);
            } else if (status[2].equals("1")) {
                ivState.setImageResource(R.drawable.ic_car_online);
            } else {
                ivState.setImageResource(R.drawable.ic_car_parking);
            }
            tvState.setText(time != null ? time : "");
        } else {
            ivState.setImageResource(R.drawable.ic_car_offline);
            tvState.setText(time != null ? time : object.optString("H"));
        }
        return view;
    }
}
