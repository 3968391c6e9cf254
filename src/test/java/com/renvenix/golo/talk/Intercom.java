package com.renvenix.golo.talk;

import android.media.AudioRecord;

import com.socket.util.TalkConfig;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.kvh.media.amr.AmrDecoder;
import stubs.IntercomStub;

/**
 * Starts the intercom stand-in on a free loopback port and points the SDK at it. It also plays the
 * device's audio: the microphone hears a 440 Hz tone in real time, the tones the SDK plays are
 * listed in {@link #tones}, and what the speaker played is in {@link ShadowPlayedTrack#played}.
 */
public final class Intercom extends ExternalResource {
	public IntercomStub stub;
	/** Names of the raw tones played, in order ("raceok", "raceno"). */
	public final List<String> tones = Collections.synchronizedList(new ArrayList<String>());
	private final List<Member> members = new ArrayList<>();

	@Override
	protected void before() {
		stub = IntercomStub.start(0, 0);
		TalkConfig.server_address = "127.0.0.1:" + stub.port();
		TalkConfig.test_server_host = "127.0.0.1";
		TalkConfig.test_server_port = stub.testPort();
		String raw = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/";
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			if (source.equals(DataSource.toDataSource(raw + R.raw.raceok)))
				tones.add("raceok");
			else if (source.equals(DataSource.toDataSource(raw + R.raw.raceno)))
				tones.add("raceno");
			return new ShadowMediaPlayer.MediaInfo(200, 0);
		});
		ShadowAudioRecord.setSourceProvider(this::microphone);
		ShadowPlayedTrack.played.clear();
	}

	@Override
	protected void after() {
		for (Member m : members)
			m.close();
		stub.stop();
	}

	private ShadowAudioRecord.AudioRecordSource microphone(AudioRecord record) {
		return new ShadowAudioRecord.AudioRecordSource() {
			long n;

			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				try {
					Thread.sleep(size / 8); // 8 samples a millisecond
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				for (int i = 0; i < size; i++, n++)
					data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * n / 8000));
				return size;
			}
		};
	}

	/** A second member of the talk, logged in and in the group: a plain socket client of the protocol. */
	public Member member(long account, int groupId) throws IOException {
		Member m = new Member(stub.port(), account, groupId);
		members.add(m);
		return m;
	}

	/** Loudest frame (root mean square) of 160-sample frames. */
	public static double loudest(List<short[]> frames) {
		double max = 0;
		for (short[] f : frames) {
			double sum = 0;
			for (short s : f)
				sum += (double) s * s;
			max = Math.max(max, Math.sqrt(sum / f.length));
		}
		return max;
	}

	public static final class Member implements Closeable {
		private final Socket socket;
		private final DataOutputStream out;
		private final long account;
		private final int groupId;
		/** JSON acts received. */
		public final List<JSONObject> acts = Collections.synchronizedList(new ArrayList<JSONObject>());
		/** Voice received: the AMR bytes of each packet (empty = the speaker stopped). */
		public final List<byte[]> voices = Collections.synchronizedList(new ArrayList<byte[]>());

		Member(int port, long account, int groupId) throws IOException {
			this.account = account;
			this.groupId = groupId;
			socket = new Socket("127.0.0.1", port);
			out = new DataOutputStream(socket.getOutputStream());
			new Thread(this::read, "Member").start();
			send("{\"act\":\"connect\",\"account\":" + account + ",\"accountType\":2}");
			send("{\"act\":\"enterGroup\",\"account\":" + account + ",\"accountType\":2,\"groupId\":" + groupId + "}");
		}

		/** The last act of that name received, or null. */
		public JSONObject last(String act) {
			synchronized (acts) {
				for (int i = acts.size() - 1; i >= 0; i--)
					if (act.equals(acts.get(i).optString("act")))
						return acts.get(i);
			}
			return null;
		}

		public void raceMic() throws IOException {
			send("{\"act\":\"raceMic\",\"userRole\":1,\"groupId\":" + groupId + ",\"extData\":{\"raceMicId\":1}}");
		}

		/** Races the mic till it is won: the talker frees it (voiceFinish) just after its empty voice. */
		public void raceTillWon(Host host) {
			host.until(() -> {
				JSONObject ack = last("ackRaceMic");
				if (ack != null && ack.optJSONObject("data").optBoolean("success"))
					return true;
				try {
					raceMic();
				} catch (IOException e) {
					throw new AssertionError(e);
				}
				return false;
			});
		}

		/** Sends one voice packet (32-byte AMR slots; empty ends the talk). */
		public void voice(byte[] amr) throws IOException {
			frame(2, ByteBuffer.allocate(72 + amr.length).putInt(1001).put(new byte[36]).putInt(0).putInt(groupId)
					.putLong(account).putInt(2).putLong(account).putInt(amr.length).put(amr).array());
		}

		public void send(String json) throws IOException {
			frame(1, json.getBytes(StandardCharsets.UTF_8));
		}

		private synchronized void frame(int type, byte[] payload) throws IOException {
			out.write(ByteBuffer.allocate(7 + payload.length).put((byte) 1).put((byte) type).putInt(payload.length)
					.put(payload).put((byte) 0).array());
			out.flush();
		}

		/** The received voice decoded from its 32-byte AMR slots, 160 samples a frame. */
		public List<short[]> decoded() {
			List<short[]> frames = new ArrayList<>();
			long state = AmrDecoder.init();
			synchronized (voices) {
				for (byte[] v : voices)
					for (int i = 0; i + 32 <= v.length; i += 32) {
						short[] pcm = new short[160];
						AmrDecoder.decode(state, Arrays.copyOfRange(v, i, i + 32), pcm);
						frames.add(pcm);
					}
			}
			AmrDecoder.exit(state);
			return frames;
		}

		private void read() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					in.readByte();
					byte type = in.readByte();
					byte[] payload = new byte[in.readInt()];
					in.readFully(payload);
					in.readByte();
					if (type == 1) {
						acts.add(new JSONObject(new String(payload, StandardCharsets.UTF_8)));
					} else {
						ByteBuffer b = ByteBuffer.wrap(payload);
						b.position(28);
						byte[] voice = new byte[b.getInt()];
						b.get(voice);
						voices.add(voice);
					}
				}
			} catch (Exception e) {
				// closed
			}
		}

		@Override
		public void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
