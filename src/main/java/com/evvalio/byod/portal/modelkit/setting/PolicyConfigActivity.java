/*
 * Lists the device policies saved in preferences as password, restriction and Wi-Fi entries.
 * Tapping an entry opens the matching detail screen, with the PolicyModel passed as an extra. On a
 * background thread, the screen resolves two private app directories and reads the saved policies
 * JSON. Parsing, building the entries and filling the adapter then happen on the UI thread. An
 * empty view replaces the list when there is nothing to show.
 */
package com.evvalio.byod.portal.modelkit.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.adapter.PolicyAdapter;
import com.evvalio.byod.portal.modelkit.common.policy.ConfigUtil;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.evvalio.byod.portal.modellib.model.PolicyModel;
import com.evvalio.byod.portal.modellib.policy.model.Policy;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PolicyConfigActivity extends BaseActivity implements View.OnClickListener{

    private TextView emptyTV,dividerTV;
    private ListView lv;
    private Context context;
    /**
     * Both directory paths are set by the background task and read in the UI runnable it posts.
     * They are also passed to ConfigUtil to build the entries.
     */
    private String encodePath = null;
    private String decodePath = null ;
    /**
     * Holds the same entries, in the same order, as the adapter, so a list position indexes
     * straight into it. It stays null until loading finishes, and clicks before then are ignored.
     */
    private List<PolicyModel> pms;
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_policy);
        lv = (ListView) findViewById(R.id.list);
        emptyTV = (TextView)findViewById(R.id.empty);
        dividerTV = (TextView)findViewById(R.id.list_divider);
        context = this;
        // From API 21 on, the header container is padded down by the status bar height.
        if(Build.VERSION.SDK_INT >= 21) {
            findViewById(R.id.temp).setPadding(0, getStatusBarHeight(), 0, 0);
        }
        MaterialMenuView menuView = (MaterialMenuView)findViewById(R.id.leftBtn);
        menuView.setState(MaterialMenuDrawable.IconState.ARROW);
        menuView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final PolicyAdapter adapter = new PolicyAdapter(context);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if(pms!=null && pms.size()>0){
                    PolicyModel pm = pms.get(position);
                    // Picks the detail screen from the entry's type and sends the model under a
                    // type-specific extra key. Entries of any other type do nothing when tapped.
                    if(pm.getType().equals(PolicyModel.TYPE_PWD)){
                        Intent pwdIntent = new Intent();
                        pwdIntent.setClass(context, PolicyPasswordActivity.class);
                        pwdIntent.putExtra("password", pm);
                        startActivity(pwdIntent);
                    }else if(pm.getType().equals(PolicyModel.TYPE_CFG)){
                        Intent resIntent = new Intent();
                        resIntent.setClass(context, PolicyRestrictionActivity.class);
                        resIntent.putExtra("res", pm);
                        startActivity(resIntent);
                    }else if(pm.getType().equals(PolicyModel.TYPE_WIFI)){
                        Intent wifiIntent = new Intent();
                        wifiIntent.setClass(context, PolicyWifiActivity.class);
                        wifiIntent.putExtra("wifi", pm);
                        startActivity(wifiIntent);
                    }
                }
            }
        });

        // Directory lookup and the preference read run off the UI thread; getDir creates the
        // directory if it does not exist yet.
        AsyncTask.execute(new Runnable() {
            String policiesJson = null;
            @Override
            public void run() {
                File encodefile = context.getDir("p", MODE_PRIVATE);//得到文件路径
                encodePath = encodefile.getAbsolutePath();
                File decodefile = context.getDir("d", MODE_PRIVATE);//得到文件路径
                decodePath = decodefile.getAbsolutePath();
                policiesJson = PreferenceHelper.getPolicies(context);
                PolicyConfigActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When no policies string is saved, nothing is parsed and the list stays
                        // empty without the empty view.
                        if(policiesJson!=null){
                            JSONArray array = JSONArray.parseArray(policiesJson);
                            if(array!=null && array.size()>0){
                                List<Policy> ps = new ArrayList<Policy>();
                                for(int i=0;i<array.size();i++){
                                    JSONObject poliJson = array.getJSONObject(i);
                                    Policy policy = Policy.fromJSON(poliJson);
                                    // Each policy's file path is built as encodePath + "//" + name
                                    // + ".mobileconfig" and stored on the policy before the
                                    // entries are built.
                                    String outputPath = encodePath+"//"+policy.getName()+".mobileconfig";
                                    policy.setSdPath(outputPath);
                                    if(policy!=null){
                                        ps.add(policy);
                                    }
                                }
                                // Entries are added in a fixed order: all password entries, then
                                // all restriction entries, then a single Wi-Fi entry.
                                pms = new ArrayList<>();
                                pms.addAll(ConfigUtil.getPasswordPolicyInfo(context,ps,encodePath,decodePath));
                                pms.addAll(ConfigUtil.getRestrictionPolicyInfo(context,ps,encodePath,decodePath));
                                pms.add(ConfigUtil.getWifiPolicyInfo(context, ps,encodePath,decodePath));

                                adapter.addAll(pms);
                                adapter.notifyDataSetChanged();

                                // Shows the empty view instead of the divider when the built
                                // entries produce no rows.
                                if(adapter.isEmpty()){
                                    dividerTV.setVisibility(View.GONE);
                                    emptyTV.setVisibility(View.VISIBLE);
                                }


                            }else{
                                // A saved string that parses to a null or empty array also shows
                                // the empty view.
                                dividerTV.setVisibility(View.GONE);
                                emptyTV.setVisibility(View.VISIBLE);
                            }

                        }
                    }
                });
            }
        });

    }


    @Override
    public void onClick(View v) {

    }
}
