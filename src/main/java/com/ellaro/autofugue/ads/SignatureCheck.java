/*
 * Checks on a background thread that the installed package was signed with the expected
 * certificate, and ends the process if it was not. Nothing is checked before a cutoff time held in
 * AdNetworkProvider. After the cutoff it digests the first signing certificate and compares the
 * encoded result with the expected value. Any exception ends the check without exiting.
 */
package com.ellaro.autofugue.ads;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.ellaro.autofugue.AutoFugueApplication;
import com.ellaro.autofugue.util.BytePermutation;

import java.security.MessageDigest;

import unnamed.DigestEncoder;

final class SignatureCheck implements Runnable {
	@Override public final void run() {
		try {
			try {
				// Waits a random 0 to 10 seconds before checking.
				Thread.sleep((long) (Math.random() * 10000));
			} catch (InterruptedException ignored) {}
			
			long now = System.currentTimeMillis() / 1000;
			String expiryString = new String(BytePermutation.permute(AdNetworkProvider.expiryEpoch));
			long expiry = Long.parseLong(expiryString);

			// now is in epoch seconds, so the cutoff is compared in seconds; before it the check
			// is skipped.
			if (now < expiry) {
				return;
			}

			// Expected digest of the signing certificate
			byte[] expectedSignature = AdNetworkProvider.expectedDigest;

			Context context = AutoFugueApplication.getAppContext();
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Only the first signature is compared.
			Signature signature = packageInfo.signatures[0];

			String algorithm = new String(BytePermutation.permute(AdNetworkProvider.digestAlgorithm));
			MessageDigest crypt = MessageDigest.getInstance(algorithm);
			crypt.update(signature.toByteArray());

			byte[] digest = crypt.digest();
			byte[] validTestComp = DigestEncoder.encode(digest);

			byte[] validTest = BytePermutation.permute(expectedSignature);

			String expected = new String(validTest);
			String actual = new String(validTestComp);

			// Exit if the signatures don't match
			if (!expected.equals(actual)) {
				// Ends the whole process with status 1 on a mismatch.
				System.exit(1);
			}
		} catch (Exception ignored) {
		}
	}
}
