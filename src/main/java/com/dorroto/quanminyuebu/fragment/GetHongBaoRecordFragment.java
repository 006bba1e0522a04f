/*
 * Shows the red packets the user has received. onActivityCreated looks up the views inside the
 * layout inflated in onCreateView, so it relies on that order. It reads the token and display name
 * from preferences, loads the avatar from TntApplication.headimgurl and then calls initData.
 * initData posts the token with type=2 to SHOUHBLIST on a worker thread and tags the reply with
 * arg1 = 1. handler passes that reply to setData, which fills the totals and binds one FhbrBean
 * row per entry.
 */
package com.dorroto.quanminyuebu.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorroto.quanminyuebu.R;
import com.dorroto.quanminyuebu.activitys.TntApplication;
import com.dorroto.quanminyuebu.adapter.FaHongBaoRecordAdapter;
import com.dorroto.quanminyuebu.bean.FhbrBean;
import com.dorroto.quanminyuebu.view.CircleImageView;
import com.dorroto.quanminyuebu.view.Contant;
import com.dorroto.quanminyuebu.view.HttpClient;
import com.dorroto.quanminyuebu.view.ShaPreUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHongBaoRecordFragment extends Fragment {
    private View view;
    private String token;
    private ListView listView;
    private List<FhbrBean> list;
    private TextView allMoney;
    private TextView allNum;
    private TextView name;
    private HttpClient client;
    private static final String TAG = "GetHongBaoRecordFragment";

    /**
     * Caches images in memory and on disk, scales them exactly, and decodes them as RGB_565, which
     * uses 2 bytes per pixel instead of 4 for ARGB_8888; the view is cleared before each load, so
     * a stale avatar is not shown.
     */
    public static DisplayImageOptions normalImageOptions = new
            DisplayImageOptions.Builder().cacheInMemory(true)
            .cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .resetViewBeforeLoading(true)
            .build();
    /**
     * arg1 selects the message kind: only 1, set by initData, is handled, and any other value is
     * ignored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int flag = msg.arg1;

            switch (flag){
                case 1:
                    String data = (String) msg.obj;
                    setData(data);
                    break;


            }
        }

    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Passing null as the parent means the root's layout_ attributes from XML are not applied
        // against a container.
        view = inflater.inflate(R.layout.fragment_fahongbao_record,null);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        token = new ShaPreUtils(getActivity(), Contant.CONFIG_FILE_NAME).getString(Contant.Token);
        listView = (ListView)view.findViewById(R.id.fragment_fhb_record_list);
        CircleImageView imageView = (CircleImageView)view.findViewById(R.id.fragment_fhb_record_circieImageView);
        // 网络图片
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getActivity()));
        ImageLoader.getInstance().displayImage(TntApplication.headimgurl, imageView, normalImageOptions);
        name = (TextView)view.findViewById(R.id.name);
        allMoney = (TextView)view.findViewById(R.id.allMoney);
        allNum = (TextView)view.findViewById(R.id.allNum);
        // The heading is the stored name followed by "共收到", for example "Tom" becomes "Tom共收到".
        name.setText(new ShaPreUtils(getActivity(), Contant.CONFIG_FILE_NAME).getString(Contant.Name)+"共收到");
        list = new ArrayList<>();

        initData();
    }

    private void setData(String data) {
        // Each reply replaces the list, and a new adapter is bound, so rows never accumulate
        // across calls.
        list = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(data);

            JSONObject resultObject = object.getJSONObject("result");
            // total is shown as text with "元" appended, so "12.50" becomes "12.50元"; num must be
            // an int, and 3 shows as "3个".
            String totalString = resultObject.getString("total");
            int num = resultObject.getInt("num");
            allMoney.setText(totalString+"元");
            allNum.setText(num+"个");
            JSONArray array = resultObject.getJSONArray("data");

            // Each entry needs money, title and open_time; a missing key jumps to the catch after
            // the totals are already set, so the list stays unbound.
            for (int i = 0; i < array.length(); i++) {

                JSONObject resultData = array.getJSONObject(i);
                String money = resultData.getString("money");
                String name = resultData.getString("title");
                String time = resultData.getString("open_time");

                FhbrBean bean = new FhbrBean();
                bean.setMoney(money);
                bean.setName(name);
                bean.setTime(time);
                // Received rows always get id 0 because this reply's ids are not read.
                bean.setId(0);
                list.add(bean);
            }
            listView.setAdapter(new FaHongBaoRecordAdapter(list,getActivity()));

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reassigns the shared client field on each call; the reply reaches setData through handler
     * with arg1 = 1.
     */
    private void initData() {
        new Thread(){
            public void run() {
                super.run();
                client = new HttpClient();
                String parm = "token="+token+"&type=2";
                String data = client.post(parm,Contant.SHOUHBLIST);
                Message msg = new Message();
                msg.obj = data;
                msg.arg1 = 1;
                handler.sendMessage(msg);
            }
        }.start();
    }
}
