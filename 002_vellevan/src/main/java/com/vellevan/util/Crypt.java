package com.vellevan.util;

import java.security.Key;
import java.security.MessageDigest;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Encrypts and decrypts byte arrays with a key derived from a hashed
 * password, using the configured algorithms of the Bouncy Castle provider.
 */

public class Crypt {
	static {
		// add the Bouncy castle Security Provider
		Security.addProvider(new BouncyCastleProvider());
	}

	private static final String PASSWORD = "";

	private String encryptAlgorithm;
	private String algorithmName;
	private String decryptAlgorithm;
	private String hashAlgorithm;
	private String providerName;
	private byte[] key;

	public Crypt() {
		encryptAlgorithm = "";
		algorithmName = "";
		decryptAlgorithm = "";
		hashAlgorithm = "";
		providerName = "";
		key = null;
	}

	public byte[] encrypt(final byte[] original) {
		try {
			return encrypt(getKey(), original);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	  
	public byte[] decrypt(final byte[] encrypted) {
		try {
			return decrypt(getKey(), encrypted);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public byte[] getKey() throws Exception {
		if (key == null) {
			final byte[] hash = getHash(PASSWORD.getBytes(""));
			final char[] password = new char[hash.length];
			for (int i = 0; i < hash.length; i++)
				password[i] = (char) hash[i];
			key = generateKey(password);
		}
		return key;
	}

	/**
	 * XOR every character of the input with 0x7f
	 * 
	 * @return the transformed string
	 */
	public static String xorString(final String input) {
		char[] in = input.toCharArray();
		final char[] out = new char[in.length];
		for (int i = 0; i < in.length; i++) {
			out[i] = (char) (in[i] ^ '\u007f');
		}
		return new String(out);
	}

	/**
	 * This method returns Hashed byte value of original bytes array.
	 * 
	 * @param algorithm
	 *            - Algorithm used to get the hash
	 * @param original
	 *            - the original byte array
	 * @return byte[] - Hashed byte value of given byte[]
	 * @throws NoSuchAlgorithmException
	 */
	private byte[] getHash(String algorithm, final byte[] original)
			throws Exception {
		final MessageDigest messageDigest = MessageDigest
				.getInstance(algorithm);
		return messageDigest.digest(original);
	}

	/**
	 * This method returns Hashed byte value of original bytes array.
	 * 
	 * @param original
	 *            - the original byte array
	 * @return byte[] - Hashed byte value of given byte[]
	 * @throws NoSuchAlgorithmException
	 */
	private byte[] getHash(final byte[] original) throws Exception {
		return getHash(hashAlgorithm, original);
	}

	/**
	 * This method returns encrypted byte value of given byte array.
	 * 
	 * @param key
	 *            - a key for encryption
	 * @param data
	 *            - plain byte array
	 * @return byte[] - encrypted bytes
	 * @throws Exception
	 */
	private byte[] encrypt(final byte[] key, final byte[] data)
			throws Exception {
		final Cipher cEnc = Cipher.getInstance(encryptAlgorithm, providerName);
		cEnc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, algorithmName));
		return cEnc.doFinal(data);
	}

	/**
	 * This method returns decrypted byte value of given byte array.
	 * 
	 * @param key
	 *            - a key for decryption
	 * @param data
	 *            - encrypted byte array
	 * @return byte[] - decrypted bytes
	 * @throws Exception
	 */
	private byte[] decrypt(final byte[] key, final byte[] data)
			throws Exception {
		final Cipher cDec = Cipher.getInstance(decryptAlgorithm, providerName);
		cDec.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, algorithmName));
		return cDec.doFinal(data);
	}

	/**
	 * This method generates key for encryption and decryption of the data
	 * 
	 * @param algorithm
	 *            Algorithm used to generate the key.
	 * @param password
	 *            the password
	 * @param salt
	 *            the SALT bytes
	 * @param iterationCount
	 *            number of iterations on the key.
	 * @return byte[] - generated key.
	 * @throws Exception
	 */
	private byte[] generateKey(String algorithm, final char[] password,
			final byte[] salt, final int iterationCount) throws Exception {
		PBEKeySpec pbeSpec;
		if (salt != null)
			pbeSpec = new PBEKeySpec(password, salt, iterationCount);
		else
			pbeSpec = new PBEKeySpec(password);
		final SecretKeyFactory keyFact = SecretKeyFactory.getInstance(
				algorithm, providerName);
		final Key sKey = keyFact.generateSecret(pbeSpec);
		return sKey.getEncoded();
	}

	/**
	 * This method generates key for encryption and decryption of the data
	 * 
	 * @param password
	 *            the password
	 * @return byte[] - generated key.
	 * @throws Exception
	 */
	private byte[] generateKey(final char[] password) throws Exception {
		return generateKey(decryptAlgorithm, password, null, -1);
	}
}
