/*
 * Static helpers used across the pool code: a shared null-rejecting consumer, decimal parsing over
 * a char range, an unchecked cast, quiet closing with error logging, and boolean system-property
 * and argument checks. The static block sets every shared field once, when the class loads.
 */
package hl.productor.fxlib.pool;

import hl.productor.fxlib.log.Logger;

import java.nio.ByteBuffer;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import ma.async.Promise;
import ma.result.SilentException;

public class Utils 
{
    public static final Promise<ByteBuffer> bufferPool;
    public static final Consumer<Object> nonNull;
    static AtomicInteger idCounter;
    static byte[] randomBytes;
    
    static 
    {
        bufferPool = SilentException.failedPromise ();
        nonNull = obj -> 
        {
            if (obj == null)
            {
                throw new NullPointerException ();
            }
        };

        idCounter = new AtomicInteger(0);
        randomBytes = new byte[16];
        // Fills the 16-byte array once per class load, so its contents differ between runs.
        ThreadLocalRandom.current().nextBytes(randomBytes);
    }

    /**
     * Parses cs from index i up to, but not including, i2; for example "42" gives 4*10+2 = 42, an
     * empty range gives 0, and any non-digit returns -1 at once.
     */
    public static int parseDigits (char[] cs, int i, int i2)
    {
        int n = 0;
        while (i < i2)
        {
            char c = cs[i];
            if (c < '0' || c > '9')
            {
                return -1;
            }
            int n2 = c - 48;
            // No overflow check, so very long digit runs wrap as int arithmetic.
            n = n * 10 + n2;
            ++i;
        }
        return n;
    }

    public static <T> T cast (Object obj)
    {
        return (T) obj;
    }


    public static void logUnexpectedError (Logger logger, Throwable throwable)
    {
        logger.error ("Unexpected error: %s", throwable);
    }

    /**
     * Any Exception from close is logged and swallowed rather than rethrown; Errors still
     * propagate.
     */
    public static void closeQuietly (AutoCloseable autoCloseable, Logger logger)
    {
        try
        {
            autoCloseable.close ();
        }
        catch (Exception exception)
        {
            Utils.logUnexpectedError (logger, exception);
        }
    }

    /**
     * bl is the default when the property is unset; any set value other than "true", in any case
     * (such as "yes"), gives false.
     */
    public static boolean getBooleanProperty (boolean bl, String string)
    {
        String string2 = System.getProperty (string);
        if (string2 == null)
        {
            return bl;
        }
        return "true".equalsIgnoreCase (string2);
    }

    public static void requireProperty (boolean bl, String string)
    {
        if (bl == false)
        {
            throw new IllegalArgumentException ("required: " + string);
        }
    }

    
}
