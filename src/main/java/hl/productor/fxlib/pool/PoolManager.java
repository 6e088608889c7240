package hl.productor.fxlib.pool;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Notes the keys handed out by KeySupplier.
 */
public class PoolManager {

    static final Set<String> keys = ConcurrentHashMap.newKeySet();

    public static void recordKey(String key) {
        keys.add(key);
    }
}
