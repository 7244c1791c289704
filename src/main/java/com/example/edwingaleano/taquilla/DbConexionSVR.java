package com.example.edwingaleano.taquilla;

import android.os.AsyncTask;

import java.sql.DriverManager;

public class DbConexionSVR extends AsyncTask<String,Void,Boolean> {

    // Opens a new connection to datos {server, port, database, user, password}, replacing the one in mGlobales.conexionMySQLSVR.
    @Override
    protected Boolean doInBackground(String...datos) {

        String SERVIDOR = datos[0];
        String PUERTO = datos[1];
        String BD = datos[2];
        String USUARIO = datos[3];
        String PASSWORD = datos[4];

        boolean estadoConexion  =  false;

        try {
            if (mGlobales.conexionMySQLSVR != null) {
                try {
                    mGlobales.conexionMySQLSVR.close();
                } catch (Exception e) {
                }
                mGlobales.conexionMySQLSVR = null;
            }
            Class.forName("com.mysql.jdbc.Driver").newInstance();
            DriverManager.setLoginTimeout(15);
            mGlobales.conexionMySQLSVR = DriverManager.getConnection("jdbc:mysql://" + SERVIDOR + ":" + PUERTO + "/" + BD + "?autoReconnect=false&useSSL=false", USUARIO, PASSWORD);
            estadoConexion = !mGlobales.conexionMySQLSVR.isClosed();
        } catch (Exception e) {
        }

        return estadoConexion;
    }

}
