/*
 * Keeps a string and its threefold concatenation; for example, "ab" gives "ababab".
 */
package com.example.cv_call;

public class test_class {

	public String a_1="";
	public String a_2="";

	public test_class(String a) {
		a_1=a;
		a_2=ret_val(a);
	}


	public String ret_val(String x) {
		String y=x+x+x;
		return y;
	}

}
