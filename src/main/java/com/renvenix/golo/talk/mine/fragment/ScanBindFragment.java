/*
 * Shows one scan button that opens MipcaActivity for a result, passing the host activity and the
 * request code BindActivity.REQUEST_SCAN to NativeIntent.showActivityForResult.
 */
package com.renvenix.golo.talk.mine.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvenix.golo.talk.R;
import com.renvenix.golo.talk.basic.BaseFragment;
import com.renvenix.golo.talk.mine.BindActivity;
import com.renvenix.golo.talk.zxing.MipcaActivity;
import com.renvenix.golo.travel.tools.NativeIntent;

/**
 * @function 扫描sn绑定界面
 */
public class ScanBindFragment extends BaseFragment implements View.OnClickListener {

    TextView tvScan;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);
        View view = inflater.inflate(R.layout.scan_bind_fragment, null);
        tvScan = (TextView) view.findViewById(R.id.scan_btn);
        tvScan.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The request code lets the receiver of the scan result tell it apart from other activity
        // results.
        case R.id.scan_btn:
            // 二维码扫描
            NativeIntent.showActivityForResult(getActivity(), MipcaActivity.class, BindActivity.REQUEST_SCAN);
            break;

        default:
            break;
        }
    }
}
