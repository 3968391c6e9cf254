/*
 * Activity that only runs the base onCreate and sets no layout of its own.
 */
package com.renvenix.golo.talk.mine;

import android.os.Bundle;

import com.renvenix.golo.talk.basic.BaseActivity;

public class BindSnActivity  extends  BaseActivity{
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
