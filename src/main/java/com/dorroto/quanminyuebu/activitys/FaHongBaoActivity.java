/*
 * A form for sending a red packet at a place. onCreate takes the address and coordinates from the
 * intent extras and the token from preferences, and the send button hands the three text fields to
 * sendHongBao. That method posts everything to POST_HB on a worker thread and returns the reply
 * through handler. The handler shows the server's msg field as a toast on the main thread. The
 * activity stays open after a send, so the form can be submitted again.
 */
package com.dorroto.quanminyuebu.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorroto.quanminyuebu.R;
import com.dorroto.quanminyuebu.view.Contant;
import com.dorroto.quanminyuebu.view.HttpClient;
import com.dorroto.quanminyuebu.view.ShaPreUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a red packet at the place passed in the "address", "lon" and "lat" extras.
 */
public class FaHongBaoActivity extends AppCompatActivity {
    private static final String TAG = "FaHongBaoActivity";
    private EditText etTitle;
    private EditText etMoney;
    private EditText etNum;
    private String token;
    private String address;
    private double lon;
    private double lat;
    private HttpClient client;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fahongbao);
        ImageView back = (ImageView)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        token = new ShaPreUtils(this, Contant.CONFIG_FILE_NAME).getString(Contant.Token);
        // Opened from WeChatPayReceiver there are no extras: address stays null, lon and lat 0.
        address = getIntent().getStringExtra("address");
        // Whatever ends up here, including the 0 default, is sent unchanged in the request.
        lon = getIntent().getDoubleExtra("lon", 0);
        lat = getIntent().getDoubleExtra("lat", 0);
        TextView tvAddress = (TextView)findViewById(R.id.tv_address);
        tvAddress.setText(address);
        etTitle = (EditText)findViewById(R.id.et_title);
        etMoney = (EditText)findViewById(R.id.et_money);
        etNum = (EditText)findViewById(R.id.et_num);
        Button btnSend = (Button)findViewById(R.id.btn_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read when the button is pressed and are passed exactly as typed,
                // with no checks here; an empty field goes out as an empty value.
                sendHongBao(etTitle.getText().toString(), etMoney.getText().toString(), etNum.getText().toString());
            }
        });
    }

    /**
     * Each press starts its own thread and request, and replies are handled in the order they
     * arrive.
     */
    private void sendHongBao(final String title, final String money, final String num) {
        new Thread(){
            @Override
            public void run() {
                super.run();
                client = new HttpClient();
                // x is the longitude and y the latitude, as in yuebu/bushu.
                final String parm = "token="+token+"&title="+title+"&money="+money+"&num="+num
                        +"&x="+lon+"&y="+lat+"&address="+address;
                // post blocks this worker thread until the reply arrives or a timeout expires, and
                // returns an empty string on any failure.
                String data = client.post(parm, Contant.POST_HB);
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
                    Log.e(TAG, "handleMessage: "+data);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // Toasts the server's msg text whatever the outcome of the send. An empty
                        // or non-JSON reply throws here instead, and then no toast appears.
                        String string = jsonObject.getString("msg");
                        Toast.makeText(FaHongBaoActivity.this, string, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
}
