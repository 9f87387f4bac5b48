/*
 * Checks that Encryption.encrypt gives text unlike its input. Decrypting with the same key must
 * return the original, and another key must make decrypt throw GeneralSecurityException.
 */
package com.lanlaza.mobiledictator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.GeneralSecurityException;

@RunWith(RobolectricTestRunner.class)
public class EncryptionTest {

	@Test
	public void textComesBackOnlyWithItsKey() throws Exception {
		Encryption encryption = new Encryption();
		String encrypted = encryption.encrypt("Patient dictation 7", "first key");
		assertNotEquals("Patient dictation 7", encrypted);
		assertEquals("Patient dictation 7", encryption.decrypt(encrypted, "first key"));
		// A wrong key has to fail with an exception rather than yield garbled text.
		assertThrows(GeneralSecurityException.class, () -> encryption.decrypt(encrypted, "second key"));
	}
}
