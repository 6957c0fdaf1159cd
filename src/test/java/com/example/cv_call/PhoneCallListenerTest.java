/*
 * Checks that call-state changes and an empty send reach a TCP listener on port 11000 as separate
 * messages. @Before starts an accept thread that hands each connection to its own reader, which
 * queues every line in odebrane. @After closes the socket, which makes accept throw and ends that
 * thread. Each step changes the state through the TelephonyManager shadow and then waits in
 * nastepna.
 */
package com.example.cv_call;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Program PC w teście: słucha na porcie 11000 i zbiera wiadomości z każdego połączenia. */
@RunWith(RobolectricTestRunner.class)
public class PhoneCallListenerTest {
	private final BlockingQueue<String> odebrane = new LinkedBlockingQueue<>();
	private ServerSocket pc;

	@Before
	public void pc() throws Exception {
		pc = new ServerSocket(11000);
		Thread t = new Thread(() -> {
			try {
				while (true) {
					Socket s = pc.accept();
					new Thread(() -> {
						try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
							// readLine also returns a last line that has no line break at end of
							// stream, so a message without one is queued once the sender closes
							// its connection.
							for (String l; (l = in.readLine()) != null; ) odebrane.add(l);
						} catch (Exception e) {
						}
					}).start();
				}
			} catch (Exception koniec) {
			}
		});
		t.setDaemon(true);
		t.start();
	}

	@After
	public void koniec() throws Exception {
		pc.close();
	}

	private String nastepna(MainActivity a) throws Exception {
		// A timeout gives null and fails the assertion; poWysylce then waits for the app's next
		// connection thread before the following state change.
		String w = odebrane.poll(5, TimeUnit.SECONDS);
		Telefon.poWysylce(a);
		return w;
	}

	@Test
	public void rozmowaDocieraDoPc() throws Exception {
		MainActivity a = Telefon.uruchom();
		// Waits for the first connection thread before any call state is set.
		a.thr.join();
		TelephonyManager tm = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "601234567");
		assertEquals("NUMER[601234567]<EOF>", nastepna(a));
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertEquals("OFFHOOK<EOF>", nastepna(a));
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals("KONIEC ROZMOWY<EOF>", nastepna(a));
		a.findViewById(R.id.bt_send).performClick(); // pusty numer i treść
		assertEquals("test...<EOF>", nastepna(a));
	}
}
