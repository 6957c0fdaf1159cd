/*
 * Sends SMS messages queued from an XML list file in the comvar folder on external storage, and
 * reports phone call states to a PC over a TCP socket on SERVERPORT. Settings (PC address, batch
 * size, delay divisor) are read from text files in comvar by test_ip. They are edited through the
 * options menu, which switches the refresh button into a save mode; the value is written back and
 * the activity finishes, so the new setting is read on the next start. The refresh button
 * (test_xml) either saves a setting, parses an existing list file into tab_sms, or runs trans_plk
 * to fetch the list. send_sms and skip_sms consume tab_sms from its head, and printSMS redraws the
 * list and loads the new head into the edit fields. PhoneCallListener forwards each call state
 * through send_tekst, which writes on a worker thread and then reopens the connection.
 */
package com.example.cv_call;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.net.ftp.FTPClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MainActivity extends ActionBarActivity {

	//komunikat x dla IntentExtra
	public final static String EXTRA_MESSAGE = "testowy string extra_message";
	/**
	 * Caps the line count of the scrolling report view; init applies it.
	 */
	public final static int MX_LINES = 1000;
	private final String SERVER = "";	
	private final String USER = "";	
	private final String PASS = "";	
	private final String FOLDER = ""; 
	private String[] user;
	//
	private static final String TAG = "CV_CALL";
	/**
	 * IP_ADR keeps the loopback default until test_ip replaces it. IMEI is filled in init and used
	 * in the list file name and in trans_plk's match against lista_tel.
	 */
	private String IMEI = "" , IP_ADR = "127.0.0.1";
	private static final int REQUEST_ENABLE_BT = 1;
	private TelephonyManager tm;
	private PhoneCallListener phoneListener;
	/**
	 * max_SMS caps how many messages one send_sms or skip_sms press handles while ch_all is
	 * checked. del_SMS divides one second into the pause between messages, so 10 gives 100 ms.
	 * CV_SMS.TXT and CV_DEL.TXT override both values.
	 */
	private int max_SMS = 5;
	private int del_SMS = 10;
	/**
	 * Each flag puts the refresh button into a save mode, and test_xml checks them in this order.
	 * Nothing in this class clears them, because every successful save finishes the activity.
	 */
	private boolean is_ustaw_IP = false;
	private boolean is_ustaw_SMS = false;
	private boolean is_ustaw_delay = false;
	//zmienne w pull menu
	private static final int ZAMKNIJ = Menu.FIRST;
	/**
	 * Menu item ids run consecutively from Menu.FIRST and are matched in onOptionsItemSelected.
	 */
	private static final int ADRES = Menu.FIRST + 1;
	private static final int PACZKA = Menu.FIRST + 2;
	private static final int PRZERWA = Menu.FIRST + 3;
	//
	private TextView display,inf;
	/**
	 * Written by ClientThread on its own thread and read by send_tekst; every start_thread call
	 * replaces it with a new connection.
	 */
	private Socket socket = null;
	public Thread thr = null;
	private Button b_ref;
	//zmienne z servicu	
	ArrayList<SMS> tab_sms = new ArrayList<SMS>();
	public FTPClient mFTPClient = null;
	public String wyn = "";
	private static final int SERVERPORT = 11000;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);



		// The fragment is added only on first creation; on recreation the fragment manager
		// restores it, so adding it again would duplicate it.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
			.add(R.id.container, new PlaceholderFragment())
			.commit();
		}
		//test rozmow
		phoneListener = new PhoneCallListener();
        // Only call-state changes are requested. onDestroy unregisters with LISTEN_NONE so the
        // callbacks stop reaching send_tekst once the activity is gone.
        tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        //działania dla
        //TelephonyManager.CALL_STATE_IDLE
        //TelephonyManager.CALL_STATE_OFFHOOK
        //TelephonyManager.CALL_STATE_RINGING (tu zwraca numer)
        tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);	


	}

	@Override
	protected void onDestroy() {
		tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//add the menu
		init();
		// The titles embed values that init has just loaded; for example, with del_SMS 10 the last
		// item reads 1/10 sek.
		menu.add(Menu.NONE, ZAMKNIJ, Menu.NONE, "Zamknij program");
		menu.add(Menu.NONE, ADRES, Menu.NONE, "Zmień adres IP komputera PC (jest: "+IP_ADR+")");
		menu.add(Menu.NONE, PACZKA, Menu.NONE, "Zmień rozmiar paczki SMS-ów (jest: "+max_SMS+")");
		menu.add(Menu.NONE, PRZERWA, Menu.NONE, "Zmień długość przerwy pomiędzy SMS-ami (jest: 1/"+del_SMS+" sek.)");
		return true;
	}


	/**
	 * Views must be looked up before test_ip runs, because test_ip writes into display and the
	 * ch_all checkbox. The device id is read into IMEI before any list file name is built.
	 */
	public void init(){
		display = (TextView) findViewById(R.id.lab_raport);
		inf = (TextView) findViewById(R.id.lab_info);
		display.setMovementMethod(new ScrollingMovementMethod()); 
		display.setMaxLines(MX_LINES);
		//pobranie danych o terminalu
		TextView l_im = (TextView) findViewById(R.id.lab_imei);
		l_im.setText("ID: " + tm.getDeviceId());
		IMEI = tm.getDeviceId();
		inf.setText("Pobierz pakiet SMS-ów...");
		CheckBox c_all = (CheckBox) findViewById(R.id.ch_all);
		c_all.setText("wykonaj dla: "+max_SMS+" SMS-ów");
		display.setText("przerwa pomiędzy SMS-ami to: 1/"+del_SMS+" sek.");
		//
		b_ref = (Button) findViewById(R.id.bt_ref);
		b_ref.setText("Dane z serwera");
		//czytaj adres IP - uruchom tak żeby wpisać na początek
		test_ip();
		// test_ip must finish first so that ClientThread resolves the address read from the files
		// rather than the default.
		start_thread();
	}   

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//handle the item selection
		
		int id = item.getItemId();

		switch (id) {
		case ZAMKNIJ:
			finish();
			break;
		case ADRES:
			ustaw_ip();
			break;
		case PACZKA:
			ustaw_SMS();
			break;
		case PRZERWA:
			ustaw_delay();
			break;



		default:
			break;
		}
		return true;
	}


	/**
	 * Appends the <EOF> marker and writes the text as one line on a new thread, since Android
	 * forbids network I/O on the main thread. The socket is captured at call time, so a reconnect
	 * started meanwhile does not change which socket this write uses.
	 */
	public void send_tekst(String tx) {
		final String to_send = tx + "<EOF>";
		final Socket s = this.socket;
		//zapis do sieci poza wątkiem głównym
		new Thread(new Runnable() {
			public void run() {
				try {
					PrintWriter out = new PrintWriter(new BufferedWriter(
							new OutputStreamWriter(s.getOutputStream())),
							true);

					out.println(to_send);
					// Closing the writer closes the socket's output stream and with it the socket,
					// so each message gets its own connection.
					out.close();
					// start_thread is posted to the UI thread because it shows a Toast.
					runOnUiThread(new Runnable() {
						public void run() {
							start_thread();
						}
					});

				} catch (UnknownHostException e) {
					e.printStackTrace();

				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Each call opens a new connection on a fresh thread and overwrites thr. The toast appears
	 * only if the thread is still alive right after start.
	 */
	public void start_thread() {
		this.thr = new Thread(new ClientThread());
		this.thr.start();
		if (this.thr.isAlive()) {
			showMsg("monitoring rozmów przychodzących");
		}
	}


	class ClientThread implements Runnable {

		@Override
		public void run() {
			Log.i("!!!!!!!!!!!!!!!!!!!","start monitora");
			try {
				// getByName accepts either a literal address or a host name. If connecting fails,
				// the socket field keeps the socket it held before.
				InetAddress serverAddr = InetAddress.getByName(IP_ADR);
				socket = new Socket(serverAddr, SERVERPORT);
				Log.i("!!!!!!!!!!!!!!!!!!!","monitor działa");

			} catch (UnknownHostException e1) {
				e1.printStackTrace();
				Log.i("!!!!!!!!!!!!!!!!!!!","nic z tego 1");
			} catch (IOException e1) {
				e1.printStackTrace();
				Log.i("!!!!!!!!!!!!!!!!!!!","nic z tego 2");
			}
			Log.i("!!!!!!!!!!!!!!!!!!!","end of try");
		}

	}


	public void showMsg(String tx) {
		Toast msg = Toast.makeText(this,tx,Toast.LENGTH_LONG);
		// Centers the long toast and halves its default offsets.
		msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
		msg.show();
	}



	/**
	 * Sends the message shown in the edit fields, then drops the head of tab_sms and shows the
	 * next one. With ch_all checked it repeats until the list is empty or max_SMS passes are done;
	 * for example, with max_SMS 5 and 12 queued, one press handles 5 and leaves 7. Because
	 * printSMS refills the fields on every pass, each pass sends the current head.
	 */
	public void send_sms(View view){
		TextView tl = (TextView) findViewById(R.id.pole_telefon);
		TextView tr = (TextView) findViewById(R.id.pole_tresc);
		CheckBox c_all = (CheckBox) findViewById(R.id.ch_all);
		int il_SMS = 0;


		do{

			String nr_telefonu = tl.getText().toString();
			String wiadomosc = tr.getText().toString();

			// Needs a number of at least 9 characters and a non-empty body; otherwise only
			// "test..." goes to the PC.
			if ( ((nr_telefonu.length() >= 9)) && (tr.length() > 0) )
			{            

				SmsManager smsm = SmsManager.getDefault();

				// divideMessage splits the text into parts that each fit one SMS, and they are
				// sent as one multipart message. No sent or delivery intents are passed, so the
				// outcome is not reported back.
				ArrayList<String> parts = smsm.divideMessage(wiadomosc);  
				smsm.sendMultipartTextMessage(nr_telefonu, null, parts,null, null);
				CheckBox cb = (CheckBox) findViewById(R.id.ch_save);
				if(cb.isChecked()){
					ContentValues values = new ContentValues();
					values.put("address",nr_telefonu );
					values.put("body", wiadomosc);
					getContentResolver().insert(Uri.parse("content://sms/sent"), values);
					if(!c_all.isChecked()){
						showMsg("SMS wysłany i zapisany w 'sent'...");
					}
				}
				else {
					if(!c_all.isChecked()){
						showMsg("SMS wysłany...");
					}
				}
			}
			else 
			{
				send_tekst("test...");
			}


			TextView a_id = (TextView) findViewById(R.id.lab_id_sms);
			// The head is removed only when lab_id_sms shows an id; printSMS writes "-" there when
			// the list was empty at the last redraw.
			if ( !(a_id.getText().equals("-")) && (tab_sms.size() != 0) ) 
			{
				tab_sms.remove(0);
			}

			il_SMS++;
			// Pauses the calling thread for 1/del_SMS s, then printSMS loads the new head for the
			// next pass.
			make_delay(del_SMS);
			printSMS();
		}
		while( (c_all.isChecked()) && (tab_sms.size() != 0) && (il_SMS < max_SMS) );

		// Once the list is used up, the checkbox is cleared and the refresh button shown again.
		// Any list file left for this IMEI is deleted, so the next refresh press goes to trans_plk
		// instead of parsing it.
		if (tab_sms.size() == 0){
			c_all.setChecked(false);
			b_ref.setVisibility(View.VISIBLE);
			
			File sdCardDirectory = Environment.getExternalStorageDirectory();
			String pth = sdCardDirectory.getAbsolutePath()+"/comvar/";
			String plk = pth + IMEI + "_lista_sms.xml";
			File fplk = new File(plk);
			if(fplk.exists())
			{
				fplk.delete();
			}
				
			
		}


	}//end szybkie SMS

	/**
	 * Runs the same loop as send_sms without sending anything, dropping up to max_SMS heads with a
	 * fixed 100 ms pause (divisor 10).
	 */
	public void skip_sms(View view){
		TextView a_id = (TextView) findViewById(R.id.lab_id_sms);
		CheckBox c_all = (CheckBox) findViewById(R.id.ch_all);
		int il_SMS = 0;
		do
		{
			if ( !(a_id.getText().equals("-")) && (tab_sms.size() != 0) )
			{
				tab_sms.remove(0);
			}

			il_SMS++;
			make_delay(10);
			printSMS();
		}
		while( (c_all.isChecked()) && (tab_sms.size() != 0) && (il_SMS < max_SMS) );

		if (tab_sms.size() == 0){
			c_all.setChecked(false);
			b_ref.setVisibility(View.VISIBLE); //show!
			
			File sdCardDirectory = Environment.getExternalStorageDirectory();
			String pth = sdCardDirectory.getAbsolutePath()+"/comvar/";
			String plk = pth + IMEI + "_lista_sms.xml";
			File fplk = new File(plk);
			if(fplk.exists())
			{
				fplk.delete();
			}
				
		}

	}//end skip

	/**
	 * Busy-waits 1000/ulamek milliseconds on the calling thread; ulamek 10 gives 100 ms and 1
	 * gives 1000 ms.
	 */
	public void make_delay(int ulamek){
		double milis = (1.0/ulamek)*1000;
		long ts1 = System.currentTimeMillis();

		while( System.currentTimeMillis() < ts1 + milis){
			// oczekuj
		}	
	}




	/**
	 * Builds a report in display of the USB device count, phone identity, Bluetooth name and
	 * paired devices, refreshing the view after each section.
	 */
	public void test_usb(){
		UsbManager manager = (UsbManager) getSystemService(Context.USB_SERVICE);

		HashMap<String, UsbDevice> deviceList = manager.getDeviceList();

		int il = deviceList.size();

		UsbDevice.getDeviceId("window");

		String tx = "Ilość urządzeń USB: "+il+"\n";
		display.setText(tx+"\n");

		//informacje o telefonie



		TelephonyManager tm = (TelephonyManager) getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);

		int pht = tm.getPhoneType();
		if (pht==TelephonyManager.PHONE_TYPE_NONE) 
		{
			tx += "Brak telefonu \n";
		}
		else 
		{
			final String tmDevice, tmSerial, androidId;
			// Concatenating with "" turns a null result into the text "null", so hashCode below
			// never meets a null.
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();
			androidId = ""
					+ android.provider.Settings.Secure.getString(
							getContentResolver(), 
							android.provider.Settings.Secure.ANDROID_ID);
			// The high 64 bits of the UUID are the ANDROID_ID hash. The low 64 bits OR the device
			// id hash, shifted left 32, with the SIM serial hash.
			UUID deviceUuid = new UUID(androidId.hashCode(), 
					((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
			tx += "ID systemu: "+deviceUuid.toString()+"\n";
			display.setText(tx);
			String nrt = tm.getLine1Number();
			tx += "Numer telefonu: "+nrt+"\n";

			switch (pht) {
			case TelephonyManager.PHONE_TYPE_NONE:
				tx += "NONE: " + 
						tm.getDeviceId();
				break;
			case TelephonyManager.PHONE_TYPE_GSM:
				tx += "GSM: IMEI=" + 
						tm.getDeviceId();
				break;
			case TelephonyManager.PHONE_TYPE_CDMA:
				tx += "CDMA: MEID/ESN=" + 
						tm.getDeviceId();
				break;

			}
			tx += "\n";
		}
		display.setText(tx);

		//włączenie bluetootha jeśli są urządzenia
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null)
		{
			tx += "Nie obsługuje Bluetooth\n";
		}
		else 
		{
			tx += "Bluetooth dostępny - nazwa: "+mBluetoothAdapter.getName()+"\n";

		}
		display.setText(tx);
		if (mBluetoothAdapter == null)
		{
			return;
		}
		// The enable request is asynchronous, so the isEnabled check below sees the adapter state
		// at this moment, not the user's answer.
		if(!mBluetoothAdapter.isEnabled())
		{
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		}

		if(mBluetoothAdapter.isEnabled()) 
		{
			tx += "Bluetooth włączony\n";
			tx += "Sparowane urządzenia:\n";
		}

		display.setText(tx);

		//przejrzyj sparowane

		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		if (pairedDevices.size() > 0) 
		{
			for (BluetoothDevice device1 : pairedDevices) 
			{
				tx += " - "+device1.getName()+" - "+device1.getAddress()+"\n"; 
			}
		}
		display.setText(tx);

	}

	/**
	 * Ensures the comvar folder exists, then loads three settings: the PC address from CV_IP.TXT,
	 * the batch size from CV_SMS.TXT and the delay divisor from CV_DEL.TXT. Lines are joined
	 * without separators, so a trailing newline in a file does not change its value.
	 */
	private void test_ip(){


		//test folderu, tworzenie
		File sdCardDirectory = Environment.getExternalStorageDirectory();
		File c_dr = new File(sdCardDirectory.getAbsolutePath()+"/comvar/");
		if (!c_dr.exists()) {
			c_dr.mkdir();
		}
		//end test folderu

		String plk = sdCardDirectory.getAbsolutePath()+"/comvar/CV_IP.TXT";
		File fplk = new File(plk);

		StringBuilder tx = new StringBuilder();
		BufferedReader br;
		String line;


		try {

			br = new BufferedReader(new FileReader(fplk));
			while ((line = br.readLine()) != null) {
				tx.append(line);
			}                        
			br.close();
		} 
		catch (IOException e) {
		}

		if (tx.length()<7) 
		{
			plk = sdCardDirectory.getAbsolutePath()+"/comvar/CV_IP2.TXT";
			fplk = new File(plk);
			tx = new StringBuilder();
			try {

				br = new BufferedReader(new FileReader(fplk));
				while ((line = br.readLine()) != null) {
					tx.append(line);
				}                        
				br.close();
			} 
			catch (IOException e) {

				tx.append("127.0.0.1");
			}

			if (tx.length()<7) 
			{
				tx = new StringBuilder("127.0.0.1");
			}

		}

		TextView tv = (TextView) findViewById(R.id.lab_info);
		tv.setText(tx.toString());
		IP_ADR = tx.toString();

		display.setText("Adres IP komputera: "+IP_ADR);
		showMsg("Adres IP komputera: "+IP_ADR);

		//wczytaj max_SMS
		plk = sdCardDirectory.getAbsolutePath()+"/comvar/CV_SMS.TXT";
		fplk = new File(plk);

		if (fplk.exists()) 
		{

			tx = new StringBuilder();
			try {

				br = new BufferedReader(new FileReader(fplk));
				while ((line = br.readLine()) != null) {
					tx.append(line);
				}                        
				br.close();
			} 
			catch (IOException e) {

				tx.append("5");
			}
			// If the file holds anything other than an integer, parseInt throws
			// NumberFormatException, which propagates out of test_ip.
			max_SMS = Integer.parseInt(tx.toString());
		}
		CheckBox c_all = (CheckBox) findViewById(R.id.ch_all);
		c_all.setText("wykonaj dla: "+max_SMS+" SMS-ów");
		//end wczytaj max_SMS

		//czytaj przerwę między sms
		plk = sdCardDirectory.getAbsolutePath()+"/comvar/CV_DEL.TXT";
		fplk = new File(plk);

		if (fplk.exists()) 
		{

			tx = new StringBuilder();
			try {

				br = new BufferedReader(new FileReader(fplk));
				while ((line = br.readLine()) != null) {
					tx.append(line);
				}                        
				br.close();
			} 
			catch (IOException e) {

				tx.append("10");
			}
			del_SMS = Integer.parseInt(tx.toString());
		}
		// A divisor of 1 is shown as a whole second instead of 1/1.
		if(del_SMS == 1){
			display.setText("ustalona przerwa pomiędzy SMS-ami to: 1 sek.");
		}
		else{
			display.setText("ustalona przerwa pomiędzy SMS-ami to: 1/"+del_SMS+" sek.");
		}

	}
	/**
	 * Switches the screen into address entry: the number field takes the IP, the send and skip
	 * buttons hide, and the relabeled refresh button now leads to save_ip through test_xml.
	 */
	private void ustaw_ip(){
		showMsg("Podaj adres IP komputera, z którym chcesz się łączyć");
		is_ustaw_IP = true;
		b_ref.setText("Zapisz IP");
		TextView l_adr = (TextView) findViewById(R.id.lab_adresat);
		TextView p_tel = (TextView) findViewById(R.id.pole_telefon);
		Button b_send = (Button) findViewById(R.id.bt_send);
		Button b_skip = (Button) findViewById(R.id.bt_skip);
		l_adr.setText("wprowadź i wciśnij 'zapisz IP'");
		p_tel.setHint("adres IP komputera PC"); 
		b_send.setVisibility(View.INVISIBLE);
		b_skip.setVisibility(View.INVISIBLE);

	}
	/**
	 * Same mode switch for the batch size; save_SMS later clamps the entry to 1–20.
	 */
	private void ustaw_SMS(){
		showMsg("Podaj wielkość paczki SMS-ów (1-20) wysyłanych jednocześnie");
		is_ustaw_SMS = true;
		b_ref.setText("Zapisz ilość");
		TextView l_adr = (TextView) findViewById(R.id.lab_adresat);
		TextView p_tel = (TextView) findViewById(R.id.pole_telefon);
		Button b_send = (Button) findViewById(R.id.bt_send);
		Button b_skip = (Button) findViewById(R.id.bt_skip);
		l_adr.setText("wprowadź i wciśnij 'zapisz ilość'");
		p_tel.setHint("wielkość paczki SMS-ów"); 
		b_send.setVisibility(View.INVISIBLE);
		b_skip.setVisibility(View.INVISIBLE);

	}
	/**
	 * Same mode switch for the delay divisor; save_delay later clamps the entry to 1–10.
	 */
	private void ustaw_delay(){

		showMsg("Podaj wielkość przerwy pomiędzy SMS-ami: 1/x sek. (x = 1 do 10) ");
		is_ustaw_delay = true;
		b_ref.setText("Zapisz czas");
		TextView l_adr = (TextView) findViewById(R.id.lab_adresat);
		TextView p_tel = (TextView) findViewById(R.id.pole_telefon);
		Button b_send = (Button) findViewById(R.id.bt_send);
		Button b_skip = (Button) findViewById(R.id.bt_skip);
		l_adr.setText("wprowadź x i wciśnij 'zapisz czas'");
		p_tel.setHint("przerwa 1/x sek."); 
		b_send.setVisibility(View.INVISIBLE);
		b_skip.setVisibility(View.INVISIBLE);
	}

	/**
	 * Writes the field text as typed over CV_IP.TXT, then finishes the activity; test_ip reads the
	 * file on the next start.
	 */
	private void save_ip(){
		TextView tl = (TextView) findViewById(R.id.pole_telefon);
		//zapisuj do pliku
		File sdCardDirectory = Environment.getExternalStorageDirectory();
		String plk = sdCardDirectory.getAbsolutePath()+"/comvar/CV_IP.TXT";
		File fplk = new File(plk);

		try {
			fplk.createNewFile();
			// FileOutputStream truncates an existing file, so the old value is fully replaced.
			FileOutputStream os = new FileOutputStream(fplk);
			OutputStreamWriter osw = new OutputStreamWriter(os);
			osw.append(tl.getText());
			osw.close();

		} catch (IOException e) { e.printStackTrace(); }


		showMsg("A teraz uruchom program ponownie...");
		finish();
	}

	/**
	 * A non-number reopens the prompt. A number is clamped, so 0 becomes 1 and 35 becomes 20, then
	 * stored in CV_SMS.TXT before the activity finishes.
	 */
	private void save_SMS(){
		TextView tl = (TextView) findViewById(R.id.pole_telefon);
		int il;
		try {
			il = Integer.parseInt(tl.getText().toString());
		} catch (NumberFormatException e) {
			ustaw_SMS(); //to nie liczba, podaj jeszcze raz
			return;
		}
		if (il < 1) {
			il = 1;
		}
		if (il > 20) {
			il = 20;
		}
		//zapisuj do pliku
		File sdCardDirectory = Environment.getExternalStorageDirectory();
		String plk = sdCardDirectory.getAbsolutePath()+"/comvar/CV_SMS.TXT";
		File fplk = new File(plk);

		try {
			fplk.createNewFile();
			FileOutputStream os = new FileOutputStream(fplk);
			OutputStreamWriter osw = new OutputStreamWriter(os);
			osw.append(String.valueOf(il));
			osw.close();

		} catch (IOException e) { e.printStackTrace(); } 


		showMsg("A teraz uruchom program ponownie...");
		finish();
	}
	/**
	 * Same flow as save_SMS with a 1–10 range, so 25 becomes 10; the value lands in CV_DEL.TXT.
	 */
	private void save_delay(){
		TextView tl = (TextView) findViewById(R.id.pole_telefon);
		int il;
		try {
			il = Integer.parseInt(tl.getText().toString());
		} catch (NumberFormatException e) {
			ustaw_delay(); //to nie liczba, podaj jeszcze raz
			return;
		}
		if (il < 1) {
			il = 1;
		}
		if (il > 10) {
			il = 10;
		}
		//zapisuj do pliku
		File sdCardDirectory = Environment.getExternalStorageDirectory();
		String plk = sdCardDirectory.getAbsolutePath()+"/comvar/CV_DEL.TXT";
		File fplk = new File(plk);

		try {
			fplk.createNewFile();
			FileOutputStream os = new FileOutputStream(fplk);
			OutputStreamWriter osw = new OutputStreamWriter(os);
			osw.append(String.valueOf(il));
			osw.close();

		} catch (IOException e) { e.printStackTrace(); } 


		showMsg("A teraz uruchom program ponownie...");
		finish();
	}
	/**
	 * Click handler for the refresh button. A pending setting save takes priority. Otherwise, an
	 * existing list file for this IMEI is parsed into tab_sms and deleted; if there is none,
	 * trans_plk runs and the button reappears after 4 s, relabeled so the next press loads the
	 * file.
	 */
	public void test_xml(View view)  throws IOException {
		if(is_ustaw_IP){
			save_ip();

		}
		else if (is_ustaw_SMS){
			save_SMS();

		}
		else if (is_ustaw_delay){
			save_delay();
		}
		else{
			File sdCardDirectory = Environment.getExternalStorageDirectory();
			if (sdCardDirectory.exists() && sdCardDirectory.canWrite()) 
			{       //test folderu, tworzenie

				String pth = sdCardDirectory.getAbsolutePath()+"/comvar/";
				File fpth = new File(pth);
				fpth.mkdirs();
				if (fpth.exists() && fpth.canWrite())
				{

					// The button stays hidden while the list is loaded or fetched, which blocks
					// repeated presses.
					b_ref.setVisibility(View.INVISIBLE);
					//end test folderu
					String plk = pth+IMEI+"_lista_sms.xml";
					File fplk = new File(plk);
					if(fplk.exists())
					{
						try {

							XmlPullParserFactory pullParserFactory;
							pullParserFactory = XmlPullParserFactory.newInstance();
							XmlPullParser parser = pullParserFactory.newPullParser();
							FileInputStream in_s = new FileInputStream(fplk);
							// With namespaces off, getName returns the plain tag names compared in
							// parseXML. A null encoding lets the parser detect it from the input.
							parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
							parser.setInput(in_s, null);                                 
							parseXML(parser);                                            
							in_s.close();
						} catch (XmlPullParserException e) {e.printStackTrace();        }
						// The file is deleted even when parsing threw, so the same content is not
						// parsed again.
						boolean dl = fplk.delete();
						if (!dl) 
						{
							showMsg("Nie mogę usunąć wczytanej listy SMS-ów, powtórz operację");
						}
						b_ref.setText("Dane z serwera");
					}
					else
					{
						trans_plk();
						b_ref.setText("Wczytaj listę");
						// The Handler is created on the UI thread, so the delayed re-show runs
						// there. The fetch thread is not awaited, so the file may not be present
						// yet when the button returns.
						Handler handler = new Handler(); 
						handler.postDelayed(new Runnable() { 
							public void run() { 
								b_ref.setVisibility(View.VISIBLE);
							} 
						}, 4000); 
					}
				}
			}
		}
	}    

	/**
	 * Walks the pull events once. A SMS start tag begins a new object, child tags fill its fields
	 * by case-insensitive name through nextText, and the SMS end tag appends it. Child tags seen
	 * before the first SMS tag are ignored because aktSMS is still null. The finished list
	 * replaces tab_sms and is displayed.
	 */
	private void parseXML(XmlPullParser parser) throws XmlPullParserException,IOException
	{       
		// Pattern for term_waz: year/month/day hour:minute. A value that fails to parse is logged
		// and leaves the field unset.
		SimpleDateFormat frm= new SimpleDateFormat("yyyy/MM/dd HH:mm");
		ArrayList<SMS> list_of_sms = null;
		int eventType = parser.getEventType();
		SMS aktSMS = null;

		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			String name = null;
			switch (eventType)
			{
			case XmlPullParser.START_DOCUMENT:
				// START_DOCUMENT is the first event after setInput, so the list exists before any
				// SMS end tag adds to it.
				list_of_sms = new ArrayList<SMS>();
				break;
			case XmlPullParser.START_TAG:
				name = parser.getName();
				if (name.equalsIgnoreCase("SMS"))
				{
					aktSMS = new SMS();
				} 
				else if ( aktSMS != null)	
				{
					if (name.equalsIgnoreCase("sms_id"))
					{
						aktSMS.sms_id = Integer.parseInt(parser.nextText());
					}
					else if (name.equalsIgnoreCase("telefon"))
					{
						aktSMS.telefon = parser.nextText();
					} 
					else if (name.equalsIgnoreCase("opis"))
					{
						aktSMS.opis = parser.nextText();
					} 
					else if (name.equalsIgnoreCase("tresc"))
					{
						aktSMS.tresc = parser.nextText();
					} 
					else if (name.equalsIgnoreCase("stopka"))
					{
						aktSMS.stopka = parser.nextText();
					} 
					else if (name.equalsIgnoreCase("term_waz"))
					{
						try {
							aktSMS.term_waz = frm.parse(parser.nextText());
						} catch (ParseException e) {       e.printStackTrace();
						}
					} 
				}
			break;
			case XmlPullParser.END_TAG:
				name = parser.getName();
				if (name.equalsIgnoreCase("SMS") && aktSMS != null)
				{
					list_of_sms.add(aktSMS);
				}
			}
			eventType = parser.next();
		}
		// The old list is replaced wholesale, not merged.
		this.tab_sms = list_of_sms;
		printSMS();
	}

	/**
	 * Rebuilds the whole report text from tab_sms, then clears the edit fields. If any messages
	 * remain, the head is loaded into the fields in red; otherwise the id shows "-", which
	 * send_sms and skip_sms read as nothing to remove.
	 */
	private void printSMS()
	{
		String content = "Aktualna lista SMS-ów (plus stopka)"+"\n\n";

		int lp = this.tab_sms.size();

		for (int i = 0; i < lp; i++) 
		{                                          
			SMS currSMS = this.tab_sms.get(i); 
			content += "SMS nr:"+currSMS.sms_id+"\n";
			content += " - telefon :"+currSMS.telefon+"\n";
			content += " - opis :"+currSMS.opis+"\n";
			content += " - treść :"+"\n"+currSMS.tresc+"\n\n";

		}
		content += "Ilość: "+ lp;
		display.setText(content);
		inf.setText("Ilość sms-ów w pakiecie: "+lp);
		//zapisz pierwszy sms
		TextView a_tel = (TextView) findViewById(R.id.pole_telefon);
		TextView a_adr = (TextView) findViewById(R.id.lab_adresat);
		TextView a_tre = (TextView) findViewById(R.id.pole_tresc);
		TextView a_id = (TextView) findViewById(R.id.lab_id_sms);

		a_id.setText("-"); 
		a_tel.setText(""); 
		a_adr.setText("");
		a_tre.setText("");



		if(tab_sms.size() >0){
			a_tel.setTextColor(Color.rgb(255, 0, 0));
			a_tre.setTextColor(Color.rgb(255, 0, 0));
			SMS one = tab_sms.get(0);
			a_id.setText(String.valueOf(one.sms_id));
			a_tel.setText(one.telefon); 
			a_adr.setText(one.opis);
			// The footer and two newlines are appended here, so send_sms sends the body together
			// with the footer.
			a_tre.setText(one.tresc+one.stopka+"\n\n");	
		}
		else{
			a_tel.setTextColor(Color.rgb(0, 0, 0));
			a_tre.setTextColor(Color.rgb(0, 0, 0));
		}


	}    


	public void quit(View view) {

		showMsg("Do następnego razu...");
		finish();

	}


	/**
	 * Runs three checks: the device is a phone, gt.lic_term (yyyy.MM.dd) is not before now, and
	 * IMEI appears among the first five rows of lista_tel. Only when all pass does it create
	 * ftp_transfer with "IMP", the host, user, password and folder from gt, and IMEI, on a new
	 * thread.
	 */
	public void trans_plk() {

		showMsg("Czekaj...");

		TelephonyManager tm = (TelephonyManager) getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		int pht = tm.getPhoneType();
		if (pht==TelephonyManager.PHONE_TYPE_NONE) 
		{
			showMsg("BRAK_TELEFONU");
		}
		else
		{
			boolean is_ok = false; 

			Get_user gt = new Get_user(); //pobranie parametrów
			
			String[][] lista = gt.lista_tel; //sprawdzenie numerów ImeI CDR
			final SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd");
			String ter = gt.lic_term;  //sprawdzenie ważności licencji
			Date term = new Date(); 
			try {
				term = df.parse(ter);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Date dn= new Date();
			
			// term is midnight at the start of the lic_term day, so the check passes only until
			// that midnight; on the day itself the licence already counts as expired.
			if (!term.before(dn))
			{
				final String svr = gt.glob_host;
				final String usr = gt.glob_usr;
				final String pas = gt.glob_pwd;
				final String fol = gt.glob_fol;				
				
				String tx = gt.wynik + "\n\n";
					
				// Exactly five rows are read, so lista must have at least five rows with a
				// non-null first column.
				for(int i=0; i<5;i++)
				{
					if (lista[i][0].equals(IMEI))
					{             
						is_ok = true;
					}
				}

				display.setText(tx);		

				if (is_ok)
				{
					// The local Runnable captures the final copies of the server values.
					class transf implements Runnable {
						public void run() {
							new ftp_transfer("IMP",svr,usr,pas,fol,IMEI);
						}
					}

					new Thread(new transf()).start();

				}
				else
				{
					showMsg("Błędny plik licencyjny, nie mogę wczytać danych...");
				}
			}
			else
			{
				display.setText("Termin ważności licencji upłynął w dniu: " + term);
				showMsg("Wygeneruj nowy plik licencyjny w module WIN_CMV");
			}
		    }
		   
		
	}

	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_main, container,
					false);
			return rootView;
		}
	}

	/**
	 * Relays each call-state change to the PC. Ringing sends NUMER[...] with the caller's number,
	 * while off-hook and idle send fixed texts; every send also reopens the connection through
	 * send_tekst.
	 */
	private class PhoneCallListener extends PhoneStateListener {
		String LOG_TAG = "PH_LISTENER";
		String tx="";

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if (TelephonyManager.CALL_STATE_RINGING == state) {
				Log.i(LOG_TAG, "RINGING, number: " + incomingNumber);
				// Keeps the last ringing number; the off-hook callback does not include one.
				tx = incomingNumber;
				send_tekst("NUMER["+tx+"]");
			}
			if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
				//wywolane przy start rozmowe i połączeniu z uchem, nr nie jest dostepny
				Log.i(LOG_TAG, "OFFHOOK");
				send_tekst("OFFHOOK");
			}
			if (state == TelephonyManager.CALL_STATE_IDLE) {
				Log.i(LOG_TAG, "IDLE number");
				send_tekst("KONIEC ROZMOWY");
			}
		}
	}

}
