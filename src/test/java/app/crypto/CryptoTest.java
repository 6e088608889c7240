/*
 * Tests two helpers. CipherConfig builds a key by digesting a passphrase encoded in a named
 * charset, then decrypts Base64 text with a supplied cipher. Reflector wraps a target object or
 * class and replaces it with the result of each method call, field read or constructor call, so
 * calls chain. Box and Wrapper are fixtures with private, public, static and inner-constructor
 * members for it to reach.
 */
package app.crypto;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;

import org.junit.Test;

public class CryptoTest {

    /** "hello, world" under AES/ECB/PKCS5Padding with the key SHA-256("secret"). */
    static final String CIPHERTEXT = "KHaHUhjLGYB3n2VWxKncsQ==";

    @Test
    public void decryptsBase64TextWithTheDerivedKey() throws Exception {
        CipherConfig config = new CipherConfig();
        config.initKey("secret", "AES", "SHA-256", "UTF-8");
        // SHA-256 yields 32 bytes, so the AES key is 256 bits.
        assertEquals(32, config.getKey().getEncoded().length);
        config.setCipher(Cipher.getInstance("AES/ECB/PKCS5Padding"));
        assertEquals("hello, world", config.decrypt(CIPHERTEXT, config.getKey(), config.getCipher()));
        // the same cipher is re-initialised on every call
        assertEquals("hello, world", config.decrypt(CIPHERTEXT, config.getKey(), config.getCipher()));

        CipherConfig other = new CipherConfig();
        other.initKey("other", "AES", "SHA-256", "UTF-8");
        try {
            // A key from another passphrase fails the padding check instead of returning garbage
            // text.
            config.decrypt(CIPHERTEXT, other.getKey(), config.getCipher());
            fail();
        } catch (BadPaddingException expected) {
        }
        try {
            // The charset name is checked when the passphrase is turned into bytes, so an unknown
            // name raises UnsupportedEncodingException.
            other.initKey("secret", "AES", "SHA-256", "no-such-charset");
            fail();
        } catch (java.io.UnsupportedEncodingException expected) {
        }
    }

    /**
     * Has a private add and a public items so tests can show which access each call style allows.
     */
    static class Box {
        private final List<String> items = new ArrayList<>();
        public final String label = "box";

        /**
         * Returns this so Reflector's target stays a Box after the call.
         */
        private Box add(String item, int count) {
            for (int i = 0; i < count; i++) items.add(item);
            return this;
        }

        public List<String> items() {
            return items;
        }

        static String describe(Boolean flag) {
            return "flag=" + flag;
        }
    }

    /**
     * Private constructor taking the enclosing test and a value, the shape wrapInstance is tested
     * against.
     */
    static class Wrapper {
        final Object parent;
        final Object inner;

        private Wrapper(CryptoTest parent, String inner) {
            this.parent = parent;
            this.inner = inner;
        }
    }

    @Test
    public void reflectorChainsCallsReadsAndConstructors() throws Exception {
        Reflector r = new Reflector(new Box());
        // invokeMethod reaches the private method, and the boxed 2 matches the int parameter.
        r.invokeMethod("add", "x", 2);
        assertTrue(r.getTarget() instanceof Box);
        r.callMethod("items");
        assertEquals("[x, x]", r.getTarget().toString());
        // Chains onto the list returned by items, so the target becomes the Integer 2.
        r.callMethod("size");
        assertEquals(2, r.getTarget());

        Reflector field = new Reflector(new Box());
        field.readField("label");
        assertEquals("box", field.getTarget());
        // Builds the named class with the given outer instance first and the current target,
        // "box", second.
        field.wrapInstance(Wrapper.class.getName(), this);
        assertSame(this, ((Wrapper) field.getTarget()).parent);
        assertEquals("box", ((Wrapper) field.getTarget()).inner);

        Reflector statics = new Reflector(Box.class);
        statics.invokeMethod("describe", true);
        assertEquals("flag=true", statics.getTarget());
        // findMethod also searches superclasses, finding toString on Object; findDeclaredMethod
        // sees only the class's own declarations and returns null otherwise.
        assertNotNull(statics.findMethod(ArrayList.class, "size"));
        assertNull(statics.findDeclaredMethod(Box.class, "toString"));
        assertEquals(Object.class, statics.findMethod(Box.class, "toString").getDeclaringClass());
    }

    @Test
    public void reflectorErrors() throws Exception {
        try {
            // A Long does not match the int parameter. The message lists the class, method and
            // argument type names.
            new Reflector(new Box()).invokeMethod("add", "x", 2L);
            fail();
        } catch (NoSuchMethodException e) {
            assertEquals(Box.class.getName() + "#add(java.lang.String, java.lang.Long)", e.getMessage());
        }
        try {
            // callMethod refuses private methods with IllegalAccessException, unlike invokeMethod.
            new Reflector(new Box()).callMethod("add", "x", 1);
            fail();
        } catch (IllegalAccessException expected) {
        }
        try {
            // Exceptions thrown by the target method come back wrapped in
            // InvocationTargetException.
            new Reflector(new ArrayList<>()).invokeMethod("get", 3);
            fail();
        } catch (InvocationTargetException e) {
            assertTrue(e.getCause() instanceof IndexOutOfBoundsException);
        }
        try {
            new Reflector(null).invokeMethod("x");
            fail();
        } catch (AssertionError expected) {
        }
    }
}
