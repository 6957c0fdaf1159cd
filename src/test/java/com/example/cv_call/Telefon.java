/*
 * Shared helpers for the tests. uruchom prepares the telephony and SMS shadows and starts
 * MainActivity; comvar and zapisz handle files in the comvar folder of external storage; tekst
 * reads a view's text; poWysylce waits for the app's next connection thread. Tests write their
 * files before calling uruchom.
 */
package com.example.cv_call;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Część gospodarza (Robolectric) wspólna dla startu i testów: telefon z numerem urządzenia, jak go uruchamia launcher. */
final class Telefon {
	/** numer urządzenia spoza wbudowanej listy Get_user */
	static final String IMEI = "490154203237518";

	static MainActivity uruchom() {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId(IMEI);
		// SDK 35 pyta usługę SMS o domyślną subskrypcję, której Robolectric nie ma
		ReflectionHelpers.setField(SmsManager.getDefault(), "mSubId", 1);
		// Clearing the last sent message lets tests assert null to show that nothing was sent.
		shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle(); // pasek akcji buduje menu, a ono woła init()
		return a;
	}

	/** send_tekst pisze w swoim wątku, a potem wątek główny łączy się od nowa dla następnej wiadomości (nowy a.thr) */
	static void poWysylce(MainActivity a) throws InterruptedException {
		Thread stary = a.thr;
		// Up to 500 rounds of 10 ms, about 5 seconds, idling the main looper until a.thr changes;
		// if it never does, the join below waits on the old thread.
		for (int i = 0; i < 500 && a.thr == stary; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		a.thr.join();
	}

	static File comvar(String nazwa) {
		return new File(Environment.getExternalStorageDirectory(), "comvar/" + nazwa);
	}

	static void zapisz(String nazwa, String tekst) throws IOException {
		File f = comvar(nazwa);
		// mkdirs creates the comvar folder on first use, and FileWriter replaces any earlier
		// content.
		f.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(f)) {
			w.write(tekst);
		}
	}

	static String tekst(MainActivity a, int id) {
		// CheckBox and EditText are TextViews too, so this also reads their text.
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
