/*
 * Loads a record from cv_sms.ssz in the comvar folder on external storage and exposes its parts as
 * public strings and arrays. The constructor calls czytaj_user only when storage is writable and
 * the file is readable; otherwise usr_data stays null and every field keeps its initial value.
 * czytaj_user starts from preset defaults, decodes a fixed-width block with deszyfr_c, slices it
 * into user_dane, lista_tel and the glob_/msq_ fields, and then compares a four-digit checksum.
 * Afterwards wynik holds either a status text or the name and address lines.
 */
package com.example.cv_call;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class Get_user{
	/**
	 * Five phone/name rows; a parse that reaches the user block overwrites all five, otherwise the
	 * preset first row and four empty rows remain.
	 */
	public String lista_tel[][] = new String[][] {
			{"123451234512345","Ala Makota"},
			{"",""},
			{"",""},
			{"",""},
			{"",""},
		};
	public String[] usr_data;

	public String msq_name="",msq_baza="",msq_user="",msq_pass="",usr_wb="";

	public String glob_host = "",glob_fol="",glob_usr="",glob_pwd="";

	public String wynik="";

	public String lic_term="";

	public Get_user() {
		// czytaj plik z katalogu SD
		String nazwa_dir;
		File plk;

		File sdCardDirectory = null;
		sdCardDirectory = Environment.getExternalStorageDirectory();


		// Without writable external storage nothing is read and usr_data stays null, so callers
		// must check it before indexing.
		if (sdCardDirectory.exists() && sdCardDirectory.canWrite()) {

			nazwa_dir = sdCardDirectory.getAbsolutePath()+"/comvar/cv_sms.ssz";
			plk = new File(nazwa_dir);
			// mkdirs makes sure the comvar folder exists even when no file is there yet.
			plk.getParentFile().mkdirs();

			if (plk.exists() && plk.canRead()) {
				usr_data=czytaj_user(plk);
			}
		}

	}

	/**
	 * deszyfrator - odczytuje kolejne grupy 4 cyfr i zamienia każdą
	 * na jeden znak o kodzie 9999 - wartość - (numer grupy + 1).
	 * @param tx zaszyfrowany tekst
	 * @param dl liczba grup do odczytania
	 * @return odszyfrowany tekst
	 */
	private String deszyfr_c(String tx,int dl) {
		String wyn="";
		for (int i=0;i<dl;i++) {
			// Worked example: group 0 holding 9900 gives 9999-9900-1 = 98, which is 'b'. tx needs
			// at least dl*4 characters and only digits in those groups, or substring or valueOf
			// throws.
			int wek=Integer.valueOf(tx.substring(i*4,i*4+4)).intValue();
			char zn2=(char) (9999-wek-(i+1));
			wyn+=String.valueOf(zn2);
		}

		return wyn;
	}

	/**
	 * Odczyt danych z pliku licencyjnego
	 * @param plk plik licencyjny
	 * @return dane użytkownika
	 */
	private String[] czytaj_user(File plk) {
		// odczyt plik i policzenie sumy kontrolnej
		String[] user_dane = new String[39];

		// The defaults are returned unchanged when reading fails or the file is short. They also
		// survive at indices 34-38 after a full parse, because parsing fills only 0-33.
		user_dane[0]="0";
		user_dane[1]="Kołchoz 'Pobieda'";//only name
		user_dane[2]="12345 Stalingrad";//only adress
		user_dane[3]="ul.Lenina 21";//only street
		user_dane[4]="'Baba Jaga' Sp.z o.o.";//firm name
		user_dane[5]="Sp.k.";//firm 2
		user_dane[6]="01-234 Ciemny Las";//firm adress
		user_dane[7]="ul.Piernikowa 12";//firm street
		user_dane[8]="123-45-67-890";//nip
		user_dane[9]="2012-08-12";//term_wazn
		user_dane[10]="pobieda.tank.ru";
		user_dane[11]="main_fol/files/";
		user_dane[12]="stirlitz";
		user_dane[13]="szpion";
		user_dane[14]="CCKK";
		user_dane[15]="HOOD12";
		user_dane[16]="Czerwony";
		user_dane[17]="Kapturek";
		user_dane[18]="GGBB";
		user_dane[19]="GUNS12";
		user_dane[20]="Gąska";
		user_dane[21]="Balbinka";
		user_dane[22]="LLWW";
		user_dane[23]="FOX";
		user_dane[24]="Lis";
		user_dane[25]="Witalis";
		user_dane[26]="KKKK";
		user_dane[27]="KKKK";
		user_dane[28]="Kotek";
		user_dane[29]="Kraczek";
		user_dane[30]="AAMM";
		user_dane[31]="ALA";
		user_dane[32]="Ala";
		user_dane[33]="Makota";
		user_dane[34]="pobieda.tank.ru";
		user_dane[35]="kloss";
		user_dane[36]="stirlitz";
		user_dane[37]="szpion";
		user_dane[38]="www.alamakota.pl";

		wynik="";
		// Before reading, wynik lists the first 30 entries, one per line; when the file exists,
		// every path below replaces it.
		for (int i=0;i<30;i++) wynik+=user_dane[i]+"\n";

		if(plk.exists())
		{
			StringBuilder text = new StringBuilder();

			try {
				BufferedReader br = new BufferedReader(new FileReader(plk));

				String line;
				// readLine drops line terminators and one '\n' is added per line, so CRLF files
				// are measured and sliced as if they had LF endings.
				while ((line = br.readLine()) != null) {
					text.append(line);
					text.append('\n');
				}
				br.close();
				wynik="Licencja odczytana...";

			}
			catch (IOException e) {
				wynik="Nie udało się odczytać licencji...";
				return user_dane;
			}

			String tx = text.toString();
			int dl = tx.length();
			if(dl<7000){
				wynik="Zbyt mały plik licencyjny, ma tylko: "+dl;
				return user_dane;
			}

			String sum_k = tx.substring(0, 4);				// suma kontrolna
			// wyn layout: chars 0-3 are the checksum, and the 7584 digits in tx[4..7587] (1896
			// groups of 4) decode into wyn[4..1899]. tx from 7588 onward is appended raw, so wyn
			// index j >= 1900 is tx index j + 5688.
			String wyn = tx.substring(0, 4)+deszyfr_c(tx.substring(4, 7588),1896)+tx.substring(7588);
			int lk = 0;
			// polskie znaki liczone wg kodów Windows-1250
			int btsc=0;
			char zn = 0;
			// The sum covers exactly the decoded range wyn[4..1899]. Polish letters count by their
			// Windows-1250 code and any other char by its low byte as a signed value; for example,
			// 'A' adds 65.
			for (int i=4; i<1900;i++) {
				zn=wyn.substring(i, i+1).charAt(0);
				switch(zn){
				case 'Ł': btsc=163; break;		
				case 'ł': btsc=179; break;		
				case 'Ą': btsc=165; break;		
				case 'Ń': btsc=209; break;		
				case 'ż': btsc=191; break;		
				case 'ą': btsc=185; break;		
				case 'Ś': btsc=140; break;		
				case 'ń': btsc=241; break;		
				case 'ó': btsc=243; break;		
				case 'Ó': btsc=211; break;		
				case 'Ę': btsc=202; break;		
				case 'ę': btsc=234; break;		
				case 'ś': btsc=156; break;		
				case 'ź': btsc=159; break;		
				case 'ć': btsc=230; break;		
				case 'Ż': btsc=175; break;		
				case 'Ź': btsc=143; break;		
				case 'Ć': btsc=198; break;		
				default: btsc=(byte)zn;
				}

				lk+=btsc;
			}

			//wypełniamy dane użyt..:
			user_dane[0]=wyn.substring(4, 10);//numer

			user_dane[1]=wyn.substring(10, 110).trim();//only name
			user_dane[2]=wyn.substring(110, 210).trim();//only adress
			user_dane[3]=wyn.substring(210, 310).trim();//only street

			user_dane[4]=wyn.substring(310, 410).trim();//firm name
			user_dane[5]=wyn.substring(410, 510).trim();//firm 2
			user_dane[6]=wyn.substring(510, 610).trim();//firm adress
			user_dane[7]=wyn.substring(610, 710).trim();//firm street
			user_dane[8]=wyn.substring(710, 730).trim();//nip

			user_dane[9]=wyn.substring(730, 750).trim();//term_wazn
			user_dane[10]=wyn.substring(750, 850).trim();//host
			user_dane[11]=wyn.substring(850, 950).trim();//path ftp
			user_dane[12]=wyn.substring(950, 1050).trim();//ftp user
			user_dane[13]=wyn.substring(1050, 1150).trim();//ftp pass

			String us1="";
			String usrs=wyn.substring(1200, 1500);
			int st=13;
			// There are five 60-char records in wyn[1200..1499]: chars 0-19 phone, 20-49 name, and
			// 50-53 and 54-59 two codes. st pre-increments from 13, so record i fills
			// user_dane[14+4i..17+4i] as code, code, phone, name, ending at 33.
			for (int i=0;i<5;i++) {
				us1=usrs.substring(i*60, i*60+60);
				st++;user_dane[st]=us1.substring(50, 54);
				st++;user_dane[st]=us1.substring(54, 60);
				st++;user_dane[st]=us1.substring(0, 20).trim();//numer tel
				lista_tel[i][0]=us1.substring(0, 20).trim();//numer tel

				st++;user_dane[st]=us1.substring(20, 50).trim();//('Kotek','Kraczek')
				lista_tel[i][1]=us1.substring(20, 50).trim();//('Kotek','Kraczek')
			}

			lic_term	=user_dane[9];
			glob_host	=user_dane[10];//host
			glob_fol	=user_dane[11];//path ftp
			glob_usr	=user_dane[12];//ftp user
			glob_pwd	=user_dane[13];//ftp pass

			msq_name=wyn.substring(1500, 1600).trim();
			msq_baza=wyn.substring(1600,1700).trim();
			msq_user=wyn.substring(1700,1800).trim();
			msq_pass=wyn.substring(1800, 1900).trim();
			// wyn[1950..end] lies in the raw tail (tx index 7638 onward), not in the decoded
			// block; wyn[1900..1949] is skipped.
			usr_wb=wyn.substring(1950, wyn.length()).trim();
		
			int dlk = sum_k.length();
			String lks = String.valueOf(lk);
			// Only the last four decimal digits are compared; for example, lk = 123456 gives
			// "3456" against sum_k.
			lks = lks.substring(lks.length()	-dlk);
			if(lks.equals(sum_k)){
				wynik=user_dane[1]+"\n"+user_dane[2]+"\n"+user_dane[3]+"\n";
				return user_dane;
			}else{
				// Only the connection fields and usr_wb are cleared; user_dane, lista_tel and
				// lic_term keep the parsed values.
				wynik="Uszkodzony plik licencyjny...";
				glob_host = "";
				glob_fol  = "";
				glob_usr = "";
				glob_pwd = "";
				msq_name = "";
				msq_baza = "";
				msq_user = "";
				msq_pass = "";
				usr_wb = "";

				return user_dane;
			}
		}

		// Reached only when plk does not exist, with user_dane holding the defaults.
		return user_dane;



	}



}
