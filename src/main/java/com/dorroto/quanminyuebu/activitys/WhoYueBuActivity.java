/*
 * Lists the user's walking groups and opens a group's members on tap. initData posts the token to
 * MINE_YUEBU on a worker thread, and handler passes the reply to setData on the main thread.
 * setData fills the list field with one map per group and then sets the adapter. onItemClick reads
 * the group id from that same list by row position and starts ChnegYuanActivity with it in the id
 * extra.
 */
package com.dorroto.quanminyuebu.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dorroto.quanminyuebu.R;
import com.dorroto.quanminyuebu.view.Contant;
import com.dorroto.quanminyuebu.view.HttpClient;
import com.dorroto.quanminyuebu.view.ShaPreUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's walking groups (name and member count). A row opens the group's members.
 */
public class WhoYueBuActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "WhoYueBuActivity";
    private ListView listView;
    /**
     * Shared by setData and onItemClick: row positions index into it, so it must be the same list
     * the adapter was built from. setData replaces it on each call.
     */
    private List<Map<String, Object>> list;
    private HttpClient client;
    private String token;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_who_yuebu);
        ImageView back = (ImageView)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        token = new ShaPreUtils(this, Contant.CONFIG_FILE_NAME).getString(Contant.Token);
        listView = (ListView)findViewById(R.id.yuebu_list);
        listView.setOnItemClickListener(this);
        initData();
    }

    private void setData(String data) {
        Log.e(TAG, "setData: "+data);
        list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray jsonArray = jsonObject.getJSONArray("result");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                Map<String, Object> map = new HashMap<>();
                // The id is stored as an Integer but bound to no view; it is kept only for
                // onItemClick.
                map.put("id", object.getInt("id"));
                map.put("name", object.getString("name"));
                // The member count gets 人 appended, so "5" shows as 5人 on the second line.
                map.put("num", object.getString("num")+"人");
                list.add(map);
            }
            listView.setAdapter(new SimpleAdapter(this, list, android.R.layout.simple_list_item_2,
                    new String[]{"name", "num"}, new int[]{android.R.id.text1, android.R.id.text2}));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        new Thread(){
            @Override
            public void run() {
                super.run();
                client = new HttpClient();
                final String parm = "token="+token;
                String data = client.post(parm, Contant.MINE_YUEBU);
                Message message = new Message();
                message.arg1 = 1;
                message.obj = data;
                handler.sendMessage(message);
            }
        }.start();
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1){
                case 1:
                    String data = (String) msg.obj;
                    setData(data);
                    break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(WhoYueBuActivity.this, ChnegYuanActivity.class);
        // position is the row index in the adapter, and rows are neither sorted nor filtered, so
        // it matches the index in list. The cast unboxes the Integer stored by setData.
        intent.putExtra("id", (int) list.get(position).get("id"));
        startActivity(intent);
    }
}
