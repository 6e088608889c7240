package com.obsavel.videoeditor.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.obsavel.videoeditor.gsonentity.MaterialCategory;

/**
 * Remembers the version (ver_code) of each music category last seen on this device, so a newer
 * server version can be marked "new".
 */
public class MaterialCacheStore {
    private static final String PREFS_NAME = "material_category_cache";
    private final SharedPreferences prefs;

    public MaterialCacheStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The stored version of a category, 0 when it was never seen. */
    public int getCategoryVersion(int categoryId) {
        return prefs.getInt(String.valueOf(categoryId), 0);
    }

    public void saveCategory(MaterialCategory category) {
        prefs.edit().putInt(String.valueOf(category.getId()), category.getVer_code()).apply();
    }
}
