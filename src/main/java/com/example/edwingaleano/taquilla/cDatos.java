/*
 * Keeps one JDBC connection to a MySQL server in the static Conexion, so every instance of this
 * class shares it. It also offers helpers for Android screens. MySQLConnection opens the
 * connection, ValidaConexion checks it, insertSQL checks it before running an update through it,
 * and closeConnection releases it. CargaCombo takes a separate path: it runs its query through
 * DbConsulta and reads the rows from mGlobales.resultSet. The other methods are standalone helpers
 * for a per-character XOR transform, a case-insensitive Spinner lookup and fixed-width text
 * alignment.
 */
package com.example.edwingaleano.taquilla;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class cDatos {
    public InputStream foto3 = getClass().getResourceAsStream("/imagenes/edit.png");
    /**
     * Static, so a connection opened by any instance is used by all of them. It stays null until
     * MySQLConnection succeeds.
     */
    public static Connection Conexion;

    public boolean MySQLConnection(String sIp, String user, String pass,String db_name,Context  context) {
        try {
            String driver = "com.mysql.jdbc.Driver";
            String urlMySQL = "jdbc:mysql://" + sIp + ":3306/";
            // Loading the driver class registers it with DriverManager before getConnection looks
            // up a driver for the URL.
            Class.forName(driver).newInstance();
            Conexion = DriverManager.getConnection(urlMySQL+db_name,user,pass);
            return true;
        } catch (ClassNotFoundException ex) {
            System.out.println("Error1:" + ex.getMessage());
            return false;
        } catch (SQLException ex) {
            System.out.println("Error2:" + ex.getMessage());
            return false;
        } catch (IllegalAccessException e) {
            System.out.println("Error3:" + e.getMessage());
            return false;
        } catch (InstantiationException e) {
            System.out.println("Error4:" + e.getMessage());
            return false;
        }
    }
    /**
     * Only SQLException is caught, so calling this before any connection was opened throws
     * NullPointerException instead of returning false.
     */
    public boolean closeConnection (){
        try {
            Conexion.close();
            return true;
        }
        catch (SQLException e){
            return false;
        }
    }

    public boolean ValidaConexion(){
        try {
           // A null connection counts as invalid without contacting the server. isValid(1) waits
           // at most one second for a reply.
           if (Conexion == null || Conexion.isValid(1)==false) return false;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns true only when the statement ran. With an invalid connection it shows a dialog and
     * returns false at once, without waiting for the answer, so the caller has to retry after OK
     * reconnects. SQL errors also give false, silently. The loop body runs at most once: it either
     * sets resp or returns.
     */
    public  boolean insertSQL(String Sql,String sIp, final String user,final String pass,final String db_name ,final Context  context) {
        boolean resp;
        resp = false;
        try {
            // Without a valid connection, offer to reconnect and insert nothing
            while (!resp) {
                if (ValidaConexion()) resp =true;
                else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Error de Conexión");
                    builder.setMessage("No se ha podido conectar, desea intentar realizar de nuevo la conexion")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Reconnecting only restores Conexion; the Sql passed to
                                    // insertSQL is not run again.
                                    MySQLConnection( sIp,  user, pass,db_name,context);
                                }

                            }).
                            setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    //Creating dialog box
                    AlertDialog alert = builder.create();
                    alert.show();
                    return false;
                }
            }

            Statement proceso = Conexion.createStatement();
            proceso.executeUpdate(Sql);

            return true;
        } catch (SQLException e) {
        }
        return false;
    }

    /**
     * XORs each char with 0x01, which flips its lowest bit: 'A' (65) becomes '@' (64) and 'B' (66)
     * becomes 'C' (67). Applying it twice gives back the input, so the same method undoes it.
     */
    public String Encriptar(String Texto){
        char[] TextoFin=new char[Texto.length()];
        for (Integer I = 0; I < Texto.length(); I++){

            int ascii = Texto.charAt(I);
            TextoFin[I]=(char)(ascii ^ 0x01);
        }
        String output1 = new String(TextoFin);
        return output1 ;


    }



    /**
     * Packs ip, port, database, user, password and query, in that order, into the six-slot array
     * handed to DbConsulta. When that reports success, each row's Columna value becomes a Spinner
     * item in result order. On failure or any exception, the Spinner keeps its previous adapter.
     */
    public void CargaCombo(Context context,Spinner Combo, String Sql,String Columna){
        String[] datos=new String[6];
        String user,password,puerto,ip,baseDatos;
        user=mGlobales.login;
        password=mGlobales.password;
        puerto = "3306";
        ip=mGlobales.Ip;
        baseDatos=mGlobales.bd;
        System.out.println(mGlobales.login+" - "+mGlobales.Ip+" - "+mGlobales.bd);
        datos[0] =ip;
        datos[1] = puerto;
        datos[2] = baseDatos;
        datos[3] =user;
        datos[4] = password;
        datos[5] = Sql;

        try {
            if (new DbConsulta().execute(datos).get()) {
                // Spinner Drop down elements
                List<String> list = new ArrayList<String>();
                // Rows are read from the shared mGlobales.resultSet that DbConsulta fills, not
                // from a value it returns.
                while (mGlobales.resultSet.next()) {
                    list.add(mGlobales.resultSet.getObject(Columna).toString());
                    System.out.println(mGlobales.resultSet.getObject(Columna).toString());
                }

                // Creating adapter for spinner
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item,list);

                // Drop down layout style
                dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

                // attaching data adapter to spinner
                Combo.setAdapter(dataAdapter);
            }
        }catch (Exception e){

        }

    }

    /**
     * The loop goes on after a match, so the last matching index wins. No match returns 0, the
     * same result as a match at position 0.
     */
    public static int obtenerPosicionItem(Spinner spinner, String texto) {
        int posicion = 0;
        // Recorre el spinner en busca del ítem que coincida con el parametro "texto"
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(texto)) {
                posicion = i;
            }
        }
        return posicion;
    }

    /**
     * CENTER pads only on the left, with half the free width rounded down: "ABC" with 10 Digitos
     * gets (10-3)/2 = 3 spaces, giving "   ABC" with no right padding. LEFT and RIGHT pad to
     * Digitos with %-Ns and %Ns and never shorten longer text. Any other Alineacion yields "".
     */
    public String FormatoTexto(String Texto,String Alineacion,int Digitos) {

        String textoFormateado="";
        int Espacios=0;
        if (Alineacion.equals("CENTER")) {
            // When Texto is at least Digitos long, Espacios is zero or negative and the text is
            // returned unpadded.
            Espacios=(Digitos - Texto.length())/2;

            textoFormateado = Espacios > 0 ? String.format("%" + Espacios + "s", "") : "";
            textoFormateado = textoFormateado + Texto;
        }
        if (Alineacion.equals("LEFT")) {
            Espacios = Digitos;
            textoFormateado = String.format(("%-" + Espacios + "s"), Texto);
        }
        if (Alineacion.equals("RIGHT")) {
            Espacios = Digitos;
            textoFormateado = String.format(("%" + Espacios + "s"), Texto);
        }
        System.out.println(textoFormateado);
       return textoFormateado;
    }
}
