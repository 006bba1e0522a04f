/*
 * Shows the signed-in user's balance. onCreate reads the saved token and calls initData, which
 * posts the token to money_info on a worker thread. The reply string comes back through handler,
 * so setData runs on the main thread, reads result.money from the JSON and writes it into
 * tvBalance with 元 appended.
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
import android.widget.TextView;

import com.dorroto.quanminyuebu.R;
import com.dorroto.quanminyuebu.view.Contant;
import com.dorroto.quanminyuebu.view.HttpClient;
import com.dorroto.quanminyuebu.view.ShaPreUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's balance, shown as "N元".
 */
public class BalanceActivity extends AppCompatActivity {
    private static final String TAG = "BalanceActivity";
    private TextView tvBalance;
    private HttpClient client;
    private String token;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);
        ImageView back = (ImageView)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The token must be read before initData runs, because the worker thread builds its
        // request from this field.
        token = new ShaPreUtils(this, Contant.CONFIG_FILE_NAME).getString(Contant.Token);
        tvBalance = (TextView)findViewById(R.id.tv_balance);
        initData();
    }

    /**
     * For a reply like {"result":{"money":"12.5"}} the label becomes 12.5元. If the reply is empty,
     * or lacks result or money, the JSONException is caught and the label keeps the text it had.
     */
    private void setData(String data) {
        Log.e(TAG, "setData: "+data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONObject result = jsonObject.getJSONObject("result");
            tvBalance.setText(result.getString("money")+"元");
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
                String data = client.post(parm, Contant.money_info);
                Message message = new Message();
                message.arg1 = 1;
                message.obj = data;
                // handler is created with the activity on the main thread, so handleMessage, and
                // with it the view update, runs there; arg1 = 1 is the only case it acts on.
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
