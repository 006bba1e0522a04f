/*
 * Shows the red packets the user has sent, following the same flow as the received-record
 * fragment. The order onCreateView, then onActivityCreated, then initData holds here too. This
 * version posts only the token to FAHBLIST, and it reads create_time and the real id for each
 * entry. It uses the shared ImageLoaderView.normalImageOptions for the avatar. setData sets the
 * totals before and after parsing the rows.
 */
package com.dorroto.quanminyuebu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import com.dorroto.quanminyuebu.view.ImageLoaderView;
import com.dorroto.quanminyuebu.view.ShaPreUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendedHongBaoRecordFragment extends Fragment {
    private View view;
    private String token;
    private ListView listView;
    private List<FhbrBean> list;
    private TextView allMoney;
    private TextView allNum;
    private HttpClient client;
    private static final String TAG = "SendedHongBaoRecordFragment";


    /**
     * Only messages with arg1 equal to 1 reach setData; any other value is ignored.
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


        // Uses the same layout as the received records; with a null parent, the root's XML layout_
        // attributes are not applied.
        view = inflater.inflate(R.layout.fragment_fahongbao_record,null);

        return view;
    }




    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        token = new ShaPreUtils(getActivity(), Contant.CONFIG_FILE_NAME).getString(Contant.Token);
        listView = (ListView)view.findViewById(R.id.fragment_fhb_record_list);
        CircleImageView imageView = (CircleImageView)view.findViewById(R.id.fragment_fhb_record_circieImageView);
        TextView name = (TextView)view.findViewById(R.id.name);
        // 网络图片
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getActivity()));
        ImageLoader.getInstance().displayImage(TntApplication.headimgurl, imageView, ImageLoaderView.normalImageOptions);
        Log.e(TAG, "Name: "+new ShaPreUtils(getActivity(), Contant.CONFIG_FILE_NAME).getString(Contant.Name) );
        // The heading is the stored name followed by "共发出", for example "Tom" becomes "Tom共发出".
        name.setText(new ShaPreUtils(getActivity(), Contant.CONFIG_FILE_NAME).getString(Contant.Name)+"共发出");
        allMoney = (TextView)view.findViewById(R.id.allMoney);
        allNum = (TextView)view.findViewById(R.id.allNum);
        initData();
    }

    private void setData(String data) {
        // A fresh list on every reply means a second reply replaces the rows instead of appending
        // to them.
        list = new ArrayList<>();
        Log.e(TAG, "setData: "+data );
        try {
            JSONObject object = new JSONObject(data);

            JSONObject resultObject = object.getJSONObject("result");
            String totalString = resultObject.getString("total");
            int num = resultObject.getInt("num");
            Log.e(TAG, "total: "+totalString );
            Log.e(TAG, "num: "+num );
            // The totals are set before the loop, so they still show if a later entry fails to
            // parse.
            allMoney.setText(totalString+"元");
            allNum.setText(num+"个");
            JSONArray array = resultObject.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {

                JSONObject resultData = array.getJSONObject(i);
                String money = resultData.getString("money");
                String name = resultData.getString("title");
                String time = resultData.getString("create_time");
                // The id comes from the reply here; a missing or non-numeric id throws
                // JSONException, which the catch below handles.
                int id = resultData.getInt("id");

                FhbrBean bean = new FhbrBean();
                bean.setMoney(money);
                bean.setName(name);
                bean.setTime(time);
                bean.setId(id);
                list.add(bean);
            }
            // Sets the same totals again, with identical values, once every entry has parsed.
            allMoney.setText(totalString+"元");
            allNum.setText(num+"个");
            // The adapter is bound only when the whole array parses, so a single bad entry leaves
            // the list empty.
            listView.setAdapter(new FaHongBaoRecordAdapter(list,getActivity()));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        new Thread(){
            public void run() {
                super.run();
                client = new HttpClient();
                // The body carries only the token, with no type parameter, unlike the
                // received-record request.
                String parm = "token="+token;
                String data = client.post(parm,Contant.FAHBLIST);
                Message msg = new Message();
                msg.obj = data;
                msg.arg1 = 1;
                handler.sendMessage(msg);
            }
        }.start();
    }

}
