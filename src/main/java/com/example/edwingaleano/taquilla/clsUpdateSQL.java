package com.example.edwingaleano.taquilla;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class clsUpdateSQL {
    /**
     * Adds the columns titiqori and titurred to tatiquet only when missing, so it can run on every
     * start without failing on a second ALTER.
     */
    public void sActualizar(AdminSQLiteOpenHelper admin){

        String nombreCampo = "titiqori";
        String sql;
        // Abrir la base de datos en modo escritura
        SQLiteDatabase db = admin.getWritableDatabase();
        if(! campoExiste(db, nombreCampo, "tatiquet")) {
            sql = "ALTER TABLE tatiquet ADD COLUMN titiqori TEXT;";
            db.execSQL(sql);
        }

        nombreCampo = "titurred";
        if(! campoExiste(db, nombreCampo, "tatiquet")) {
            sql = "ALTER TABLE tatiquet ADD COLUMN titurred int;";
            db.execSQL(sql);
        }

    }

    //metodo para consultar las columnas de una tabla
    public boolean campoExiste(SQLiteDatabase db, String nombreCampo, String tabla) {
        boolean existe = false;


        Cursor cursor = db.rawQuery("PRAGMA table_info(" + tabla + ");", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Obtenemos el nombre de la columna actual
                String nombre = cursor.getString(cursor.getColumnIndex("name"));
                // Comprobamos si es igual al nombre de la columna buscada
                if (nombre.equals(nombreCampo)) {
                    // Los nombres coinciden, devolvemos true
                    existe = true;
                    break;
                }
            }
            // Cerrar el cursor
            cursor.close();
        }

        return existe;
    }
}
