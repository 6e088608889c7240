/*
 * Turns each Connection into a Channel implemented as a TimedSession, giving it an id from
 * Clock.timeSupplier and the two windows built once in the constructor.
 */
package ma.net;

import hl.productor.fxlib.pool.Clock;
import hl.productor.fxlib.pool.Window;

import java.util.function.Supplier;

public class SessionFactory
{
    final Supplier<Long> idSupplier;

    final Window readWindow;

    final Window writeWindow;

    public SessionFactory ( int sizeRead, int sizeWrite )
    {
        idSupplier = Clock.timeSupplier;

        readWindow = Window.of ( sizeRead );

        writeWindow = Window.of ( sizeWrite );
    }

    public Channel create (Connection conn)
    {
        long sessionId = idSupplier.get ();

        // Every session from this factory receives the same readWindow and writeWindow instances.
        Channel session = new TimedSession ( conn, sessionId, readWindow, writeWindow );

        return session;
    }

}
