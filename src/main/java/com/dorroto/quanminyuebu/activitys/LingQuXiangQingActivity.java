/*
 * Shows who claimed a red packet, identified by the "id" extra; each row has an avatar, nickname,
 * amount and open time. onCreate reads the saved token, and initData posts token and id to
 * Contant.get_hongbao off the main thread. The reply returns through the main-thread handler as
 * arg1 1 to setData, which builds LQXQAdapter.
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
import android.widget.TextView;

import com.dorroto.quanminyuebu.R;
import com.dorroto.quanminyuebu.adapter.LQXQAdapter;
import com.dorroto.quanminyuebu.bean.LQXQBean;
import com.dorroto.quanminyuebu.view.Contant;
import com.dorroto.quanminyuebu.view.HttpClient;
import com.dorroto.quanminyuebu.view.ShaPreUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LingQuXiangQingActivity extends AppCompatActivity {
    private static final String TAG = "LingQuXiangQingActivity";
    private ListView listView;
    private List<LQXQBean> list;
    private HttpClient client;
    private String token;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lingquxiangqing);
        ImageView back = (ImageView)findViewById(R.id.back);
        ShaPreUtils shaPreUtils = new ShaPreUtils(this, Contant.CONFIG_FILE_NAME);
        token = shaPreUtils.getString(Contant.Token);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The hbjl text closes the screen the same way as the back image.
        TextView hbjl = (TextView)findViewById(R.id.hbjl);
        hbjl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView)findViewById(R.id.lingquxiangqing_list);
        // A missing "id" extra sends id=0.
        int id = getIntent().getIntExtra("id", 0);
        initData(id);
    }

    private void setData(String json) {
        // Every call starts from an empty list, and the adapter is set only after every element
        // parses.
        list = new ArrayList<>();
        Log.e(TAG, "setData: "+json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("result");
            // Example: result [{"headimgurl":"u","money":1.5,"open_time":"t","nick_name":"n"}]
            // gives one row with money 1.5. money is read with getDouble, so a numeric string such
            // as "1.5" also works, but a missing key or non-number throws and no adapter is set.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String headimgurl = object.getString("headimgurl");
                double money = object.getDouble("money");
                String open_time = object.getString("open_time");
                String nick_name = object.getString("nick_name");
                LQXQBean bean = new LQXQBean();
                bean.setMoney(money);
                bean.setName(nick_name);
                bean.setOpen_time(open_time);
                bean.setImg(headimgurl);
                list.add(bean);
            }
            LQXQAdapter adapter = new LQXQAdapter(list, this);
            listView.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initData(final int id) {
        new Thread(){
            @Override
            public void run() {
                super.run();
                // A new client for each request, assigned from the background thread.
                client = new HttpClient();
                // Body e.g. "token=abc&id=7".
                final String pram = "token="+token+"&id="+id;
                String data = client.post(pram,Contant.get_hongbao);
                Message message = new Message();
                message.obj = data;
                message.arg1 = 1;
                handler.sendMessage(message);
            }
        }.start();
    }
    /**
     * Built during construction on the main thread, so setData runs where listView may be changed.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1){
                case 1:
                    String s = (String) msg.obj;
                    setData(s);
                    break;
            }
        }
    };
}
