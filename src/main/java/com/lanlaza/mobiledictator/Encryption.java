package com.lanlaza.mobiledictator;

import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Encryption {

	/**
	 * Encryption: AES algorithm for encryption of text data
	 */	

	private final String cipherTransformation;
	  private final String aesEncryptionAlgorithm;
	  /**
		 * Encryption constructor
		 */
	  public Encryption() {
	    this.cipherTransformation = "AES/CBC/PKCS5Padding";
	    this.aesEncryptionAlgorithm = "AES";
	  }
	  
/**
 * decrypt( ) method is used to decrypt AES derive bytes
 */
	  public byte[] decrypt(final byte[] cipherText, final byte[] key,
		      final byte[] initialVector) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		    Cipher cipher = Cipher.getInstance(cipherTransformation);
		    SecretKeySpec secretKeySpec = new SecretKeySpec(key,
		        aesEncryptionAlgorithm);
		    IvParameterSpec ivParameterSpec = new IvParameterSpec(
		        initialVector);
		    cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
		    return cipher.doFinal(cipherText);
		  }

		  /**
		 * encrypt( ) method is used to  ecncrypt AES derive bytes
		 */
		public byte[] encrypt(final byte[] plainText, final byte[] key,
		      final byte[] initialVector) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		    Cipher cipher = Cipher.getInstance(cipherTransformation);
		    SecretKeySpec secretKeySpec = new SecretKeySpec(key,
		        aesEncryptionAlgorithm);
		    IvParameterSpec ivParameterSpec = new IvParameterSpec(
		        initialVector);
		    cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
		    return cipher.doFinal(plainText);
		  }
		
		private byte[] getKeyBytes(final String key)
				throws UnsupportedEncodingException {
			byte[] keyBytes = new byte[16];
			final byte[] parameterKeyBytes = key.getBytes(characterEncoding);
			System.arraycopy(parameterKeyBytes, 0, keyBytes, 0,
					Math.min(parameterKeyBytes.length, keyBytes.length));
			return keyBytes;
		}

		
		private final String characterEncoding = "UTF-8";
		
		/** public String encrypt(String plainText, String key) method encrypts the text using Base64 encoding and AES encryption 
		 * 
		 * @param plainText
		 * @param key
		 * @return Encrypted Text
		 * @throws UnsupportedEncodingException
		 * @throws InvalidKeyException
		 * @throws NoSuchAlgorithmException
		 * @throws NoSuchPaddingException
		 * @throws InvalidAlgorithmParameterException
		 * @throws IllegalBlockSizeException
		 * @throws BadPaddingException
		 */
		public String encrypt(final String plainText, final String key)
				throws UnsupportedEncodingException, InvalidKeyException,
				NoSuchAlgorithmException, NoSuchPaddingException,
				InvalidAlgorithmParameterException, IllegalBlockSizeException,
				BadPaddingException {
			final byte[] plainTextbytes = plainText.getBytes(characterEncoding);
			final byte[] keyBytes = getKeyBytes(key);
			return Base64.encodeToString(
					encrypt(plainTextbytes, keyBytes, keyBytes), Base64.DEFAULT);
		}
        /** decrypt(final String encryptedText, final String key)() method decrypts  the text using Base64 decoding and AES decryption 
         * 
         * @param encryptedText
         * @param key
         * @return Decrypted Text
         * @throws KeyException
         * @throws GeneralSecurityException
         * @throws InvalidAlgorithmParameterException
         * @throws IllegalBlockSizeException
         * @throws BadPaddingException
         * @throws IOException
         */
		public String decrypt(final String encryptedText, final String key)
				throws KeyException, GeneralSecurityException,
				GeneralSecurityException, InvalidAlgorithmParameterException,
				IllegalBlockSizeException, BadPaddingException, IOException {
			final byte[] cipheredBytes = Base64.decode(encryptedText,
					Base64.DEFAULT);
			final byte[] keyBytes = getKeyBytes(key);
			return new String(decrypt(cipheredBytes, keyBytes, keyBytes),
					characterEncoding);
		}
		

}
