package com.example.edwingaleano.taquilla;

import android.os.AsyncTask;

public class DbConexionSVR extends AsyncTask<String,Void,Boolean> {

    // Opens a new connection to datos {server, port, database, user, password}, replacing the one in mGlobales.conexionMySQLSVR.
    @Override
    protected Boolean doInBackground(String...datos) {
        mGlobales.conexionMySQLSVR = DbConexion.conectar(mGlobales.conexionMySQLSVR, datos);
        return DbConexion.abierta(mGlobales.conexionMySQLSVR);
    }

}
