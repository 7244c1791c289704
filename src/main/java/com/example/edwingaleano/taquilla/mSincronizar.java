/*
 * Refreshes a local SQLite database named "administracion" from a remote MySQL server and from
 * JSON web responses, and adds a few small helpers. Most loaders build a SQL string and pass it,
 * with the connection settings from mGlobales, to DbConsulta in a six-slot array. They wait for
 * the task's Boolean result, read the shared mGlobales.resultSet, empty the matching local table
 * and refill it with one multi-row INSERT or with one insert per row. The JSON methods fetch a URL
 * through HttpHandler and write the objects of a named array into SQLite, into text fields or into
 * a return value. mGlobales must already hold login, password, Ip, bd and, for the queries
 * filtered by agency, sAgencia; because every MySQL loader reads the same static resultSet, they
 * have to run one after another. The loaders that query MySQL catch any exception inside their try
 * block and report it as false, or as a code string in Cargatiquete.
 */
package com.example.edwingaleano.taquilla;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.material.textfield.TextInputEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no data of its own beyond the log tag. Connection settings, the agency code and the rows
 * of the last remote query all live in static fields of mGlobales, so any instance sees the same
 * values, and a new instance per call behaves exactly like a shared one.
 */
public class mSincronizar {
    /**
     * The log tag used by the JSON methods is MainActivity's simple class name, not this class's,
     * so their log lines appear under that tag.
     */
    private String TAG = MainActivity.class.getSimpleName();

    /**
     * Returns null and the empty string unchanged, and otherwise drops only the final character.
     * The loaders use it to strip the comma that follows the last value group. For example,
     * "(?,?,?,?),(?,?,?,?)," becomes "(?,?,?,?),(?,?,?,?)", and the caller then appends ";".
     */
    public static String removeLastChar(String s) {
        if (s == null || s.length() == 0) {
            return s;
        }
        return s.substring(0, s.length()-1);
    }
    /**
     * Reports whether the remote join of tadespac with tadetdes has at least one row that also
     * meets sCriterioBusqueda. The criterion is pasted after the fixed join conditions, so it must
     * be empty or start with a connector such as " and dpcoddep = 5". A bare "dpcoddep = 5" would
     * produce invalid SQL, and the resulting exception comes back as false. The method also
     * returns false when the query task reports false or when no row matches.
     */
    public boolean Sincronizar(String sCriterioBusqueda) {
        boolean Resultado = false;
        String[] datos = new String[6]; // 0: IP , 1:Puerto , 2: Base , 3: Usuario , 4: Password, 5: Consulta
        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;
        // Selecting the constant 1 means only the existence of a joined row matters; no column of
        // either table is read.
        String Sql = "SELECT 1 FROM tadespac,tadetdes where  dpcoddep = ddcoddes and dpfecdep = ddfecdes  and dpcodage = ddcodage and dpcodope = ddcodope " + sCriterioBusqueda;
        System.out.println(Sql);

        datos[0] = ip;
        datos[1] = puerto;
        datos[2] = baseDatos;

        try { //si puedo hacer una conexión
            datos[3] = user;
            datos[4] = password;
            datos[5] = Sql;
            System.out.println(mGlobales.conexionMySQL);
            // get() waits for the task's Boolean result. Only when that result is true are the
            // rows read, and the loop relies on mGlobales.resultSet holding the rows of this query
            // at that moment.
            if(new DbConsulta().execute(datos).get()) {
                // Each row overwrites Resultado, so the last row decides the result. Every row
                // carries the value 1, so one row or more yields true, and zero rows leave the
                // initial false in place.
                while(mGlobales.resultSet.next())
                {
                    // La consulta solo devuelve la columna "1"
                    if (mGlobales.resultSet.getObject(1).toString().equals("1")) {
                        Resultado = true;
                    } else {
                        Resultado = false;
                    }
                }
            } else { //si no
                return false;
            }

        } catch(Exception e) {
            return false;
        }
        return Resultado;
    }

    /**
     * Replaces the local seusuario table with the remote seusuario rows that taageusu links to the
     * agency in mGlobales.sAgencia and whose usestusu is 'A'. Unlike most loaders, it takes the
     * helper from the caller and binds the values as statement parameters rather than writing them
     * into the SQL text, so stored strings arrive exactly as read. It returns false if the task
     * reports false or anything throws. A throw after the delete leaves the local table empty,
     * because the single INSERT only runs after the loop has finished.
     */
    public boolean CargarUsuarios(Context context, AdminSQLiteOpenHelper admin) {

        boolean Resultado = true;
        String[] datos = new String[6]; // 0: IP , 1:Puerto , 2: Base , 3: Usuario , 4: Password, 5: Consulta
        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;
        String Sql = "SELECT uscodusu,usnomusu,uspasusu,uscedusu FROM seusuario,taageusu WHERE uscodusu=aucodusu and aucodage = '" + mGlobales.sAgencia +"' and usestusu='A'";
        System.out.println(Sql);

        datos[0] = ip;
        datos[1] = puerto;
        datos[2] = baseDatos;
        datos[3] = user;
        datos[4] = password;
        datos[5] = Sql;
        try { //si puedo hacer una conexión
            System.out.println(mGlobales.conexionMySQL);
            if(new DbConsulta().execute(datos).get()) {
                SQLiteDatabase bd = admin.getWritableDatabase();
                // The delete runs before any remote row is read, so every later failure returns
                // false with seusuario already cleared. cant, the number of rows deleted, is only
                // printed.
                int cant = bd.delete("seusuario",null,null);
                System.out.println(cant);
                String mQuery = " INSERT INTO seusuario (uscodusu,usnomusu,uspasusu,uscedusu) VALUES ";
                String mQuery0 = "";
                List<String> valores = new ArrayList<String>(); // los datos van como parametros de la sentencia
                while(mGlobales.resultSet.next())
                {
                    // Each row adds one "(?,?,?,?)" group and a trailing comma, and pushes its
                    // four values onto valores in column order. For two rows, mQuery0 becomes
                    // "(?,?,?,?),(?,?,?,?)," and valores holds eight strings, one for each
                    // placeholder.
                    mQuery0 = mQuery0 + "(?,?,?,?)" ;
                    // JDBC getObject returns null for a SQL NULL, and toString on that null
                    // throws; the catch then turns this into a false result.
                    valores.add(mGlobales.resultSet.getObject("uscodusu").toString());
                    valores.add(mGlobales.resultSet.getObject("usnomusu").toString());
                    valores.add(mGlobales.resultSet.getObject("uspasusu").toString());
                    valores.add(mGlobales.resultSet.getObject("uscedusu").toString());
                    mQuery0 = mQuery0 + ",";
                }
                // With no remote rows, nothing is compiled, so an empty result leaves seusuario
                // empty and the method still returns true.
                if (valores.size() > 0) {
                    mQuery0 = removeLastChar(mQuery0);
                    mQuery0 = mQuery0 + ";";
                    mQuery = mQuery + mQuery0;
                    System.out.println("mQuery: " +  mQuery);
                    SQLiteStatement statement = bd.compileStatement(mQuery);
                    // bindAllArgsAsStrings fills the placeholders from index 1 upward in list
                    // order, which is why the list must hold exactly four values per row, in the
                    // same column order as the INSERT.
                    statement.bindAllArgsAsStrings(valores.toArray(new String[0]));
                    statement.execute();
                }

            } else { //si no
                return false;

            }

        } catch(Exception e) {
            Resultado = false;
        }
        return Resultado;
    }

    /**
     * Replaces the local tadiseno table with every remote tadiseno row in one multi-row INSERT. On
     * the server, difotdis goes through TO_BASE64 and ifnull, so it arrives as base64 text or as
     * an empty string rather than as binary data or NULL, and its toString call cannot hit null.
     * Values are written between single quotes with no escaping, so the statement compiles only
     * while no value contains a single quote; otherwise the catch returns false after the delete.
     */
    public boolean CargarDisenos(Context context ) {

        boolean Resultado = true;
        String[] datos = new String[6]; // 0: IP , 1:Puerto , 2: Base , 3: Usuario , 4: Password, 5: Consulta
        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;
        String Sql = "SELECT dicoddis,dinomdis,dinumpu,ifnull(TO_BASE64(difotdis),'') as difotdis FROM tadiseno";
        System.out.println(Sql);

        datos[0] = ip;
        datos[1] = puerto;
        datos[2] = baseDatos;
        datos[3] = user;
        datos[4] = password;
        datos[5] = Sql;
        try { //si puedo hacer una conexión
            if(new DbConsulta().execute(datos).get()) {
                // A fresh helper is opened here on "administracion", version 1, which are the same
                // name and version that every method of this class that opens its own helper uses.
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);             SQLiteDatabase bd = admin.getWritableDatabase();
                bd.delete("tadiseno",null,null);
                String mQuery = "INSERT INTO tadiseno (dicoddis,dinomdis,dinumpu,difotdis) VALUES ";
                String mQuery0 = "";
                int iReg = 0;
                while(mGlobales.resultSet.next())
                {
                    // Each row becomes one group of four quoted values followed by a comma. For
                    // example, codes 7 and 40 give a group starting ('7', and containing '40', and
                    // the trailing comma of the last group is removed after the loop.
                    mQuery0 = mQuery0 + "('" + mGlobales.resultSet.getObject("dicoddis").toString() + "',"  ;
                    mQuery0 = mQuery0 + "'" + mGlobales.resultSet.getObject("dinomdis").toString() + "',"  ;
                    mQuery0 = mQuery0+ "'"+ mGlobales.resultSet.getObject("dinumpu").toString() + "',";
                    mQuery0 = mQuery0 + "'" + mGlobales.resultSet.getObject("difotdis").toString()+ "')" ;
                    mQuery0 = mQuery0 + ",";
                    iReg = iReg + 1;
                }
                // iReg counts the rows so that an empty result skips compiling an INSERT with no
                // VALUES list. The table is then left empty and the method returns true.
                if (iReg > 0) {
                    mQuery0 = removeLastChar(mQuery0);
                    mQuery0 = mQuery0 + ";";
                    mQuery = mQuery + mQuery0;
                    System.out.println("mQuery: " +  mQuery);
                    SQLiteStatement statement = bd.compileStatement(mQuery);
                    statement.execute();
                }
                bd.close();
            } else { //si no
                return false;
            }
        } catch(Exception e) {
            Resultado = false;
        }
        return Resultado;
    }

    /**
     * Follows the same steps as CargarDisenos for tadetdis: the whole remote table replaces the
     * local one in a single multi-row INSERT, with all six columns, including ddposx and ddposy,
     * written as quoted text. No column is wrapped in ifnull, so a NULL in any of them throws
     * during the loop and the method returns false, leaving tadetdis empty.
     */
    public boolean CargarDetaDiseno(Context context ) {

        boolean Resultado = true;
        String[] datos = new String[6]; // 0: IP , 1:Puerto , 2: Base , 3: Usuario , 4: Password, 5: Consulta
        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;
        String Sql = "SELECT ddcoddis,ddnumpue,ddposx,ddposy,ddtipddi,dddisdis FROM tadetdis";
        System.out.println(Sql);

        datos[0] = ip;
        datos[1] = puerto;
        datos[2] = baseDatos;
        datos[3] = user;
        datos[4] = password;
        datos[5] = Sql;
        try { //si puedo hacer una conexión
            if(new DbConsulta().execute(datos).get()) {
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);             SQLiteDatabase bd = admin.getWritableDatabase();
                // The delete has no WHERE clause, so every local tadetdis row is removed before
                // the remote rows are read.
                bd.delete("tadetdis",null,null);
                String mQuery = "INSERT INTO tadetdis (ddcoddis,ddnumpue,ddposx,ddposy,ddtipddi,dddisdis) VALUES ";
                String mQuery0 = "";
                int iReg = 0;
                while(mGlobales.resultSet.next())
                {
                    mQuery0 = mQuery0 + "('" + mGlobales.resultSet.getObject("ddcoddis").toString() + "',"  ;
                    mQuery0 = mQuery0 + "'" + mGlobales.resultSet.getObject("ddnumpue").toString() + "',"  ;
                    mQuery0 = mQuery0+ "'"+ mGlobales.resultSet.getObject("ddposx").toString() + "',";
                    mQuery0 = mQuery0 + "'" + mGlobales.resultSet.getObject("ddposy").toString() + "',";
                    mQuery0 = mQuery0+ "'"+ mGlobales.resultSet.getObject("ddtipddi").toString() + "',";
                    mQuery0 = mQuery0+ "'"+ mGlobales.resultSet.getObject("dddisdis").toString() + "')" ;
                    mQuery0 = mQuery0 + ",";
                    iReg = iReg + 1;
                }
                if (iReg > 0) {
                    mQuery0 = removeLastChar(mQuery0);
                    mQuery0 = mQuery0 + ";";
                    mQuery = mQuery + mQuery0;
                    System.out.println("mQuery: " +  mQuery);
                    SQLiteStatement statement = bd.compileStatement(mQuery);
                    statement.execute();
                }
                bd.close();
            } else { //si no
                return false;
            }
        } catch(Exception e) {
            Resultado = false;
        }
        return Resultado;
    }

    /**
     * Replaces the local taagenci table with the remote taagenci rows whose agestage is 'A',
     * joined to taciudad. Each row therefore carries the city code cicodciu as agcodciu and
     * cinomciu as agnomciu. agmenage and agcodime pass through IFNULL so that their toString calls
     * receive an empty string; a NULL in any other selected column throws, and the method returns
     * false. Like CargarUsuarios, it writes through the helper the caller supplies.
     */
    public boolean CargarAgencias(Context context, AdminSQLiteOpenHelper admin) {

        boolean Resultado = true;
        String[] datos = new String[6]; // 0: IP , 1:Puerto , 2: Base , 3: Usuario , 4: Password, 5: Consulta
        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;
        // The aliases rename the taciudad columns to the local taagenci column names, so the
        // getObject calls below can read every value by its local name.
        String Sql = "SELECT agcodage,agnomage,IFNULL(agmenage,'') AS agmenage,cicodciu AS agcodciu,IFNULL(agcodime,'') AS agcodime,agrecenc,cinomciu as agnomciu " +
                " FROM taagenci,taciudad where agcodciu = cicodciu and agestage='A'";
        System.out.println(Sql);

        datos[0] = ip;
        datos[1] = puerto;
        datos[2] = baseDatos;
        datos[3] = user;
        datos[4] = password;
        datos[5] = Sql;
        try { //si puedo hacer una conexión
            System.out.println(mGlobales.conexionMySQL);
            if(new DbConsulta().execute(datos).get()) {
                SQLiteDatabase bd = admin.getWritableDatabase();
                int cant = bd.delete("taagenci",null,null);
                System.out.println(cant);
                // The local column list has the same seven names, in the same order, as the
                // aliases in the remote SELECT, so each quoted group lines up with it position by
                // position.
                String mQuery = " INSERT INTO taagenci (agcodage,agnomage,agmenage,agcodciu,agcodime,agrecenc,agnomciu) VALUES ";
                String mQuery0 = "";
                while(mGlobales.resultSet.next())
                {
                    mQuery0 = mQuery0 + "('" + mGlobales.resultSet.getObject("agcodage").toString() + "',"  ;
                    mQuery0 = mQuery0 + "'" + mGlobales.resultSet.getObject("agnomage").toString() + "',"  ;
                    mQuery0 = mQuery0+ "'"+ mGlobales.resultSet.getObject("agmenage").toString() + "',";
                    mQuery0 = mQuery0+ "'"+ mGlobales.resultSet.getObject("agcodciu").toString() + "',";
                    mQuery0 = mQuery0+ "'"+ mGlobales.resultSet.getObject("agcodime").toString() + "',";
                    mQuery0 = mQuery0+ "'"+ mGlobales.resultSet.getObject("agrecenc").toString() + "',";
                    mQuery0 = mQuery0+ "'"+ mGlobales.resultSet.getObject("agnomciu").toString() + "')" ;
                    mQuery0 = mQuery0 + ",";
                }
                mQuery0 = removeLastChar(mQuery0);
                mQuery0 = mQuery0 + ";";
                mQuery = mQuery + mQuery0;
                System.out.println("mQuery: " +  mQuery);
                SQLiteStatement statement = bd.compileStatement(mQuery);
                statement.execute();

            } else { //si no
                return false;

            }

        } catch(Exception e) {
            Resultado = false;
        }
        return Resultado;
    }

    /**
     * Requests myurl and copies numdes, numtiq, numegr and numenc from each object of the
     * "separame" array into the four given fields. With several objects, the fields end up holding
     * the last object's values; with an empty array, they keep their current text. A null response
     * and a JSON error are each logged and shown to the user as a Toast. The method returns null
     * on every path.
     */
    public Void CargarParametros(final Context context, String myurl,final TextInputEditText InumDespa,final TextInputEditText InumTiquet,final TextInputEditText InumEgr,final TextInputEditText InumEnc ) {

        HttpHandler sh = new HttpHandler();

        // Crear peticion url
        String url = myurl.replace(" ", "%20");
        // Only spaces are escaped before the request. For example, "...?q=a b" is requested as
        // "...?q=a%20b", and any other reserved character is passed through unchanged.
        String jsonStr = sh.makeServiceCall(url);

        Log.e(TAG, "Respuesta desde url:" + jsonStr);

        // A null string takes the else branch. Any other string must parse as a JSON object that
        // holds a "separame" array, or the JSONException lands in the catch below, before any
        // field has changed if the error comes from the object or the array lookup.
        if (jsonStr != null) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);

                // Getting JSON Array node
                JSONArray contacts = jsonObj.getJSONArray("separame");

                for (int i = 0; i < contacts.length(); i++) {
                    JSONObject c = contacts.getJSONObject(i);
                    // getString throws a JSONException when the key is missing, so an object
                    // lacking any of the four keys stops the loop, and the fields set from earlier
                    // objects keep their values.
                    String numdes = c.getString("numdes");
                    InumDespa.setText(numdes);
                    String numtiq = c.getString("numtiq");
                    InumTiquet.setText(numtiq);
                    String numegr = c.getString("numegr");
                    InumEgr.setText(numegr);
                    String numenc = c.getString("numenc");
                    InumEnc.setText(numenc);
                }

            } catch (final JSONException e) {
                Log.e(TAG, "Error de análisis de Json: " + e.getMessage());

                Toast.makeText(context, "Error de análisis de Json: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }

        } else {
            Log.e(TAG, "Couldn't get json from server.");
            Toast.makeText(context, "No se pudo obtener json desde el servidor. ¡Revise su conexión por posibles errores!", Toast.LENGTH_SHORT).show();
        }
        return null;
    }

    /**
     * Replaces the local sepermis table with the remote sepermis rows whose pacodmod is 'TAQ' and
     * whose pecodusu taageusu links to the agency in mGlobales.sAgencia. The six columns are
     * inlined as quoted text in a single INSERT, so sepermis is either refilled completely or,
     * after a failure during the loop, left empty. An empty remote result leaves sepermis empty
     * and the method returns true.
     */
    public boolean CargarPermisos( Context context ) {
        boolean Resultado = true;
        String[] datos = new String[6]; // 0: IP , 1:Puerto , 2: Base , 3: Usuario , 4: Password, 5: Consulta
        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;
        String Sql = "SELECT pecodusu , pecodpan, pevizper, peadiper, peediper, peborper FROM sepermis,taageusu WHERE pacodmod ='TAQ' and pecodusu = aucodusu and aucodage ='" + mGlobales.sAgencia + "'";
        System.out.println(Sql);

        datos[0] = ip;
        datos[1] = puerto;
        datos[2] = baseDatos;
        datos[3] = user;
        datos[4] = password;
        datos[5] = Sql;
        int iReg = 0;
        try { //si puedo hacer una conexión
            if(new DbConsulta().execute(datos).get()) {
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);             SQLiteDatabase bd = admin.getWritableDatabase();
                bd.delete("sepermis",null,null);
                String mQuery = " INSERT INTO sepermis (pecodusu,pecodpan,pevizper,peadiper,peediper,peborper) VALUES ";
                String mQuery0 = "";
                while(mGlobales.resultSet.next())
                {
                    mQuery0 = mQuery0 + "('" + mGlobales.resultSet.getObject("pecodusu").toString() + "',"  ;
                    mQuery0 = mQuery0 + "'" + mGlobales.resultSet.getObject("pecodpan").toString() + "',"  ;
                    mQuery0 = mQuery0+ "'"+ mGlobales.resultSet.getObject("pevizper").toString() + "',";
                    mQuery0 = mQuery0+ "'"+ mGlobales.resultSet.getObject("peadiper").toString() + "',";
                    mQuery0 = mQuery0+ "'"+ mGlobales.resultSet.getObject("peediper").toString() + "',";
                    mQuery0 = mQuery0+ "'"+ mGlobales.resultSet.getObject("peborper").toString() + "')" ;
                    mQuery0 = mQuery0 + ",";
                    iReg = iReg + 1;
                }
                if (iReg > 0) {
                    mQuery0 = removeLastChar(mQuery0);
                    mQuery0 = mQuery0 + ";";
                    mQuery = mQuery + mQuery0;
                    System.out.println("mQuery: " +  mQuery);
                    SQLiteStatement statement = bd.compileStatement(mQuery);
                    statement.execute();
                }
                bd.close();
            } else { //si no
                return false;
            }
        } catch(Exception e) {
            Resultado = false;
        }
        return Resultado;
    }

    /**
     * Replaces the local tacajas rows with the remote tacajas rows of the agency in
     * mGlobales.sAgencia, inserting one row at a time through ContentValues. SQLiteDatabase.insert
     * returns -1 instead of throwing when the table rejects a row, so a rejected row is skipped
     * and the method still returns true.
     */
    public boolean CargarCajas( Context context ) {
        boolean Resultado = true;
        String[] datos = new String[6]; // 0: IP , 1:Puerto , 2: Base , 3: Usuario , 4: Password, 5: Consulta
        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;
        String Sql = "SELECT cacodcaj,canomcaj,cacodage,caestcaj FROM tacajas where cacodage  = '" + mGlobales.sAgencia +"'";
        System.out.println(Sql);

        datos[0] = ip;
        datos[1] = puerto;
        datos[2] = baseDatos;
        datos[3] = user;
        datos[4] = password;
        datos[5] = Sql;
        try { //si puedo hacer una conexión
            if(new DbConsulta().execute(datos).get()) {
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);             SQLiteDatabase bd = admin.getWritableDatabase();
                // With this WHERE clause, a local row whose cacodcaj equals '' or is NULL is kept,
                // because a comparison with NULL is never true, whereas the loaders that pass a
                // null clause remove every row.
                bd.delete("tacajas","cacodcaj<>''",null);

                String cacodcaj;
                String canomcaj;
                String cacodage;
                String caestcaj;
                while(mGlobales.resultSet.next())
                {
                    cacodcaj = mGlobales.resultSet.getObject("cacodcaj").toString();
                    canomcaj = mGlobales.resultSet.getObject("canomcaj").toString();
                    cacodage = mGlobales.resultSet.getObject("cacodage").toString();
                    caestcaj = mGlobales.resultSet.getObject("caestcaj").toString();

                    // Each insert outside a transaction commits on its own. If the loop throws
                    // halfway, the rows inserted so far stay in tacajas, and the method returns
                    // false.
                    ContentValues registro = new ContentValues();
                    registro.put("cacodcaj",cacodcaj);
                    registro.put("canomcaj",canomcaj);
                    registro.put("cacodage",cacodage);
                    registro.put("caestcaj",caestcaj);
                    bd.insert("tacajas",null,registro);
                }
                bd.close();
            } else { //si no
                return false;
            }
        } catch(Exception e) {
            Resultado = false;
        }
        return Resultado;
    }

    /**
     * Replaces the local tacladoc rows with every remote tacladoc row, copying cdcoddco, cdnomdco
     * and cddigver one row at a time with bd.insert. None of the three is wrapped in ifnull, so a
     * NULL in any of them throws, and the method returns false, keeping the rows inserted before
     * it.
     */
    public boolean CargarClaDoc( Context context ) {
        boolean Resultado = true;
        String[] datos = new String[6]; // 0: IP , 1:Puerto , 2: Base , 3: Usuario , 4: Password, 5: Consulta
        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;
        String Sql = "SELECT cdcoddco,cdnomdco,cddigver FROM tacladoc ";
        System.out.println(Sql);

        datos[0] = ip;
        datos[1] = puerto;
        datos[2] = baseDatos;
        datos[3] = user;
        datos[4] = password;
        datos[5] = Sql;
        try { //si puedo hacer una conexión
            if(new DbConsulta().execute(datos).get()) {
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);             SQLiteDatabase bd = admin.getWritableDatabase();
                bd.delete("tacladoc","cdcoddco<>''",null);

                String cdcoddco,cdnomdco,cddigver;
                while(mGlobales.resultSet.next())
                {
                    cdcoddco = mGlobales.resultSet.getObject("cdcoddco").toString();
                    cdnomdco = mGlobales.resultSet.getObject("cdnomdco").toString();
                    cddigver = mGlobales.resultSet.getObject("cddigver").toString();

                    ContentValues registro = new ContentValues();
                    registro.put("cdcoddco",cdcoddco);
                    registro.put("cdnomdco",cdnomdco);
                    registro.put("cddigver",cddigver);
                    bd.insert("tacladoc",null,registro);
                }
                bd.close();
            } else { //si no
                return false;
            }
        } catch(Exception e) {
            Resultado = false;
        }
        return Resultado;
    }

    /**
     * Replaces the local taconcep rows with every remote taconcep row, copying thirteen columns
     * one row at a time. Every value is stored as the text that toString gives for the JDBC
     * object, whatever its remote type. No column passes through ifnull, so a NULL anywhere ends
     * the loop in the catch, with the rows inserted up to then kept and false returned.
     */
    public boolean CargarConcepto( Context context ) {
        boolean Resultado = true;
        String[] datos = new String[6]; // 0: IP , 1:Puerto , 2: Base , 3: Usuario , 4: Password, 5: Consulta
        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;
        String Sql = "SELECT cpcodcpt,cpnomcpt,cptipcpt,cpdescpt,cpenccpt,cpcptcea,cpcptcet,cpunicpt,cpconsal,cpmonsal,cpurbcpt,cpefecpt,cpnatefe " +
                " FROM taconcep";
        System.out.println(Sql);

        String cpcodcpt,cpnomcpt,cptipcpt,cpdescpt,cpenccpt,cpcptcea,cpcptcet,cpunicpt,cpconsal,cpmonsal,cpurbcpt,cpefecpt,cpnatefe;
        datos[0] = ip;
        datos[1] = puerto;
        datos[2] = baseDatos;
        datos[3] = user;
        datos[4] = password;
        datos[5] = Sql;
        try { //si puedo hacer una conexión
            // Holding the task's result in a Boolean means a null result would throw on unboxing
            // in the if below, and that exception is caught as a false result as well.
            Boolean Respuesta = new DbConsulta().execute(datos).get();
            if(Respuesta) {
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);             SQLiteDatabase bd = admin.getWritableDatabase();
                bd.delete("taconcep","cpcodcpt<>''",null);
                while(mGlobales.resultSet.next())
                {
                    cpcodcpt = mGlobales.resultSet.getObject("cpcodcpt").toString();
                    cpnomcpt = mGlobales.resultSet.getObject("cpnomcpt").toString();
                    cptipcpt = mGlobales.resultSet.getObject("cptipcpt").toString();
                    cpdescpt = mGlobales.resultSet.getObject("cpdescpt").toString();
                    cpenccpt = mGlobales.resultSet.getObject("cpenccpt").toString();
                    cpcptcea = mGlobales.resultSet.getObject("cpcptcea").toString();
                    cpcptcet = mGlobales.resultSet.getObject("cpcptcet").toString();
                    cpunicpt = mGlobales.resultSet.getObject("cpunicpt").toString();
                    cpconsal = mGlobales.resultSet.getObject("cpconsal").toString();
                    cpmonsal = mGlobales.resultSet.getObject("cpmonsal").toString();
                    cpurbcpt = mGlobales.resultSet.getObject("cpurbcpt").toString();
                    cpefecpt = mGlobales.resultSet.getObject("cpefecpt").toString();
                    cpnatefe = mGlobales.resultSet.getObject("cpnatefe").toString();

                    ContentValues registro = new ContentValues();
                    registro.put("cpcodcpt",cpcodcpt);
                    registro.put("cpnomcpt",cpnomcpt);
                    registro.put("cptipcpt",cptipcpt);
                    registro.put("cpdescpt",cpdescpt);
                    registro.put("cpenccpt",cpenccpt);
                    registro.put("cpcptcea",cpcptcea);
                    registro.put("cpcptcet",cpcptcet);
                    registro.put("cpunicpt",cpunicpt);
                    registro.put("cpconsal",cpconsal);
                    registro.put("cpmonsal",cpmonsal);
                    registro.put("cpurbcpt",cpurbcpt);
                    registro.put("cpefecpt",cpefecpt);
                    registro.put("cpnatefe",cpnatefe);
                    bd.insert("taconcep",null,registro);
                }
                bd.close();
            } else { //si no
                return false;
            }
        } catch(Exception e) {
            Resultado = false;
        }
        return Resultado;
    }

    /**
     * Replaces the local tacptdoc table with the remote tacptdoc rows of the agency in
     * mGlobales.sAgencia, writing eleven quoted columns in one multi-row INSERT. Because the
     * statement is built only after the loop, a failure while reading rows leaves tacptdoc empty
     * instead of partly filled. The catch also prints the exception message.
     */
    public boolean CargarCptDoc( Context context ) {
        boolean Resultado = true;
        String[] datos = new String[6]; // 0: IP , 1:Puerto , 2: Base , 3: Usuario , 4: Password, 5: Consulta
        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;
        String Sql = "SELECT ctcodcpt, ctforctd,ctcrictd,ctcodage,ctedicpt,ctopccpt,ctunicpt,ctcarcpt,ctfaccpt,ctreccaj,ctliqvac FROM tacptdoc WHERE ctcodage ='" + mGlobales.sAgencia +"'";
        // The SQL is logged together with the current time here and again right after the query
        // returns, so the two Log.v lines bracket how long the remote query took. The pattern uses
        // HH, which gives 24-hour times.
        String currentDateandTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        Log.v("-",Sql + "-" + currentDateandTime);
        datos[0] = ip;
        datos[1] = puerto;
        datos[2] = baseDatos;
        datos[3] = user;
        datos[4] = password;
        datos[5] = Sql;
        int iReg = 0;
        try { //si puedo hacer una conexión
            Boolean Respuesta = new DbConsulta().execute(datos).get();
            currentDateandTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            Log.v("-",Sql + "-" + currentDateandTime);
            if(Respuesta) {
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);             SQLiteDatabase bd = admin.getWritableDatabase();
                // This delete has no WHERE clause, so unlike tacajas or taciudad, every local
                // tacptdoc row is removed.
                bd.delete("tacptdoc",null,null);
                String mQuery = " INSERT INTO tacptdoc (ctcodcpt,ctforctd,ctcrictd,ctcodage,ctedicpt,ctopccpt,ctunicpt,ctcarcpt,ctfaccpt,ctreccaj,ctliqvac) VALUES ";
                String mQuery0 = "";
                while(mGlobales.resultSet.next()) {
                    mQuery0 = mQuery0 + "('" + mGlobales.resultSet.getObject("ctcodcpt").toString() + "',"  ;
                    mQuery0 = mQuery0+ "'"+ mGlobales.resultSet.getObject("ctforctd").toString() + "',";
                    mQuery0 = mQuery0+ "'"+ mGlobales.resultSet.getObject("ctcrictd").toString() + "',";
                    mQuery0 = mQuery0+ "'"+ mGlobales.resultSet.getObject("ctcodage").toString() + "',";
                    mQuery0 = mQuery0+ "'"+ mGlobales.resultSet.getObject("ctedicpt").toString() + "',";
                    mQuery0 = mQuery0+ "'"+ mGlobales.resultSet.getObject("ctopccpt").toString() + "',";
                    mQuery0 = mQuery0+ "'"+ mGlobales.resultSet.getObject("ctunicpt").toString() + "',";
                    mQuery0 = mQuery0+ "'"+ mGlobales.resultSet.getObject("ctcarcpt").toString() + "',";
                    mQuery0 = mQuery0+ "'"+ mGlobales.resultSet.getObject("ctfaccpt").toString() + "',";
                    mQuery0 = mQuery0+ "'"+ mGlobales.resultSet.getObject("ctreccaj").toString() + "',";
                    mQuery0 = mQuery0+ "'"+ mGlobales.resultSet.getObject("ctliqvac").toString() + "')";
                    mQuery0 = mQuery0 + ",";
                    iReg = iReg + 1;
                }
                if (iReg > 0) {
                    mQuery0 = removeLastChar(mQuery0);
                    mQuery0 = mQuery0 + ";";
                    mQuery = mQuery + mQuery0;
                    System.out.println("mQuery: " +  mQuery);
                    SQLiteStatement statement = bd.compileStatement(mQuery);
                    statement.execute();
                }
                bd.close();
            } else { //si no
                return false;
            }
        } catch(Exception ex) {
            Resultado = false;
            System.out.println("ERROR:" + ex.getMessage());
        }
        return Resultado;
    }

    /**
     * Replaces the local taciudad rows with only those remote taciudad rows whose cicodciu appears
     * as tacodciu in tatarifa or in tatarifaenc, so a row without a match in either table is not
     * copied. It inserts the three columns one row at a time, and bd.insert skips a rejected row
     * without throwing.
     */
    public boolean CargarCiudad(Context context ) {

        boolean Resultado = true;
        String[] datos = new String[6]; // 0: IP , 1:Puerto , 2: Base , 3: Usuario , 4: Password, 5: Consulta
        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;
        // The three pieces join as "... FROM tatarifa) OR  cicodciu IN(...)", and the leading
        // spaces of the third piece are what separate OR from the column name.
        String Sql = "SELECT cicodciu,cinomciu,cigenenc FROM taciudad WHERE " +
                "cicodciu IN(SELECT tacodciu FROM tatarifa) OR" +
                "  cicodciu IN(SELECT tacodciu FROM tatarifaenc)";
        System.out.println(Sql);

        datos[0] = ip;
        datos[1] = puerto;
        datos[2] = baseDatos;
        datos[3] = user;
        datos[4] = password;
        datos[5] = Sql;
        try { //si puedo hacer una conexión
            if(new DbConsulta().execute(datos).get()) {
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);             SQLiteDatabase bd = admin.getWritableDatabase();
                bd.delete("taciudad","cicodciu<>''",null);

                String cicodciu,cinomciu,cigenenc;
                while(mGlobales.resultSet.next())
                {
                    cicodciu = mGlobales.resultSet.getObject("cicodciu").toString();
                    cinomciu = mGlobales.resultSet.getObject("cinomciu").toString();
                    cigenenc = mGlobales.resultSet.getObject("cigenenc").toString();

                    ContentValues registro = new ContentValues();
                    registro.put("cicodciu",cicodciu);
                    registro.put("cinomciu",cinomciu);
                    registro.put("cigenenc",cigenenc);
                    bd.insert("taciudad",null,registro);
                }
                bd.close();
            } else { //si no
                return false;
            }

        } catch(Exception e) {
            Resultado = false;
        }
        return Resultado;
    }

    /**
     * Replaces the local tatarifaenc rows with the remote tatarifaenc rows of the agency in
     * mGlobales.sAgencia, nine columns each, one insert per row. These are rows of all cicodciu
     * values for that single agency, and tacodage repeats the same code in each of them.
     */
    public boolean CargarTarifaEnco(Context context ) {
        boolean Resultado = true;
        String[] datos = new String[6]; // 0: IP , 1:Puerto , 2: Base , 3: Usuario , 4: Password, 5: Consulta
        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;
        String Sql = "SELECT tacodciu, tacodage,tavaltar, taeditar, tacodvol, tavalseg, tavaldom, tavalkil, tamindec " +
                "FROM tatarifaenc where tacodage = '" + mGlobales.sAgencia + "'";
        System.out.println(Sql);

        String tacodciu,tacodage,tavaltar, taeditar, tacodvol, tavalseg, tavaldom, tavalkil, tamindec ;

        datos[0] = ip;
        datos[1] = puerto;
        datos[2] = baseDatos;
        datos[3] = user;
        datos[4] = password;
        datos[5] = Sql;
        try { //si puedo hacer una conexión
            if(new DbConsulta().execute(datos).get()) {
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);             SQLiteDatabase bd = admin.getWritableDatabase();
                // Rows are kept only where tacodciu equals '' or is NULL; every other local
                // tatarifaenc row is removed before the new ones go in.
                bd.delete("tatarifaenc","tacodciu<>''",null);
                while(mGlobales.resultSet.next())
                {
                    tacodciu = mGlobales.resultSet.getObject("tacodciu").toString();
                    tacodage = mGlobales.resultSet.getObject("tacodage").toString();
                    tavaltar = mGlobales.resultSet.getObject("tavaltar").toString();
                    taeditar = mGlobales.resultSet.getObject("taeditar").toString();
                    tacodvol = mGlobales.resultSet.getObject("tacodvol").toString();
                    tavalseg = mGlobales.resultSet.getObject("tavalseg").toString();
                    tavaldom = mGlobales.resultSet.getObject("tavaldom").toString();
                    tavalkil = mGlobales.resultSet.getObject("tavalkil").toString();
                    tamindec = mGlobales.resultSet.getObject("tamindec").toString();

                    ContentValues registro = new ContentValues();
                    registro.put("tacodciu",tacodciu);
                    registro.put("tacodage",tacodage);
                    registro.put("tavaltar",tavaltar);
                    registro.put("taeditar",taeditar);
                    registro.put("tacodvol",tacodvol);
                    registro.put("tavalseg",tavalseg);
                    registro.put("tavaldom",tavaldom);
                    registro.put("tavalkil",tavalkil);
                    registro.put("tamindec",tamindec);
                    bd.insert("tatarifaenc",null,registro);
                }
                bd.close();

            } else { //si no
                return false;
            }

        } catch(Exception e) {
            Resultado = false;
        }
        return Resultado;
    }

    /**
     * Replaces the local tapago rows with every remote tapago row, seven columns copied one row at
     * a time as their toString text. A NULL in any of them makes the method return false, keeping
     * the rows inserted before that point.
     */
    public boolean CargarFormaPago( Context context ) {
        boolean Resultado = true;
        String[] datos = new String[6]; // 0: IP , 1:Puerto , 2: Base , 3: Usuario , 4: Password, 5: Consulta
        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;
        String Sql = "SELECT tacodpag,tanampag,tadespag,taestpag,taefepag,tapagenc,tapagtiq FROM tapago";
        System.out.println(Sql);

        String tacodpag,tanampag,tadespag,taestpag,taefepag,tapagenc,tapagtiq  ;

        datos[0] = ip;
        datos[1] = puerto;
        datos[2] = baseDatos;
        datos[3] = user;
        datos[4] = password;
        datos[5] = Sql;
        try { //si puedo hacer una conexión
            if(new DbConsulta().execute(datos).get()) {
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);             SQLiteDatabase bd = admin.getWritableDatabase();
                bd.delete("tapago","tacodpag<>''",null);
                while(mGlobales.resultSet.next())
                {
                    tacodpag = mGlobales.resultSet.getObject("tacodpag").toString();
                    tanampag = mGlobales.resultSet.getObject("tanampag").toString();
                    tadespag = mGlobales.resultSet.getObject("tadespag").toString();
                    taestpag = mGlobales.resultSet.getObject("taestpag").toString();
                    taefepag = mGlobales.resultSet.getObject("taefepag").toString();
                    tapagenc = mGlobales.resultSet.getObject("tapagenc").toString();
                    tapagtiq = mGlobales.resultSet.getObject("tapagtiq").toString();

                    ContentValues registro = new ContentValues();
                    registro.put("tacodpag",tacodpag);
                    registro.put("tanampag",tanampag);
                    registro.put("tadespag",tadespag);
                    registro.put("taestpag",taestpag);
                    registro.put("taefepag",taefepag);
                    registro.put("tapagenc",tapagenc);
                    registro.put("tapagtiq",tapagtiq);
                    bd.insert("tapago",null,registro);
                }
                bd.close();

            } else { //si no
                return false;
            }

        } catch(Exception e) {
            Resultado = false;
        }
        return Resultado;
    }

    /**
     * Replaces the local tavolumen rows with every remote tavolumen row, copying tacodvol,
     * tanamvol, tadesvol and taestvol one row at a time. It uses no filter on taestvol, so rows in
     * any state are copied.
     */
    public boolean CargarVolumen(Context context ) {

        boolean Resultado = true;
        String[] datos = new String[6]; // 0: IP , 1:Puerto , 2: Base , 3: Usuario , 4: Password, 5: Consulta
        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;
        String Sql = "SELECT tacodvol,tanamvol,tadesvol,taestvol FROM tavolumen";
        System.out.println(Sql);

        datos[0] = ip;
        datos[1] = puerto;
        datos[2] = baseDatos;
        datos[3] = user;
        datos[4] = password;
        datos[5] = Sql;
        try { //si puedo hacer una conexión
            if(new DbConsulta().execute(datos).get()) {
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);             SQLiteDatabase bd = admin.getWritableDatabase();
                bd.delete("tavolumen","tacodvol<>''",null);
                String tacodvol,tanamvol,tadesvol,taestvol;
                while(mGlobales.resultSet.next())
                {
                    tacodvol = mGlobales.resultSet.getObject("tacodvol").toString();
                    tanamvol = mGlobales.resultSet.getObject("tanamvol").toString();
                    tadesvol = mGlobales.resultSet.getObject("tadesvol").toString();
                    taestvol = mGlobales.resultSet.getObject("taestvol").toString();
                    ContentValues registro = new ContentValues();
                    registro.put("tacodvol",tacodvol);
                    registro.put("tanamvol",tanamvol);
                    registro.put("tadesvol",tadesvol);
                    registro.put("taestvol",taestvol);
                    bd.insert("tavolumen",null,registro);
                }
                bd.close();
            } else { //si no
                return false;
            }
        } catch(Exception e) {
            Resultado = false;
        }
        return Resultado;
    }

    /**
     * Replaces the local taservicios rows with every remote taservicios row, copying tacodser and
     * tanamser. An empty remote table leaves only the local rows whose tacodser is '' or NULL, and
     * the method returns true.
     */
    public boolean CargarServicio(Context context ) {
        boolean Resultado = true;
        String[] datos = new String[6]; // 0: IP , 1:Puerto , 2: Base , 3: Usuario , 4: Password, 5: Consulta
        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;
        String Sql = "SELECT tacodser,tanamser FROM taservicios";
        System.out.println(Sql);
        datos[0] = ip;
        datos[1] = puerto;
        datos[2] = baseDatos;
        datos[3] = user;
        datos[4] = password;
        datos[5] = Sql;
        try { //si puedo hacer una conexión
            if(new DbConsulta().execute(datos).get()) {
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);             SQLiteDatabase bd = admin.getWritableDatabase();
                bd.delete("taservicios","tacodser<>''",null);

                String tacodser,tanamser;
                while(mGlobales.resultSet.next())
                {
                    tacodser = mGlobales.resultSet.getObject("tacodser").toString();
                    tanamser = mGlobales.resultSet.getObject("tanamser").toString();

                    ContentValues registro = new ContentValues();
                    registro.put("tacodser",tacodser);
                    registro.put("tanamser",tanamser);
                    bd.insert("taservicios",null,registro);
                }
                bd.close();
            } else { //si no
                return false;
            }
        } catch(Exception e) {
            Resultado = false;
        }
        return Resultado;
    }

    /**
     * Replaces the local taentrega rows with every remote taentrega row, copying tacodent and
     * tanament one insert at a time, with the same delete condition, on tacodent, as the other
     * row-by-row loaders.
     */
    public boolean CargarEntrega(Context context ) {
        boolean Resultado = true;
        String[] datos = new String[6]; // 0: IP , 1:Puerto , 2: Base , 3: Usuario , 4: Password, 5: Consulta
        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;
        String Sql = "SELECT tacodent,tanament FROM taentrega";
        System.out.println(Sql);
        datos[0] = ip;
        datos[1] = puerto;
        datos[2] = baseDatos;
        datos[3] = user;
        datos[4] = password;
        datos[5] = Sql;
        try { //si puedo hacer una conexión
            if(new DbConsulta().execute(datos).get()) {
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);             SQLiteDatabase bd = admin.getWritableDatabase();
                bd.delete("taentrega","tacodent<>''",null);


                String tacodent,tanament;
                while(mGlobales.resultSet.next())
                {
                    tacodent = mGlobales.resultSet.getObject("tacodent").toString();
                    tanament = mGlobales.resultSet.getObject("tanament").toString();

                    ContentValues registro = new ContentValues();
                    registro.put("tacodent",tacodent);
                    registro.put("tanament",tanament);
                    bd.insert("taentrega",null,registro);
                }
                bd.close();
            } else { //si no
                return false;
            }



        } catch(Exception e) {
            Resultado = false;
        }
        return Resultado;
    }

    /**
     * Replaces the local taruta rows with the remote taruta rows that tarutage links to the agency
     * in mGlobales.sAgencia. If tarutage links the same rucodrut to that agency more than once,
     * the join returns repeated rows and each one is passed to bd.insert, which returns -1 instead
     * of throwing if the local table rejects the repeat.
     */
    public boolean CargarRuta(Context context ) {
        boolean Resultado = true;
        String[] datos = new String[6]; // 0: IP , 1:Puerto , 2: Base , 3: Usuario , 4: Password, 5: Consulta
        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;
        String Sql = "SELECT rucodrut,runomrut,rucorrut FROM taruta,tarutage where racodrut = rucodrut  and racodage = '" + mGlobales.sAgencia + "'";
        System.out.println(Sql);
        datos[0] = ip;
        datos[1] = puerto;
        datos[2] = baseDatos;
        datos[3] = user;
        datos[4] = password;
        datos[5] = Sql;
        try { //si puedo hacer una conexión
            if(new DbConsulta().execute(datos).get()) {
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);             SQLiteDatabase bd = admin.getWritableDatabase();
                bd.delete("taruta","rucodrut<>''",null);

                String rucodrut,runomrut,rucorrut;
                while(mGlobales.resultSet.next())
                {
                    rucodrut = mGlobales.resultSet.getObject("rucodrut").toString();
                    runomrut = mGlobales.resultSet.getObject("runomrut").toString();
                    rucorrut = mGlobales.resultSet.getObject("rucorrut").toString();

                    ContentValues registro = new ContentValues();
                    registro.put("rucodrut",rucodrut);
                    registro.put("runomrut",runomrut);
                    registro.put("rucorrut",rucorrut);
                    bd.insert("taruta",null,registro);
                }
                bd.close();
            } else { //si no
                return false;
            }
        } catch(Exception e) {
            Resultado = false;
        }
        return Resultado;

    }

    /**
     * Replaces the local taconduc table with the remote taconduc rows whose coestcon is 'A' and
     * whose tatipcon row has tcesconduc 'S'. The four nullable text columns are wrapped in ifnull
     * so that their toString calls see empty strings. The INSERT is split into batches as the rows
     * arrive, so a failure partway keeps the batches already executed, and the catch prints the
     * message and returns false.
     */
    public boolean CargarConduc( Context context ) {
        boolean Resultado = true;
        String[] datos = new String[6]; // 0: IP , 1:Puerto , 2: Base , 3: Usuario , 4: Password, 5: Consulta
        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;
        String Sql = "SELECT cocodcon ,ifnull(conomcon,'') as conomcon ,ifnull(codircon,'') as codircon ,ifnull(coapecon,'') as coapecon ,ifnull(cocelcon,'') as cocelcon " +
                "FROM taconduc,tatipcon where cocodtco =tccodtco and tcesconduc='S' and coestcon='A'";
        System.out.println(Sql);
        datos[0] = ip;
        datos[1] = puerto;
        datos[2] = baseDatos;
        datos[3] = user;
        datos[4] = password;
        datos[5] = Sql;
        int iReg = 0;
        try { //si puedo hacer una conexión
            if(new DbConsulta().execute(datos).get()) {
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);             SQLiteDatabase bd = admin.getWritableDatabase();
                bd.delete("taconduc",null,null);
                String mQuery = " INSERT INTO taconduc (cocodcon,conomcon,codircon,coapecon,cocelcon) VALUES ";
                String mQuery0 = "";
                while (mGlobales.resultSet.next()) {
                    mQuery0 = mQuery0 + "('" + mGlobales.resultSet.getObject("cocodcon").toString() + "'," ;
                    mQuery0 = mQuery0 +  "'" + mGlobales.resultSet.getObject("conomcon").toString() + "'," ;
                    mQuery0 = mQuery0 +  "'" + mGlobales.resultSet.getObject("codircon").toString() + "'," ;
                    mQuery0 = mQuery0 +  "'" + mGlobales.resultSet.getObject("coapecon").toString() + "'," ;
                    mQuery0 = mQuery0 +  "'" + mGlobales.resultSet.getObject("cocelcon").toString() + "')" ;
                    mQuery0 = mQuery0 + "," ;
                    iReg = iReg + 1;
                    // Inserta por lotes para no armar una sentencia demasiado larga
                    if (iReg > 100 ){
                        mQuery0 = removeLastChar(mQuery0);
                        mQuery0 = mQuery0+ ";";
                        // The batch statement is built in a separate variable, so mQuery keeps
                        // only the "INSERT ... VALUES" prefix and can be reused by the next batch
                        // and by the final remainder.
                        String mQueryLote = mQuery + mQuery0;
                        System.out.println("mQuery: " +  mQueryLote);
                        SQLiteStatement statement = bd.compileStatement(mQueryLote);
                        statement.execute();
                        // Resetting both the count and the value text starts the next batch empty.
                        // This is why the final block only sees rows left over since the last
                        // flush, and it is skipped when the count is a multiple of 101.
                        iReg = 0;
                        mQuery0 ="";
                    }
                }
                if (iReg > 0) {
                    mQuery0 = removeLastChar(mQuery0);
                    mQuery0 = mQuery0 + ";";
                    mQuery = mQuery + mQuery0;
                    System.out.println("mQuery: " +  mQuery);
                    SQLiteStatement statement = bd.compileStatement(mQuery);
                    statement.execute();
                }
                bd.close();
            } else { //si no
                return false;
            }
        } catch(Exception ex) {
            Resultado = false;
            System.out.println("ERROR:" + ex.getMessage());
        }
        return Resultado;
    }

    /**
     * Replaces the local tavehicu table with the remote tavehicu rows that have vesalveh 'S' and
     * vecodest 'A' and whose vecodemp taageemp links to the agency in mGlobales.sAgencia. The
     * values are written as one quoted multi-row INSERT guarded by a row count, and a failure
     * prints the message prefixed with "ERROR SQL".
     */
    public boolean CargarVehicu( Context context ) {
        boolean Resultado = true;
        String[] datos = new String[6]; // 0: IP , 1:Puerto , 2: Base , 3: Usuario , 4: Password, 5: Consulta
        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;
        // vecodveh is sent as veprefijo and vecodveh joined, e.g. "B" and "12" give "B12". MySQL's
        // CONCAT returns NULL when either part is NULL, and that NULL would throw at toString.
        // vecodtti carries ttnomtti from tatiptiq, not the ttcodtti code it is joined on.
        String Sql = "SELECT veplaveh ,CONCAT(veprefijo,vecodveh) AS vecodveh , vecapveh ,vecodemp , veafiveh,ttnomtti as vecodtti,veestvin,vecoddis,vecodtve " +
                "  FROM tavehicu,taageemp,tatiptiq where vecodtti = ttcodtti and vecodemp = aecodemp and aecodage='" +mGlobales.sAgencia +"' and " +
                " vesalveh ='S' and vecodest ='A'";
        System.out.println(Sql);
        datos[0] = ip;
        datos[1] = puerto;
        datos[2] = baseDatos;
        datos[3] = user;
        datos[4] = password;
        datos[5] = Sql;
        int iReg = 0;
        try { //si puedo hacer una conexión
            if(new DbConsulta().execute(datos).get()) {
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);             SQLiteDatabase bd = admin.getWritableDatabase();
                int cant = bd.delete("tavehicu",null,null);
                System.out.println(cant);
                String mQuery = " INSERT INTO tavehicu (veplaveh,vecodveh,vecapveh,vecodemp,veafiveh,vecodtti,veestvin,vecoddis,vecodtve) VALUES ";
                String mQuery0 = "";
                while(mGlobales.resultSet.next())
                {
                    mQuery0 = mQuery0 + "('" + mGlobales.resultSet.getObject("veplaveh").toString() + "',"  ;
                    mQuery0 = mQuery0 + "'" + mGlobales.resultSet.getObject("vecodveh").toString() + "',"  ;
                    mQuery0 = mQuery0 +   "'" + mGlobales.resultSet.getObject("vecapveh").toString() + "',"  ;
                    mQuery0 = mQuery0 +   "'" + mGlobales.resultSet.getObject("vecodemp").toString() + "',"  ;
                    mQuery0 = mQuery0 +   "'" + mGlobales.resultSet.getObject("veafiveh").toString() + "',"  ;
                    mQuery0 = mQuery0 +   "'" + mGlobales.resultSet.getObject("vecodtti").toString() + "',"  ;
                    mQuery0 = mQuery0 +   "'" + mGlobales.resultSet.getObject("veestvin").toString() + "',"  ;
                    mQuery0 = mQuery0 +   "'" + mGlobales.resultSet.getObject("vecoddis").toString() + "',"  ;
                    mQuery0 = mQuery0 +   "'" + mGlobales.resultSet.getObject("vecodtve").toString() + "')"  ;
                    mQuery0 = mQuery0 + ","  ;
                    iReg = iReg +1;
                }
                if (iReg > 0) {
                    mQuery0 = removeLastChar(mQuery0);
                    mQuery0 = mQuery0 + ";";
                    mQuery = mQuery + mQuery0;
                    System.out.println("mQuery: " +  mQuery);
                    SQLiteStatement statement = bd.compileStatement(mQuery);
                    statement.execute();
                }
                bd.close();
            } else { //si no
                return false;
            }
        } catch(Exception ex) {
            Resultado = false;
            System.out.println("ERROR SQL: " + ex.getMessage());
        }
        return Resultado;
    }

    /**
     * Replaces the local tacondoc table with the remote tacondoc rows whose cdestcdo is 'A',
     * joined to tadocuco rows with dcvaldco 'S'. The local cdvaldoc column receives dcnomdco.
     * cdfecexp and cdfecven are stored as the toString text of whatever objects the driver returns
     * for them, inlined in one quoted multi-row INSERT.
     */
    public boolean CargaCondoc( Context context) {
        boolean Resultado = true;
        String[] datos = new String[6]; // 0: IP , 1:Puerto , 2: Base , 3: Usuario , 4: Password, 5: Consulta
        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;
        String Sql = "SELECT cdcodcon,cdcoddco,dcnomdco AS cdvaldoc,cdfecexp,cdfecven FROM tacondoc,tadocuco WHERE cdcoddco = dccoddco AND cdestcdo='A'  and dcvaldco='S'";
        System.out.println(Sql);
        datos[0] = ip;
        datos[1] = puerto;
        datos[2] = baseDatos;
        datos[3] = user;
        datos[4] = password;
        datos[5] = Sql;
        try { //si puedo hacer una conexión
            if(new DbConsulta().execute(datos).get()) {
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);             SQLiteDatabase bd = admin.getWritableDatabase();
                bd.delete("tacondoc",null,null);
                String mQuery = " INSERT INTO tacondoc (cdcodcon,cdcoddco,cdvaldoc,cdfecexp,cdfecven) VALUES ";
                String mQuery0 = "";
                int iReg = 0;
                while(mGlobales.resultSet.next())
                {
                    mQuery0 = mQuery0 + "('" + mGlobales.resultSet.getObject("cdcodcon").toString() + "',"  ;
                    mQuery0 = mQuery0 + "'" + mGlobales.resultSet.getObject("cdcoddco").toString() + "',"  ;
                    mQuery0 = mQuery0 +   "'" + mGlobales.resultSet.getObject("cdvaldoc").toString() + "',"  ;
                    mQuery0 = mQuery0 +   "'" + mGlobales.resultSet.getObject("cdfecexp").toString() + "',"  ;
                    mQuery0 = mQuery0 +   "'" + mGlobales.resultSet.getObject("cdfecven").toString() + "')"  ;
                    mQuery0 = mQuery0 + ","  ;
                    iReg = iReg +1;
                }
                if (iReg > 0) {
                    mQuery0 = removeLastChar(mQuery0);
                    mQuery0 = mQuery0 + ";";
                    mQuery = mQuery + mQuery0;
                    System.out.println("mQuery: " +  mQuery);
                    SQLiteStatement statement = bd.compileStatement(mQuery);
                    statement.execute();
                }
                bd.close();
            } else { //si no
                return false;
            }
        } catch(Exception e) {
            Resultado = false;
        }
        return Resultado;
    }

    /**
     * Replaces the local tavehdoc table with the remote tavehdoc rows joined to tadocuve rows with
     * dvvaldve 'S', storing dvnomdve in the local vdvaldve column and writing all rows in one
     * quoted INSERT. Unlike most loaders here, it keeps no row counter before building the
     * statement.
     */
    public boolean CargaVehdoc(Context context ) {
        boolean Resultado = true;
        String[] datos = new String[6]; // 0: IP , 1:Puerto , 2: Base , 3: Usuario , 4: Password, 5: Consulta
        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;
        String Sql = "SELECT vdplaveh,vdcoddve,dvnomdve AS vdvaldve,vdfecexp,vdfecven FROM tavehdoc,tadocuve WHERE vdcoddve = dvcoddve and dvvaldve ='S'";
        System.out.println(Sql);
        datos[0] = ip;
        datos[1] = puerto;
        datos[2] = baseDatos;
        datos[3] = user;
        datos[4] = password;
        datos[5] = Sql;
        try { //si puedo hacer una conexión
            if(new DbConsulta().execute(datos).get()) {
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);             SQLiteDatabase bd = admin.getWritableDatabase();
                bd.delete("tavehdoc",null,null);
                String mQuery = " INSERT INTO tavehdoc (vdplaveh,vdcoddve,vdvaldve,vdfecexp,vdfecven) VALUES ";
                String mQuery0 = "";
                while(mGlobales.resultSet.next())
                {
                    mQuery0 = mQuery0 + "('" + mGlobales.resultSet.getObject("vdplaveh").toString() + "',"  ;
                    mQuery0 = mQuery0 + "'" + mGlobales.resultSet.getObject("vdcoddve").toString() + "',"  ;
                    mQuery0 = mQuery0+   "'" + mGlobales.resultSet.getObject("vdvaldve").toString() + "',"  ;
                    mQuery0 = mQuery0 +   "'" + mGlobales.resultSet.getObject("vdfecexp").toString() + "',"  ;
                    mQuery0 = mQuery0 +   "'" + mGlobales.resultSet.getObject("vdfecven").toString() + "')"  ;
                    mQuery0 = mQuery0 + ","  ;
                }
                mQuery0 = removeLastChar(mQuery0);
                mQuery0 = mQuery0 + ";";
                mQuery = mQuery + mQuery0;
                System.out.println("mQuery: " +  mQuery);
                SQLiteStatement statement = bd.compileStatement(mQuery);
                statement.execute();
                bd.close();
            } else { //si no
                return false;
            }
        } catch(Exception e) {
            Resultado = false;
        }
        return Resultado;
    }

    /**
     * Replaces the local taempresa rows with every remote taempresa row, copying emcodemp,
     * emnomemp, emdefemp and emestemp one insert at a time. It applies no filter on emestemp, so
     * every remote row is copied whatever its state.
     */
    public boolean CargarEmpresa( Context context ) {
        boolean Resultado = true;
        String[] datos = new String[6]; // 0: IP , 1:Puerto , 2: Base , 3: Usuario , 4: Password, 5: Consulta
        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;
        String Sql = "SELECT emcodemp ,emnomemp ,emdefemp ,emestemp FROM taempresa";
        System.out.println(Sql);

        datos[0] = ip;
        datos[1] = puerto;
        datos[2] = baseDatos;
        datos[3] = user;
        datos[4] = password;
        datos[5] = Sql;
        try { //si puedo hacer una conexión
            if(new DbConsulta().execute(datos).get()) {
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);             SQLiteDatabase bd = admin.getWritableDatabase();
                bd.delete("taempresa","emcodemp<>''",null);

                String emcodemp,emnomemp,emdefemp,emestemp;
                while(mGlobales.resultSet.next())
                {
                    emcodemp = mGlobales.resultSet.getObject("emcodemp").toString();
                    emnomemp = mGlobales.resultSet.getObject("emnomemp").toString();
                    emdefemp = mGlobales.resultSet.getObject("emdefemp").toString();
                    emestemp = mGlobales.resultSet.getObject("emestemp").toString();
                    ContentValues registro = new ContentValues();
                    registro.put("emcodemp",emcodemp);
                    registro.put("emnomemp",emnomemp);
                    registro.put("emdefemp",emdefemp);
                    registro.put("emestemp",emestemp);
                    bd.insert("taempresa",null,registro);
                }
                bd.close();
            } else { //si no
                return false;
            }
        } catch(Exception e) {
            Resultado = false;
        }
        return Resultado;

    }

    /**
     * Replaces the local tatiptiq rows with the remote tatiptiq rows that taagetti links to the
     * agency in mGlobales.sAgencia. ttpretti is wrapped in ifnull, so it arrives as an empty
     * string instead of NULL, and each value is printed before its row is inserted.
     */
    public boolean CargarTipTiq( Context context ) {
        boolean Resultado = true;
        String[] datos = new String[6]; // 0: IP , 1:Puerto , 2: Base , 3: Usuario , 4: Password, 5: Consulta
        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;
        String Sql = "SELECT ttcodtti , ttnomtti , ttrettti,ifnull(ttpretti,'') as ttpretti FROM tatiptiq,taagetti WHERE ttcodtti = atcodtti AND atcodage  = '" + mGlobales.sAgencia +"'";
        System.out.println(Sql);

        datos[0] = ip;
        datos[1] = puerto;
        datos[2] = baseDatos;
        datos[3] = user;
        datos[4] = password;
        datos[5] = Sql;
        try { //si puedo hacer una conexión
            if(new DbConsulta().execute(datos).get()) {
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);             SQLiteDatabase bd = admin.getWritableDatabase();
                bd.delete("tatiptiq","ttcodtti<>''",null);

                String ttcodtti,ttnomtti,ttrettti,ttpretti;
                while(mGlobales.resultSet.next())
                {
                    ttcodtti = mGlobales.resultSet.getObject("ttcodtti").toString();
                    ttnomtti = mGlobales.resultSet.getObject("ttnomtti").toString();
                    ttrettti = mGlobales.resultSet.getObject("ttrettti").toString();
                    ttpretti = mGlobales.resultSet.getObject("ttpretti").toString();
                    System.out.println(ttpretti);
                    ContentValues registro = new ContentValues();
                    registro.put("ttcodtti",ttcodtti);
                    registro.put("ttnomtti",ttnomtti);
                    registro.put("ttrettti",ttrettti);
                    registro.put("ttpretti",ttpretti);
                    bd.insert("tatiptiq",null,registro);
                }
                bd.close();
            } else { //si no
                return false;
            }
        } catch(Exception e) {
            Resultado = false;
        }
        return Resultado;
    }

    /**
     * Replaces the local tatarifa rows with the remote tatarifa rows of the agency in
     * mGlobales.sAgencia, copying seven columns one row at a time. The delete keys on tacodrut, so
     * local rows whose tacodrut is '' or NULL survive the refresh.
     */
    public boolean CargarTarifa( Context context ) {
        boolean Resultado = true;
        String[] datos = new String[6]; // 0: IP , 1:Puerto , 2: Base , 3: Usuario , 4: Password, 5: Consulta
        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;
        String Sql = "SELECT tacodrut , tacodciu , tacodage ,tavaltar ,taeditar ,tacodtti ,tamintar FROM tatarifa WHERE tacodage = '" + mGlobales.sAgencia +"'";
        System.out.println(Sql);

        String tacodrut , tacodciu , tacodage ,tavaltar ,taeditar ,tacodtti ,tamintar;

        datos[0] = ip;
        datos[1] = puerto;
        datos[2] = baseDatos;
        datos[3] = user;
        datos[4] = password;
        datos[5] = Sql;
        try { //si puedo hacer una conexión
            if(new DbConsulta().execute(datos).get()) {
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);             SQLiteDatabase bd = admin.getWritableDatabase();
                bd.delete("tatarifa","tacodrut<>''",null);
                while(mGlobales.resultSet.next())
                {
                    tacodrut = mGlobales.resultSet.getObject("tacodrut").toString();
                    tacodciu = mGlobales.resultSet.getObject("tacodciu").toString();
                    tacodage = mGlobales.resultSet.getObject("tacodage").toString();
                    tavaltar = mGlobales.resultSet.getObject("tavaltar").toString();
                    taeditar = mGlobales.resultSet.getObject("taeditar").toString();
                    tacodtti = mGlobales.resultSet.getObject("tacodtti").toString();
                    tamintar = mGlobales.resultSet.getObject("tamintar").toString();
                    ContentValues registro = new ContentValues();
                    registro.put("tacodrut",tacodrut);
                    registro.put("tacodciu",tacodciu);
                    registro.put("tacodage",tacodage);
                    registro.put("tavaltar",tavaltar);
                    registro.put("taeditar",taeditar);
                    registro.put("tacodtti",tacodtti);
                    registro.put("tamintar",tamintar);
                    bd.insert("tatarifa",null,registro);
                }
                bd.close();
            } else { //si no
                return false;
            }
        } catch(Exception e) {
            Resultado = false;
        }
        return Resultado;
    }

    /**
     * Requests myurl and returns 1 when any object in the response's "success" array has code "1",
     * and 0 otherwise, including for a null response, a JSON error, or an empty array. Each
     * matching object logs a line and shows its own Toast, so two matches show two Toasts, but the
     * result is still 1.
     */
    public int   Enviar(Context context,String myurl) {

        int valor = 0;
        HttpHandler sh = new HttpHandler();
        String url = myurl.replace(" ", "%20");
        String jsonStr = sh.makeServiceCall(url);

        Log.e(TAG, "Respuesta desde url: " + jsonStr);

        if (jsonStr != null) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);

                // Getting JSON Array node
                JSONArray contacts = jsonObj.getJSONArray("success");
                for (int i = 0; i < contacts.length(); i++) {
                    JSONObject c = contacts.getJSONObject(i);
                    String code = c.getString("code");
                    // The code is compared as a string, so a response with the JSON number 1 also
                    // matches, since getString turns it into "1"; any other code leaves valor
                    // unchanged.
                    if (code.equals("1")) {
                        Log.e(TAG, "Registros Cargados: " );
                        Toast.makeText(context, "Registro Cargado ", Toast.LENGTH_SHORT).show();
                        valor = 1;
                    }
                }

            } catch (final JSONException e) {
                Log.e(TAG, "Error de análisis de Json: " + e.getMessage());

                Toast.makeText(context, "Error de análisis de Json " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }

        } else {
            Log.e(TAG, "No se pudo obtener json desde el servidor.");
            Toast.makeText(context, "No se pudo obtener json desde el servidor. ¡Revise su conexión por posibles errores!", Toast.LENGTH_SHORT).show();
        }
        return valor;
    }

    /**
     * Replaces the local tadecove rows with the remote tadecove rows whose cvestcve is 'A',
     * copying only cvplaveh and cvcodcon one row at a time. The state column itself is not copied.
     */
    public boolean CargarDeCoVe(Context context ) {
        boolean Resultado = true;
        String[] datos = new String[6]; // 0: IP , 1:Puerto , 2: Base , 3: Usuario , 4: Password, 5: Consulta
        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;
        String Sql = "SELECT cvplaveh , cvcodcon FROM tadecove WHERE cvestcve ='A'";
        System.out.println(Sql);

        datos[0] = ip;
        datos[1] = puerto;
        datos[2] = baseDatos;
        datos[3] = user;
        datos[4] = password;
        datos[5] = Sql;
        try { //si puedo hacer una conexión
            if(new DbConsulta().execute(datos).get()) {
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);             SQLiteDatabase bd = admin.getWritableDatabase();
                bd.delete("tadecove","cvplaveh<>''",null);

                String cvplaveh,cvcodcon;
                while(mGlobales.resultSet.next())
                {
                    cvplaveh = mGlobales.resultSet.getObject("cvplaveh").toString();
                    cvcodcon = mGlobales.resultSet.getObject("cvcodcon").toString();

                    ContentValues registro = new ContentValues();
                    registro.put("cvplaveh",cvplaveh);
                    registro.put("cvcodcon",cvcodcon);
                    bd.insert("tadecove",null,registro);
                }
                bd.close();
            } else { //si no
                return false;
            }
        } catch(Exception e) {
            Resultado = false;
        }
        return Resultado;
    }

    /**
     * Fills the local taexterno table from a remote join of tadespac with taruta, taconduc and
     * tavehicu. myurl is not a URL here: it is a SQL fragment pasted after the join conditions, so
     * it must be empty or begin with a connector such as " and ". Each value in valores goes into
     * datos after the six fixed slots. Two values, for example, give eight slots, with the values
     * at indices 6 and 7, while a call without values keeps the usual six. Rows come back ordered
     * by dpcoddep, then fecha, both descending.
     */
    public boolean CargaExterno( Context context , String myurl, String... valores) {
        boolean Resultado = true;
        String[] datos = new String[6 + valores.length]; // 0: IP , 1:Puerto , 2: Base , 3: Usuario , 4: Password, 5: Consulta, 6..: valores de los ? de myurl
        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;
        // Two computed columns reuse existing names. dpcandep is the summed tinumpue of the
        // tatiquet rows with tiesttiq 'A' that are linked through tadestiq, and dpcodage is
        // vecapveh minus that sum. For example, a vecapveh of 40 with tickets totalling 15 gives
        // dpcandep 15 and dpcodage 25. dpfecdep and dphordep are formatted as text, while fecha
        // and hora keep the raw values.
        String Sql = "select dpcoddep,  dpfecdep AS fecha,dphordep as hora,DATE_FORMAT(dpfecdep, '%d-%m-%y') as dpfecdep,TIME_FORMAT(dphordep, '%H:%i') as dphordep,dpcodveh," +
                "runomrut as dpcodrut,(vecapveh - (SELECT IFNULL(SUM(tinumpue),0)  FROM tatiquet,tadestiq  WHERE ticodtiq = dtcodtiq AND ticodage = dttiqage AND dtcoddep = dpcoddep AND dtfecdep = dpfecdep  AND" +
                " dtcodage = dpcodage AND dtcodope = dpcodope AND tiesttiq ='A')) as dpcodage," +
                "(SELECT IFNULL(SUM(tinumpue),0)  FROM tatiquet,tadestiq  WHERE ticodtiq = dtcodtiq AND ticodage = dttiqage AND dtcoddep = dpcoddep AND dtfecdep = dpfecdep  AND dtcodage = dpcodage AND dtcodope = dpcodope AND tiesttiq ='A') as dpcandep," +
                "dpcodope,concat(conomcon,' ',coapecon) as dpcodcon,dpplaveh from tadespac,taruta,taconduc,tavehicu where dpplaveh = veplaveh and " +
                "dpcodcon = cocodcon and dpcodrut = rucodrut " + myurl + " order by 1 desc, 2 desc  ";
        System.out.println(Sql);
        String dpcoddep,fecha,hora,dpfecdep,dphordep,dpcodveh,dpcodrut,dpcodage,dpcandep,dpcodope,dpcodcon,dpplaveh ;

        datos[0] = ip;
        datos[1] = puerto;
        datos[2] = baseDatos;
        datos[3] = user;
        datos[4] = password;
        datos[5] = Sql;
        // The copy runs before the try, so a null valores array throws here and is not caught. An
        // array holding null elements is copied as it is.
        System.arraycopy(valores, 0, datos, 6, valores.length);
        try { //si puedo hacer una conexión
            Boolean Respuesta = new DbConsulta().execute(datos).get();
            if(Respuesta) {
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);             SQLiteDatabase bd = admin.getWritableDatabase();
                // dpcoddep is compared with the number 0 rather than an empty string, so local
                // rows whose dpcoddep equals 0 are kept through the refresh.
                bd.delete("taexterno","dpcoddep<>0",null);
                while(mGlobales.resultSet.next())
                {
                    dpcoddep = mGlobales.resultSet.getObject("dpcoddep").toString();
                    fecha = mGlobales.resultSet.getObject("fecha").toString();
                    hora = mGlobales.resultSet.getObject("hora").toString();
                    dpfecdep = mGlobales.resultSet.getObject("dpfecdep").toString();
                    dphordep = mGlobales.resultSet.getObject("dphordep").toString();
                    dpcodveh = mGlobales.resultSet.getObject("dpcodveh").toString();
                    dpcodrut = mGlobales.resultSet.getObject("dpcodrut").toString();
                    dpcodage = mGlobales.resultSet.getObject("dpcodage").toString();
                    dpcandep = mGlobales.resultSet.getObject("dpcandep").toString();
                    dpcodope = mGlobales.resultSet.getObject("dpcodope").toString();
                    dpcodcon = mGlobales.resultSet.getObject("dpcodcon").toString();
                    dpplaveh = mGlobales.resultSet.getObject("dpplaveh").toString();
                    ContentValues registro = new ContentValues();
                    registro.put("dpcoddep",dpcoddep);
                    registro.put("fecha",fecha);
                    registro.put("hora",hora);
                    registro.put("dpfecdep",dpfecdep);
                    registro.put("dphordep",dphordep);
                    registro.put("dpcodveh",dpcodveh);
                    registro.put("dpcodrut",dpcodrut);
                    registro.put("dpcodage",dpcodage);
                    registro.put("dpcandep",dpcandep);
                    registro.put("dpcodope",dpcodope);
                    registro.put("dpcodcon",dpcodcon);
                    registro.put("dpplaveh",dpplaveh);
                    bd.insert("taexterno",null,registro);
                }
                bd.close();
            } else { //si no
                return false;
            }
        } catch(Exception e) {
            Resultado = false;
        }
        return Resultado;
    }

    /**
     * Requests myurl and replaces the local tadetdesex rows with the objects of the response's
     * "tadetdesex" array, seven string fields each. It writes through a database handle that is
     * opened and closed again for every object. The method returns null on every path, and any
     * failure is reported only through the log and a Toast.
     */
    public Void CargadetdesExt( final Context context ,String myurl) {

        HttpHandler sh = new HttpHandler();
        // Crear peticion url
        String url = myurl.replace(" ", "%20");
        String jsonStr = sh.makeServiceCall(url);

        Log.e(TAG, "Respuesta desde url:" + jsonStr);

        if (jsonStr != null) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                JSONArray contacts = jsonObj.getJSONArray("tadetdesex");
                // The table is cleared only after getJSONArray has succeeded, so a response
                // without the "tadetdesex" key leaves the existing local rows untouched. A key
                // missing from one object, however, stops the loop with earlier objects inserted
                // and later ones dropped.
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);
                SQLiteDatabase bd = admin.getWritableDatabase();
                bd.delete("tadetdesex","ddcoddes<>''",null);
                bd.close();
                for (int i = 0; i < contacts.length(); i++) {
                    JSONObject c = contacts.getJSONObject(i);

                    // A writable handle is taken and closed for each object, so every row is
                    // committed on its own; a failure partway keeps the rows already written.
                    SQLiteDatabase bdAgen = admin.getWritableDatabase();
                    String ddcoddes = c.getString("ddcoddes");
                    String ddcodcpt = c.getString("ddcodcpt");
                    String ddvaldde = c.getString("ddvaldde");
                    String ddcodage = c.getString("ddcodage");
                    String ddfecdes = c.getString("ddfecdes");
                    String ddcodope = c.getString("ddcodope");
                    String ddnumtur = c.getString("ddnumtur");
                    ContentValues registro = new ContentValues();
                    registro.put("ddcoddes",ddcoddes);
                    registro.put("ddcodcpt",ddcodcpt);
                    registro.put("ddvaldde",ddvaldde);
                    registro.put("ddcodage",ddcodage);
                    registro.put("ddfecdes",ddfecdes);
                    registro.put("ddcodope",ddcodope);
                    registro.put("ddnumtur",ddnumtur);
                    bdAgen.insert("tadetdesex",null,registro);
                    bdAgen.close();
                }
            } catch (final JSONException e) {
                Log.e(TAG, "Error de análisis de Json: " + e.getMessage());

                Toast.makeText(context, "Error de análisis de Json: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }

        } else {
            Log.e(TAG, "Couldn't get json from server.");
            Toast.makeText(context, "No se pudo obtener json desde el servidor. ¡Revise su conexión por posibles errores!", Toast.LENGTH_SHORT).show();
        }
        return null;
    }

    /**
     * Works like CargadetdesExt, but for the "tatiquetex" array and the local tatiquetex table,
     * copying fifteen string fields per object. The table is cleared only once the array has been
     * found, each insert uses its own handle, and a JSON error stops the loop while keeping the
     * rows already inserted.
     */
    public Void CargatiqueteExt( final Context context,String myurl ) {

        HttpHandler sh = new HttpHandler();
        // Crear peticion url
        String url = myurl.replace(" ", "%20");
        String jsonStr = sh.makeServiceCall(url);

        Log.e(TAG, "Respuesta desde url:" + jsonStr);

        if (jsonStr != null) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                JSONArray contacts = jsonObj.getJSONArray("tatiquetex");
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);
                SQLiteDatabase bd = admin.getWritableDatabase();
                bd.delete("tatiquetex","ticodtiq<>''",null);
                bd.close();
                for (int i = 0; i < contacts.length(); i++) {
                    JSONObject c = contacts.getJSONObject(i);

                    SQLiteDatabase bdAgen = admin.getWritableDatabase();
                    String ticodtiq = c.getString("ticodtiq");
                    String tivaltiq = c.getString("tivaltiq");
                    String tinumpue = c.getString("tinumpue");
                    String tiesttiq = c.getString("tiesttiq");
                    String tinompas = c.getString("tinompas");
                    String ticedpas = c.getString("ticedpas");
                    String ticodciu = c.getString("ticodciu");
                    String titottiq = c.getString("titottiq");
                    String ticodope = c.getString("ticodope");
                    String ticodage = c.getString("ticodage");
                    String tifectiq = c.getString("tifectiq");
                    String ticodtti = c.getString("ticodtti");
                    String tinumtur = c.getString("tinumtur");
                    String tiestexp = c.getString("tiestexp");
                    String ticoddep = c.getString("ticoddep");
                    ContentValues registro = new ContentValues();
                    registro.put("ticodtiq",ticodtiq);
                    registro.put("tivaltiq",tivaltiq);
                    registro.put("tinumpue",tinumpue);
                    registro.put("tiesttiq",tiesttiq);
                    registro.put("tinompas",tinompas);
                    registro.put("ticedpas",ticedpas);
                    registro.put("ticodciu",ticodciu);
                    registro.put("titottiq",titottiq);
                    registro.put("ticodope",ticodope);
                    registro.put("ticodage",ticodage);
                    registro.put("tifectiq",tifectiq);
                    registro.put("ticodtti",ticodtti);
                    registro.put("tinumtur",tinumtur);
                    registro.put("tiestexp",tiestexp);
                    registro.put("ticoddep",ticoddep);
                    bdAgen.insert("tatiquetex",null,registro);
                    bdAgen.close();
                }
            } catch (final JSONException e) {
                Log.e(TAG, "Error de análisis de Json: " + e.getMessage());

                Toast.makeText(context, "Error de análisis de Json: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }

        } else {
            Log.e(TAG, "Couldn't get json from server.");
            Toast.makeText(context, "No se pudo obtener json desde el servidor. ¡Revise su conexión por posibles errores!", Toast.LENGTH_SHORT).show();
        }
        return null;
    }

    /**
     * Copies one remote tatiquet row, chosen by Tiquete and Agencia and with tiesttiq 'A', into
     * the local tatiquet table, and returns a code. The codes are "1" when the row is copied, or
     * already present locally with ticoddep "0"; "2" when it is present locally with another
     * ticoddep; "3" when no remote row matches; "4" when the remote row already has a despacho;
     * "5" when the query task returns false; and "6" on any exception. An empty string is returned
     * only when a local row exists but its ticoddep cannot be read as a string.
     */
    public String Cargatiquete( final Context context,String myurl,String Tiquete,String Agencia ) {
        String sResultadoOpera = "";
        Boolean sEstado = false;
        String[] datos = new String[6]; // 0: IP , 1:Puerto , 2: Base , 3: Usuario , 4: Password, 5: Consulta
        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;
        // despacho is the dtcoddep of the tadestiq row for this ticket, or 0 when there is none,
        // cast to UNSIGNED so that its text can be compared with "0" below. If the subquery
        // matches more than one tadestiq row, MySQL raises an error, which ends in code "6". The
        // left join keeps tickets that have no tapasaje row.
        String Sql = "SELECT ticodtiq,tivaltiq,tinumpue,tiesttiq,tinompas,ticedpas,ticodciu,titottiq,ticodope,ticodage,tifectiq,ticodtti,tinumtur,tiestexp,ticiuori, CAST(ifnull((select dtcoddep from tadestiq where dttiqage = ticodage and dtcodtiq = ticodtiq),0) AS UNSIGNED) as despacho " +
                "FROM tatiquet left join tapasaje on ticedpas = pacodpas WHERE tiesttiq ='A'  AND ticodtiq='" + literalMySQL(Tiquete) + "' and ticodage ='" + literalMySQL(Agencia) + "';" ;
        System.out.println(Sql);

        datos[0] = ip;
        datos[1] = puerto;
        datos[2] = baseDatos;
        datos[3] = user;
        datos[4] = password;
        datos[5] = Sql;
        try { //si puedo hacer una conexión
            Boolean Respuesta = new DbConsulta().execute(datos).get();
            if(Respuesta) {
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);
                SQLiteDatabase bd = admin.getWritableDatabase();
                // isBeforeFirst is false for an empty result, which gives code "3". Otherwise only
                // the first row is read, and any further row is ignored.
                if(mGlobales.resultSet.isBeforeFirst()) {
                    mGlobales.resultSet.next();
                    System.out.println(mGlobales.resultSet.getObject("despacho").toString());
                    if (mGlobales.resultSet.getObject("despacho").toString().equals("0")) {
                        String SqlLocal = "select ticoddep  from tatiquet where tiesttiq='A' and ticodtiq = ? and ticodage = ? ";
                        // Locally, Tiquete and Agencia are bound as query arguments rather than
                        // escaped into the text, so no literalMySQL call is needed here.
                        Cursor fDespa = bd.rawQuery(SqlLocal, new String[]{Tiquete, Agencia});
                        System.out.println(SqlLocal);
                        if (fDespa.moveToFirst()) {
                            if (fDespa.getString(0).equals("0")) {
                                    sEstado = true;
                                    sResultadoOpera = "1";
                            } else {
                                sResultadoOpera = "2";
                            }
                        } else {
                            sEstado = true;
                        }
                        // sResultadoOpera is "1" only when a local row with ticoddep "0" was
                        // found, and both literals are the same interned string. The insert
                        // therefore runs only when no local row exists: sEstado is true and the
                        // code is still empty. A local row with another ticoddep leaves sEstado
                        // false and keeps code "2".
                        if (sEstado && sResultadoOpera != "1") {
                            String ticodtiq,tivaltiq,tinumpue,tiesttiq,tinompas,ticedpas,ticodciu,titottiq,ticodope,ticodage,tifectiq,ticodtti,tinumtur,ticiuori,tiestexp,ticoddep;
                            ticodtiq = mGlobales.resultSet.getObject("ticodtiq").toString();
                            tivaltiq = mGlobales.resultSet.getObject("tivaltiq").toString();
                            tinumpue = mGlobales.resultSet.getObject("tinumpue").toString();
                            tiesttiq = mGlobales.resultSet.getObject("tiesttiq").toString();
                            tinompas = mGlobales.resultSet.getObject("tinompas").toString();
                            ticedpas = mGlobales.resultSet.getObject("ticedpas").toString();
                            ticodciu = mGlobales.resultSet.getObject("ticodciu").toString();
                            titottiq = mGlobales.resultSet.getObject("titottiq").toString();
                            ticodope = mGlobales.resultSet.getObject("ticodope").toString();
                            ticodage = mGlobales.resultSet.getObject("ticodage").toString();
                            tifectiq = mGlobales.resultSet.getObject("tifectiq").toString();
                            ticodtti = mGlobales.resultSet.getObject("ticodtti").toString();
                            tinumtur = mGlobales.resultSet.getObject("tinumtur").toString();
                            ticiuori = mGlobales.resultSet.getObject("ticiuori").toString();
                            // tiestexp and ticoddep are set locally to "S" and "0" rather than
                            // copied, and the remote despacho value is not stored.
                            tiestexp = "S";
                            ContentValues registro = new ContentValues();
                            registro.put("ticodtiq", ticodtiq);
                            registro.put("tivaltiq", tivaltiq);
                            registro.put("tinumpue", tinumpue);
                            registro.put("tiesttiq", tiesttiq);
                            registro.put("tinompas", tinompas);
                            registro.put("ticedpas", ticedpas);
                            registro.put("ticodciu", ticodciu);
                            registro.put("titottiq", titottiq);
                            registro.put("ticodope", ticodope);
                            registro.put("ticodage", ticodage);
                            registro.put("tifectiq", tifectiq);
                            registro.put("ticodtti", ticodtti);
                            registro.put("tinumtur", tinumtur);
                            registro.put("ticiuori", ticiuori);
                            registro.put("tiestexp", tiestexp);
                            ticoddep = "0";
                            registro.put("ticoddep", ticoddep);

                            bd.insert("tatiquet", null, registro);
                            sResultadoOpera = "1";
                        }
                    } else {
                        sResultadoOpera = "4";
                    }
                } else {
                    sResultadoOpera = "3";
                }
                bd.close();
            } else { //si no
                sResultadoOpera = "5";
            }
        } catch(Exception e) {
            sResultadoOpera = "6";
        }
        return sResultadoOpera;
    }

    /**
     * Escapes a value for a single-quoted MySQL literal by doubling each backslash and each single
     * quote, and returns null for null. For example, a'b becomes a''b, and a\b becomes a\\b.
     * Neither replacement inserts the other's character, so the two steps cannot interfere.
     */
    private static String literalMySQL(String valor) {
        if (valor == null) {
            return null;
        }
        return valor.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Requests myurl and merges each object of the response's "tadespac" array into the local
     * tadespac table, updating the row that has the same dpcoddep, dpfecdep, dpcodage and
     * dpcodope, or inserting a new one. It returns false for a null response or a JSON error,
     * after logging it and showing a Toast, and true otherwise. Objects handled before a JSON
     * error stay written, because each one is committed through its own handle.
     */
    public boolean CargaDespachos(final Context context,String myurl ) {
        HttpHandler sh = new HttpHandler();
        // Crear peticion url
        String url = myurl.replace(" ", "%20");
        String jsonStr = sh.makeServiceCall(url);
        Boolean Rx = true;
        Log.e(TAG, "Respuesta desde url:" + jsonStr);

        if (jsonStr != null) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                JSONArray contacts = jsonObj.getJSONArray("tadespac");
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);

                // Actualiza el despacho si ya existe localmente, si no lo inserta
                for (int i = 0; i < contacts.length(); i++) {
                    JSONObject c = contacts.getJSONObject(i);

                    SQLiteDatabase bdAgen = admin.getWritableDatabase();
                    // The four key values are written between quotes into the lookup; the same
                    // four-part condition is rebuilt below for the update, so both statements
                    // address the same row.
                    String Sql ="select dpcoddep from tadespac where dpcoddep ='" +c.getString("dpcoddep") + "' and dpfecdep ='" + c.getString("dpfecdep") +
                           "' and dpcodage ='" + c.getString("dpcodage") + "' and dpcodope ='" + c.getString("dpcodope")+ "'";
                    Cursor filaco = bdAgen.rawQuery(Sql, null);
                    String dpcoddep,dpfecdep,dphordep,dpcodveh,dpcodrut,dpcodage,dpdesdep,dpcodcaj,dpestdep,dpcodope,dpcodcon,dpplaveh,dptipdep,dpestexp,sCriterio;
                    if (filaco.moveToFirst()) {
                        dpcoddep = c.getString("dpcoddep");
                        dpfecdep = c.getString("dpfecdep");
                        dphordep = c.getString("dphordep");
                        dpcodveh = c.getString("dpcodveh");
                        dpcodrut = c.getString("dpcodrut");
                        dpcodage = c.getString("dpcodage");
                        dpdesdep = c.getString("dpdesdep");
                        dpcodcaj = c.getString("dpcodcaj");
                        dpcodope = c.getString("dpcodope");
                        dpcodcon = c.getString("dpcodcon");
                        dpplaveh = c.getString("dpplaveh");
                        dptipdep = c.getString("dptipdep");
                        ContentValues registro = new ContentValues();
                        registro.put("dpcoddep",dpcoddep);
                        registro.put("dpfecdep",dpfecdep);
                        registro.put("dphordep",dphordep);
                        registro.put("dpcodveh",dpcodveh);
                        registro.put("dpcodrut",dpcodrut);
                        registro.put("dpcodage",dpcodage);
                        registro.put("dpdesdep",dpdesdep);
                        registro.put("dpcodcaj",dpcodcaj);
                        registro.put("dpcodope",dpcodope);
                        registro.put("dpcodcon",dpcodcon);
                        registro.put("dpplaveh",dpplaveh);
                        registro.put("dptipdep",dptipdep);
                        sCriterio =  "dpcoddep ='" +c.getString("dpcoddep") + "' and dpfecdep ='" + c.getString("dpfecdep") +
                                "' and dpcodage ='" + c.getString("dpcodage") + "' and dpcodope ='" + c.getString("dpcodope") + "'";
                        // The update sets twelve columns and leaves the local dpestdep and
                        // dpestexp values as they were. A new row, by contrast, gets dpestdep "A"
                        // and dpestexp "S".
                        bdAgen.update("tadespac", registro, sCriterio, null);
                    } else {
                        dpcoddep = c.getString("dpcoddep");
                        dpfecdep = c.getString("dpfecdep");
                        dphordep = c.getString("dphordep");
                        dpcodveh = c.getString("dpcodveh");
                        dpcodrut = c.getString("dpcodrut");
                        dpcodage = c.getString("dpcodage");
                        dpdesdep = c.getString("dpdesdep");
                        dpcodcaj = c.getString("dpcodcaj");
                        dpestdep = "A";
                        dpcodope = c.getString("dpcodope");
                        dpcodcon = c.getString("dpcodcon");
                        dpplaveh = c.getString("dpplaveh");
                        dptipdep = c.getString("dptipdep");
                        dpestexp = "S";
                        ContentValues registro = new ContentValues();
                        registro.put("dpcoddep",dpcoddep);
                        registro.put("dpfecdep",dpfecdep);
                        registro.put("dphordep",dphordep);
                        registro.put("dpcodveh",dpcodveh);
                        registro.put("dpcodrut",dpcodrut);
                        registro.put("dpcodage",dpcodage);
                        registro.put("dpdesdep",dpdesdep);
                        registro.put("dpcodcaj",dpcodcaj);
                        registro.put("dpestdep",dpestdep);
                        registro.put("dpcodope",dpcodope);
                        registro.put("dpcodcon",dpcodcon);
                        registro.put("dpplaveh",dpplaveh);
                        registro.put("dptipdep",dptipdep);
                        registro.put("dpestexp",dpestexp);
                        bdAgen.insert("tadespac",null,registro);
                    }
                    bdAgen.close();
                }
            } catch (final JSONException e) {
                Log.e(TAG, "Error de análisis de Json: " + e.getMessage());
                Rx = false;
                Toast.makeText(context, "Error de análisis de Json: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }

        } else {
            Log.e(TAG, "Couldn't get json from server.");
            Rx = false;
            Toast.makeText(context, "No se pudo obtener json desde el servidor. ¡Revise su conexión por posibles errores!", Toast.LENGTH_SHORT).show();
        }
        return Rx;
    }

    /**
     * Flips the lowest bit of each character with an XOR against 1, keeping the length. For
     * example, 'A' (65) becomes '@' (64), and 'b' (98) becomes 'c' (99). Applying the method twice
     * returns the original text, and a null Texto throws at length().
     */
    public String Encriptar (String Texto) {
        int Cantidad = Texto.length();
        Integer I;
        int ascii;
        char[] TextoFin = new char[Cantidad];

        for (I=0;I<Texto.length();I++) {
            ascii = Texto.charAt(I);
            TextoFin[I] = (char)(ascii ^ 1);
        }
        String output1 = new String(TextoFin);
        return output1 ;
    }

    /**
     * Returns the TelephonyManager device id, or an empty string when READ_PHONE_STATE has not
     * been granted. The permission check comes before getDeviceId because that call requires the
     * permission.
     */
    public static String getImei(Context c ) {
        String DeviceId ="";
        TelephonyManager telephonyManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(c, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        DeviceId = telephonyManager.getDeviceId();

        return DeviceId;
    }

    /**
     * Runs Sql against the local database and returns column index 1 of each row, the second
     * selected column, in cursor order. Sql must therefore select at least two columns; for
     * example, "select code, name from t" yields the names. An empty result gives an empty list.
     * Exceptions are not caught here, so a failing query propagates to the caller.
     */
    public List<String> CargaCombo(Context context, String Sql){
        List<String> list = new ArrayList<String>();
        AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);
        SQLiteDatabase bdpara = admin.getWritableDatabase();
        Cursor fila = bdpara.rawQuery(Sql, null);
        if (fila.moveToFirst()) {
            do {
                list.add(fila.getString(1));
            } while(fila.moveToNext());
        }
        fila.close();
        bdpara.close();
        return list ;
    }

    /**
     * Returns the length of the field's text after trimming leading and trailing whitespace. For
     * example, "  ab " gives 2, and a field holding only spaces gives 0.
     */
    public int longitudTexto(EditText etText){
        return etText.getText().toString().trim().length();
    }
}
