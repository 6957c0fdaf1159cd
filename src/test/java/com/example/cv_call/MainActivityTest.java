/*
 * Drives MainActivity under Robolectric: each test writes files into comvar with Telefon.zapisz,
 * starts the activity with Telefon.uruchom, clicks buttons or menu items and reads labels back
 * with Telefon.tekst. Sent SMS are read from the shadow SmsManager, saved copies from the shadow
 * ContentResolver and prompts from ShadowToast. A list is loaded by writing the IMEI-named XML
 * file and pressing bt_ref; settings are entered by choosing a menu item, typing into pole_telefon
 * and pressing bt_ref.
 */
package com.example.cv_call;

import static com.example.cv_call.Telefon.comvar;
import static com.example.cv_call.Telefon.tekst;
import static com.example.cv_call.Telefon.uruchom;
import static com.example.cv_call.Telefon.zapisz;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Builds one SMS element; the activity joins body and footer in pole_tresc, so id 1 shows as
	 * 'Treść 1 -- firma' followed by two line breaks.
	 */
	private static String sms(int id, String telefon) {
		return "<SMS><sms_id>" + id + "</sms_id><telefon>" + telefon + "</telefon><opis>Adresat " + id
				+ "</opis><tresc>Treść " + id + "</tresc><stopka> -- firma</stopka><term_waz>2026/12/31 12:00</term_waz></SMS>";
	}

	/**
	 * Entries are numbered from 1 with phone 60000000 plus the number, so zLista(3) holds
	 * 600000001 to 600000003, nine digits only while ile stays below 10; pressing bt_ref then
	 * loads the file.
	 */
	private static MainActivity zLista(int ile) throws Exception {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><lista>");
		for (int i = 1; i <= ile; i++) xml.append(sms(i, "60000000" + i));
		zapisz(Telefon.IMEI + "_lista_sms.xml", xml + "</lista>");
		MainActivity a = uruchom();
		a.findViewById(R.id.bt_ref).performClick();
		return a;
	}

	/**
	 * Every insert the activity made through its ContentResolver, in order; used to count SMS
	 * saved to the sent box.
	 */
	private static List<ShadowContentResolver.InsertStatement> zapisane(MainActivity a) {
		ContentResolver cr = a.getContentResolver();
		return shadowOf(cr).getInsertStatements();
	}

	private static ShadowSmsManager sms() {
		return shadowOf(SmsManager.getDefault());
	}

	@Test
	public void startPokazujeUrzadzenieAdresPaczkeIPrzerwe() throws Exception {
		MainActivity a = uruchom();
		assertEquals("ID: " + Telefon.IMEI, tekst(a, R.id.lab_imei));
		assertEquals("127.0.0.1", tekst(a, R.id.lab_info));
		assertEquals("wykonaj dla: 5 SMS-ów", tekst(a, R.id.ch_all));
		assertEquals("ustalona przerwa pomiędzy SMS-ami to: 1/10 sek.", tekst(a, R.id.lab_raport));

		zapisz("CV_IP2.TXT", "127.0.0.3");
		assertEquals("127.0.0.3", tekst(uruchom(), R.id.lab_info));
		// Once both files exist CV_IP.TXT wins over CV_IP2.TXT, as the next assertion shows.
		zapisz("CV_IP.TXT", "127.0.0.2");
		assertEquals("127.0.0.2", tekst(uruchom(), R.id.lab_info));
	}

	@Test
	public void wczytanieListyPokazujePierwszySmsIUsuwaPlik() throws Exception {
		MainActivity a = zLista(3);
		assertTrue(tekst(a, R.id.lab_raport).endsWith("Ilość: 3"));
		assertTrue(tekst(a, R.id.lab_raport).contains(" - telefon :600000003"));
		assertEquals("1", tekst(a, R.id.lab_id_sms));
		assertEquals("600000001", tekst(a, R.id.pole_telefon));
		assertEquals("Adresat 1", tekst(a, R.id.lab_adresat));
		assertEquals("Treść 1 -- firma\n\n", tekst(a, R.id.pole_tresc));
		assertFalse(comvar(Telefon.IMEI + "_lista_sms.xml").exists());
	}

	@Test
	public void wysylkaPojedynczaIPaczkaDoRozmiaru() throws Exception {
		// Sets the batch size to 2 for the ch_all send below.
		zapisz("CV_SMS.TXT", "2");
		MainActivity a = zLista(4);
		((CheckBox) a.findViewById(R.id.ch_save)).setChecked(true);

		a.findViewById(R.id.bt_send).performClick();
		assertEquals("600000001", sms().getLastSentMultipartTextMessageParams().getDestinationAddress());
		assertEquals("Treść 1 -- firma\n\n", String.join("", sms().getLastSentMultipartTextMessageParams().getParts()));
		assertEquals("content://sms/sent", zapisane(a).get(0).getUri().toString());
		assertEquals("600000001", zapisane(a).get(0).getContentValues().getAsString("address"));
		assertEquals("SMS wysłany i zapisany w 'sent'...", ShadowToast.getTextOfLatestToast());
		assertEquals("2", tekst(a, R.id.lab_id_sms));

		CheckBox wszystkie = (CheckBox) a.findViewById(R.id.ch_all);
		wszystkie.setChecked(true);
		a.findViewById(R.id.bt_send).performClick(); // paczka: 2 SMS-y
		// The batch sends ids 2 and 3, giving three inserts in total with the last one to
		// 600000003, and id 4 becomes current.
		assertEquals(3, zapisane(a).size());
		assertEquals("600000003", sms().getLastSentMultipartTextMessageParams().getDestinationAddress());
		assertEquals("4", tekst(a, R.id.lab_id_sms));

		a.findViewById(R.id.bt_send).performClick(); // ostatni, lista pusta
		// Only id 4 remains, so a batch of 2 sends just one; the empty list resets the id label to
		// '-', clears ch_all and shows bt_ref again.
		assertEquals(4, zapisane(a).size());
		assertEquals("-", tekst(a, R.id.lab_id_sms));
		assertFalse(wszystkie.isChecked());
		assertEquals(View.VISIBLE, a.findViewById(R.id.bt_ref).getVisibility());
	}

	@Test
	public void bezNumeruLubTresciNieMaWysylki() throws Exception {
		MainActivity a = zLista(1);
		((EditText) a.findViewById(R.id.pole_telefon)).setText("60000000");
		// An eight-digit number is not sent, and neither is a valid number with an empty body.
		a.findViewById(R.id.bt_send).performClick();
		((EditText) a.findViewById(R.id.pole_telefon)).setText("600000001");
		((EditText) a.findViewById(R.id.pole_tresc)).setText("");
		a.findViewById(R.id.bt_send).performClick();
		assertNull(sms().getLastSentMultipartTextMessageParams());
	}

	@Test
	public void pominiecieUsuwaBiezacySms() throws Exception {
		MainActivity a = zLista(3);
		a.findViewById(R.id.bt_skip).performClick();
		assertEquals("2", tekst(a, R.id.lab_id_sms));
		assertTrue(tekst(a, R.id.lab_raport).endsWith("Ilość: 2"));
		assertNull(sms().getLastSentMultipartTextMessageParams());
	}

	/**
	 * After menu item pozycja is chosen, the value typed into pole_telefon is confirmed with
	 * bt_ref.
	 */
	private static MainActivity wpisz(int pozycja, String wartosc) {
		MainActivity a = uruchom();
		a.onOptionsItemSelected(new RoboMenuItem(pozycja));
		((EditText) a.findViewById(R.id.pole_telefon)).setText(wartosc);
		a.findViewById(R.id.bt_ref).performClick();
		return a;
	}

	private static void ustaw(int pozycja, String wartosc) {
		// A valid value saves the setting and finishes the activity, so the next uruchom shows it.
		assertTrue(wpisz(pozycja, wartosc).isFinishing());
	}

	private static void bezLiczby(int pozycja, String prosba) {
		// An empty value keeps the activity open and shows a prompt instead.
		assertFalse(wpisz(pozycja, "").isFinishing());
		assertEquals(prosba, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void zapisAdresuPc() throws Exception {
		ustaw(2, "127.0.0.2");
		assertEquals("127.0.0.2", tekst(uruchom(), R.id.lab_info));
	}

	@Test
	public void zapisRozmiaruPaczkiWGranicach() throws Exception {
		// Batch size is clamped to 1..20: 25 becomes 20 and 0 becomes 1.
		ustaw(3, "25");
		assertEquals("wykonaj dla: 20 SMS-ów", tekst(uruchom(), R.id.ch_all));
		ustaw(3, "0");
		assertEquals("wykonaj dla: 1 SMS-ów", tekst(uruchom(), R.id.ch_all));
		bezLiczby(3, "Podaj wielkość paczki SMS-ów (1-20) wysyłanych jednocześnie");
	}

	@Test
	public void zapisPrzerwyWGranicach() throws Exception {
		// The pause is 1/x second with x clamped to 1..10: 0 shows as 1 second and 11 as 1/10.
		ustaw(4, "0");
		assertEquals("ustalona przerwa pomiędzy SMS-ami to: 1 sek.", tekst(uruchom(), R.id.lab_raport));
		ustaw(4, "11");
		assertEquals("ustalona przerwa pomiędzy SMS-ami to: 1/10 sek.", tekst(uruchom(), R.id.lab_raport));
		bezLiczby(4, "Podaj wielkość przerwy pomiędzy SMS-ami: 1/x sek. (x = 1 do 10) ");
	}

	@Test
	public void zamkniecieZMenuIPrzyciskiem() {
		MainActivity a = uruchom();
		// Both menu item 1 and quit(null) finish the activity; only quit is checked for its toast.
		a.onOptionsItemSelected(new RoboMenuItem(1));
		assertTrue(a.isFinishing());
		a = uruchom();
		a.quit(null);
		assertTrue(a.isFinishing());
		assertEquals("Do następnego razu...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void raportUrzadzenia() {
		MainActivity a = uruchom();
		a.test_usb();
		String raport = tekst(a, R.id.lab_raport);
		// Under Robolectric no USB devices are reported, so the count is 0.
		assertTrue(raport, raport.startsWith("Ilość urządzeń USB: 0"));
		assertTrue(raport, raport.contains("IMEI=" + Telefon.IMEI));
		assertTrue(raport, raport.contains("Bluetooth"));
	}
}
