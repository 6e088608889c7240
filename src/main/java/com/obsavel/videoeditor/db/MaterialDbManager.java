/*
 * Keeps downloaded materials in one SQLite table of material.db, one row per material id, and
 * reads and writes it through the inner MaterialDao, which opens the database on each call through
 * the helper's getReadableDatabase or getWritableDatabase. The first such call runs onCreate and
 * builds the table. insertMaterial turns a finished download into a Material and passes it to
 * saveMaterial, which replaces any row with the same id; getMaterialsByType maps rows back into
 * Material objects column by column.
 */
package com.obsavel.videoeditor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obsavel.videoeditor.gsonentity.Material;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's database of downloaded materials (themes, music, ...), reached through materialDao.
 */
public class MaterialDbManager extends SQLiteOpenHelper {
    private static final String DB_NAME = "material.db";
    private static final int DB_VERSION = 1;
    /**
     * Package-visible name of the single table; every query and write of the DAO goes to it.
     */
    static final String TABLE = "material";

    public final MaterialDao materialDao = new MaterialDao();

    public MaterialDbManager(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id INTEGER PRIMARY KEY makes id the table's rowid, so the material id is the key that
        // replace and delete match on.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, material_name TEXT, material_type INTEGER,"
                + " music_id INTEGER, save_path TEXT, ver_code INTEGER, is_pro INTEGER, material_icon TEXT,"
                + " material_pic TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * An inner class, so each DAO belongs to one helper instance and uses that helper's databases.
     */
    public class MaterialDao {

        /** Downloaded materials of one type (5 = camera theme), in the order they were stored. */
        public List<Material> getMaterialsByType(int type) {
            List<Material> list = new ArrayList<Material>();
            // Ordering by rowid orders by id, because id aliases rowid: materials with ids 30, 4
            // and 12 come back as 4, 12, 30. A type with no rows gives an empty list.
            Cursor cursor = getReadableDatabase().query(TABLE, null, "material_type = ?",
                    new String[]{String.valueOf(type)}, null, null, "rowid");
            try {
                while (cursor.moveToNext()) {
                    Material material = new Material();
                    // getColumnIndexOrThrow throws IllegalArgumentException if a column is
                    // missing; the finally block still closes the cursor.
                    material.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                    material.setMaterial_name(cursor.getString(cursor.getColumnIndexOrThrow("material_name")));
                    material.setMaterial_type(cursor.getInt(cursor.getColumnIndexOrThrow("material_type")));
                    material.setMusic_id(cursor.getInt(cursor.getColumnIndexOrThrow("music_id")));
                    material.setSave_path(cursor.getString(cursor.getColumnIndexOrThrow("save_path")));
                    material.setVer_code(cursor.getInt(cursor.getColumnIndexOrThrow("ver_code")));
                    material.setIs_pro(cursor.getInt(cursor.getColumnIndexOrThrow("is_pro")));
                    material.setMaterial_icon(cursor.getString(cursor.getColumnIndexOrThrow("material_icon")));
                    material.setMaterial_pic(cursor.getString(cursor.getColumnIndexOrThrow("material_pic")));
                    list.add(material);
                }
            } finally {
                cursor.close();
            }
            return list;
        }

        /** The sort number for the next material of a type: one more than those stored. */
        public int getMaterialSort(int type) {
            Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE material_type = ?",
                    new String[]{String.valueOf(type)});
            try {
                // COUNT(*) with no GROUP BY always yields one row, so with three rows of type 5
                // stored the result is 4.
                return cursor.moveToFirst() ? cursor.getInt(0) + 1 : 1;
            } finally {
                cursor.close();
            }
        }

        /** Stores a finished download: its payload lies at sFilePath/sFileName + "material". */
        public void insertMaterial(com.obsavel.videoeditor.gsonentity.SiteInfoBean bean) {
            Material material = new Material();
            // materialID is a String; a value that is not a decimal integer makes parseInt throw
            // NumberFormatException, and nothing is stored.
            material.setId(Integer.parseInt(bean.materialID));
            material.setMaterial_name(bean.materialName);
            material.setMaterial_type(bean.materialType);
            // No separator goes before "material": sFilePath "/d" with sFileName "x" gives
            // "/d/xmaterial".
            material.setSave_path(bean.sFilePath + java.io.File.separator + bean.sFileName + "material");
            material.setVer_code(bean.materialVerCode);
            saveMaterial(material);
        }

        public void deleteMaterial(int id) {
            getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
        }

        /** Stores (or replaces) a downloaded material. */
        public void saveMaterial(Material material) {
            ContentValues values = new ContentValues();
            values.put("id", material.getId());
            values.put("material_name", material.getMaterial_name());
            values.put("material_type", material.getMaterial_type());
            values.put("music_id", material.getMusic_id());
            values.put("save_path", material.getSave_path());
            values.put("ver_code", material.getVer_code());
            values.put("is_pro", material.getIs_pro());
            values.put("material_icon", material.getMaterial_icon());
            values.put("material_pic", material.getMaterial_pic());
            // replace removes any row with the same id before inserting, so every column is
            // rewritten; on an SQL error it returns -1 instead of throwing.
            getWritableDatabase().replace(TABLE, null, values);
        }
    }
}
