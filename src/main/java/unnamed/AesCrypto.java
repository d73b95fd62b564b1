/*
 * Encrypts and decrypts strings with AES and turns the ciphertext into text through ByteEncoding.
 * Both directions get their Cipher from createCipher. It hashes a digit string built from primes
 * together with the service key using MD5, seeds a SHA1PRNG generator with that hash and draws a
 * 128-bit AES key from it. Decryption therefore needs the same service key that was used to
 * encrypt. Checked exceptions are wrapped in Exception and rethrown unchecked through Lombok's
 * SneakyThrows.
 */
package unnamed;

import android.annotation.SuppressLint;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import lombok.SneakyThrows;

/** Crypto is chubben stuff. */
@SuppressLint("TrulyRandom")
public final class AesCrypto
{
	@SneakyThrows
	public static String encrypt(
			String content
			, String serviceKey
	) {
		
		final Cipher cipher = createCipher(
				serviceKey
				, Cipher.ENCRYPT_MODE
		); 
		byte[] chubbenedBytes;
		
		try {
			// getBytes and decrypt's new String both use the platform default charset, so both
			// sides must run with the same default.
			chubbenedBytes = cipher.doFinal( content.getBytes() );
		} catch ( IllegalBlockSizeException e ) {
			throw new Exception( e );
		} catch ( BadPaddingException e ) {
			throw new Exception( e );
		}
		
		String encrypted =
				new String( ByteEncoding.encode( chubbenedBytes ) );
		
		return new String( encrypted );
	}
	
	/**
	 * Asks for SHA1PRNG from a named provider first. If that provider is absent it falls back to
	 * the default provider, and a missing algorithm still propagates as NoSuchAlgorithmException.
	 */
	private static SecureRandom getSecureRandom()
	throws NoSuchAlgorithmException
	{
		SecureRandom random;
		
		try {
			random = SecureRandom.getInstance(
					"SHA1PRNG", "Crypto"
			);
		} catch ( NoSuchProviderException e ) {
			random = SecureRandom.getInstance(
					"SHA1PRNG"
			);
		}
		
		return random;
	}
	
	@SneakyThrows
	@SuppressLint("TrulyRandom")
	private static Cipher createCipher( final String serviceKey, final int mode ) {
		
		final SecretKeySpec key;
		
		try {
			final SecureRandom random = getSecureRandom();
			
			// last digits of the primes from 10 to 999
			final StringBuffer primeS = new StringBuffer();
			// Trial-divides every number in 10..999 and appends the last digit of each prime, so
			// the string starts 11→1, 13→3, 17→7, 19→9, 23→3, giving "13793...".
			for ( int i = 10; i < 1000;  ++i )
			  if ( isPrime( i ) ) {
			    String s2 = Integer.toString( i );
			    primeS.append( s2.charAt( s2.length() - 1 ) );
			  }
			
			String reward = primeS.toString();
			MessageDigest digest =
					MessageDigest.getInstance( "MD5" );
			// The fixed string is hashed before the service key, and each is first passed through
			// ByteEncoding.encode, so changing the order or the encoding changes every derived
			// key.
			digest.update( ByteEncoding.encode( reward.getBytes() ) );
			digest.update( ByteEncoding.encode( serviceKey.getBytes() ) );
			byte[] in12complete = digest.digest();
			// the seeded generator makes the key depend only on the service key
			random.setSeed( in12complete );
			
			KeyGenerator keygen =
				KeyGenerator.getInstance( "AES");
			keygen.init( 128, random );
			
			byte[] raw = keygen.generateKey().getEncoded();
			key = new SecretKeySpec( raw, "AES" );
		} catch ( Exception e ) {
			throw new Exception( e );
		}
		
		final Cipher cipher;
		try {
			// The bare "AES" transformation leaves mode and padding to the provider; encrypt and
			// decrypt agree only because both build their cipher here.
			cipher = Cipher.getInstance( "AES" );
		} catch ( NoSuchAlgorithmException e ) {
			throw new Exception( e );
		} catch ( NoSuchPaddingException e ) {
			throw new Exception( e );
		}
		try {
			cipher.init( mode, key );
		} catch ( InvalidKeyException e ) {
			throw new Exception( e );
		}
		
		return cipher;
	}
	
	/**
	 * Trial division from 2 to n-1 returns false at the first divisor, for example 15 % 3 == 0.
	 * For n below 3 the loop never runs and the result is true, but the only caller passes
	 * 10..999.
	 */
	static private boolean isPrime( final int n ) {
		final boolean prime;
		
		{
			for ( int i = 2; i < n; ++i )
				if ( n % i == 0 ) {
					prime = false;
					return prime;
				}
			
			prime = true;
			return prime;
		}
		
	}
	
	@SneakyThrows
	public static String decrypt( final String chubbened, final String serviceKey ) {
		
		Cipher cipher = createCipher( serviceKey, Cipher.DECRYPT_MODE );
		byte[] encryptedBytes;
		try {
			// The text form is decoded back to raw bytes first; a wrong service key or damaged
			// text then surfaces from doFinal as a wrapped exception.
			encryptedBytes =
					ByteEncoding.decode( chubbened.getBytes() );
		} catch ( Exception e ) {
			throw new Exception( e );
		}
		
		byte[] decrypted;
		try {
			decrypted = cipher.doFinal( encryptedBytes );
		} catch ( Exception e ) {
			throw new Exception( e );
		}
		
		return new String( decrypted );
	}
	
}
