/*
 * Tests PersistentData's encrypted text files. Internal files are covered while a
 * TR3PluginActivity is started and after it stops. External files sit under a folder named after
 * the package, and reads fall back to a given alternate folder. The raw encrypt and decrypt pair
 * is tested with a key built from a password.
 */
package com.zalberex.tr3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;

import javax.crypto.SecretKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PersistentDataTest
{
	/**
	 * Mixes ASCII with ö, ß, € and ï, so char and byte counts differ and text must survive a
	 * multi-byte encoding both ways.
	 */
	private static final String ACCENTED = "Größe: 12 €, naïve";

	@Test
	public void internalFilesReadBackOnlyWhileTheActivityIsStarted()
	{
		// Activity setup starts and binds the download service, so a binder is registered first.
		AndroidHost.bindDownloaderService();
		ActivityController<TR3PluginActivity> controller = Robolectric.buildActivity(TR3PluginActivity.class).setup();
		// Internal saves succeed only while the activity is started, as the failing save after
		// stop shows.
		assertTrue(PersistentData.saveEncryptedTextFileInternal("a.dat", "pw", "hello"));
		assertTrue(PersistentData.saveEncryptedTextFileInternal("b.dat", "pw", ACCENTED));
		assertEquals("hello", PersistentData.getEncryptedTextFileInternal("a.dat", "pw"));
		assertEquals(ACCENTED, PersistentData.getEncryptedTextFileInternal("b.dat", "pw"));
		// A wrong password must not give the text back; whether the result is null or other text
		// is left open.
		assertNotEquals("hello", PersistentData.getEncryptedTextFileInternal("a.dat", "other"));
		// Reading a file that was never saved gives null rather than throwing.
		assertNull(PersistentData.getEncryptedTextFileInternal("never.dat", "pw"));
		controller.pause().stop();
		// After stop an internal save reports failure with false instead of an exception.
		assertFalse(PersistentData.saveEncryptedTextFileInternal("c.dat", "pw", "hello"));
	}

	@Test
	public void externalFilesReadBackAlsoFromTheAlternateLocation()
	{
		File alternate = new File(Environment.getExternalStorageDirectory(), "alternate");
		alternate.mkdirs();
		// External saves need no activity at all in this test.
		assertTrue(PersistentData.saveEncryptedTextFileExternal("a.dat", "pw", "hello"));
		assertTrue(PersistentData.saveEncryptedTextFileExternal("b.dat", "pw", ACCENTED));
		// a.dat is still in the primary folder, so this read does not need the alternate path to
		// find it.
		assertEquals("hello", PersistentData.getEncryptedTextFileExternal("a.dat", "pw", alternate.getPath()));
		// Moves b.dat out of the primary folder, external storage/com.zalberex.tr3, so the read
		// below can only succeed through the alternate folder.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "com.zalberex.tr3/b.dat").renameTo(new File(alternate, "b.dat")));
		assertEquals(ACCENTED, PersistentData.getEncryptedTextFileExternal("b.dat", "pw", alternate.getPath()));
		// A name found in neither folder reads as null.
		assertNull(PersistentData.getEncryptedTextFileExternal("never.dat", "pw", alternate.getPath()));
	}

	@Test
	public void serverKeyRoundTrip() throws Exception
	{
		// Encrypting and then decrypting with the same password-built key must return the UTF-8
		// bytes unchanged.
		SecretKey key = PersistentData.generateServerKey("pw");
		byte[] bytes = ACCENTED.getBytes("UTF-8");
		assertArrayEquals(bytes, PersistentData.decrypt(key, PersistentData.encrypt(key, bytes)));
	}
}
