/*
 * Holds the key and cipher that Decrypter.decrypt needs, plus a free-form label. initKey builds
 * the key from a secret string, and setCipher takes a cipher from the caller. Both getKey and
 * getCipher return null until their setter has run, so callers must call initKey and setCipher
 * before decrypting with getKey() and getCipher().
 */
package app.crypto;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CipherConfig implements Decrypter {
    /**
     * Set only by initKey, and each call replaces the previous key.
     */
    private Key key;
    private Cipher cipher;
    private String label = "PLACEHOLDER";


    // The key bytes are the digest of the encoded secret.
    private static SecretKeySpec deriveKey(String secret, String cipherName,
                                           String messageDigest, String encoding)
            throws UnsupportedEncodingException, NoSuchAlgorithmException {

        byte[] digest;

        // The encoding is a charset name, for example UTF-8; an unknown name throws
        // UnsupportedEncodingException.
        byte[] bytes = secret.getBytes(encoding);
        MessageDigest digester = MessageDigest.getInstance(
                messageDigest);
        // The key length equals the digest length, so SHA-256 gives a 32-byte key whatever the
        // secret's length.
        digest = digester.digest(bytes);
        // SecretKeySpec does not check the key length against the algorithm, so a length the
        // cipher rejects only fails later, at Cipher.init.
        return new SecretKeySpec(digest, cipherName);
    }

    public Cipher getCipher() {
        return cipher;
    }

    public void setLabel(String text) {
        this.label = text;
    }

    public void initKey(String secret, String cipherName, String digestName, String encoding) throws
            UnsupportedEncodingException, NoSuchAlgorithmException {

        key = deriveKey(secret, cipherName, digestName, encoding);
    }

    public void setCipher(Cipher cipher) {
        this.cipher = cipher;
    }

    public String getLabel() {
        return label;
    }

    public Key getKey() {
        return key;
    }
}
