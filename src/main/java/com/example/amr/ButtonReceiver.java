/*
 * Turns button broadcasts into the talk flag: a long press of the menu key turns talking on
 * through MainActivity.setIsCanTalk(true), releasing it turns talking off, and a PTT click does
 * nothing.
 */
package com.example.amr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ButtonReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(MainActivity.OTHER_BUTTON_MENU_LONG_DOWN)) { //主菜单键按下

			MainActivity.setIsCanTalk(true);
		} else if (intent.getAction().equals(MainActivity.OTHER_BUTTON_MENU_LONG_UP)) { //主菜单键抬起

			MainActivity.setIsCanTalk(false);
		} else if (intent.getAction().equals(MainActivity.OTHER_BUTTON_TALK_CLICK)) { //PTT按键点击

			
		}
	}

}
