package com.renvenix.golo.talk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the text of every Snackbar shown in an activity's window from now on: Host.run moves the
 * main looper's clock on faster than real time, so a Snackbar can time out before Host.texts sees it.
 */
final class Snackbars {
	private Snackbars() {
	}

	static List<String> record(Activity activity) {
		final List<String> shown = new ArrayList<>();
		((ViewGroup) activity.findViewById(android.R.id.content)).setOnHierarchyChangeListener(
				new ViewGroup.OnHierarchyChangeListener() {
					@Override
					public void onChildViewAdded(View parent, View child) {
						collect(child, shown);
					}

					@Override
					public void onChildViewRemoved(View parent, View child) {
					}
				});
		return shown;
	}

	private static void collect(View view, List<String> texts) {
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
