/*
 * Starts DisplayMessageActivity with a message extra and checks the text it shows.
 */
package com.example.cv_call;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DisplayMessageActivityTest {

	@Test
	public void pokazujeTekstZIntencji() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DisplayMessageActivity.class)
				.putExtra(MainActivity.EXTRA_MESSAGE, "Dzień dobry");
		DisplayMessageActivity a = Robolectric.buildActivity(DisplayMessageActivity.class, i).setup().get();
		// android.R.id.content holds the view set by setContentView, so child 0 is the activity's
		// own layout, which the cast expects to be a TextView.
		ViewGroup tresc = (ViewGroup) a.findViewById(android.R.id.content);
		assertEquals("Dzień dobry", ((TextView) tresc.getChildAt(0)).getText().toString());
	}
}
