/*
 * A test with no assertions, run for its output. wypisz walks the decor view depth first. The same
 * view is then drawn onto an ARGB bitmap of its laid-out size, which NATIVE graphics mode actually
 * renders. With dzwoni set, each of the three call states is followed by Telefon.poWysylce, so the
 * app's handling of one state finishes before the next.
 */
package com.example.cv_call;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Start aplikacji tak, jak robi to launcher telefonu: wypisuje teksty ekranu i zapisuje jego obraz w target/ekran.png;
 * z -Ddzwoni=<numer> telefon dostaje potem rozmowę przychodzącą. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAplikacji {

	@Test
	public void start() throws Exception {
		MainActivity a = Telefon.uruchom();
		System.out.println("Pasek akcji: " + a.getSupportActionBar().getTitle());
		wypisz(a.getWindow().getDecorView());
		View ekran = a.getWindow().getDecorView();
		// createBitmap rejects a zero width or height, so this relies on setup having laid the
		// window out.
		Bitmap obraz = Bitmap.createBitmap(ekran.getWidth(), ekran.getHeight(), Bitmap.Config.ARGB_8888);
		ekran.draw(new Canvas(obraz));
		// FileOutputStream creates no folders, so target must already exist in the working
		// directory.
		try (FileOutputStream out = new FileOutputStream("target/ekran.png")) {
			obraz.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Obraz ekranu: target/ekran.png");
		String numer = System.getProperty("dzwoni"); // rozmowa przychodząca dla monitora rozmów
		if (numer != null) {
			TelephonyManager tm = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
			int[] stany = {TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.CALL_STATE_IDLE};
			a.thr.join();
			for (int stan : stany) {
				shadowOf(tm).setCallState(stan, numer);
				Telefon.poWysylce(a);
			}
		}
	}

	private static void wypisz(View v) {
		if (v instanceof TextView && v.isShown()) {
			// Views without an id have View.NO_ID, which is -1, and print as '-' because
			// getResourceEntryName needs a real resource id.
			String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-";
			System.out.println(id + ": " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				wypisz(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
