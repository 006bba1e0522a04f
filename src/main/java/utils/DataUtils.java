/*
 * Parses a JSON response whose "result" object holds a user's money, nick_name, headimgurl and
 * other fields, then fills views from it. setupHeader shows the nickname and balance and loads the
 * avatar through the Universal Image Loader singleton. setPersonData also saves name and money to
 * ShaPreUtils, keeps the avatar URL in a static TntApplication field, shows it in a second
 * ImageView, and then passes the same string to setupHeader.
 */
package utils;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorroto.quanminyuebu.activitys.TntApplication;
import com.dorroto.quanminyuebu.view.Contant;
import com.dorroto.quanminyuebu.view.ImageLoaderView;
import com.dorroto.quanminyuebu.view.ShaPreUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class DataUtils {
    public static void setupHeader(Context context, String string,
                                   TextView textname, TextView balance,ImageView ivMenuUserProfilePhoto) {

        // Every key is read before any view changes, so a missing key or malformed JSON leaves all
        // views untouched; the JSONException is only printed.
        try {
            JSONObject jsonObject=new JSONObject(string);
            jsonObject=jsonObject.getJSONObject("result");

            String money=jsonObject.getString("money");
            String name=jsonObject.getString("nick_name");
            String sex=jsonObject.getString("sex");
            String pic=jsonObject.getString("headimgurl");
            String id=jsonObject.getString("id");
                // The loader singleton is configured here on every call, before displayImage uses
                // it.
                ImageLoader.getInstance().init(
                        ImageLoaderConfiguration.createDefault(context));
                ImageLoader.getInstance().displayImage(pic, ivMenuUserProfilePhoto,
                        ImageLoaderView.normalImageOptions);
            textname.setText(name);
            // For example, a money value of "12.5" is shown as "12.5元".
            balance.setText(money+"元");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public static void  setPersonData(Context context,String string, ShaPreUtils shaPreUtils, ImageView circleImageView, TextView name, TextView balance,ImageView ivMenuUserProfilePhoto,String TAG){
        try {
            Log.e(TAG, "setPersonData: "+string );
            JSONObject jsonObject=new JSONObject(string);
            jsonObject=jsonObject.getJSONObject("result");

            String money=jsonObject.getString("money");
            String name1=jsonObject.getString("nick_name");
            String sex=jsonObject.getString("sex");
           // This static field is shared app-wide and is assigned before the display call below
           // reads it.
           TntApplication.headimgurl=jsonObject.getString("headimgurl");
            String id=jsonObject.getString("id");
            shaPreUtils.putString(Contant.Name,name1);
            shaPreUtils.putString(Contant.Money,money);
            ImageLoader.getInstance().init(
                    ImageLoaderConfiguration.createDefault(context));
            ImageLoader.getInstance().displayImage(TntApplication.headimgurl, circleImageView,
                    ImageLoaderView.normalImageOptions);
            // The raw string is passed on, so the JSON is parsed a second time to fill the header
            // views.
            setupHeader(context,string,name,balance,ivMenuUserProfilePhoto);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
