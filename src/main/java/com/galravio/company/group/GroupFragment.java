/*
 * Shows a flat vehicle list filtered by pageType, with a header that names the filter and gives
 * the count. The owner sets pageType and then calls setList with the full vehicle array, after
 * onCreateView, because setList writes to the header and the list. setList filters, builds a new
 * ListAdapter and restores the last scroll position. A vehicle's state comes from its
 * comma-separated Status field: field 1 is the online flag and field 0 the alarm flag.
 */
package com.galravio.company.group;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galravio.cloud_jyxbd.R;
import com.galravio.company.adapter.ListAdapter;
import com.galravio.company.net.SelectReslut;
import com.galravio.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class GroupFragment extends Fragment {
    private View viewParent;
    private TextView vehiclenum;
    private ListView listView;
    /**
     * 0 lists all vehicles, 1 online ones, 2 offline ones and 3 alarmed ones; it must be set
     * before setList.
     */
    public int pageType;
    private JSONArray arrayFilter;
    private Context context;
    private int[] displayPx;
    private SelectReslut selectReslut;
    private ListAdapter adapter;
    /**
     * First visible row from the scroll listener, reapplied after each rebuild.
     */
    private int listViewPosition = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewParent = inflater.inflate(R.layout.fragment_group_ev, container, false);
        // Taken from the activity so initWidget can size the header; setList later replaces it
        // with its own argument.
        context = getActivity();
        LogUtil.v("onCreateView");
        initWidget(viewParent);
        return viewParent;
    }

    // 初始化控件
    private void initWidget(View view) {
        displayPx = new CommonUtil().getDisplayPxWithoutStateBar(context);
        vehiclenum = (TextView) view.findViewById(R.id.vehiclenum);
        // Header height displayPx[1]/18 and text displayPx[1]/15/3; 1800 gives 100 and 40 px.
        vehiclenum.setHeight(displayPx[1] / 18);
        vehiclenum.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 3);
        listView = (ListView) view.findViewById(R.id.fragment_group_listview);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                listViewPosition = firstVisibleItem;
            }
        });

    }

    // 加载数据
    private void initData() {
        // Builds the adapter and header from arrayFilter, which is filled only by setList.
        if (context != null) {
            adapter = new ListAdapter(context, arrayFilter, selectReslut, pageType);
            String remind = null;
            if (pageType == 0) {
                remind = "车辆总数:";
            } else if (pageType == 1) {
                remind = "在线车辆:";
            } else if (pageType == 2) {
                remind = "离线车辆:";
            } else if (pageType == 3) {
                remind = "报警车辆:";
            }
            vehiclenum.setText(remind+arrayFilter.length()+"辆");
            listView.setAdapter(adapter);
        }
    }

    // 设置数据
    public void setList(Context context, JSONArray array, SelectReslut selectReslut) {
        this.selectReslut = selectReslut;
        this.context = context;
        // Filters into a new array. E.g. Status "1,1,0" passes pages 1 and 3, "0,0" passes page 2,
        // and a vehicle without Status appears only on pages 0 and 2.
        arrayFilter = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (pageType == 0) {
                arrayFilter.put(object);
            } else if (pageType == 1) {
                if (object.has("Status")) {
                    if (object.optString("Status").split(",")[1].equals("1")){
                        arrayFilter.put(object);
                    }
                }
            } else if (pageType == 2) {
                if (object.has("Status")) {
                    if (object.optString("Status").split(",")[1].equals("0")){
                        arrayFilter.put(object);
                    }
                }else{
                    arrayFilter.put(object);
                }
            } else if (pageType == 3) {
                if (object.has("Status")){
                    if (object.optString("Status").split(",")[0].equals("1")) {
                        arrayFilter.put(object);
                    }
                }
            }
        }
        String remind = null;
        if (pageType == 0) {
            remind = "车辆总数:";
        } else if (pageType == 1) {
            remind = "在线车辆:";
        } else if (pageType == 2) {
            remind = "离线车辆:";
        } else if (pageType == 3) {
            remind = "报警车辆:";
        }
        // Header reads label, count and unit, e.g. "在线车辆:12辆".
        vehiclenum.setText(remind+arrayFilter.length()+"辆");
        // A new adapter is made on every call and passed pageType, so it can show the row for the
        // current filter.
        adapter = new ListAdapter(context, arrayFilter, selectReslut, pageType);
        listView.setAdapter(adapter);
        listView.setSelection(listViewPosition);
    }
}
