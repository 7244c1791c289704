/*
 * Executes a write statement in the background through mGlobales.conexionMySQL, the same shared
 * connection DbConsulta reads from. Arguments are server, port, database, user, password and the
 * complete SQL text; anything after the sixth is ignored. The connection is reopened only when it
 * is missing or fails a one-second validity check. Returns true once executeUpdate completes, and
 * false if the connection could not be confirmed open or any exception was thrown.
 */
package com.example.edwingaleano.taquilla;

import android.os.AsyncTask;

import java.sql.DriverManager;
import java.sql.Statement;

public class DbIntertar extends AsyncTask<String,Void,Boolean> {

    @Override
    protected Boolean doInBackground(String...datos) {

        String SERVIDOR;
        String PUERTO;
        String BD;
        String USUARIO;
        String PASSWORD;
        String SQL;

        SERVIDOR = datos[0];
        PUERTO = datos[1];
        BD = datos[2];
        USUARIO = datos[3];
        PASSWORD = datos[4];
        SQL = datos[5];

        boolean estadoConexion  =  false;

        try {
            boolean bExiste = false;
            if (mGlobales.conexionMySQL != null) {
                if (mGlobales.conexionMySQL.isValid(1) == false) {
                    Class.forName("com.mysql.jdbc.Driver").newInstance();
                    // Five seconds, shorter than DbConsulta's 15. Because DriverManager holds it
                    // globally, it stays in force for later connects until another task changes
                    // it.
                    DriverManager.setLoginTimeout(5);
                    mGlobales.conexionMySQL = DriverManager.getConnection("jdbc:mysql://" + SERVIDOR + ":" + PUERTO + "/" + BD + "?autoReconnect=false&useSSL=false", USUARIO, PASSWORD);
                    if (mGlobales.conexionMySQL.isClosed() == false){
                        bExiste=true;
                    }
                }
                else
                {
                    bExiste = true;
                }
            }
            else
            {
                Class.forName("com.mysql.jdbc.Driver").newInstance();
                DriverManager.setLoginTimeout(5);
                mGlobales.conexionMySQL = DriverManager.getConnection("jdbc:mysql://" + SERVIDOR + ":" + PUERTO + "/" + BD + "?autoReconnect=false&useSSL=false", USUARIO, PASSWORD);
                if (mGlobales.conexionMySQL.isClosed() == false){
                    bExiste=true;
                }
            }
            if (bExiste){
                Statement st  =  mGlobales.conexionMySQL.createStatement();
                // The affected-row count is not kept, so true means the statement ran without
                // error even when it matched zero rows.
                st.executeUpdate(SQL);
                estadoConexion  =  true;
            }else{
                estadoConexion  =  false;
            }
        } catch (Exception e) {
        }

        return estadoConexion;
    }
}
