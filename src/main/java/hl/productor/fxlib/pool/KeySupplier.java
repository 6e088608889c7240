package hl.productor.fxlib.pool;

import java.util.function.Supplier;

/**
 * Raw Supplier whose get always returns the same key, recording it with PoolManager again on every
 * call.
 */
public final class KeySupplier implements Supplier
{

    private final String key;

    public KeySupplier ( String key )
    {
        this.key = key;
    }


    @Override
    public final Object get ()
    {
        // The key itself is supplied; the manager call only sees it first
        PoolManager.recordKey ( this.key );
        return this.key;
    }

}
