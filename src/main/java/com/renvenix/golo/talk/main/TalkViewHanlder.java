/*
 * Ties a TalkView push-to-talk control to the TalkManager singleton. Pressing start sets the view
 * to WAITING, subscribes to RACE_MIC results and asks for the mic, and end releases it. A RACE_MIC
 * result of SUCCESSFUL sets the view to SUCCESSFUL and starts a timer keyed on this class, which
 * stops the race 30 seconds after the grant. Error codes set the view to ERROR and show a message
 * on the host BaseActivity. stopRace and stopTalk both reset the view, unsubscribe and stop that
 * timer; stopTalk also ends the talk.
 */
package com.renvenix.golo.talk.main;

import android.content.Context;
import android.view.View;

import com.renvenix.golo.talk.R;
import com.renvenix.golo.talk.basic.BaseActivity;
import com.renvenix.golo.talk.view.TalkView;
import com.renvenix.golo.travel.config.ServerReturnCode;
import com.renvenix.golo.travel.logic.talk.TalkManager;
import com.renvenix.golo.travel.tools.PropertyListener;
import com.renvenix.golo.travel.tools.TimerTaskUtils;

public class TalkViewHanlder implements PropertyListener {
	
	/**
	 * Talk limit in milliseconds; 1000*30 = 30000, and TALK_TIME/1000 = 30 is the number put into
	 * the timeout message.
	 */
	static final int TALK_TIME = 1000*30;

	Context context;
	TalkView talkView;
	TalkManager talkManager;

	/**
	 * context is later cast to BaseActivity and v to TalkView, so callers must pass those types or
	 * the casts throw.
	 */
	public TalkViewHanlder(Context context, View v) {
		this.context = context;
		this.talkManager=TalkManager.getInstance();
		talkView = (TalkView) v;
		talkView.setStateListener(new TalkView.StateListener() {

			@Override
			public void start() {
				talkView.setState(TalkView.State.WAITING);
				// The listener is registered before onRace, so a result reported during that call
				// still reaches this handler.
				talkManager.addListener(TalkViewHanlder.this, TalkManager.RACE_MIC);
				talkManager.onRace(1);
			}

			@Override
			public void end() {
				stopRace();
			}
		});
	}
	
	/**
	 * Releases only the mic request and leaves the talk running; stopTalk below also calls
	 * talkManager.stopTalk().
	 */
	void stopRace() {
		talkView.setState(TalkView.State.NORMAL);
		talkManager.removeListener(this);
		talkManager.stopRace();
		TimerTaskUtils.stopTimer(TalkViewHanlder.class);
	}
	
	public void stopTalk(){
		talkView.setState(TalkView.State.NORMAL);
		talkManager.removeListener(this);
		talkManager.stopRace();
		talkManager.stopTalk();
		TimerTaskUtils.stopTimer(TalkViewHanlder.class);
	}
	
	/**
	 * True only while the view is NORMAL, that is, with no request waiting, granted or in error.
	 */
	public boolean isSwitch(){
		return talkView.getState()==TalkView.State.NORMAL;
	}

	@Override
	public void onMessageReceive(Object baseModule, int ID, Object... params) {
		if (baseModule instanceof TalkManager) {
			switch (ID) {
			case TalkManager.RACE_MIC: {
				// The result code arrives as params[0] in any type whose toString is numeric; text
				// that is not numeric throws NumberFormatException.
				int code = Integer.parseInt(params[0].toString());
				switch (code) {
				case ServerReturnCode.SUCCESSFUL: {
					talkView.setState(TalkView.State.SUCCESSFUL);
					// start the time task
					final long curTime=System.currentTimeMillis();
					try {
						TimerTaskUtils.startTimer(TalkViewHanlder.class, 1000,
								new TimerTaskUtils.TimerTaskCallBack() {

									@Override
									public void run() {
										// The grant time is captured once, so elapsed time is
										// measured from the grant: a check at 29999 ms does
										// nothing, and one at 30000 ms stops the race and shows
										// the limit message.
										if(System.currentTimeMillis()-curTime >= TALK_TIME){
											stopRace();
											((BaseActivity) context).showSnake(String.format(context.getString(R.string.talk_time_tishi), TALK_TIME/1000));
										}
									}
								});
					} catch (Exception e) {
					}

				}	
					break;
				case ServerReturnCode.NET_WORK_FAIL:
					talkView.setState(TalkView.State.ERROR);
					((BaseActivity) context)
							.showSnake(R.string.please_check_net);
					break;
				case ServerReturnCode.NO_LOGIN:
					talkView.setState(TalkView.State.ERROR);
					((BaseActivity) context)
					.showSnake(R.string.no_login_talk_server);
					break;
				case ServerReturnCode.NO_JOIN_CHANNEL:
					talkView.setState(TalkView.State.ERROR);
					((BaseActivity) context)
					.showSnake(R.string.no_join_channel);
					break;
				// FAIL shows no message, and codes not listed here leave the view in WAITING.
				case ServerReturnCode.FAIL:
					talkView.setState(TalkView.State.ERROR);
					break;
				}
			}
				break;
			}
		}
	}

	/**
	 * Delegates to stopTalk, so teardown also releases the mic and cancels the timer.
	 */
	public void onDestory() {
		stopTalk();
	}
}
