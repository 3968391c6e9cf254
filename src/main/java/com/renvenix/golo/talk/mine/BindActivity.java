/*
 * Builds a two-tab screen through TabBaseActivity and BindAdapter and receives the scanner's
 * result in onActivityResult. A scanned serial is pushed into the first BindSnFragment that has a
 * view: the text goes into its android.R.id.edit field, tab 1 is selected, and its
 * android.R.id.button1 is clicked, just as a manual entry would be.
 */
package com.renvenix.golo.talk.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.renvenix.golo.talk.R;
import com.renvenix.golo.talk.basic.TabBaseActivity;
import com.renvenix.golo.talk.mine.adapter.BindAdapter;
import com.renvenix.golo.talk.mine.fragment.BindSnFragment;
import com.renvenix.golo.talk.zxing.MipcaActivity;

/**
 * 绑定设备：第0页扫码绑定，第1页手动输入序列号绑定
 */
public class BindActivity extends TabBaseActivity {
	/** ScanBindFragment以本Activity启动MipcaActivity所用的请求码 */
	public static final int REQUEST_SCAN = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] titles = { getString(R.string.bind_scan), getString(R.string.bind_input_sn) };
		initWithTitleTabView(R.string.bind_device, titles, new BindAdapter());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled scans and other request codes are ignored, as is a result that arrives without
		// data.
		if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK && data != null) {
			bindScannedSn(data.getStringExtra(MipcaActivity.RESULT_KEY));
		}
	}

	/**
	 * 把扫到的序列号填进手动绑定页，切到该页（显示验证码）并发起绑定
	 */
	private void bindScannedSn(String sn) {
		if (sn == null) {
			return;
		}
		// Only a fragment whose view already exists is used; if no such page is found, the scanned
		// serial is dropped.
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			if (fragment instanceof BindSnFragment && fragment.getView() != null) {
				View page = fragment.getView();
				((TextView) page.findViewById(android.R.id.edit)).setText(sn.trim());
				tabLayout.getTabAt(1).select();
				page.findViewById(android.R.id.button1).performClick();
				return;
			}
		}
	}
}
