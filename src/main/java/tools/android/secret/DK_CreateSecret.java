/*
 * Encrypts strings to hex and decrypts them back with DES, building a fresh Cipher for each call
 * through GetCipher. Any exception, such as bad hex, a short key or a padding mismatch, becomes a
 * null return.
 */
package tools.android.secret;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DK_CreateSecret {
	
	// DES/ECB/PKCS5Padding under the key string's first 8 bytes; ciphertext as uppercase hex
	public static String EncryptByDESFromStringKey(String data, String key){
		try {
			StringBuilder hex = new StringBuilder();
			for(byte b : GetCipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes("UTF-8"))){
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Each pair of hex characters becomes one byte, and an odd trailing character is dropped by
	 * the division. A non-hex pair throws NumberFormatException, so "not hex" (7 chars → 3 pairs)
	 * yields null.
	 */
	public static String DecryptByDESFromStringKey(String data, String key){
		try {
			byte[] b = new byte[data.length() / 2];
			for(int i=0;i<b.length;i++){
				b[i] = (byte) Integer.parseInt(data.substring(i * 2, i * 2 + 2), 16);
			}
			return new String(GetCipher(Cipher.DECRYPT_MODE, key).doFinal(b), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
	
	private static Cipher GetCipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// DESKeySpec throws when the UTF-8 key has fewer than 8 bytes.
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
		return cipher;
	}
}
