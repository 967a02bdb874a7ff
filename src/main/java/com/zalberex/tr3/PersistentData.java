/*
 * Stores strings as encrypted files, either in app-private storage or in a package-named folder on
 * external storage, and reads them back. The save methods open a stream and pass it to
 * saveEncryptedTextFile, which derives a key from the passphrase, encodes the text as UTF-16LE and
 * encrypts it with AES in CTR mode under a fresh random IV. The IV and ciphertext are then written
 * together. Reading mirrors this: read all bytes, derive the same key, split off the IV and
 * decrypt. Every public file method catches exceptions, logs them and returns false or null
 * instead of throwing. Internal storage also needs TR3PluginActivity.mMainActivity, which is set
 * only between that activity's onStart and onStop.
 */
package com.zalberex.tr3;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;

import org.apache.http.util.ByteArrayBuffer;

public class PersistentData
{
	// Key derivation rounds
	private static final int  iterations = 25;
	// Derived key length in bits
	private static final int keyLength = 64;
	// Fallback salt when no device salt is available
	private static final String salt = "Tower Raiders 3, where all your wildest dreams come true!";
	/**
	 * One shared generator supplies every IV and is also handed to Cipher.init.
	 */
	private static final SecureRandom random = new SecureRandom();

	
	/**
	 * Returns false without touching storage when no activity is registered, because
	 * openFileOutput needs a Context; MODE_PRIVATE replaces any earlier content of the file.
	 */
	public static boolean saveEncryptedTextFileInternal(String filename, String passphrase, String data)
	{
		boolean result = false;
		
		App.Log("Writing Internal Store " + filename);
		if (TR3PluginActivity.mMainActivity != null)
		{
			try
			{
				FileOutputStream fs = TR3PluginActivity.mMainActivity.openFileOutput(filename, android.content.Context.MODE_PRIVATE);
				result=saveEncryptedTextFile(fs, passphrase, data);
				
			}
			catch(Exception ex)
			{  
				App.Log(ex.toString()); 
		    } 
		}
		
		return result;
	}
	
	public static boolean saveEncryptedTextFileExternal(String filename, String passphrase, String data)
	{
		boolean result = false;
		
		// Same directory that getEncryptedTextFileExternal tries first, so files saved here are
		// found on its primary path.
		String directory = Environment.getExternalStorageDirectory()+"/com.zalberex.tr3";
		String writePath = directory + "/" + filename;

		// If the external storage root is not writable, nothing is written and false is returned.
		if(Environment.getExternalStorageDirectory().canWrite())
		{
			File fd = new File(directory, "/.write");
			// Creating the ".write" child also creates the package directory, which the
			// FileOutputStream below needs to exist.
			fd.mkdirs();
			File file = null;
			App.Log("Writing External Store " + writePath);
			file =  new File(writePath);
			FileOutputStream fs = null;
			try
			{
				fs = new FileOutputStream(file);
				result=saveEncryptedTextFile(fs, passphrase, data);
				
			} 
			catch(Exception ex)
			{  
				App.Log(ex.toString()); 
		    } 
		
		}
	       
		return result;
	}
	
	/**
	 * Closes fs after a successful write. Returns true only when key derivation, encryption and
	 * the write all succeed.
	 */
	public static boolean saveEncryptedTextFile(FileOutputStream fs, String passphrase, String data)
	{
		boolean result = false;
		
		App.Log("trying...");
		try 
		{
			SecretKey encryptionKey = generateDeviceKey(passphrase);
			App.Log("encrypting...");
			// The charset must match the one in getEncryptedTextFile. For example, "hi" becomes 4
			// bytes, so the file holds a 16-byte IV plus 4 bytes, 20 in all.
			byte[] enc = encrypt(encryptionKey, data.getBytes("UTF-16LE"));
			App.Log("opening...");
			App.Log("writing...");
			fs.write(enc);
			App.Log("closing...");
			fs.close();
			result=true;
		}
		catch(Exception ex)
		{  
			App.Log(ex.toString()); 
	    } 
		
		return result;
	}

	public static String getEncryptedTextFileInternal(String filename, String passphrase)
	{
		String data = null;
		
		App.Log("Reading Internal Store " + filename);
		if (TR3PluginActivity.mMainActivity != null)
		{
			try
			{
				FileInputStream fs = TR3PluginActivity.mMainActivity.openFileInput(filename);
				data=getEncryptedTextFile(fs, passphrase);
				
			} 
			catch(Exception ex)
			{  
				App.Log(ex.toString()); 
		    } 
		}
		
		return data;
	}
	
	
	/**
	 * The alternate path is tried only when opening the primary file throws. getEncryptedTextFile
	 * catches its own errors and returns null, so a primary file that exists but fails to decrypt
	 * yields null without trying alternateLocation.
	 */
	public static String getEncryptedTextFileExternal(String filename, String passphrase, String alternateLocation)
	{
		String data = null;
		
		String directory = Environment.getExternalStorageDirectory()+"/com.zalberex.tr3";
		String readPath = directory + "/" + filename;
		String altReadPath = alternateLocation + "/" + filename;

		App.Log("Reading External Store " + readPath);
		File file = null;
		try
		{
			file = new File(readPath);
			FileInputStream fs = new FileInputStream(file);
			data=getEncryptedTextFile(fs, passphrase);
			
		} 
		catch(Exception ex)
		{  
			App.Log(ex.toString());
			App.Log("Reading External Store " + altReadPath);
			
			try
			{
				file = new File(altReadPath);
				FileInputStream fs = new FileInputStream(file);
				data=getEncryptedTextFile(fs, passphrase);
			}
			catch(Exception ex2)
			{
				App.Log(ex2.toString()); 
			}
	    } 
		
		return data;
	}
	
	public static String getEncryptedTextFile(FileInputStream fs, String passphrase)
	{
		String data = null;
		try 
		{
			BufferedInputStream bis = new BufferedInputStream(fs);
			// Grows past the initial 50 bytes as needed; the loop reads one byte at a time until
			// read returns -1.
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			
            int current = 0;
            while ((current = bis.read()) != -1)
            {
				baf.append(current);
            }
            
            fs.close();
            
            // The key is derived again from the passphrase and must equal the one used when
            // saving.
            SecretKey encryptionKey = generateDeviceKey(passphrase);
            byte[] enc = baf.toByteArray();
            byte[] bytes = decrypt(encryptionKey, enc);
            // CTR mode has no integrity check, so a wrong passphrase gives garbled text rather
            // than an exception. A file shorter than one block makes decrypt throw, and this
            // method then returns null.
            data = new String(bytes,"UTF-16LE");
            
            App.Log("read encrypted file:/n"+data);
		}
		catch(Exception ex)
		{  
			App.Log(ex.toString()); 
	    } 
		
		return data;
	}

	
	   /** Encrypt data **/
    public static byte[] encrypt(SecretKey encryptionKey, byte[] data) throws Exception
    {
        // CTR without padding keeps the ciphertext the same length as the plaintext.
        final Cipher cipher = Cipher.getInstance("AES/CTR/NOPADDING");
        byte[] iv = generateIV(cipher).getIV();
        cipher.init(Cipher.ENCRYPT_MODE, encryptionKey, new IvParameterSpec(iv), random);
        // the IV goes first, for decrypt to take it back
        byte[] enc = Arrays.copyOf(iv, iv.length + data.length);
        // Ciphertext is written into enc right after the IV. For example, 20 bytes of data give 16
        // + 20 = 36 bytes.
        cipher.doFinal(data, 0, data.length, enc, iv.length);
        return enc;

    }

    /** Decrypt data **/
    public static byte[] decrypt(SecretKey encryptionKey, byte[] data) throws Exception
    {
        final Cipher cipher = Cipher.getInstance("AES/CTR/NOPADDING");
        // The IV length is taken from the block size, matching the length generateIV produced
        // during encryption.
        int ivLength = cipher.getBlockSize();
        cipher.init(Cipher.DECRYPT_MODE, encryptionKey, new IvParameterSpec(data, 0, ivLength), random);
        return cipher.doFinal(data, ivLength, data.length - ivLength);
    }
    
    /** Turn password into strong key **/
    public static SecretKey generateDeviceKey(String passphrase) throws Exception
    {
    	String salt = "android_id";
    	if(null==salt || 0==salt.length())
    	{
    		salt = PersistentData.salt;
    	}
    	// The key depends only on the passphrase and this salt, with 25 iterations and a 64-bit
    	// requested length. generateServerKey uses the class salt, so the same passphrase yields a
    	// different key there.
    	PBEKeySpec keySpec = new PBEKeySpec(passphrase.toCharArray(), salt.getBytes(), iterations, keyLength);

        final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWITHSHA256AND256BITAES-CBC-BC");

        return keyFactory.generateSecret(keySpec);
    }
    
    /** Turn password into strong key **/
    public static SecretKey generateServerKey(String passphrase) throws Exception
    {
    	PBEKeySpec keySpec = new PBEKeySpec(passphrase.toCharArray(), PersistentData.salt.getBytes(), iterations, keyLength);

        final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWITHSHA256AND256BITAES-CBC-BC");

        return keyFactory.generateSecret(keySpec);
    }
    
    /** Create IV Of Block Size **/
    public static IvParameterSpec generateIV(Cipher cipher) throws Exception
    {
        // Sized to the cipher block size, so decrypt can find where the ciphertext starts.
        byte[] ivBytes = new byte[cipher.getBlockSize()];
        random.nextBytes(ivBytes);
        return new IvParameterSpec(ivBytes);
    }
    
	/**
	 * Returns and logs a fixed literal, the same string generateDeviceKey uses as its salt.
	 */
	public static String getAndroidID()
	{
		String id = "android_id";
		Log.w("TR3","Secured ID: "+id);
		return id;
	}
}
