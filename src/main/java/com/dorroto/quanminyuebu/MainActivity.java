/*
 * Shows a map screen that tracks the device location, uploads the position and step count on each
 * successful fix, and places markers for the nearby red packets the server returns. Worker threads
 * post each HTTP reply to the main-thread handler, which tells them apart by arg1. Case 1 fills
 * the profile views, 2 rebuilds the markers, 3 runs the flip animation and sends the open request,
 * and 4 shows the open result as a toast. A fix leads to initBuShu, its reply to addMarkerIcon, a
 * near first entry to redpacketDialog, and a tap in that dialog to chaiRedBag five seconds later.
 * A one-second timer refreshes the step label whose text initBuShu reads, and buttons and drawer
 * items open other screens only while SplashActivity.isLogin is set.
 */
package com.dorroto.quanminyuebu;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.dorroto.quanminyuebu.activitys.BalanceActivity;
import com.dorroto.quanminyuebu.activitys.FaHongBaoActivity;
import com.dorroto.quanminyuebu.activitys.HongBaoRecordActivity;
import com.dorroto.quanminyuebu.activitys.KaiHongBaoActivity;
import com.dorroto.quanminyuebu.activitys.SplashActivity;
import com.dorroto.quanminyuebu.activitys.TiXianActivity;
import com.dorroto.quanminyuebu.activitys.TiXianRecordActivity;
import com.dorroto.quanminyuebu.activitys.TntApplication;
import com.dorroto.quanminyuebu.activitys.WhoYueBuActivity;
import com.dorroto.quanminyuebu.fragment.GetHongBaoRecordFragment;
import com.dorroto.quanminyuebu.service.BackgroundService;
import com.dorroto.quanminyuebu.view.CircleImageView;
import com.dorroto.quanminyuebu.view.Contant;
import com.dorroto.quanminyuebu.view.ConvertUtil;
import com.dorroto.quanminyuebu.view.HttpClient;
import com.dorroto.quanminyuebu.view.MyOrientationListener;
import com.dorroto.quanminyuebu.view.Pedometer;
import com.dorroto.quanminyuebu.view.Rotate3d;
import com.dorroto.quanminyuebu.view.ShaPreUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.DataUtils;
import utils.GPS;

/**
 * Acts as its own map location source: AMap calls activate and deactivate, the location client
 * calls back onLocationChanged, and button taps and drawer selections come back to onClick and
 * onNavigationItemSelected.
 */
public class MainActivity extends AppCompatActivity implements AMap.OnCameraChangeListener, LocationSource, AMapLocationListener, View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {
    private MapView mapView;
    private AMap aMap;
    private DrawerLayout drawerLayout;
    private MarkerOptions markerOption;
    /**
     * Set by the first successful fix after each activation and cleared in onPause, so each return
     * to the screen moves the camera to zoom 14 again.
     */
    private boolean mFirstFix = false;

    /**
     * Supplied by AMap in activate and set to null in deactivate; onLocationChanged ignores fixes
     * while it is null.
     */
    private OnLocationChangedListener mListener;
    public AMapLocationClientOption mLocationOption = null;
    private AMapLocationClient mLocationClient = null;
    private static final String TAG = "MainActivity";
    private Marker marker;
    private CircleImageView circleImageView;
    private NavigationView navigationView;
    private TextView name;
    private TextView balance;
    private Button kaiRedBag;
    private Button maiRedBag;
    /**
     * Login token sent with every request; taken from the launching intent or, when that has none
     * and the user is logged in, from the stored preferences.
     */
    private String token;
    /**
     * Reassigned by each worker thread just before its request, so several threads can write this
     * one field.
     */
    private HttpClient client;
    private ShaPreUtils shaPreUtils;
    private String address;
    /**
     * Together with lat, the last successful fix, read by initBuShu and passed to the red packet
     * sending screen.
     */
    private double lon;
    private double lat;
    private CircleImageView ivMenuUserProfilePhoto;
    /**
     * Created on the main thread without a looper argument, so it runs on the main looper; worker
     * threads send their results here so that views are only touched on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 1://获取个人信息返回处理情况
                    String json = (String) msg.obj;
                    // Hands the profile JSON together with the avatar, name and balance views of
                    // both the main layout and the drawer header to DataUtils.
                    DataUtils.setPersonData(MainActivity.this, json, shaPreUtils, circleImageView, name, balance, ivMenuUserProfilePhoto, TAG);
                    break;
                case 2://首次打开app返回数据所在位置的结果
                    String json1 = (String) msg.obj;
                    addMarkerIcon(json1);
                    break;
                // Arrives 5 seconds after the tap on circleImage, which the tap already made
                // unclickable, so no other delayed message is posted.
                case 3:
                    circleImage.setClickable(false);
                    //开启动画，点击翻开红包
                    Rotate3d rotate = new Rotate3d();
                    rotate.setDuration(1000);
                    // The pivot is the middle of the tapped image, for example (100, 100) for a
                    // 200 by 200 pixel view, while the rotation itself runs on the enclosing
                    // layout.
                    rotate.setCenter(circleImage.getMeasuredWidth() / 2, circleImage.getMeasuredHeight() / 2);
                    relativeLayout.startAnimation(rotate);
                    rotate.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            circleImage.setImageResource(R.color.hongbao);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // In this order: send the open request with the hid stored by
                            // redpacketDialog, close the dialog, then hide the near markers so the
                            // opened packet is no longer drawn.
                            chaiRedBag(hid);
                            dialogRedPage.cancel();
                            clearMarkers(distanceList);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    break;
                case 4:
                    String json2 = (String) msg.obj;
                    try {
                        // Reply of the open request; only its msg field is read and shown, and a
                        // reply without it ends in the catch block with no toast.
                        JSONObject jsonObject = new JSONObject(json2);
                        String mess = jsonObject.getString("msg");
                        Log.e(TAG, "handleMessage: " + mess);
                        Toast.makeText(MainActivity.this, mess, Toast.LENGTH_SHORT).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Set by redpacketDialog and read in handler case 3; holds the value of the shown entry's hid
     * key.
     */
    private int hid;
    /**
     * The dialog last built, if any; redpacketDialog checks it so that a second dialog is not
     * stacked while one is showing. relativeLayout and circleImage below are views inside it,
     * reassigned for each new dialog.
     */
    private Dialog dialogRedPage;
    private RelativeLayout relativeLayout;
    private CircleImageView circleImage;

    /**
     * Marker id to entry JSON; addMarkerIcon clears it and then puts in only the entry that opens
     * the dialog.
     */
    private HashMap<String, JSONObject> mMarkerMap = new HashMap<String, JSONObject>();
    private String markerId;
    /**
     * Action matched by StartServiceRecevier and used for its filter in initView.
     */
    public String ACTION_STARTSERVICE = "com.dorroto.quanminyuebu.StartServiceRecevier";
    /**
     * Distance value of the entry addMarkerIcon is reading; 10 or less counts as near.
     */
    private int distance;
    // 保存地图上面新增显示的覆盖物，便于在删除时候使用
    private List<Marker> markerList = new ArrayList<Marker>();
    /**
     * The near markers of the latest response. clearMarkers on it hides them.
     */
    private List<Marker> distanceList = new ArrayList<Marker>();
    private Button btn_TiXian;
    /**
     * Request code sent with the permission request in showContacts and matched in
     * onRequestPermissionsResult.
     */
    private static final int AMAP_READ_PHONE_STATE = 100;
    private MyOrientationListener orientationListener;
    private Pedometer pedometer;
    private TextView num;
    private StartServiceRecevier startServiceRecevier;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.e(TAG, "onCreate: ");
        // When the launching intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, this instance finishes
        // at once, before any view, map, timer or receiver is set up, which is why onDestroy
        // checks those fields for null.
        boolean isHome = (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0;
        if (isHome) {
            finish();
        } else {
            mapView = (MapView) findViewById(R.id.map_image_marker);
            // MapView must receive onCreate with the saved state before initMap calls getMap on
            // it.
            mapView.onCreate(savedInstanceState);
            TntApplication.getInstance().addActivity(this);
            initView(); //初始化布局和联网
        }

    }

    /**
     * 主页面跳转到其他页面再返回，重新刷新
     *
     * @param intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Runs when the existing instance is launched again; initMap does nothing once the map
        // exists, and initBuShu uploads the last known position and steps so the markers are
        // refreshed.
        super.onNewIntent(intent);
        Log.e(TAG, "onNewIntent:");
        initMap();
        initBuShu();
    }

    /**
     * Returns, in allMarker's order, the markers that thisMarker does not contain; neither list is
     * changed.
     */
    private List<Marker> getDiff(List<Marker> allMarker, List<Marker> thisMarker) {
        List<Marker> diff = new ArrayList<Marker>();
        for (Marker m : allMarker) {
            if (!thisMarker.contains(m)) {
                diff.add(m);
            }
        }
        return diff;
    }


    //移除重复数据
    public static List removeDuplicate(List list) {
        // Empties the given list and refills it from a HashSet, so the same list comes back
        // without duplicates but in hash order, e.g. [b, a, b] may return as [a, b].
        HashSet h = new HashSet(list);
        list.clear();
        list.addAll(h);
        return list;
    }

    /**
     * 初始化页面布局
     */
    private void initView() {
        // Null when the launching intent has no token extra.
        token = getIntent().getStringExtra("token");

        kaiRedBag = (Button) findViewById(R.id.kaihongbao);
        maiRedBag = (Button) findViewById(R.id.maihongbao);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);

        circleImageView = (CircleImageView) findViewById(R.id.avator);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        View header = navigationView.getHeaderView(0);
        name = (TextView) header.findViewById(R.id.name);
        balance = (TextView) header.findViewById(R.id.balance);
        btn_TiXian = (Button) header.findViewById(R.id.btn_tixian);
        ivMenuUserProfilePhoto = (CircleImageView) header.findViewById(R.id.ivMenuUserProfilePhoto);
        ivMenuUserProfilePhoto.setOnClickListener(this);
        circleImageView.setOnClickListener(this);
        btn_TiXian.setOnClickListener(this);
        navigationView.setNavigationItemSelectedListener(this);
        kaiRedBag.setOnClickListener(this);
        maiRedBag.setOnClickListener(this);
        //获取个人信息
        if (token == null && SplashActivity.isLogin) {
            shaPreUtils = new ShaPreUtils(MainActivity.this, Contant.CONFIG_FILE_NAME);
            token = shaPreUtils.getString(Contant.Token);
            getPersonInfo();
        } else {
            shaPreUtils = new ShaPreUtils(MainActivity.this, Contant.CONFIG_FILE_NAME);
            shaPreUtils.putString(Contant.Token, token);
            getPersonInfo();
        }
        // From Android 6.0 location permissions are granted at run time, so the map is set up only
        // once showContacts finds them granted or the request succeeds; older versions set it up
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检测定位是否开启
            if (!GPS.isOPen(this)) {
                GPS.openGPS(this);
            }
            //初始化地图数据
            showContacts();
        } else {
            initMap();
        }

        // 初始化当前步数
        num = (TextView) findViewById(R.id.run_num);
        // 实例化计步类
        pedometer = new Pedometer(this);
        // 每秒刷新一次显示的步数
        timer = new Timer();
        // The timer thread cannot touch views, so each tick posts the update to the label. The
        // text always ends in the one-character suffix 步, which initBuShu strips, and the cast
        // drops any fraction of the count.
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                // 获取步数
                num.post(new Runnable() {

                    @Override
                    public void run() {
                        num.setText((int) pedometer.getStepCount() + "步");
                        num.postInvalidate();
                    }
                });
            }
        };
        // First tick after 100 ms, then one every 1000 ms until onDestroy cancels the timer.
        timer.schedule(timerTask, 100, 1 * 1000);
        // 注册启动服务的广播
        startServiceRecevier = new StartServiceRecevier();
        // From Android 13 a receiver registered in code must state whether other apps may send to
        // it; this one is exported, so the action can also come from outside the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(startServiceRecevier, new IntentFilter(ACTION_STARTSERVICE), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(startServiceRecevier, new IntentFilter(ACTION_STARTSERVICE));
        }
    }

    /**
     * 注册监听
     */
    private void registerSensorListener() {
        // 自定义一个方向监听的类
        orientationListener = new MyOrientationListener(this, aMap);
        // 给方向赋值
        orientationListener.start();
    }

    //判断是否有权限，没有则申请权限
    private void showContacts() {
        // If any of the three permissions is missing, all three are requested together; the answer
        // arrives in onRequestPermissionsResult with code AMAP_READ_PHONE_STATE.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getApplicationContext(), "没有权限,请手动开启定位权限", Toast.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE
            }, AMAP_READ_PHONE_STATE);

        } else {
            initMap();
        }
    }

    /**
     * 申请权限结果返回处理
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case AMAP_READ_PHONE_STATE: {
                // Only grantResults[0], the coarse location entry, is checked. An empty array, from
                // a cancelled request, takes the failure branch.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 权限申请通过，进行定位功能等操作
                    initMap();  //初始化地图
                } else {
                    Toast.makeText(getApplicationContext(), "获取位置权限失败，请手动开启", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 启动请求个人信息线程
     */
    private void getPersonInfo() {
        // Runs the HTTP post off the main thread and sends the raw reply to the handler as arg1 1.
        new Thread() {
            public void run() {
                super.run();
                client = new HttpClient();
                String parm = "token=" + token;
                String json = client.post(parm, Contant.Person);
                Message message = new Message();
                message.arg1 = 1;
                message.obj = json;
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * 上传位置和步数，获取附近的红包
     */
    private void initBuShu() {
        new Thread() {
            public void run() {
                super.run();
                client = new HttpClient();
                // Builds the form body. The step count is the label text minus its last character,
                // e.g. token abc, lon 116.4, lat 39.9 and label "1234步" give
                // token=abc&x=116.4&y=39.9&num=1234.
                String parm = "token=" + token + "&x=" + lon + "&y=" + lat + "&num=" + num.getText().toString().substring(0, num.getText().toString().length() - 1);
                String json = client.post(parm, Contant.bushu);
                Message message = new Message();
                // The reply reaches addMarkerIcon through handler case 2.
                message.arg1 = 2;
                message.obj = json;
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * 初始化地图
     */
    private void initMap() {
        //初始化地图控制器对象
        if (aMap == null) {
            aMap = mapView.getMap();
            markerOption = new MarkerOptions();
            // Adds a marker built from fresh default options; addMarkerIcon later overwrites both
            // fields.
            marker = aMap.addMarker(markerOption);
            // setUpMap makes this activity the location source, which leads AMap to call activate
            // and start fixes.
            setUpMap();
            aMap.setOnCameraChangeListener(this);
        }
    }

    /**
     * 获取红包信息
     *
     * @param json
     */
    private void addMarkerIcon(final String json) {
        Log.e(TAG, "红包Marker: " + json);
        // 移除上次添加的Marker
        for (Marker m : markerList) {
            m.remove();
        }
        markerList.clear();
        distanceList.clear();
        mMarkerMap.clear();
        // Replaces the follow type set in setUpMap.
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        // A null or empty reply leaves the map with no red packet markers.
        if (json != null) {
            try {
                if (json.length() > 0) {
                    JSONObject object = new JSONObject(json);
                    JSONArray result = object.getJSONArray("result");

                    // Example: entries with juli 5, 20 and 8 give three markers; the first and
                    // third go to distanceList, and only the first, being both index 0 and near,
                    // opens the dialog. A near entry at any later index gets no dialog.
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject jsonObject = result.getJSONObject(i);
                        int hongbao_id = jsonObject.getInt("hongbao_id");
                        // This local shadows the field; the field is set only in redpacketDialog.
                        int hid = jsonObject.getInt("hid");
                        distance = jsonObject.getInt("juli");
                        String title = jsonObject.getString("title");
                        String x = jsonObject.getString("x");
                        String y = jsonObject.getString("y");
                        String img = jsonObject.getString("img");
                        Log.e(TAG, "addMarkerIcon: 距离" + distance);
                        markerOption = new MarkerOptions();
                        markerOption.draggable(false);
                        View view = LayoutInflater.from(this).inflate(R.layout.marker1, null);

                        // y is used as latitude and x as longitude, matching initBuShu, which
                        // sends longitude as x and latitude as y.
                        markerOption.position(new LatLng(ConvertUtil.convertToDouble(y, 0), ConvertUtil.convertToDouble(x, 0)));
                        markerOption.icon(BitmapDescriptorFactory.fromView(view));
                        marker = aMap.addMarker(markerOption);
                        // 新添加的Marker保存到list列表中
                        markerList.add(marker);
                        // 10 or less counts as near, in whatever unit the server gives juli.
                        if (distance <= 10) {
                            // 距离较近的Marker另外保存，便于隐藏
                            distanceList.add(marker);
                        }
                        markerId = marker.getId();
                        if (distance <= 10) {
                            if (i == 0) {//只为第一个红包弹出对话框
                                mMarkerMap.put(markerId, jsonObject);
                                Log.e(TAG, "onMarkerClick: json" + jsonObject);
                                redpacketDialog(jsonObject);
                            }
                        }

                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Hides rather than removes, so the markers stay in markerList and are removed by the next
     * addMarkerIcon call.
     */
    private void clearMarkers(List<Marker> list) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setVisible(false);
        }
    }


    /**
     * 初始化地图控制器对象
     */
    private void setUpMap() {
        // Styles the location dot and its accuracy circle; alpha 100 of 255 leaves the fill partly
        // see-through.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
        myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));//设置圆形的填充颜色
        myLocationStyle.strokeWidth(0.5f);// 设置圆形的边框粗细
        aMap.setMyLocationStyle(myLocationStyle);
        // With this activity as source, AMap calls activate once my-location is enabled below and
        // deactivate when it is turned off.
        aMap.setLocationSource(this);
        aMap.getUiSettings().setZoomControlsEnabled(false);// 设置默认缩放按钮是否显示
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.getUiSettings().setScaleControlsEnabled(true);// 设置默认比例尺是否显示
        aMap.getUiSettings().setCompassEnabled(true);
        aMap.setMyLocationEnabled(true);
        // 设置定位的类型为跟随模式
        aMap.setMyLocationType(AMap.LOCATION_TYPE_MAP_FOLLOW);
    }

    /**
     * 地图移动监听事件
     *
     * @param cameraPosition
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    /**
     * 地图移动停止回调
     *
     * @param cameraPosition
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

    }

    /**
     * 重写位置改变监听方法
     *
     * @param amapLocation
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Each successful fix uploads position and steps. With the 1000 ms interval that is
        // roughly one request per second. A fix with a non-zero error code is logged.
        if (mListener != null && amapLocation != null) {
            // An error code of 0 marks a successful fix in the AMap location API.
            if (amapLocation.getErrorCode() == 0) {
                lat = amapLocation.getLatitude();
                lon = amapLocation.getLongitude();
                initBuShu();//上传位置和步数
                // Only the first fix of an activation goes to AMap's listener, zooms the camera
                // and stores the address passed to the sending screen; later fixes only update lat
                // and lon and upload.
                if (!mFirstFix) {
                    mFirstFix = true;
                    mListener.onLocationChanged(amapLocation);//显示定位蓝点
                    //放大地图
                    CameraUpdate cu = CameraUpdateFactory.zoomTo(14f);
                    address = amapLocation.getAddress();
                    aMap.moveCamera(cu);

                }
            } else {
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
        }
    }

    /**
     * 定位函数
     *
     * @param onLocationChangedListener
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {

        // The listener is replaced on every call, but a client is built only when deactivate has
        // left none.
        mListener = onLocationChangedListener;
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(this);
            //初始化定位参数
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mLocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mLocationOption.setGpsFirst(false);//首次定位不优先使用GPS
            // A static setter, so it applies to every location client in the process, not only
            // this one.
            AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
            // The option object is handed to the client here, before the interval and the settings
            // below are changed on it.
            mLocationClient.setLocationOption(mLocationOption);
            // 连续定位
            mLocationOption.setOnceLocation(false);
            // 设置定位间隔,单位毫秒
            mLocationOption.setInterval(1000);
            mLocationOption.setLocationCacheEnable(true);
            // 设置是否开启传感器
            mLocationOption.setSensorEnable(true);
            // 设置是否开启 wifi扫描
            mLocationOption.setWifiActiveScan(true);
            mLocationOption.setOnceLocationLatest(true);
            // 启动定位
            mLocationClient.startLocation();

        }
    }

    /**
     * 关闭定位
     */
    @Override
    public void deactivate() {
        // Clearing the listener first makes onLocationChanged ignore any fix delivered during
        // shutdown; nulling the client lets the next activate build a new one.
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB_MR2)
    private void redpacketDialog(JSONObject jsonObject) {
        // 红包对话框还在显示时不再弹出新的
        if (dialogRedPage != null && dialogRedPage.isShowing()) {
            clearMarkers(distanceList);
            return;
        }
        try {
            int hongbao_id = jsonObject.getInt("hongbao_id");
            // Stored in the field because case 3 reads it when the animation ends.
            hid = jsonObject.getInt("hid");
            int juli = jsonObject.getInt("juli");
            String title = jsonObject.getString("title");
            String x = jsonObject.getString("x");
            String y = jsonObject.getString("y");
            String img = jsonObject.getString("img");

            dialogRedPage = new Dialog(MainActivity.this, R.style.dialog_style);
            dialogRedPage.setContentView(R.layout.dialog_red_page);
            dialogRedPage.setCancelable(true);
            Window window = dialogRedPage.getWindow();

            circleImage = (CircleImageView) dialogRedPage.findViewById(R.id.red_page_button);
            ImageView imageLogo = (ImageView) dialogRedPage.findViewById(R.id.red_page_logo);
            TextView styleText = (TextView) dialogRedPage.findViewById(R.id.style_red_page);
            styleText.setText(title);
            // ImageLoader is configured again for every dialog before the entry's img address is
            // shown in the logo view.
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
            ImageLoader.getInstance().displayImage(img, imageLogo, GetHongBaoRecordFragment.normalImageOptions);
            relativeLayout = (RelativeLayout) dialogRedPage.findViewById(R.id.red_page_layout);
            circleImage.setClickable(true);

            WindowManager.LayoutParams layoutParams = window.getAttributes(); // 获取对话框当前的参数值
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point p = new Point();
            display.getSize(p);
            // The dialog spans 95 percent of the screen width, e.g. 1080 pixels gives 1026.
            layoutParams.width = (int) (p.x * 0.95); // 宽度为屏幕宽度*0.95
            window.setAttributes(layoutParams); // 设置生效
            window.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            dialogRedPage.show();
            if (dialogRedPage.isShowing()) {
                clearMarkers(distanceList);
            }
            circleImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled at once so repeated taps post at most one delayed message per
                    // dialog; the open request goes out when handler case 3 finishes the animation
                    // five seconds later.
                    circleImage.setClickable(false);
                    circleImage.setImageResource(R.color.chaihongbao);
                    Message msg = new Message();
                    msg.arg1 = 3;
                    handler.sendMessageDelayed(msg, 5 * 1000);
                }
            });
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 开启线程，点击拆红包，拆红包
     *
     * @param hid
     */
    private void chaiRedBag(final int hid) {
        new Thread() {
            public void run() {
                super.run();
                client = new HttpClient();
                String parm = "token=" + token + "&hongbao_id=" + hid;
                String json = client.post(parm, Contant.open_hongbao);
                Message message = new Message();
                message.arg1 = 4;
                message.obj = json;
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * 抽屉页面点击事件
     * 抽屉页面部分item的点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Send, open and withdraw need login; before leaving, each hides the near markers, which
        // stay hidden until the next reply rebuilds them.
        switch (v.getId()) {
            case R.id.avator://点击头像抽屉
                drawerLayout.openDrawer(Gravity.LEFT);
                break;
            case R.id.maihongbao://发红包
                if (SplashActivity.isLogin) {
                    clearMarkers(distanceList);
                    Intent intent = new Intent(MainActivity.this, FaHongBaoActivity.class);
                    intent.putExtra("address", address);
                    intent.putExtra("lon", lon);
                    intent.putExtra("lat", lat);
                    startActivity(intent);
                } else {
                    Toast.makeText(MainActivity.this, "请登录", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.kaihongbao: //开红包
                if (SplashActivity.isLogin) {
                    clearMarkers(distanceList);
                    startActivity(new Intent(MainActivity.this, KaiHongBaoActivity.class));

                } else {
                    Toast.makeText(MainActivity.this, "请登录", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ivMenuUserProfilePhoto:
                clearMarkers(distanceList);
                // Without login, a tap on the drawer avatar calls weixinLogin on the splash
                // activity held by TntApplication, opens SplashActivity and finishes this screen.
                if (!SplashActivity.isLogin) {
                    TntApplication.splashActivity.weixinLogin();
                    Toast.makeText(MainActivity.this, "正在登录，请稍后", Toast.LENGTH_SHORT).show();
                    Intent intentLogin = new Intent(this, SplashActivity.class);
                    startActivity(intentLogin);
                    finish();
                }
                break;
            case R.id.btn_tixian:
                if (SplashActivity.isLogin) {
                    clearMarkers(distanceList);
                    startActivity(new Intent(MainActivity.this, TiXianActivity.class));
                } else {
                    Toast.makeText(MainActivity.this, "请登录", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }


    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Each entry except exit opens its screen only while logged in.
        switch (item.getItemId()) {
            case R.id.menu_feed:
                if (SplashActivity.isLogin) {
                    startActivity(new Intent(MainActivity.this, WhoYueBuActivity.class));
                } else {
                    Toast.makeText(MainActivity.this, "请登录", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.menu_mark:
                if (SplashActivity.isLogin) {
                    startActivity(new Intent(MainActivity.this, HongBaoRecordActivity.class));
                } else {
                    Toast.makeText(MainActivity.this, "请登录", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.menu_tixian:
                if (SplashActivity.isLogin) {
                    startActivity(new Intent(MainActivity.this, TiXianRecordActivity.class));
                } else {
                    Toast.makeText(MainActivity.this, "请登录", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.menu_banlance:
                if (SplashActivity.isLogin) {
                    startActivity(new Intent(MainActivity.this, BalanceActivity.class));
                } else {
                    Toast.makeText(MainActivity.this, "请登录", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.menu_exit:
                if (SplashActivity.isLogin) {
                    // Logging out stores an empty token, resets the profile views to the login
                    // state, clears the stored avatar address and calls cancel on the splash
                    // activity held by TntApplication.
                    ShaPreUtils shaPreUtils = new ShaPreUtils(MainActivity.this, Contant.CONFIG_FILE_NAME);
                    shaPreUtils.putString(Contant.Token, "");
                    balance.setText("");
                    name.setText("请登录");
                    ivMenuUserProfilePhoto.setImageResource(R.drawable.login);
                    SplashActivity.isLogin = false;
                    circleImageView.setImageResource(R.drawable.login);
                    TntApplication.headimgurl = null;
                    TntApplication.splashActivity.cancel();
                }
                break;
        }
        // Returning false tells NavigationView not to show the item as selected.
        return false;
    }

    //生命周期处理
    @Override
    protected void onResume() {
        Log.e(TAG, "onResume: ");
        //在activity执行onResume时执行mapView.onResume ()，实现地图生命周期管理
        mapView.onResume();
        registerSensorListener();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
        mapView.onPause();
        // Location stops while the screen is paused; resetting mFirstFix makes the next fix zoom
        // the camera again.
        deactivate();
        mFirstFix = false;
        orientationListener.stop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，实现地图生命周期管理
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //销毁定位客户端
        if (null != mLocationClient) {
            mLocationClient.onDestroy();
        }
        // onCreate may finish before initView registers it
        if (startServiceRecevier != null) {
            unregisterReceiver(startServiceRecevier);
        }
        if (timer != null) {
            timer.cancel();
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Step counting is registered only between onStart and onStop; the timer keeps posting the
        // last count in between.
        pedometer.register();
    }

    @Override
    protected void onStop() {
        super.onStop();
        pedometer.unRegister();
    }

    //按返回键时程序回到后台
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the task to the background and still passes the event on to the default
        // handling; onBackPressed below does the same.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.e(TAG, "onKeyDown: ");
            moveTaskToBack(true);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Only moves the task to the background; the default handling would finish this screen.
        moveTaskToBack(true);
    }

    /**
     * Starts BackgroundService when a broadcast carries ACTION_STARTSERVICE; any other action is
     * ignored.
     */
    public class StartServiceRecevier extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "onReceive: ");
            if (ACTION_STARTSERVICE.equals(intent.getAction())) {
                Intent i = new Intent(context, BackgroundService.class);
                context.startService(i);
            }
        }
    }

    /**
     * Reads the reason extra of close-system-dialogs broadcasts and compares it with the home key
     * and recent apps values.
     */
    public class InnerRecevier extends BroadcastReceiver {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null) {
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {

                    } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                    }
                }

            }
        }
    }

}
