/*
 * Holds process-wide mutable state that the screens share through static fields. This covers
 * remote database settings and JDBC handles, the logged-in user, the agency, cash box, printer and
 * shift, and hand-off values one screen sets before another reads them. Examples are sNumeroDespa
 * and sRutaDespac, set by listaredimir and read by frmtiquetesexternos, and sNumInterno, read by
 * imprimirplanilla. The String fields start empty and are filled at runtime. Nothing here enforces
 * the order of those writes, so a screen that reads a value too early sees "" or the previous one.
 */
package com.example.edwingaleano.taquilla;

import android.content.Context;

import java.sql.Connection;
import java.sql.ResultSet;

public class mGlobales {


    public static String sVersionSistema = "22";
    public static String sCargaVersionSistema = "";

    public static impresion imp=new impresion();

    public static Connection conexionMySQL;
    public static Connection conexionMySQLSVR;
    public static ResultSet resultSet = null;
    public static ResultSet resultSetSVR = null;

    public static Context contextGeneral;

    //Servidor de soporte (proyectos); la propiedad de sistema taquilla.servidor lo cambia
    public static String sServidorSoporte = System.getProperty("taquilla.servidor", "203.0.113.10");

    //Configuracion Banco de datos
    public static String Ip= sServidorSoporte;

    public static String bd= "tt_armenia";
    public static String sTipoConfiguracion;

    /**
     * 3306 is the standard MySQL port, used together with Ip, bd, login and password to reach the
     * remote database behind conexionMySQL.
     */
    public static String puerto = "3306";
    public static String login = "DB_USER_PLACEHOLDER";
    public static String password = "DB_PASSWORD_PLACEHOLDER";

    public static cDatos db=new cDatos();
    // Usuario del sistema.
    public static String sUsuarioSys = "";
    public static String sNombreSys = "";
    public static String sCedulaSys = "";

    //Configuracion Servidor
     public static String sServer = "";

    //Agegncia por defecto
    public static String sAgencia = "";
    //Caja de venta
    public static String sCaja = "";
    //Impresora de tiquetes
    public static String sImpresora = "";
    //Numero inial del despacho
    public static String sNumIniDes = "";
    public static String sNumIniTiq = "";
    public static String sNumIniEgr = "";
    public static String sNumIniEgrAfi = "";
    public static String sNumIniEnc = "";
    public static String sNumIniTur = "";


    public static boolean estadohilo = false;

    public static String sNumInterno = "";
    public static String sAgenciExt = "";
    /**
     * sTiqueteRedimir and sAgenciaRedimir are bound as query parameters by listaredimir. Left
     * empty, they match no ticket, and the "no fare" alert is shown.
     */
    public static String sTiqueteRedimir = "";
    public static String sAgenciaRedimir = "";
    /**
     * Written by listaredimir when a dispatch is tapped, and used by frmtiquetesexternos as the
     * ticoddep filter.
     */
    public static String sNumeroDespa = "";
    public static String sRutaDespac = "";
    public static String sAgenciDespa= "";
    public static String sFechaDespa= "";
    public static String sOperaDespa= "";
    public static String sNomAge= "";
    public static String sMensaje= "";
    public static String sNomCaj= "";
    public static String sNomCiuOri= "";
    public static String sCodCiuOri= "";
    public static String sCodIme= "";  //Codigo del Iemi
    public static String stipoTiq= "";
    public static String scodCli= "";  //Codigo del Cliente
    public static String sVDV= "";

    public static String sVDC= "";
    public static String sVOL= "";
    public static String sCPE= "";
    public static String sUUS= "";
    public static String sTCE= "";

    public static String sClienteDefecto= "222222222222";  //Codigo del Cliente
    public static int iContador = 0;

    /**
     * Written into titurred when listaredimir redeems a ticket, so the redemption records the
     * shift active at that moment.
     */
    public static String sNumTurno = "";
    public static String sFacturaElectronica = "S";

    public static int iUltimoId=0;





    //coneccion global a la impresora en bluetooth
    public static BluetoothPrinter bluetoothPrinter = new BluetoothPrinter();

}
