/*
 * Lets the user pick one of two channel kinds and opens CreateChannelActivity with that kind
 * passed as "type". When creation comes back with RESULT_OK, it passes RESULT_OK to its own caller
 * and closes itself.
 */
package com.renvenix.golo.talk.channel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.renvenix.golo.talk.R;
import com.renvenix.golo.talk.basic.BaseActivity;
import com.renvenix.golo.travel.tools.ActivityStackUtils;
import com.renvenix.golo.travel.tools.NativeIntent;

public class ChannelTypeSelectActivity extends BaseActivity implements View.OnClickListener{
    private RelativeLayout peopleLayout, employeeLayout;
    /**
     * Request code that pairs the launch of the create screen with its result in onActivityResult.
     */
    private final int CREATE_RESULT = 99;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWithTitleView(getString(R.string.channel_type_choice),R.layout.channel_type_select_activity);
        initialize();
    }

    private void initialize() {
        peopleLayout = (RelativeLayout) findViewById(R.id.channel_employee_layout);
        employeeLayout = (RelativeLayout) findViewById(R.id.channel_people_layout);
        // onClick switches on view ids, so which field holds which view does not change the type
        // that is sent.
        employeeLayout.setOnClickListener(this);
        peopleLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            // The employee layout sends type 0 and the people layout sends type 1; the bundle goes
            // to the new activity along with CREATE_RESULT.
            case R.id.channel_employee_layout:
                bundle.putInt("type", 0);
                break;
            case R.id.channel_people_layout:
                bundle.putInt("type", 1);
                break;
        }
        NativeIntent.showActivityForResult(this,CreateChannelActivity.class, bundle,CREATE_RESULT);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result or request code leaves this screen open.
        if (resultCode == RESULT_OK) {
            switch (requestCode){
                case CREATE_RESULT:
                    setResult(RESULT_OK);
                    ActivityStackUtils.finishActivity(this);
                    break;
            }
        }
    }
}
