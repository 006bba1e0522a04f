/*
 * Lists the user's withdrawals. onCreate reads the token and calls initData, which posts the token
 * to carry_list on a worker thread and passes the reply through handler to the main thread.
 * setData turns each element of the result array into a two-line row, the amount with 元 on top and
 * create_time below. It then sets a fresh adapter on the list.
 */
package com.dorroto.quanminyuebu.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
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
 * The user's withdrawals: amount and time.
 */
public class TiXianRecordActivity extends AppCompatActivity {
    private static final String TAG = "TiXianRecordActivity";
    private ListView listView;
    private HttpClient client;
    private String token;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tixian_record);
        ImageView back = (ImageView)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        token = new ShaPreUtils(this, Contant.CONFIG_FILE_NAME).getString(Contant.Token);
        listView = (ListView)findViewById(R.id.tixian_record_list);
        initData();
    }

    /**
     * For {"result":[{"money":"50","create_time":"..."}]} this produces one row reading 50元 over
     * the time. The adapter is set only after the whole array has parsed. If the reply is empty,
     * or any element lacks a field, the exception skips setAdapter and the list stays as it was.
     */
    private void setData(String data) {
        Log.e(TAG, "setData: "+data);
        List<Map<String, String>> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray jsonArray = jsonObject.getJSONArray("result");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                Map<String, String> map = new HashMap<>();
                map.put("money", object.getString("money")+"元");
                map.put("create_time", object.getString("create_time"));
                list.add(map);
            }
            // The keys in the from array must match the map keys above; text1 and text2 are the
            // two lines of the platform simple_list_item_2 layout.
            listView.setAdapter(new SimpleAdapter(this, list, android.R.layout.simple_list_item_2,
                    new String[]{"money", "create_time"}, new int[]{android.R.id.text1, android.R.id.text2}));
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
                String data = client.post(parm, Contant.carry_list);
                Message message = new Message();
                message.arg1 = 1;
                message.obj = data;
                // handler was created on the main thread, so setData and the ListView update run
                // there rather than on this worker thread.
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
}
