/*
 * Shows a drill-down list of vehicle groups and vehicles, and lets the user tick whole groups or
 * single vehicles for monitoring. setList receives the full group and vehicle arrays and works out
 * the top-level parent ids. It then rebuilds EmuListAdapter over the rows whose parent is the
 * current level. Tapping a group name pushes the current level onto series and loads one level
 * deeper, and tapping the header pops back. Ticks go into the static selection maps on
 * CompanyMonitorActivity, so the choice is shared with that activity and survives list rebuilds.
 * setList writes to the list and the header, so onCreateView must have run first.
 */
package com.galravio.company.group;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galravio.cloud_jyxbd.R;
import com.galravio.company.interfas.EmuID;
import com.galravio.company.main.CompanyMonitorActivity;
import com.galravio.company.net.SelectReslut;
import com.galravio.util.CommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class EmuGroupFragment extends Fragment {
    private View viewParent;
    private TextView vehiclenum;
    private ListView listView;
    public int pageType;
    /**
     * Rows shown at the current level: the child groups first, then, below the top level, the
     * vehicles of that group.
     */
    private JSONArray arrayemu;
    private Context context;
    private int[] displayPx;
    private SelectReslut selectReslut;
    private EmuListAdapter adapter;
    /**
     * First visible row, kept up to date by the scroll listener and reapplied after every rebuild;
     * the same index is reused whichever level is shown.
     */
    private int listViewPosition = 0;
    /**
     * Last full group and vehicle arrays passed to setList, kept so that drilling down and going
     * back can rebuild without new data.
     */
    private JSONArray cacheEmu;
    private JSONArray cacheVehicle;
    /**
     * Null until setList first computes it; after that it holds the parent id of the level being
     * shown, and the roots are only recomputed while it is null.
     */
    private String rootGroupsFid=null;//根分组编号，可能不止一个，用,号隔开
    private String[] Fid=null;//变成数组字符的组fid
    /**
     * Stack of earlier rootGroupsFid values: the last entry is where the header's back action
     * returns to, and a non-empty stack means the user is below the top level.
     */
    private List<String> series=new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewParent = inflater.inflate(R.layout.fragment_group_ev, container, false);
        LogUtil.i("onCreateView");
        initWidget(viewParent);
        initData();
        return viewParent;
    }

    // 初始化控件
    private void initWidget(View view) {
        // Header height is displayPx[1]/18 and its text displayPx[1]/15/3, the same text size as
        // the adapter rows; e.g. 1800 gives a 100 px header with 40 px text.
        displayPx = new CommonUtil().getDisplayPxWithoutStateBar(getActivity());
        vehiclenum = (TextView) view.findViewById(R.id.vehiclenum);
        vehiclenum.setHeight(displayPx[1] / 18);
        vehiclenum.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 3);

        // The header has three modes: a back label while there is navigation history, otherwise
        // the total vehicle count, or hidden when there are no vehicles.
        if(series!=null && series.size()>0) {
            vehiclenum.setText("返回上一级");
            vehiclenum.setVisibility(View.VISIBLE);
        }else{
            if(cacheVehicle!=null && cacheVehicle.length()>0) {
                //有车
                vehiclenum.setText("车辆总数:"+cacheVehicle.length());
                vehiclenum.setVisibility(View.VISIBLE);
            }else{
                //没有车
                vehiclenum.setVisibility(View.GONE);
            }
        }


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
        vehiclenum.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back: the most recent saved level becomes current again and the list is
                        // rebuilt from the cached arrays before the header is refreshed.
                        if(series.size()>0) {
                            rootGroupsFid = series.get(series.size() - 1);
                            series.remove(series.size() - 1);
                            setList(context, cacheEmu, cacheVehicle, selectReslut);
                            if(series!=null && series.size()==0){
                                if(cacheVehicle!=null && cacheVehicle.length()>0){
                                    vehiclenum.setText("车辆总数:"+cacheVehicle.length());
                                    vehiclenum.setVisibility(View.VISIBLE);
                                }else{
                                    vehiclenum.setVisibility(View.GONE);
                                }
                            }
                        }else{
                            // With no history the header is not a back button, so a tap only
                            // refreshes the vehicle count.
                            if(cacheVehicle!=null && cacheVehicle.length()>0){
                                vehiclenum.setText("车辆总数:"+cacheVehicle.length());
                                vehiclenum.setVisibility(View.VISIBLE);
                            }else{
                                vehiclenum.setVisibility(View.GONE);
                            }
                        }

                    }
                }
        );

    }

    // 加载数据
    private void initData() {
        // context is only set by setList, so an adapter is built here only if setList ran before
        // the view was created.
        if (context != null) {
            adapter = new EmuListAdapter(context, arrayemu, selectReslut,emuID);
            listView.setAdapter(adapter);
        }
    }

    // 设置数据
    public void setList(Context context, JSONArray emu ,JSONArray array, SelectReslut selectReslut) {
        this.selectReslut = selectReslut;
        cacheVehicle=array;
        cacheEmu=emu;
        this.context = context;
        // Roots are worked out once, from a map of each group's id to its parent id; a repeated
        // group id keeps the parent of its last entry.
        if(rootGroupsFid==null) {
            Map<String,String> groupsUF=new HashMap<>();
            for (int i = 0; i < cacheEmu.length(); i++) {
                JSONObject object = cacheEmu.optJSONObject(i);
                groupsUF.put(object.optString("VehGroupID"),object.optString("FVehGroupID"));
            }//groupsUF是我们生成的分组集合map
            // Each group's parent chain is walked up to an id that is not itself a group. E.g.
            // groups 10 (parent 1) and 11 (parent 10): both walks end at 1, so rootGroupsFid
            // becomes "1" and group 10 is the only top-level row.
            for (int i = 0; i < cacheEmu.length(); i++) {
                getRootGroup(groupsUF,cacheEmu.optJSONObject(i).optString("FVehGroupID"));
            }
        }

        //获取根分组中的车辆和分组
        Fid=rootGroupsFid==null ? new String[0] : rootGroupsFid.split(",");
        // Keeps every group whose parent id matches any id in Fid, in cacheEmu order; the break
        // moves on after the first match so a group is added once.
        arrayemu = new JSONArray();//根分组中子类
        for (int i = 0; i < cacheEmu.length(); i++) {
            JSONObject emuobject = cacheEmu.optJSONObject(i);
            for (int j=0;j<Fid.length;j++) {
                if (emuobject.optString("FVehGroupID").equals(Fid[j])){
                    arrayemu.put(emuobject);
                    break;
                }
            }

        }
        //分配其中的车辆
        if(series!=null && series.size()>0){
            // Vehicles are added only below the top level and only when the level is a single id;
            // each vehicle's E field is compared with it as a string.
            if(rootGroupsFid.contains(",")){

            }else{
                for (int i = 0; i < cacheVehicle.length(); i++) {
                    JSONObject vehicleobject = cacheVehicle.optJSONObject(i);
                    if (vehicleobject.optString("E").equals(rootGroupsFid)){
                        arrayemu.put(vehicleobject);
                    }
                }
            }
        }
        //显示出来
        adapter = new EmuListAdapter(context, arrayemu, selectReslut,emuID);
        // A new adapter is made on every call and given emuID, so its group taps come back to this
        // fragment.
        listView.setAdapter(adapter);
        listView.setSelection(listViewPosition);
        // The header mode is re-chosen here because series may have changed since the last call.
        if (series!=null && series.size()>0) {
            vehiclenum.setText("返回上一级");
            vehiclenum.setVisibility(View.VISIBLE);
        } else {
            if (cacheVehicle != null && cacheVehicle.length() > 0) {
                //有车
                vehiclenum.setText("车辆总数:" + cacheVehicle.length());
                vehiclenum.setVisibility(View.VISIBLE);
            } else {
                //没有车
                vehiclenum.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called by the adapter when a group name is tapped: the current level is saved on series and
     * the tapped id becomes the new level. E.g. at level "1", tapping group 10 leaves series ["1"]
     * and rootGroupsFid "10", showing groups with parent 10 and vehicles with E 10.
     */
    EmuID emuID=new EmuID() {
        @Override
        public void state(String emuid) {
            series.add(rootGroupsFid);
            rootGroupsFid=emuid;
            setList(context,cacheEmu,cacheVehicle,selectReslut);

        }
    };

    //找到当前组的根分组fid
    private void getRootGroup(Map<String,String> groupsUF,String groupFID){
        // Recurses while the id has a parent entry; an id with none is a root and is added to
        // rootGroupsFid, comma-joined after any earlier roots.
        String mapFid=groupsUF.get(groupFID);
        if(mapFid!=null){
            getRootGroup(groupsUF,mapFid);
        }else{
            if(rootGroupsFid==null){
                rootGroupsFid=groupFID;
            }else {
                // The list is split before checking, so ids are compared whole; "1" is not taken
                // as present in "12".
                if(!Arrays.asList(rootGroupsFid.split(",")).contains(groupFID)){
                    rootGroupsFid += "," + groupFID;
                }
            }

        }
    }
    /**
     * Binds rows that are either groups (they carry VehGroupID) or vehicles, and keeps
     * CompanyMonitorActivity's selectGroup and selectVehicle maps and its two counter labels in
     * step with the checkboxes.
     */
    class EmuListAdapter extends BaseAdapter {

        private final JSONArray array;
        private final int[] displayPx;
        private final Context context;
        private SelectReslut selectReslut;

        private ViewHolder holder;
        private String[] mStatus = null;
        public PopupWindow window;
        private EmuID emuID;

        public EmuListAdapter(Context context, JSONArray array, SelectReslut selectReslut,EmuID emuID) {
            this.array = array;
            this.context = context;
            this.selectReslut = selectReslut;
            this.emuID=emuID;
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
        /**
         * Scratch values shared by the recursive add and delete helpers; nested calls overwrite
         * them, so each value is read before the helper recurses.
         */
        private JSONObject tempObject  = new JSONObject();
        private int tempSonGroup;
        private String[] timeState;

        @Override
        public View getView(final int position, View view, ViewGroup vg) {
            final JSONObject object = array.optJSONObject(position);
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.layout_vehicle_ev, vg, false);
                // Row height is displayPx[1]/15, the name text a third of that and the state text
                // a quarter; 1800 gives 120, 40 and 30 px.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, displayPx[1] / 15);
                view.setLayoutParams(params);
                holder.cbSelect = (CheckBox) view.findViewById(R.id.layout_vehicle_select_cb);
                holder.ivState = (ImageView) view.findViewById(R.id.layout_vehicle_imageview_state);
                holder.ivRight = (ImageView)view.findViewById(R.id.layout_vehicle_right);
                holder.tvName = (TextView) view.findViewById(R.id.layout_vehicle_textview_plate);
                holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 3);
                holder.tvState = (TextView) view.findViewById(R.id.layout_vehicle_textview_state);
                holder.tvState.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 4);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Set on every bind because recycled views keep old listeners; a group row drills down
            // through emuID, while a vehicle row does nothing.
            holder.tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(array.optJSONObject(position).has("VehGroupID")){
                        emuID.state(array.optJSONObject(position).optString("VehGroupID"));
                    }
                    else if(array.optJSONObject(position).has("C") ){

                    }
                }
            });

            if (object.has("VehGroupID")) {
                holder.ivState.setImageResource(R.drawable.ic_emu);//显示的图片
                holder.tvName.setText(object.optString("VehGroupName"));
                holder.tvState.setVisibility(View.GONE);
                holder.ivRight.setVisibility(View.GONE);
                // The checked state is set on every bind, since a recycled checkbox keeps its
                // previous state; groups are keyed by their numeric id.
                if (CompanyMonitorActivity.selectGroup.containsKey(object.optInt("VehGroupID"))) {
                    holder.cbSelect.setChecked(true);
                } else {
                    holder.cbSelect.setChecked(false);
                }
                holder.cbSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Ticking a group selects it, all groups below it and every vehicle in
                        // each of them; unticking removes the same set. The counters then show the
                        // selected vehicle count.
                        int tempGroup = object.optInt("VehGroupID");
                        if (!CompanyMonitorActivity.selectGroup.containsKey(tempGroup)) {
                            CompanyMonitorActivity.selectGroup.put(tempGroup, tempGroup);
                            addSonGroupVehicle(tempGroup);
                            addVehicle(tempGroup);
                        } else {
                            CompanyMonitorActivity.selectGroup.remove(tempGroup);
                            delSonGroupVehicle(tempGroup);
                            delVehicle(tempGroup);
                        }
                        CompanyMonitorActivity.tvMonitor.setText("监控["+CompanyMonitorActivity.selectVehicle.size()+"]");
                        CompanyMonitorActivity.tvClear.setText("清除["+CompanyMonitorActivity.selectVehicle.size()+"]");
                    }
                });
            } else {
                // Vehicles are keyed by the integer value of their A field, both for the checked
                // state and for toggling.
                if (CompanyMonitorActivity.selectVehicle.containsKey(object.optInt("A"))) {
                    holder.cbSelect.setChecked(true);
                } else {
                    holder.cbSelect.setChecked(false);
                }
                holder.cbSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!CompanyMonitorActivity.selectVehicle.containsKey(object.optInt("A"))) {
                            CompanyMonitorActivity.selectVehicle.put(object.optInt("A"), object.optInt("A"));
                        } else {
                            CompanyMonitorActivity.selectVehicle.remove(object.optInt("A"));
                        }
                        CompanyMonitorActivity.tvMonitor.setText("监控["+CompanyMonitorActivity.selectVehicle.size()+"]");
                        CompanyMonitorActivity.tvClear.setText("清除["+CompanyMonitorActivity.selectVehicle.size()+"]");
                    }
                });

                holder.tvName.setText(object.optString("C"));
                timeState=null;
                // Time is expected as label[value,...]; e.g. "Run[120,5]" gives "Run" and
                // CommonUtil.getTime("120"). The text needs a '[' and a ',' after it.
                if(object.has("Time") && !TextUtils.isEmpty(object.optString("Time"))) {
                    timeState=new String[2];
                    String carState=object.optString("Time");
                    timeState[0]= carState.substring(0,carState.indexOf("["));
                    timeState[1]= CommonUtil.getTime(carState.substring(carState.indexOf("[")+1,carState.indexOf(",")));
                }

                if (object.has("Status")) {
                    // Status is comma separated: field 1 equal to "1" picks the alarm, online or
                    // parking icon from fields 0 and 2, otherwise offline. E.g. "1,1,0" is alarm,
                    // "0,1,1" online, "0,1,0" parking, "0,0,1" offline.
                    mStatus = object.optString("Status").split(",");
                    if(mStatus[1].equals("1")){
                        if(mStatus[0].equals("1")){
                            holder.ivState.setImageResource(R.drawable.ic_car_alarm);
                        }else{
                            if(mStatus[2].equals("1")){
                                holder.ivState.setImageResource(R.drawable.ic_car_online);
                            }else {
                                holder.ivState.setImageResource(R.drawable.ic_car_parking);
                            }
                        }
                        if(timeState!=null){
                            holder.tvState.setText(timeState[0]+":"+timeState[1]);
                        }
                    }else{
                        // For an offline vehicle the text comes from Time if present, else from H,
                        // else it is cleared so a recycled row shows nothing stale.
                        String offtime = object.optString("H");
                        holder.ivState.setImageResource(R.drawable.ic_car_offline);
                        if(timeState!=null){
                            holder.tvState.setText(timeState[0]+":"+timeState[1]);
                        }else if(!TextUtils.isEmpty(offtime)) {
                            holder.tvState.setText(offtime);
                        }else{
                            holder.tvState.setText("");
                        }
                    }
                }else{
                    // Without a Status field the vehicle is drawn as offline with H as its text.
                    holder.ivState.setImageResource(R.drawable.ic_car_offline);
                    holder.tvState.setText(object.optString("H"));
                }
            }

            return view;
        }


        /**
         * Walks depth-first through the activity's own group array, not this fragment's cache,
         * matching parent ids as integers and selecting each child group and its vehicles.
         */
        private void addSonGroupVehicle(int groupID) {
            for (int i = 0; i < CompanyMonitorActivity.arrayEmu.length(); i++) {
                tempObject = CompanyMonitorActivity.arrayEmu.optJSONObject(i);
                if (tempObject.optInt("FVehGroupID") == groupID) {
                    tempSonGroup = tempObject.optInt("VehGroupID");
                    CompanyMonitorActivity.selectGroup.put(tempSonGroup, tempSonGroup);
                    addVehicle(tempSonGroup);
                    addSonGroupVehicle(tempSonGroup);
                }
            }
        }

        /**
         * Selects every vehicle of the group by its A id; putting a key that is already present
         * leaves the map as it was.
         */
        private void addVehicle(int groupID) {
            for (int i = 0; i < CompanyMonitorActivity.arrayVehicle.length(); i++) {
                tempObject = CompanyMonitorActivity.arrayVehicle.optJSONObject(i);
                if (tempObject.optInt("E") == groupID) {
                    CompanyMonitorActivity.selectVehicle.put(tempObject.optInt("A"),tempObject.optInt("A"));
                }
            }
        }

        /**
         * Mirror of addSonGroupVehicle: deselects every descendant group and its vehicles.
         */
        private void delSonGroupVehicle(int groupID) {
            for (int i = 0; i < CompanyMonitorActivity.arrayEmu.length(); i++) {
                tempObject = CompanyMonitorActivity.arrayEmu.optJSONObject(i);
                if (tempObject.optInt("FVehGroupID") == groupID) {
                    tempSonGroup = tempObject.optInt("VehGroupID");
                    CompanyMonitorActivity.selectGroup.remove(tempSonGroup);
                    delVehicle(tempSonGroup);
                    delSonGroupVehicle(tempSonGroup);
                }
            }
        }

        private void delVehicle(int groupID) {
            for (int i = 0; i < CompanyMonitorActivity.arrayVehicle.length(); i++) {
                tempObject = CompanyMonitorActivity.arrayVehicle.optJSONObject(i);
                if (tempObject.optInt("E") == groupID) {
                    if(CompanyMonitorActivity.selectVehicle.containsKey(tempObject.optInt("A"))){
                        CompanyMonitorActivity.selectVehicle.remove(tempObject.optInt("A"));

                    }
                }
            }
        }

        /**
         * Caches the row's child views in the view tag so recycled rows skip findViewById.
         */
        final class ViewHolder {
            private CheckBox cbSelect;
            private ImageView ivState;
            private ImageView ivRight;
            private TextView tvName;
            private TextView tvState;
        }

    }

}
