/*
 * Lists the red packets received for the saved token and lets the user open one. initData fetches
 * the list (type=1) from Contant.SHOUHBLIST off the main thread. handler, bound to the main
 * thread, dispatches by arg1: 1 fills the list, 2 runs the flip animation, and 3 toasts the open
 * reply. A row tap stores mPosition, and redBag builds a fresh dialog that rebinds the imageView,
 * rl and dialogRedPage fields the later arg1 2 step uses. When the flip ends, chaiRedBag sends the
 * open request, the dialog closes and the row leaves the adapter.
 */
package com.dorroto.quanminyuebu.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorroto.quanminyuebu.MainActivity;
import com.dorroto.quanminyuebu.R;
import com.dorroto.quanminyuebu.adapter.KaiHongBaoAdapter;
import com.dorroto.quanminyuebu.bean.KaiHongBaoBean;
import com.dorroto.quanminyuebu.fragment.GetHongBaoRecordFragment;
import com.dorroto.quanminyuebu.view.CircleImageView;
import com.dorroto.quanminyuebu.view.Contant;
import com.dorroto.quanminyuebu.view.HttpClient;
import com.dorroto.quanminyuebu.view.Rotate3d;
import com.dorroto.quanminyuebu.view.ShaPreUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaiHongBaoActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "KaiHongBaoActivity";
    private ListView listView;
    /**
     * Parsed rows in server order; a row's index here is the ListView position used by redBag and
     * chaiRedBag.
     */
    private List<KaiHongBaoBean> list;
    private HttpClient client;
    private String token;
    private Dialog dialogRedPage;
    private ImageView imageView;
    private RelativeLayout rl;
    private KaiHongBaoAdapter adapter;
    private ImageView imageLogo;
    /**
     * Last tapped row, overwritten on each tap and read later by onAnimationEnd and chaiRedBag
     * rather than passed along.
     */
    private int mPosition;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kai_hong_bao);
        // This client serves the list request; chaiRedBag replaces it with a new one.
        client = new HttpClient();
        ShaPreUtils shaPreUtils = new ShaPreUtils(this, Contant.CONFIG_FILE_NAME);
        token = shaPreUtils.getString(Contant.Token);
        ImageView back = (ImageView)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(KaiHongBaoActivity.this,MainActivity.class));
                finish();
            }
        });
        listView = (ListView)findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        initData();
    }

    private void setData(String data) {
        Log.e(TAG, "setData: "+data);
        list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(data);
            // Rows sit under result.data, not directly under result. E.g.
            // {"result":{"data":[{"money":"5","title":"t","headimgurl":"u","id":9}]}} gives one
            // row with id 9, and any missing key throws so no new adapter is set.
            JSONObject result = jsonObject.getJSONObject("result");
            JSONArray array = result.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                String money = object.getString("money");
                String title = object.getString("title");
                String headimgurl = object.getString("headimgurl");
                // Each row keeps its own id in its bean; chaiRedBag sends the tapped row's.
                int id = object.getInt("id");
                KaiHongBaoBean kaiHongBaoBean = new KaiHongBaoBean();
                kaiHongBaoBean.setMoney(money);
                kaiHongBaoBean.setName(title);
                kaiHongBaoBean.setImg(headimgurl);
                kaiHongBaoBean.setId(id);
                list.add(kaiHongBaoBean);
            }

            Log.e(TAG, "list: "+list.size());
            adapter = new KaiHongBaoAdapter(list, this);
            listView.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        new Thread(){
            @Override
            public void run() {
                super.run();
                // type=1 is fixed, so the body is e.g. "token=abc&type=1".
                final String parm = "token="+token+"&type="+1;
                String data = client.post(parm,Contant.SHOUHBLIST);
                Message message = new Message();
                message.arg1 =1;
                message.obj = data;
                handler.sendMessage(message);
            }
        }.start();
    }

    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1){
                case 1:
                    String data = (String) msg.obj;
                    setData(data);
                    break;
                case 2:
                    // The tap already turned off further clicks on the button.
                    imageView.setClickable(false);
                    Rotate3d rotate3d = new Rotate3d();
                    // The flip lasts 1000 ms, and only after it does onAnimationEnd open the
                    // packet.
                    rotate3d.setDuration(1000);
                    // The pivot is half the button's measured size, e.g. a 200x200 px button gives
                    // (100,100), while the animation itself runs on the surrounding layout rl.
                    rotate3d.setCenter(imageView.getMeasuredWidth() / 2, imageView.getMeasuredHeight() / 2);
                    rl.startAnimation(rotate3d);
                    rotate3d.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // When the flip begins, the button face changes to the hongbao colour,
                            // replacing the chaihongbao colour set on tap.
                            imageView.setImageResource(R.color.hongbao);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Starts the open request first, then closes the dialog and drops the
                            // tapped row from the adapter.
                            chaiRedBag();
                            dialogRedPage.cancel();
                            adapter.remove(mPosition);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    break;
                case 3:
                    String json = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // Only the reply's "msg" text is shown; a reply without it, or one that is
                        // not JSON, shows nothing.
                        String string = jsonObject.getString("msg");
                        Toast.makeText(KaiHongBaoActivity.this, string, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key, like the back image, opens MainActivity and finishes this screen instead
        // of returning to the previous one.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            startActivity(new Intent(KaiHongBaoActivity.this,MainActivity.class));
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mPosition = position;
        redBag(position);
    }

    /**
     * Builds a new dialog on each tap, showing the row's title and logo image, sized to 95% of the
     * screen width and centred; opening the packet waits for a button tap.
     */
    private void redBag(int position) {
        //弹出dialog
        dialogRedPage = new Dialog(this, R.style.dialog_style);
        dialogRedPage.setContentView(R.layout.dialog_red_page);
        dialogRedPage.setCancelable(true);
        Window dialogWindow = dialogRedPage.getWindow();
        imageView = (CircleImageView) dialogRedPage.findViewById(R.id.red_page_button);
        imageLogo = (ImageView) dialogRedPage.findViewById(R.id.red_page_logo);
        TextView tvTitle = (TextView)dialogRedPage.findViewById(R.id.style_red_page);
        tvTitle.setText(list.get(position).getName());
        // The image loader gets a default configuration here, right before displayImage, which
        // needs an initialized loader.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        ImageLoader.getInstance().displayImage(list.get(position).getImg(),imageLogo,GetHongBaoRecordFragment.normalImageOptions);
        rl = (RelativeLayout) dialogRedPage.findViewById(R.id.red_page_layout);
        // Re-enables the button for the new dialog, because a previous open turned it off.
        imageView.setClickable(true);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高用
        Point pt = new Point();
        d.getSize(pt);
        // E.g. a screen 1080 px wide gives a dialog 1026 px wide; the height keeps the dialog's
        // own setting.
        lp.width = (int) (pt.x * 0.95); // 宽度
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);
        dialogRedPage.show();
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Disabling the button at once stops a second tap from queueing another arg1 2
                    // message.
                    imageView.setClickable(false);
                    imageView.setImageResource(R.color.chaihongbao);
                    Message message = new Message();
                message.arg1 = 2;
                // The flip starts only 5000 ms after the tap.
                handler.sendMessageDelayed(message,5000);
            }
        });
    }

    /**
     * Sends token and the tapped row's id (read here, before the row is removed) as hongbao_id off
     * the main thread. The reply comes back as arg1 3.
     */
    private void chaiRedBag() {
        final int hongbaoId = list.get(mPosition).getId();
        new Thread(){
            @Override
            public void run() {
                super.run();
                client = new HttpClient();
                // Body e.g. "token=abc&hongbao_id=9".
                final String params = "token="+token+"&hongbao_id="+hongbaoId;
                String data = client.post(params,Contant.open_hongbao);
                Message message = new Message();
                message.arg1=3;
                message.obj = data;
                handler.sendMessage(message);
            }
        }.start();
    }
}
