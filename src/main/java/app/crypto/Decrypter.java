/*
 * Supplies a default decrypt that Base64-decodes the text, runs it through the given cipher in
 * decrypt mode and returns the result as a String.
 */
package app.crypto;

import java.security.InvalidKeyException;
import java.security.Key;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public interface Decrypter {

    default String decrypt(String ciphertext, Key key, Cipher cipher) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] decoded = Base64.getDecoder().decode(ciphertext);
        byte[] plain = cipher.doFinal(decoded);
        // The bytes are turned into a String with the platform default charset.
        return new String(plain);
    }
}
