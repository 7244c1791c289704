package com.example.edwingaleano.taquilla;

import android.os.AsyncTask;

import java.sql.Connection;
import java.sql.DriverManager;

public class DbConexion extends AsyncTask<String,Void,Boolean> {

    // Opens a new connection to datos {server, port, database, user, password}, replacing the one in mGlobales.conexionMySQL.
    @Override
    protected Boolean doInBackground(String...datos) {
        mGlobales.conexionMySQL = conectar(mGlobales.conexionMySQL, datos);
        return abierta(mGlobales.conexionMySQL);
    }

    // Closes anterior and opens a connection to datos {server, port, database, user, password}; null when it cannot.
    static Connection conectar(Connection anterior, String...datos) {
        if (anterior != null) {
            try {
                anterior.close();
            } catch (Exception e) {
            }
        }
        try {
            Class.forName("com.mysql.jdbc.Driver").newInstance();
            DriverManager.setLoginTimeout(15);
            return DriverManager.getConnection("jdbc:mysql://" + datos[0] + ":" + datos[1] + "/" + datos[2] + "?autoReconnect=false&useSSL=false", datos[3], datos[4]);
        } catch (Exception e) {
            return null;
        }
    }

    static boolean abierta(Connection conexion) {
        try {
            return !conexion.isClosed();
        } catch (Exception e) {
            return false;
        }
    }

}
