/*
 * Mutable data holder: an int id, four strings and a Date, with no behaviour.
 */
package com.example.cv_call;

import java.util.Date;

class SMS {

	public int sms_id;

	public String telefon;

	public String stopka;

	public String tresc;

	public String opis;

	public Date term_waz;

}
