/*
 * Fetches the vendor's cities, grouped into groups and regions, and lets the user tick cities
 * before returning the ticked ones to the caller. onCreate runs initView, which reads the
 * comma-separated "cityIDs" extra and the "logindetails" preferences, then getCities posts the
 * vendor id and access token. SuccessResponse parses the reply into cityListGroupArrayList,
 * pre-ticks matching city names, and fills the list. The CityGroupClick callback clickDownArrow
 * builds each group's region checkboxes from that shared model, and checkAllCities keeps the group
 * tick in step. On close or back, backpressedMethod copies the ticked cities into the static
 * cityIDsList and finishes with RESULT_OK or RESULT_CANCELED.
 */
package app.tellero.Activity.VendorDetails;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.tellero.Adapter.CityGroupListAdapter;
import app.tellero.CallBack.CityGroupClick;
import app.tellero.Model.CityListGroup;
import app.tellero.Model.CityListModel;
import app.tellero.Model.CityListName;
import app.tellero.Model.CityListRegion;
import app.tellero.NetworkOperation.IJSONParseListener;
import app.tellero.NetworkOperation.JSONRequestResponse;
import app.tellero.NetworkOperation.MyVolley;
import app.tellero.R;
import app.tellero.Utils.Constant;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityListActivity extends AppCompatActivity implements IJSONParseListener, CityGroupClick {
    /**
     * Request code passed to getResponse; SuccessResponse parses the reply only when request_type
     * equals it.
     */
    int GET_CITIES = 101;

    FrameLayout close_button_clitylist;

    ListView listview_cities;

    ProgressDialog pDialog;
    SharedPreferences logindetails;

    ArrayList<CityListGroup> cityListGroupArrayList;
    CityGroupListAdapter cityGroupListAdapter;

    /**
     * Holds city names, not ids: SuccessResponse compares each entry against the "city" field,
     * ignoring case.
     */
    String[] preselectedCityNames;

    /**
     * Static hand-off to whoever reads the result after finish. backpressedMethod clears and
     * refills it, so it holds only the last run's ticked cities as id/name pairs, and is empty
     * when the result is RESULT_CANCELED.
     */
    public static ArrayList<CityListModel>  cityIDsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_list);
        // Must run before getCities, which reads logindetails, and before any response, which
        // appends to cityListGroupArrayList.
        initView();
        getCities();
        close_button_clitylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backpressedMethod();
            }
        });
    }

    void initView(){

        // For example "Pune,Mumbai" splits into two names; entries are not trimmed, so each must
        // equal a city name apart from letter case. A null or empty value leaves
        // preselectedCityNames null.
        String cityIDs = getIntent().getExtras().getString("cityIDs");
        if(cityIDs!=null && !cityIDs.equalsIgnoreCase("")){
            preselectedCityNames =  cityIDs.split(",");
        }

        logindetails = getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        cityListGroupArrayList = new ArrayList<>();
        close_button_clitylist = findViewById(R.id.close_button_clitylist);
        listview_cities = findViewById(R.id.listview_cities);
    }

    @Override
    public void clickDownArrow(final String status, final LinearLayout regionLayout, final String groupID, String flag, final CheckBox checkbox, final ImageView arrowImage) {

        // Cleared first so repeated calls replace the rows instead of appending duplicates.
        regionLayout.removeAllViews();

        for(int i=0; i<getCityListRegionByID(groupID).size(); i++) {

            final TextView headerTxt = new TextView(CityListActivity.this);
            headerTxt.setText(getCityListRegionByID(groupID).get(i).getRegionName());
            headerTxt.setTextColor(Color.parseColor("#585858"));
            headerTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            headerTxt.setTypeface(headerTxt.getTypeface(), Typeface.BOLD);
            headerTxt.setPadding(16, 10, 0, 10);

            final LinearLayout headerTxtLayout = new LinearLayout(CityListActivity.this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            headerTxtLayout.setLayoutParams(params);
            headerTxtLayout.setOrientation(LinearLayout.VERTICAL);

            for(int j=0; j<getCityListRegionByID(groupID).get(i).getCityListNames().size(); j++){

                final CheckBox chb = new CheckBox(CityListActivity.this);
                chb.setText(getCityListRegionByID(groupID).get(i).getCityListNames().get(j).getCityName());
                chb.setTag(getCityListRegionByID(groupID).get(i).getCityListNames().get(j).getCityID());
                chb.setTextColor(Color.parseColor("#4C4C4C"));
                chb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

                // Example: status "true" on a group with three cities ticks all three and sets
                // their cityStatus to true. status "" leaves a city ticked only if it was already
                // true in the model.
                if(status.equalsIgnoreCase("true")){
                    chb.setChecked(true);
                    getCityListRegionByID(groupID).get(i).getCityListNames().get(j).setCityStatus(true);
                }else if(status.equalsIgnoreCase("false")){
                    chb.setChecked(false);
                    getCityListRegionByID(groupID).get(i).getCityListNames().get(j).setCityStatus(false);
                }else{
                    if(getCityListRegionByID(groupID).get(i).getCityListNames().get(j).isCityStatus()){
                        chb.setChecked(true);
                    }else{
                        chb.setChecked(false);
                    }
                }


                // Final copies for the listener. They index the list from getCityListRegionByID,
                // which keeps the model's order, so they reach the same CityListName later.
                final int finalJ = j;
                final int finalI = i;
                chb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox cb = (CheckBox) v;
                        if (cb.isChecked()) {
                            getCityListRegionByID(groupID).get(finalI).getCityListNames().get(finalJ).setCityStatus(true);
                            cb.setChecked(true);
                            // Each tick or untick recomputes whether the whole group is ticked and
                            // updates the group checkbox passed in.
                            checkAllCities(groupID, checkbox);
                        }else{
                            getCityListRegionByID(groupID).get(finalI).getCityListNames().get(finalJ).setCityStatus(false);
                            cb.setChecked(false);
                            checkAllCities(groupID, checkbox);
                        }
                    }
                });

                headerTxtLayout.addView(chb);
            }

            // regions named "N/A" are listed without a header
            if(!headerTxt.getText().toString().equals("N/A")) {
                regionLayout.addView(headerTxt);
            }
            regionLayout.addView(headerTxtLayout);
        }


        // Visibility flips relative to the current state, so two calls with a non-empty flag
        // restore the original view.
        if (!flag.equalsIgnoreCase("")) {
            if (regionLayout.getVisibility() == View.VISIBLE) {
                regionLayout.setVisibility(View.GONE);
                arrowImage.setImageDrawable(getResources().getDrawable(R.drawable.down_arrow_cities));
            } else {
                regionLayout.setVisibility(View.VISIBLE);
                arrowImage.setImageDrawable(getResources().getDrawable(R.drawable.up_arrow_cities));
            }
        }
    }

    /**
     * Returns a new list holding the same region objects as the model, so setCityStatus on them
     * changes the model directly. Group ids match ignoring case. An unknown id gives an empty
     * list, and duplicate ids would concatenate their regions. Callers invoke it repeatedly inside
     * loops, and it rebuilds the list on each call.
     */
    ArrayList<CityListRegion> getCityListRegionByID(String groupID){
        ArrayList<CityListRegion> cityListRegions = new ArrayList<>();
        for(int i = 0; i<cityListGroupArrayList.size(); i++){
            if(cityListGroupArrayList.get(i).getGroupID().equalsIgnoreCase(groupID)){
                for(int j = 0; j<cityListGroupArrayList.get(i).getRegionArrayList().size(); j++){
                    cityListRegions.add(cityListGroupArrayList.get(i).getRegionArrayList().get(j));
                }
            }
        }
        return cityListRegions;
    }

    /**
     * Returns true only if every city in the matching group is ticked. A group with no cities, or
     * an id that matches nothing, also yields true. Only when v is a CheckBox does it tick or
     * untick v and set the group's groupStatus to match.
     */
    boolean checkAllCities(String groupID, View v){
        boolean flag = true;
        for(int i = 0; i<cityListGroupArrayList.size(); i++){
            if(cityListGroupArrayList.get(i).getGroupID().equalsIgnoreCase(groupID)){

                for(int j = 0; j<cityListGroupArrayList.get(i).getRegionArrayList().size(); j++){

                    for(int k = 0; k<cityListGroupArrayList.get(i).getRegionArrayList().get(j).getCityListNames().size(); k++){
                        if(!cityListGroupArrayList.get(i).getRegionArrayList().get(j).getCityListNames().get(k).isCityStatus()){
                            flag = false;
                        }
                    }


                }




            }
        }


        if(flag){
            if(v instanceof CheckBox){
                ((CheckBox) v).setChecked(true);
                for(int i = 0; i<cityListGroupArrayList.size(); i++){
                    if(cityListGroupArrayList.get(i).getGroupID().equalsIgnoreCase(groupID)){
                        cityListGroupArrayList.get(i).setGroupStatus(true);

                    }
                }
            }
        }else{
            if(v instanceof CheckBox){
                ((CheckBox) v).setChecked(false);
                for(int i = 0; i<cityListGroupArrayList.size(); i++){
                    if(cityListGroupArrayList.get(i).getGroupID().equalsIgnoreCase(groupID)){
                        cityListGroupArrayList.get(i).setGroupStatus(false);
                    }
                }


            }
        }
        v.setTag("");
        return flag;
    }

    /**
     * Collects every ticked city across all groups, in group, region, city order, as new id/name
     * models.
     */
    ArrayList<CityListModel> getCityIDsListMethod(){
        ArrayList<CityListModel> cityListModels = new ArrayList<>();
        for(int i = 0; i<cityListGroupArrayList.size(); i++){
            for(int j = 0; j<cityListGroupArrayList.get(i).getRegionArrayList().size(); j++){
                for(int k = 0; k<cityListGroupArrayList.get(i).getRegionArrayList().get(j).getCityListNames().size(); k++){
                    if(cityListGroupArrayList.get(i).getRegionArrayList().get(j).getCityListNames().get(k).isCityStatus()){
                        CityListModel cityListModel = new CityListModel();
                        cityListModel.setId(cityListGroupArrayList.get(i).getRegionArrayList().get(j).getCityListNames().get(k).getCityID());
                        cityListModel.setName(cityListGroupArrayList.get(i).getRegionArrayList().get(j).getCityListNames().get(k).getCityName());
                        cityListModels.add(cityListModel);
                    }
                }


            }

        }

        return cityListModels;
    }

    void backpressedMethod(){

        cityIDsList.clear();
        // getCityIDsListMethod rebuilds its list on every call, including each loop pass below.
        // With three ticked cities it is called five times, yielding the same three entries.
        if(getCityIDsListMethod().size()!=0){

            setResult(RESULT_OK);

            for(int i=0; i<getCityIDsListMethod().size(); i++){
                cityIDsList.add(getCityIDsListMethod().get(i));
            }
            finish();
        }else{
            // Nothing ticked: the caller gets RESULT_CANCELED and an empty cityIDsList.
            setResult(RESULT_CANCELED);
            finish();
        }

    }

    void getCities(){
        JSONRequestResponse jsonRequestResponse = new JSONRequestResponse(CityListActivity.this);
        Bundle bundle = new Bundle();
        // Both preference reads fall back to an empty string when the keys are missing.
        bundle.putString("vendor_id", logindetails.getString("id", ""));
        ShowProgressDilog(CityListActivity.this);
        MyVolley.init(CityListActivity.this);
        // The reply arrives at this activity's IJSONParseListener methods with request_type
        // GET_CITIES; the progress dialog stays up until one of them runs.
        jsonRequestResponse.getResponse(Request.Method.POST, "https://connect.vendorportal.example/app/VendorApi/getAllCities", GET_CITIES, CityListActivity.this, bundle, false, logindetails.getString("access_token", ""));
    }

    /**
     * The layout is set after show() so it replaces the dialog's own content. The dialog is not
     * cancelable, so the user waits until DismissProgress runs.
     */
    void ShowProgressDilog(Context context) {
        pDialog = new ProgressDialog(context);
        pDialog.show();
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.setContentView(R.layout.layout_progress_dilog);
    }

    /**
     * Guarded so it is harmless when no dialog exists or it is already dismissed; every response
     * callback calls it first.
     */
    void DismissProgress() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    @Override
    public void ErrorResponse(VolleyError volleyError, int request_type) {
        DismissProgress();
            // Timeouts and lost connections share one message. Errors of other VolleyError types
            // show no alert, and the list stays empty.
            if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError) {
                Constant.showErrorAlert(CityListActivity.this, "Connection Timed Out");
            } else if (volleyError instanceof AuthFailureError) {
                Constant.showErrorAlert(CityListActivity.this, "Authorization failure");
            } else if (volleyError instanceof ServerError) {
                Constant.showErrorAlert(CityListActivity.this, "Please retry after some time");
            } else if (volleyError instanceof NetworkError) {
                Constant.showErrorAlert(CityListActivity.this, "Network Error");
            }
    }

    @Override
    public void SuccessResponse(JSONObject result, int request_type) {
        DismissProgress();

        if(request_type == GET_CITIES){
            System.out.println("Get Cities Response -- " + result.toString());
            try{
                // A status other than "success" adds no groups, yet the empty adapter below is
                // still set.
                if(result.getString("status").equalsIgnoreCase("success")){
                    JSONArray dataArray = result.getJSONArray("data");
                    for(int i =0; i<dataArray.length(); i++){
                        CityListGroup cityListGroup = new CityListGroup();
                        JSONObject groupObj = dataArray.getJSONObject(i);
                        cityListGroup.setGroupID(groupObj.getString("id"));
                        // Group names are trimmed; region and city names are kept as received.
                        cityListGroup.setGroupName(groupObj.getString("group").trim());
                        JSONArray regionArray = groupObj.getJSONArray("Region");

                        ArrayList<CityListRegion> cityListRegionArrayList = new ArrayList<>();
                        for(int j = 0; j<regionArray.length(); j++){
                            CityListRegion cityListRegion = new CityListRegion();
                            JSONObject regionObj = regionArray.getJSONObject(j);
                            cityListRegion.setRegionID(regionObj.getString("id"));
                            cityListRegion.setRegionName(regionObj.getString("region"));

                            ArrayList<CityListName> cityListNameArrayList = new ArrayList<>();
                            JSONArray cityNameArray = regionObj.getJSONArray("City");
                            for(int k = 0; k<cityNameArray.length(); k++){
                                CityListName cityListName = new CityListName();

                                JSONObject cityNameObj = cityNameArray.getJSONObject(k);
                                cityListName.setCityID(cityNameObj.getString("id"));
                                cityListName.setCityName(cityNameObj.getString("city"));

                                // preselectedCityNames stays null when the "cityIDs" extra is
                                // missing or empty, so every city then starts unchecked.
                                if(preselectedCityNames != null)
                                    for(int ll = 0; ll<preselectedCityNames.length; ll++){
                                        // Example: preselected {"pune", "Delhi"} and a city "Pune"
                                        // match ignoring case, so Pune starts ticked while
                                        // "Mumbai" does not.
                                        if(preselectedCityNames[ll].equalsIgnoreCase(cityNameObj.getString("city"))){
                                            cityListName.setCityStatus(true);
                                        }
                                    }
                                cityListNameArrayList.add(cityListName);
                            }
                            cityListRegion.setCityListNames(cityListNameArrayList);
                            cityListRegionArrayList.add(cityListRegion);
                        }
                        cityListGroup.setRegionArrayList(cityListRegionArrayList);
                        cityListGroupArrayList.add(cityListGroup);
                    }
                }
            }catch (Exception e){
                // A missing key or wrong type stops parsing at that point. Groups already added
                // stay in the list and are still shown.
                e.printStackTrace();
            }

            cityGroupListAdapter = new CityGroupListAdapter(CityListActivity.this, R.layout.child_listview_cities, cityListGroupArrayList);
            listview_cities.setAdapter(cityGroupListAdapter);
            // Each group's groupStatus is derived from its pre-ticked cities. A throwaway CheckBox
            // is passed so checkAllCities can set groupStatus without touching any visible view.
            for(int m=0; m<cityListGroupArrayList.size(); m++){
                CheckBox checkBox = new CheckBox(this);
                checkAllCities(cityListGroupArrayList.get(m).getGroupID(),checkBox);
            }
            // Refreshes the list after the loop above has changed groupStatus values.
            cityGroupListAdapter.notifyDataSetChanged();

        }
    }

    @Override
    public void SuccessResponseArray(JSONArray result, int request_type) {
        // This screen expects a JSON object. An array or raw-string reply is treated as a failure
        // and leaves the list empty.
        DismissProgress();
        Constant.showErrorAlert(CityListActivity.this, "Please retry after some time");
    }

    @Override
    public void SuccessResponseRaw(String result, int request_type) {
        DismissProgress();
        Constant.showErrorAlert(CityListActivity.this, "Please retry after some time");
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; backpressedMethod sets the result and finishes on its
        // own, so back behaves the same as the close button.
        backpressedMethod();
    }
}
