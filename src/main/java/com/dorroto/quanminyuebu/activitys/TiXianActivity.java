/*
 * Shows the user's stored balance and sends withdrawal requests. initView reads the balance and
 * token from preferences and must run before any click, since click and tiXian use both. On either
 * withdraw action, click checks that the balance is at least 5.0 and then calls tiXian. tiXian
 * posts the token and amount on a worker thread and passes the reply string to handler. handler
 * runs on the main thread and shows the reply's "msg" field in a Toast.
 */
package com.dorroto.quanminyuebu.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorroto.quanminyuebu.MainActivity;
import com.dorroto.quanminyuebu.R;
import com.dorroto.quanminyuebu.view.Contant;
import com.dorroto.quanminyuebu.view.HttpClient;
import com.dorroto.quanminyuebu.view.ShaPreUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TiXianActivity extends AppCompatActivity{

    private TextView tvWXNumber;
    private EditText etMoney;
    private TextView tvAllMoney;
    private TextView tvAllTiXian;
    private Button btnTiXian;
    private String allMoney;
    private ShaPreUtils shaPreUtils;
    private HttpClient client;
    private String token;
    private String money;

    /**
     * Created on the main thread, so handleMessage runs there and may show a Toast; a reply that
     * is not JSON or has no "msg" key only prints a stack trace, and the user sees nothing.
     */
    private Handler handler = new Handler(){
        public static final String TAG = "TiXianActivity";

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String data = (String) msg.obj;
            try {
                Log.e(TAG, "handleMessage: "+data );
                JSONObject object = new JSONObject(data);
                String msgString = object.getString("msg");
                Toast.makeText(TiXianActivity.this,msgString,Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    };
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tixian);
        initView();
    }

    private void initView() {
        shaPreUtils = new ShaPreUtils(TiXianActivity.this,Contant.CONFIG_FILE_NAME);
        tvWXNumber = (TextView)findViewById(R.id.tv_WXNumber);
        etMoney = (EditText)findViewById(R.id.et_TiXianMoney);
        tvAllMoney = (TextView)findViewById(R.id.money);
        tvAllTiXian = (TextView)findViewById(R.id.tv_AllTiXian);
        btnTiXian = (Button)findViewById(R.id.btn_TiXian);

        // The balance is read once here, so every later check in click compares against this
        // value, not a refreshed one.
        allMoney = shaPreUtils.getString(Contant.Money);

        tvAllMoney.setText(allMoney);
        token = shaPreUtils.getString(Contant.Token);

    }
    /**
     * Dispatches on the view id; any id not listed does nothing.
     */
    public void click(View view){

        switch (view.getId()){
            // Leaving starts MainActivity explicitly, the same way onKeyDown handles the back key.
            case R.id.iv_back_TiXian:
                startActivity(new Intent(TiXianActivity.this,MainActivity.class));
                finish();
                break;
            case R.id.tv_AllTiXian:
                // Withdraw-all sends the stored balance string unchanged as the amount, so a
                // stored "7.50" posts money=7.50.
                double all = Double.parseDouble(allMoney);
                if(all>=5.0){
                    tiXian(allMoney);
                }else {
                    Toast.makeText(TiXianActivity.this,"对不起，您的余额未达到提现要求,余额超过5块即可提现",Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.btn_TiXian:
                // Only the balance is compared with 5.0; the typed text is sent as entered without
                // parsing, so, for example, a balance of 6.0 with "3" typed posts money=3, and the
                // server's reply shown by handler reports the outcome.
                double allMoney = Double.parseDouble(this.allMoney);

                if(allMoney>=5.0){
                    money = etMoney.getText().toString();
                    tiXian(money);
                }else {
                    Toast.makeText(TiXianActivity.this,"对不起，您的余额未达到提现要求,余额超过5块即可提现",Toast.LENGTH_SHORT).show();
                }

                break;

        }
    }



    /**
     * Runs the request off the main thread and builds a body such as token=abc&money=5; the reply
     * string travels in Message.obj, because only handler may touch the UI.
     */
    private void tiXian(final String money) {

        new Thread(){
            public void run() {
                super.run();
                client = new HttpClient();
                String parm = "token="+token+"&money="+money;

                String data = client.post(parm,Contant.CARRY_MONEY);
                Message msg = new Message();
                msg.obj = data;
                handler.sendMessage(msg);
            }
        }.start();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode){
            // MainActivity is started explicitly before finishing, and super still gets the event.
            case KeyEvent.KEYCODE_BACK:
                startActivity(new Intent(TiXianActivity.this,MainActivity.class));
                finish();
                break;

        }
        return super.onKeyDown(keyCode, event);
    }
}
