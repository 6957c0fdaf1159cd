/*
 * Checks that test_class keeps its argument in a_1 and three copies of it in a_2.
 */
package com.example.cv_call;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class test_classTest {

	@Test
	public void trzykrotnyTekst() {
		test_class t = new test_class("ab");
		assertEquals("ab", t.a_1);
		assertEquals("ababab", t.a_2);
	}
}
