package com.renvenix.golo.talk;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Robolectric's AudioTrack drops 16-bit sample writes unseen; here they are kept, as what the speaker played. */
@Implements(value = AudioTrack.class, isInAndroidSdk = false)
public class ShadowPlayedTrack extends ShadowAudioTrack {
	public static final List<short[]> played = Collections.synchronizedList(new ArrayList<short[]>());

	@Implementation
	protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
		played.add(Arrays.copyOfRange(data, offset, offset + size));
		return size;
	}
}
