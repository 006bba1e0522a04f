/*
 * Hosts two record lists in one container. The received-records fragment is shown on creation, and
 * the two buttons swap between the received and sent fragments. Each swap builds a new fragment
 * instance and replaces whatever is in record_container, so the chosen list's fragment starts
 * fresh each time its button is pressed.
 */
package com.dorroto.quanminyuebu.activitys;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dorroto.quanminyuebu.R;
import com.dorroto.quanminyuebu.fragment.GetHongBaoRecordFragment;
import com.dorroto.quanminyuebu.fragment.SendedHongBaoRecordFragment;

/**
 * Red packet records: received ones first, sent ones behind the second button.
 */
public class HongBaoRecordActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hongbao_record);
        ImageView back = (ImageView)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button btnGet = (Button)findViewById(R.id.btn_get_record);
        Button btnSended = (Button)findViewById(R.id.btn_sended_record);
        btnGet.setOnClickListener(this);
        btnSended.setOnClickListener(this);
        showFragment(new GetHongBaoRecordFragment());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_get_record:
                showFragment(new GetHongBaoRecordFragment());
                break;
            case R.id.btn_sended_record:
                showFragment(new SendedHongBaoRecordFragment());
                break;
        }
    }

    private void showFragment(Fragment fragment) {
        // replace removes any fragment already in the container before adding the new one, so only
        // one list is shown at a time. The transaction is not added to the back stack, so the back
        // key closes the activity rather than returning to the previous list.
        getSupportFragmentManager().beginTransaction().replace(R.id.record_container, fragment).commit();
    }
}
