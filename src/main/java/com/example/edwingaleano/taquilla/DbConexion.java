package com.example.edwingaleano.taquilla;

import android.os.AsyncTask;

import java.sql.DriverManager;

public class DbConexion extends AsyncTask<String,Void,Boolean> {

    // Opens a new connection to datos {server, port, database, user, password}, replacing the one in mGlobales.conexionMySQL.
    @Override
    protected Boolean doInBackground(String...datos) {

        String SERVIDOR = datos[0];
        String PUERTO = datos[1];
        String BD = datos[2];
        String USUARIO = datos[3];
        String PASSWORD = datos[4];

        boolean estadoConexion  =  false;

        try {
            if (mGlobales.conexionMySQL != null) {
                try {
                    mGlobales.conexionMySQL.close();
                } catch (Exception e) {
                }
                mGlobales.conexionMySQL = null;
            }
            Class.forName("com.mysql.jdbc.Driver").newInstance();
            DriverManager.setLoginTimeout(15);
            mGlobales.conexionMySQL = DriverManager.getConnection("jdbc:mysql://" + SERVIDOR + ":" + PUERTO + "/" + BD + "?autoReconnect=false&useSSL=false", USUARIO, PASSWORD);
            estadoConexion = !mGlobales.conexionMySQL.isClosed();
        } catch (Exception e) {
        }

        return estadoConexion;
    }

}
