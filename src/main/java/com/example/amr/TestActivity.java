/*
 * Test screen with three buttons that send requests through the socket package utility of
 * MainActivity.sender, plus a NotifyListener registered on the ParseNotifyLogic singleton that
 * logs every push and acknowledgement it receives. Only the travel-notify acknowledgement goes
 * further: it posts a Message to this activity's handler, which shows the text in a Toast. The
 * buttons and the listener act independently; the listener's methods are the only place where
 * replies to the buttons' requests show up.
 */
package com.example.amr;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.soldenor.interphone.listener.NotifyListener;
import com.soldenor.interphone.logic.ParseNotifyLogic;
import com.soldenor.interphone.model.Car;
import com.soldenor.interphone.model.Club;
import com.soldenor.interphone.model.RenvenixLocation;
import com.soldenor.interphone.model.PushNotify;
import com.cyrilor.amr.R;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends Activity
{

	private Button btn_sendTravelNotify;
	private Button btn_pullOfflineNotify;
	private Button btn_sendLocation;
	/**
	 * Log tag shared by every listener callback below.
	 */
	private String TAG = "Vog";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_activity);

		btn_sendTravelNotify = (Button) findViewById(R.id.btn_sendTravelNotify);

		btn_sendTravelNotify.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View arg0)
			{
				// The current time is appended so that each test notification sent carries
				// different content.
				MainActivity.sender.getSocketPackageUtil().sendTravelNotify(
						"test:" + System.currentTimeMillis());
			}
		});

		btn_pullOfflineNotify = (Button) findViewById(R.id.btn_pullOfflineNotify);
		btn_pullOfflineNotify.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View arg0)
			{
				MainActivity.sender.getSocketPackageUtil()
						.pullOfflineNotify();
			}
		});

		btn_sendLocation = (Button) findViewById(R.id.btn_sendLocation);
		btn_sendLocation.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View arg0)
			{
				// Fixed small numbers fill every location field, so the values are easy to spot in
				// the server's echo.
				RenvenixLocation location = new RenvenixLocation();
				location.setCollectionTime(System.currentTimeMillis());
				location.setCoordinateType(1);
				location.setDirection(2);
				location.setLatitude(3);
				location.setLongitude(4);
				location.setSpeed(5);
				Car car = new Car();
				car.setLocation(location);
				car.setNumber(1);
				car.setPlateNumber("2");
				car.setVehicleType("3");

				// One click sends three requests in order: a single location, a batch of twenty,
				// and then a pull of all locations.
				MainActivity.sender.getSocketPackageUtil()
						.sendLocation(car, true);

				// The same location object is added twenty times, so every batch entry is
				// identical.
				List<RenvenixLocation> locations = new ArrayList<RenvenixLocation>();
				for (int i = 0; i < 20; i++)
				{
					locations.add(location);
				}
				MainActivity.sender.getSocketPackageUtil()
						.sendLocations(locations, car, true);

				MainActivity.sender.getSocketPackageUtil()
						.pullAllLocation();

			}
		});

		// Every callback below only logs its arguments, except acksendTravelNotify, which also
		// shows a Toast.
		ParseNotifyLogic.getInstance().setCallBack(new NotifyListener()
		{

			@Override
			public void pushTravelNotify(int travelId, String content,
					long sendTime, boolean isShow, String clickAct)
			{
				Log.v(TAG, "pushTravelNotify:" + travelId + "," + content
						+ sendTime + isShow + clickAct);

			}

			@Override
			public void pushSysNotify(String content, long sendTime,
					boolean isShow, String clickAct)
			{
				Log.v(TAG, "pushSysNotify:" + content + "，" + sendTime + "，"
						+ isShow + "，" + clickAct);

			}

			@Override
			public void pushClubNotify(String content, long sendTime,
					Club club, boolean isShow, String clickAct)
			{
				Log.v(TAG, "pushClubNotify:" + content + "，" + sendTime + "，"
						+ club.toString() + isShow + "，" + clickAct);

			}

			@Override
			public void acksendTravelNotify(int code, String msg)
			{
				Log.v(TAG, "acksendTravelNotify:" + code + "，" + msg);
				// The text travels through the handler so that the Toast is shown on the thread
				// that owns the handler.
				Message message = new Message();
				message.obj = "acksendTravelNotify:" + code + "，" + msg;
				handler.sendMessage(message);

			}

			@Override
			public void ackSendLocation(int code, String msg)
			{
				Log.v(TAG, "ackSendLocation:" + code + "，" + msg);

			}

			@Override
			public void ackpullAllLocation(int code, String msg, List<Car> cars)
			{
				// cars.size() is called on the list directly, so a null list here would throw.
				Log.v(TAG,
						"ackpullAllLocation:" + msg + "," + cars.size());

			}

			@Override
			public void pushLocation(int travelId, Car car,
					long sendTime)
			{
				Log.v(TAG,
						"pushLocation:" + car.toString() + ","
								+ car.getLocation().toString() + "," + sendTime);
			}

			@Override
			public void ackPullOfflineNotify(int code, String msg,
					List<PushNotify> offlineNotifys)
			{
				Log.v(TAG, "ackPullOfflineNotify:" + msg + ","
						+ offlineNotifys.size());

			}

			@Override
			public void pushLocations(int travelId, Car car,
					List<RenvenixLocation> locations, long sendTime)
			{
				Log.v(TAG, "pushLocations:" + car.toString() + ","
						+ locations.size() + "," + sendTime);
			}

			@Override
			public void ackPullLeaderLocation(int code, String msg,
					List<RenvenixLocation> locations)
			{
				Log.v(TAG, "ackPullLeaderLocation:" + msg + ","
						+ locations.size());
			}

			@Override
			public void pushNotify(PushNotify pushNotify)
			{
				Log.v(TAG, "pushNotify:" + pushNotify.toString());

			}

			// Left empty; this event is neither logged nor shown.
			@Override
			public void leaderFirst()
			{
			}

		});
	}

	/**
	 * The handler is created when the activity is constructed, so handleMessage runs on that
	 * thread and expects msg.obj to be a String.
	 */
	public Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			Toast.makeText(TestActivity.this, (String) msg.obj,
					Toast.LENGTH_LONG).show();
		};
	};
}
