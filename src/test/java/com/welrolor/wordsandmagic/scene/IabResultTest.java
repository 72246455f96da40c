/*
 * Checks that an IabResult built from response 0 reports success with the message "OK", and that
 * response 1 reports failure, with its message and the response text in toString.
 */
package com.welrolor.wordsandmagic.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welrolor.util.IabResult;

import org.junit.Test;

public class IabResultTest {

	@Test
	public void successAndFailureText() {
		IabResult ok = new IabResult(0, " ");
		assertTrue(ok.isSuccess());
		assertEquals("OK", ok.getMessage());
		IabResult failed = new IabResult(1, "Purchase failed");
		assertTrue(failed.isFailure());
		assertEquals("IabResult: Purchase failed (response: User canceled)", failed.toString());
	}
}
