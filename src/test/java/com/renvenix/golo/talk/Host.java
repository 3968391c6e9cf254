package com.renvenix.golo.talk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvenix.golo.travel.logic.talk.TalkManager;
import com.renvenix.golo.travel.tools.ActivityStackUtils;
import com.renvenix.golo.travel.tools.Singlton;
import com.socket.util.MyCommData;
import com.soldenor.interphone.InterPhoneSDK;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the system's part under Robolectric: starts each activity the app starts, pauses the one
 * it covers and destroys the ones that finish (handing a result to the one that asked for it),
 * while the main looper runs. As a rule it ends the talk service and the activities after each
 * test, as the end of the process would.
 */
public final class Host extends ExternalResource {
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** The start request of each activity started for a result, to hand its result back when it finishes. */
	private final Map<ActivityController<? extends Activity>, ShadowActivity.IntentForResult> requests = new HashMap<>();

	@Override
	protected void after() {
		for (int i = stack.size() - 1; i >= 0; i--)
			stack.get(i).pause().stop().destroy();
		TalkManager.getInstance().onDestory();
		ActivityStackUtils.finishAllActivity();
		Singlton.removeAll();
		MyCommData.CONNECT_STATUS = 0; // the SDK's login state lives in statics
		MyCommData.IS_BUTTON_DOWN = false;
		MyCommData.PLAY_TIME = 0;
		InterPhoneSDK.isCanTalk = false;
		InterPhoneSDK.talkAccount = 0;
	}

	public <T extends Activity> T start(Class<T> cls) {
		return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).get();
	}

	/** Lets the main looper run for the given time, following every activity start and finish. */
	public Activity run(long millis) {
		long end = SystemClock.uptimeMillis() + millis;
		do {
			ShadowLooper.idleMainLooper(Math.min(100, millis), TimeUnit.MILLISECONDS);
			follow();
			try {
				Thread.sleep(20); // real time for the app's network threads
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		} while (SystemClock.uptimeMillis() < end);
		return top();
	}

	/**
	 * Runs the main looper until the condition holds, for twenty seconds of real time at most (the network
	 * and the talk SDK's threads run in real time); fails after that.
	 */
	public Activity until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			run(100);
		if (!condition.getAsBoolean())
			throw new AssertionError("timed out waiting");
		return top();
	}

	public Activity top() {
		follow();
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	private void follow() {
		boolean changed = true;
		while (changed) {
			changed = false;
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				ShadowActivity.IntentForResult request = stack.isEmpty() ? null
						: shadowOf(stack.get(stack.size() - 1).get()).getNextStartedActivityForResult();
				changed = true;
				if (next.getComponent() == null)
					continue; // not one of the app's screens, e.g. the system's installer or permission dialog
				try {
					ActivityController<? extends Activity> started =
							launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
					if (request != null && request.requestCode >= 0)
						requests.put(started, request);
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				ActivityController<? extends Activity> c = stack.get(i);
				if (c.get().isFinishing()) {
					stack.remove(i);
					boolean wasTop = i == stack.size();
					c.pause().stop().destroy();
					ShadowActivity.IntentForResult request = requests.remove(c);
					if (wasTop && !stack.isEmpty()) {
						ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
						if (request != null)
							shadowOf(below.get()).receiveResult(request.intent, shadowOf(c.get()).getResultCode(),
									shadowOf(c.get()).getResultIntent());
						below.restart().resume();
					}
					changed = true;
				}
			}
		}
	}

	private <T extends Activity> ActivityController<T> launch(Class<T> cls, Intent intent) {
		if (!stack.isEmpty() && !stack.get(stack.size() - 1).get().isFinishing())
			stack.get(stack.size() - 1).pause().stop();
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		stack.add(c);
		c.setup();
		return c;
	}

	/** Every shown text of the activity's window, in layout order. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}

	public static void screenshot(Activity activity, String path) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
