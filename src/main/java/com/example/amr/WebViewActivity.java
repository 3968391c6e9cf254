/*
 * Loads TalkConfig.demo_web_url in a WebView with JavaScript enabled, and exposes a
 * JavaScriptObject to the page as "control". Pressing the button calls the page's raceMic(1) and
 * releasing it calls raceMic(2). When the page calls control.raceMic, the string it passes is
 * shown in a Toast.
 */
package com.example.amr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.cyrilor.amr.R;
import com.socket.util.TalkConfig;

public class WebViewActivity extends Activity
	{
		private WebView webView1;
		private Button btn_race_mic;

		@Override
		@SuppressLint("JavascriptInterface")
		protected void onCreate(Bundle savedInstanceState)
			{
				super.onCreate(savedInstanceState);
				setContentView(R.layout.web_view_activtiy);

				webView1 = (WebView) findViewById(R.id.webView1);

				webView1.getSettings().setDefaultTextEncodingName("utf-8");
				webView1.getSettings().setJavaScriptEnabled(true);

				// Page script reaches this object by the name "control".
				webView1.addJavascriptInterface(new JavaScriptObject(
						WebViewActivity.this), "control");

				webView1.loadUrl(TalkConfig.demo_web_url);

				btn_race_mic = (Button) findViewById(R.id.btn_race_mic);
				btn_race_mic.setOnTouchListener(new View.OnTouchListener()
					{

						@Override
						public boolean onTouch(View arg0, MotionEvent event)
							{
								// A press sends 1 to the page and a release sends 2; other touch
								// actions are ignored.
								switch (event.getAction())
									{

									case MotionEvent.ACTION_DOWN:
										raceMic(true);

										break;
									case MotionEvent.ACTION_UP:
										raceMic(false);

										break;
									default:
										break;
									}
								// Returning false leaves the event unconsumed, so the button's own
								// touch handling still runs.
								return false;
							}
					});

			}

		private void raceMic(boolean flag)
			{
				if (flag)
					{
						webView1.loadUrl("javascript:raceMic(1);");
					}
				else{
					  webView1.loadUrl("javascript:raceMic(2);");
				}

			}

		public class JavaScriptObject
			{
				Context mContext;

				public JavaScriptObject(Context c)
					{
						mContext = c;
					}

				/**
				 * On API 17 and above only methods with this annotation are visible to the page's
				 * script.
				 */
				@JavascriptInterface
				public void raceMic(String name)
					{
						Toast.makeText(mContext, name, Toast.LENGTH_LONG)
								.show();
					}
			}
	}
