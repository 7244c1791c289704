/*
 * Executes a parameterized write on the second shared connection, mGlobales.conexionMySQLSVR, and
 * records the database-generated key in mGlobales.iUltimoId. The first six arguments hold the
 * connection details and SQL text. Later arguments are bound to placeholders 1, 2 and onward in
 * order. The connection is reused while valid and reopened otherwise. Unlike the other tasks, it
 * closes its statement, prints the exception message and explicitly returns false when anything
 * throws.
 */
package com.example.edwingaleano.taquilla;

import android.os.AsyncTask;

import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class DbIntertarSVR extends AsyncTask<String,Void,Boolean> {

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
            if (mGlobales.conexionMySQLSVR != null) {
                if (mGlobales.conexionMySQLSVR.isValid(1) == false) {
                    Class.forName("com.mysql.jdbc.Driver").newInstance();
                    mGlobales.conexionMySQLSVR = DriverManager.getConnection("jdbc:mysql://" + SERVIDOR + ":" + PUERTO + "/" + BD + "?autoReconnect=false&useSSL=false", USUARIO, PASSWORD);
                    if (mGlobales.conexionMySQLSVR.isClosed() == false){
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
                mGlobales.conexionMySQLSVR = DriverManager.getConnection("jdbc:mysql://" + SERVIDOR + ":" + PUERTO + "/" + BD + "?autoReconnect=false&useSSL=false", USUARIO, PASSWORD);
                if (mGlobales.conexionMySQLSVR.isClosed() == false){
                    bExiste=true;
                }
            }
            if (bExiste){
                // RETURN_GENERATED_KEYS is what lets getGeneratedKeys below return the
                // auto-increment value of an inserted row.
                PreparedStatement st  =  mGlobales.conexionMySQLSVR.prepareStatement(SQL,Statement.RETURN_GENERATED_KEYS);
                for (int i = 6; i < datos.length; i++) st.setString(i - 5, datos[i]); // valores de los ? de la sentencia
                st.executeUpdate();
                ResultSet rs = st.getGeneratedKeys();
                // When no key is produced, such as for an update, iUltimoId keeps its earlier
                // value, so it alone does not show whether this call created a row.
                if (rs.next()) {
                    mGlobales.iUltimoId = rs.getInt(1);
                }
                st.close();
                estadoConexion  =  true;
            }else{
                estadoConexion  =  false;
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
            estadoConexion  =  false;
        }

        return estadoConexion;
    }
}
