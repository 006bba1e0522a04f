/*
 * Shows a list of members, each with an avatar and nickname, for the record whose id arrives as
 * the "id" extra. onCreate reads the saved token and the id, and initData posts them to
 * Contant.WCJD on a background thread. The reply string travels through handler as arg1 1 to
 * setData, which fills ChengyuanAdapter on the main thread.
 */
package com.dorroto.quanminyuebu.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorroto.quanminyuebu.R;
import com.dorroto.quanminyuebu.adapter.ChengyuanAdapter;
import com.dorroto.quanminyuebu.bean.ChengYuanBean;
import com.dorroto.quanminyuebu.view.Contant;
import com.dorroto.quanminyuebu.view.HttpClient;
import com.dorroto.quanminyuebu.view.ShaPreUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChnegYuanActivity extends AppCompatActivity {



    private ListView listView;
    private String token;
    private int id;
    private List<ChengYuanBean> list;
    private HttpClient client;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chengyuan);
        listView = (ListView)findViewById(R.id.list);
        ImageView back = (ImageView)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ShaPreUtils shaPreUtils = new ShaPreUtils(this, Contant.CONFIG_FILE_NAME);
        token = shaPreUtils.getString(Contant.Token);
        // Without an "id" extra the request goes out with id=0.
        id = getIntent().getIntExtra("id",0);
        initData(id);
    }

    private void setData(String data) {
        // Every call starts from an empty list, and the adapter is set only after all elements
        // parse.
        list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray jsonArray = jsonObject.getJSONArray("result");
            // Each element needs both headimgurl and nick_name; one missing key throws and ends
            // parsing, so no adapter is set, even for earlier rows. Example: result
            // [{"headimgurl":"u","nick_name":"n"}] gives one row named n.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String headimgurl = object.getString("headimgurl");
                String nick_name = object.getString("nick_name");
                ChengYuanBean chengYuanBean = new ChengYuanBean();
                chengYuanBean.setName(nick_name);
                chengYuanBean.setImg(headimgurl);
                list.add(chengYuanBean);
            }
            ChengyuanAdapter adapter = new ChengyuanAdapter(list, this);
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
                client = new HttpClient();
                // Form-encoded body with values joined as they stand, e.g. token abc and id 7 give
                // "token=abc&id=7".
                final String parm = "token="+token+"&id="+id;
                String data = client.post(parm,Contant.WCJD);
                Message message = new Message();
                message.obj = data;
                message.arg1 =1;
                handler.sendMessage(message);
            }
        }.start();
    }
    /**
     * Created in a field initializer during construction on the main thread, so it delivers on the
     * main looper; that is what lets setData touch listView.
     */
    private Handler handler=new Handler(){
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
