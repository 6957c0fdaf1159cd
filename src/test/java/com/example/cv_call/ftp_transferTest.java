/*
 * Runs ftp_transfer against a FakeFtpServer on local port 21 with user cv and one list file under
 * /pliki named after the IMEI. The constructor does the whole transfer, so each test builds one
 * and then checks ok, the local comvar file and the fake file system. IMP downloads the list and
 * deletes it on the server, and EXP uploads the local list to /main_inf/files. The last test goes
 * through MainActivity and Get_user instead.
 */
package com.example.cv_call;

import static com.example.cv_call.Telefon.comvar;
import static com.example.cv_call.Telefon.zapisz;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Pobranie listy SMS-ów z serwera FTP (port 21 na tym komputerze) i licencja, która je poprzedza. */
@RunWith(RobolectricTestRunner.class)
public class ftp_transferTest {
	private static final String NA_SERWERZE = "/pliki/" + Telefon.IMEI + "_lista_sms.xml";
	private final FakeFtpServer serwer = new FakeFtpServer();
	private final UnixFakeFileSystem pliki = new UnixFakeFileSystem();

	@Before
	public void serwer() throws Exception {
		serwer.setServerControlPort(21);
		serwer.addUserAccount(new UserAccount("cv", "haslo", "/"));
		pliki.add(new FileEntry(NA_SERWERZE, "<lista></lista>"));
		serwer.setFileSystem(pliki);
		serwer.start();
		while (!serwer.isStarted()) Thread.sleep(10);
		// Creates the local comvar folder so a download has somewhere to go.
		comvar("").mkdirs();
	}

	@After
	public void stop() {
		serwer.stop();
	}

	@Test
	public void pobieraListeIUsuwaJaNaSerwerze() throws Exception {
		ftp_transfer ft = new ftp_transfer("IMP", "localhost", "cv", "haslo", "/pliki", Telefon.IMEI);
		assertTrue(ft.ok);
		assertEquals("<lista></lista>", Files.readString(comvar(Telefon.IMEI + "_lista_sms.xml").toPath()));
		assertFalse(pliki.exists(NA_SERWERZE));
	}

	@Test
	public void zleHasloNieDajePliku() {
		ftp_transfer ft = new ftp_transfer("IMP", "localhost", "cv", "zle", "/pliki", Telefon.IMEI);
		assertFalse(ft.ok);
		assertFalse(comvar(Telefon.IMEI + "_lista_sms.xml").exists());
		assertTrue(pliki.exists(NA_SERWERZE));
	}

	@Test
	public void bezPobraniaListaZostajeNaSerwerze() throws Exception {
		zapisz(Telefon.IMEI + "_lista_sms.xml", "<lista></lista>");
		pliki.add(new DirectoryEntry("/main_inf/files"));
		assertTrue(new ftp_transfer("EXP", "localhost", "cv", "haslo", "/pliki", Telefon.IMEI).ok);
		// EXP leaves the server list in place, and the upload is stored as lista_sms.xml without
		// the IMEI prefix.
		assertTrue(pliki.exists("/main_inf/files/lista_sms.xml"));
		assertTrue(pliki.exists(NA_SERWERZE));

		((FileEntry) pliki.getEntry(NA_SERWERZE)).setPermissionsFromString("-w--w--w-"); // nie do odczytu
		// With the file unreadable the download fails and the server copy is kept, so deletion
		// happens only after a successful download.
		assertFalse(new ftp_transfer("IMP", "localhost", "cv", "haslo", "/pliki", Telefon.IMEI).ok);
		assertTrue(pliki.exists(NA_SERWERZE));
	}

	@Test
	public void bezWaznejLicencjiOdmowaIBrakTransferu() throws Exception {
		MainActivity a = Telefon.uruchom();
		a.findViewById(R.id.bt_ref).performClick();
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast.equals("Błędny plik licencyjny, nie mogę wczytać danych...")
				|| toast.equals("Wygeneruj nowy plik licencyjny w module WIN_CMV"));

		// Writes 400 characters, and Get_user is expected to reject the file as too small.
		zapisz("cv_sms.ssz", "1234".repeat(100));
		assertEquals("Zbyt mały plik licencyjny, ma tylko: 401", new Get_user().wynik);
		a.findViewById(R.id.bt_ref).performClick();
		assertFalse(comvar(Telefon.IMEI + "_lista_sms.xml").exists());
		// Gives any transfer the click might have started time to act before the server file is
		// checked.
		Thread.sleep(500);
		assertTrue(pliki.exists(NA_SERWERZE));
	}
}
