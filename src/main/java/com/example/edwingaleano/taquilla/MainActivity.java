/*
 * Runs the login screen of a ticket-office app and the first-time setup that feeds it. On creation
 * it compares a remote version number with the local one. CargarDatos then either copies the saved
 * parameters from the local SQLite table separame into the static mGlobales fields, or opens the
 * setup dialog built by createConexion when the TPF marker row is absent. That dialog moves
 * through a support-server lookup, a client login, an agency choice and a save step, writes the
 * parameters back to separame and starts a full background sync through launchHilo. Login checks
 * the typed user against seusuario, refuses it while another operator holds an open turn, records
 * the last user and starts a shorter sync before opening the principal activity.
 */
package com.example.edwingaleano.taquilla;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.example.edwingaleano.taquilla.utils.BluetoothUtil;
import com.example.edwingaleano.taquilla.utils.ESCUtil;
import com.example.edwingaleano.taquilla.utils.SunmiPrintHelper;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Set;

/**
 * Holds view references, print-format settings and the Bluetooth adapter. Most data it loads or
 * writes passes through the static fields of mGlobales rather than instance fields, so the values
 * loaded here are shared through that class.
 */
public class MainActivity extends AppCompatActivity  {
    /**
     * Assigned in mostrarDispositivosBluetooth and read by initializePrinters to list the bonded
     * devices.
     */
    BluetoothAdapter bluetoothAdapter;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * for any other code are ignored there.
     */
    private static final int BLUETOOTH_PERMISSION_REQUEST_CODE = 1;

    /**
     * Progress dialog built in onCreate. CargarDatos(1) shows it, and the threads in launchHilo
     * and launchGeneral dismiss it when their loads end. createConexion declares its own local
     * dialog with the same name, which does not touch this one.
     */
    AlertDialog alertDialog;
    AlertDialog.Builder builder;
    /**
     * Set to 1 by every branch of CargarDatos(0) once the local parameters have been processed;
     * launchInicial loops until this value is non-zero.
     */
    int Mensaje=0;
    /**
     * Synchronization helper shared by login, CargarDatos and both sync threads; it also supplies
     * the Encriptar transform used in the local password check.
     */
    mSincronizar msincro=new mSincronizar();
    /**
     * Device ANDROID_ID read in onCreate. It must equal the agency's agcodime value, both when
     * saved parameters are loaded and when setup is saved.
     */
    public String uuid;
    /**
     * Download address opened when the remote version number is greater than the local one.
     */
    private String url;
    EditText etClave,etNombres;
    Button btnGuardar,btnPrint;
    TextView lAgencia,lDestino;
    Spinner sImpresorasActivas;

    /**
     * Print-format state read by printByBluTooth. onCreate sets record to 17, bold on and
     * underline off.
     */
    private String testFont;
    private int record;
    private boolean isUnderLine,isBold;

    /**
     * Charset names indexed by record. printByBluTooth encodes its text with mStrings[record], so
     * record has to stay within 0 to 18 for these 19 entries.
     */
    private String[] mStrings = new String[]{
            "CP437","CP850","CP860","CP863","CP865","CP857","CP737","Windows-1252","CP866","CP852","CP858","CP874",
            "CP855","CP862","CP864","GB18030","BIG5","KSC5601","utf-8"};

    /**
     * Opens the local SQLite database named administracion at version 1. The helper is created
     * with the activity as its context when the activity instance is constructed, before onCreate
     * runs.
     */
    AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(this, "administracion", null, 1);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SunmiPrintHelper.getInstance().initSunmiPrinterService(this);
        testFont = null;
        // A value of 17 selects the multi-byte branch in printByBluTooth and the charset at index
        // 17 of mStrings.
        record = 17;
        isBold = true;
        isUnderLine = false;
        builder = new AlertDialog.Builder(this);
        // Not cancelable, so the back button cannot close it while a sync thread is still filling
        // tables.
        builder.setMessage("Cargando Información...").setCancelable(false).setTitle("Sincronizando Información");
        alertDialog = builder.create();
        btnGuardar = (Button)findViewById(R.id.btnSingIn);
        btnPrint = (Button)findViewById(R.id.btnPrint);
        etNombres = (EditText)findViewById(R.id.etUserName);
        etClave = (EditText)findViewById(R.id.etPass);
        lDestino=(TextView)findViewById(R.id.lDestino);
        lAgencia=(TextView)findViewById(R.id.lAgencia);
        // Runs clsUpdateSQL.sActualizar on the helper before CargarDatos or the login listener
        // reads any local table.
        clsUpdateSQL clsUpdateSQL1 = new clsUpdateSQL();
        clsUpdateSQL1.sActualizar(admin);
        uuid = Settings.Secure.getString(getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID);
        lDestino.setText("Version: 2.0.0."+mGlobales.sVersionSistema+" 08/11/2024 UUID."+this.uuid);
        try{
            // Connection arrays follow a fixed order: host, port, database, user, password.
            // DbConsulta takes the SQL text as a sixth element.
            String[] datos = new String[] { mGlobales.sServidorSoporte, "3306", "support_db", "db_user", "YOUR_DB_PASSWORD" };
            AsyncTask<String, Void, Boolean> estado = new DbConexion().execute(datos);
            // get() waits for the background task to finish, so the version query below runs only
            // after the connection attempt has a result. A false result skips straight to
            // CargarDatos.
            boolean estadoConexion = estado.get();
            if (estadoConexion) {
                // VT2 holds the remote version number that is compared below with
                // mGlobales.sVersionSistema.
                datos = new String[] {mGlobales.sServidorSoporte,"3306","support_db","db_user","YOUR_DB_PASSWORD","SELECT pavalpar FROM separame WHERE pacodpar='VT2'"};
                try{
                    AsyncTask<String, Void, Boolean> Consulta = new DbConsulta().execute(datos);
                    boolean Respuesta = Consulta.get();
                    if(Respuesta){
                        // Results are read from the shared mGlobales.resultSet after the task
                        // reports true. An empty result lets startup carry on as if the versions
                        // matched.
                        if(mGlobales.resultSet.next()) {
                            mGlobales.sCargaVersionSistema=mGlobales.resultSet.getObject("pavalpar").toString();
                            // Both values are parsed as integers. For example, remote "15" against
                            // local "14" gives 15 > 14 and takes the download path. A non-numeric
                            // value throws NumberFormatException; the inner catch turns it into a
                            // toast and startup continues.
                            if(Integer.parseInt(mGlobales.sCargaVersionSistema)>Integer.parseInt(mGlobales.sVersionSistema)) {
                                Toast.makeText(this, "Descargue la nueva versíon del Sistema", Toast.LENGTH_LONG).show();
                                url = "https://downloads.example/taquilla/Taquilla_movil_plus_v2.apk";

                                Uri uri = Uri.parse(url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                                // Opens the download address in whatever app handles ACTION_VIEW.
                                // finish() and return then end this activity without loading
                                // parameters or wiring the buttons.
                                startActivity(intent);
                                finish();
                                return;
                            }
                        }
                    } else {
                        Toast.makeText(this, "Error en Consulta", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(this, "Error al comprobar las credenciales: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
                // Reached after the query whether it succeeded, reported false or threw. If close
                // itself throws, the outer catch reports it.
                mGlobales.conexionMySQL.close();
            }
        } catch (Exception ex) {
            Toast.makeText(this, "Error al comprobar las credenciales: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Mode 0 loads the saved parameters or opens setup. It runs even when the version check
        // could not reach the server.
        CargarDatos(0);
    
        // Sends a fixed sample ticket to a fixed Bluetooth address through a new BluetoothPrinter,
        // separate from the printer configured in mGlobales.sImpresora.
        btnPrint.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BluetoothPrinter bluetoothPrinter = new BluetoothPrinter();

            String printerAddress = "00:11:22:33:44:55"; // Cambia esto por la dirección de tu impresora
            // Every printText call sits between connectPrinter and disconnectPrinter on the same
            // instance.
            bluetoothPrinter.connectPrinter(printerAddress);
            bluetoothPrinter.printText("EMPRESA DE TRANSPORTE EJEMPLO\n");
            bluetoothPrinter.printText("NIT. 900.000.000-0\n");
            bluetoothPrinter.printText("TIQUETE DE VIAJE\n");
            bluetoothPrinter.printText("ORIGEN: TRUJILLO\n");
            bluetoothPrinter.printText("DESTINO: CALI\n");
            bluetoothPrinter.printText("VALOR: 23.500\n");
            bluetoothPrinter.disconnectPrinter();
        }
        });

        // Local login: looks up the typed code in seusuario, checks the password, blocks the login
        // while another operator has an open turn, then stores the session identity and starts the
        // short sync.
        btnGuardar.setOnClickListener(
            new View.OnClickListener()  {
                @Override
                public void onClick(View view) {
                    Cursor fila=null;
                    // A writable handle is taken because the same handle writes the UUS parameter
                    // after a successful login.
                    SQLiteDatabase bd = admin.getWritableDatabase();
                    fila = bd.rawQuery(
                    "select uscodusu, usnomusu,uspasusu,uscedusu " +
                    "from seusuario " +
                    "where uscodusu =? "
                    ,new String[]{etNombres.getText().toString()});
                    // No row means the code does not exist. Column 2 of the result is uspasusu.
                    if (fila.moveToFirst()) {
                        String Contrase = fila.getString(2);
                        String Clave = etClave.getText().toString();
                        // The stored uspasusu value goes through Encriptar, and the result must
                        // equal the typed text exactly; the typed text itself is not transformed.
                        String Encr = msincro.Encriptar(Contrase);
                        if (Encr.equals(Clave)) {
                            Cursor filav = null;
                            // Any turn in state 'A' owned by a different operator blocks this
                            // login. For example, user 7 is refused while operator 3 has an open
                            // turn, but user 3 can log in again with its own open turn.
                            filav = bd.rawQuery(
                                "select tucodope from taturnos "+
                                "where tucodope <>? and tuesttur='A'"
                                ,new String[]{etNombres.getText().toString()});
                            if (filav.moveToFirst()) {
                                Toast.makeText(MainActivity.this, "Existe un turno abierto de  " + filav.getString(0), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Columns 0, 1 and 3 become the session's user code, name and ID
                            // number in mGlobales.
                            mGlobales.sUsuarioSys=fila.getString(0);
                            mGlobales.sNombreSys=fila.getString(1);
                            mGlobales.sCedulaSys = fila.getString(3);
                            // INSERT OR IGNORE adds the UUS row only when no conflicting row
                            // exists. The UPDATE below sets pavalpar on every UUS row, so either
                            // path leaves this user's code stored. CargarDatos later places that
                            // code in the user field.
                            String mQuery = "INSERT OR IGNORE INTO separame(pacodpar,panompar,pavalpar)values('UUS','ULTIMO USUARIO DEL SISTEMA',?)";
                            System.out.println("mQuery: "+mQuery);
                            SQLiteStatement statement = bd.compileStatement(mQuery);
                            statement.bindString(1, mGlobales.sUsuarioSys);
                            statement.execute();
                            // Si el parámetro ya existía, se actualiza con el último usuario
                            statement = bd.compileStatement("UPDATE separame SET pavalpar = ? WHERE pacodpar ='UUS'");
                            statement.bindString(1, mGlobales.sUsuarioSys);
                            statement.execute();
                            Toast.makeText(MainActivity.this, "bienvenido al sistema " + mGlobales.sNombreSys, Toast.LENGTH_SHORT).show();
                            // Connects the shared printer only when a printer address was loaded
                            // from the CIA parameter; an empty string skips the connection.
                            if(mGlobales.sImpresora.length()>0){
                                mGlobales.bluetoothPrinter.connectPrinter(mGlobales.sImpresora);
                            }
                            // launchGeneral starts its own thread and returns at once. The toast
                            // below therefore appears while the sync runs, and principal opens
                            // when the sync ends.
                            launchGeneral();
                            Toast.makeText(MainActivity.this, "Cargando Información...", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MainActivity.this, "Clave o usuario incorrecto", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(MainActivity.this, "No existe ningún usuario con ese codigo", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        );





    }

    /**
     * Prints the connection object to standard output; Conectar calls it after each attempt.
     */
    public void Muestra(Connection cnn){
        System.out.println(cnn);
    }

    /**
     * Opens a JDBC connection to the support server on a new thread and stores it in
     * mGlobales.conexionMySQL, so the method returns before the connection exists. setLoginTimeout
     * limits the wait to 15 seconds. On any failure conexionMySQL keeps its previous value, and
     * Muestra prints that value.
     */
    public void Conectar() {
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String USUARIO="db_user",PASSWORD="YOUR_DB_PASSWORD",PUERTO="3306",SERVIDOR=mGlobales.sServidorSoporte,BD="support_db";
                String driver = "com.mysql.jdbc.Driver";
                try{
                    // Class.forName loads and registers the driver class before DriverManager is
                    // asked for a connection.
                    Class.forName(driver).newInstance();
                    DriverManager.setLoginTimeout(15);
                    // The URL joins server, port and database, then adds autoReconnect=true and
                    // useSSL=false as query options.
                    mGlobales.conexionMySQL = DriverManager.getConnection("jdbc:mysql://" + SERVIDOR + ":" + PUERTO + "/" + BD+"?autoReconnect=true&useSSL=false", USUARIO, PASSWORD);
                    mGlobales.conexionMySQL.isClosed();
                } catch (Exception e) {
                }
                // Runs after the try block whether or not the connection was made.
                Muestra(mGlobales.conexionMySQL);
            }
        });
        mThread.start();
    }

    /**
     * Mode 1 starts the full download thread and shows the progress dialog; any other mode reads
     * the local configuration. In that path a TPF row marks a finished setup. With it, each known
     * separame code is copied to its mGlobales field, users and agencies are loaded, the agency
     * and cash box names are resolved and the device UUID is checked. Without it, setup starts
     * through createConexion. Every local path ends with Mensaje set to 1.
     */
    public void CargarDatos(int modo) {
        if(modo == 1) {
            launchHilo();
            // The thread starts before show() is called. launchHilo dismisses the dialog when its
            // last load returns.
            alertDialog.show();
        } else {
            try{
                // Creates the local tacomegra table. When the table already exists SQLite throws,
                // and the empty catch lets later starts continue.
                SQLiteStatement statement = admin.getWritableDatabase().compileStatement(
                "create table tacomegra(cecodceg int,cefecceg text,cecodope text,cecodage text,cecodter text,cenomter text,ceplaveh text,cecodveh text," +
                "cedesceg text,ceestceg text,ceestexp text,cecodtur int,dccodcpt text,dcveldce real);"
                );
                statement.execute();
            } catch (Exception e) {

            }
            try {
                SQLiteDatabase bdpara = admin.getWritableDatabase();
                Cursor fParam=null;
                // Only the presence of a TPF row matters here, not its value. listenerGuardar
                // writes that row during an INICIAL setup.
                fParam = bdpara.rawQuery("select pavalpar from separame where pacodpar ='TPF' " ,null);
                if (fParam.moveToFirst()) {
                    // The port is fixed at 3306 whatever the stored parameters say.
                    mGlobales.puerto = "3306";
                    Cursor fServerDB=null;
                    // Reads every parameter row and branches on pacodpar. Codes not listed below
                    // are ignored, and if a code appears twice the later row's value wins.
                    fServerDB = bdpara.rawQuery("select pacodpar,pavalpar from separame " ,null);
                    if (fServerDB.moveToFirst()) {
                        do {
                            if(fServerDB.getString(0).equals("SER")) {
                                mGlobales.Ip=fServerDB.getString(1);
                            }
                            if(fServerDB.getString(0).equals("DBS")) {
                                mGlobales.bd=fServerDB.getString(1);
                            }
                            if(fServerDB.getString(0).equals("USU")) {
                                mGlobales.login=fServerDB.getString(1);
                            }
                            if(fServerDB.getString(0).equals("CLA")) {
                                mGlobales.password=fServerDB.getString(1);
                            }
                            if(fServerDB.getString(0).equals("CSA")) {
                                mGlobales.sServer=fServerDB.getString(1);
                            }
                            if(fServerDB.getString(0).equals("CAA")) {
                                mGlobales.sAgencia=fServerDB.getString(1);
                            }
                            if(fServerDB.getString(0).equals("CCA")) {
                                mGlobales.sCaja=fServerDB.getString(1);
                            }
                            if(fServerDB.getString(0).equals("CIA")) {
                                mGlobales.sImpresora=fServerDB.getString(1);
                            }
                            if(fServerDB.getString(0).equals("NID")) {
                                mGlobales.sNumIniDes=fServerDB.getString(1);
                            }
                            if(fServerDB.getString(0).equals("NIT")) {
                                mGlobales.sNumIniTiq=fServerDB.getString(1);
                            }
                            if(fServerDB.getString(0).equals("NIE")) {
                                mGlobales.sNumIniEgr=fServerDB.getString(1);
                            }
                            if(fServerDB.getString(0).equals("NIA")) {
                                mGlobales.sNumIniEgrAfi=fServerDB.getString(1);
                            }
                            if(fServerDB.getString(0).equals("NIN")) {
                                mGlobales.sNumIniEnc=fServerDB.getString(1);
                            }
                            if(fServerDB.getString(0).equals("NIU")) {
                                mGlobales.sNumIniTur=fServerDB.getString(1);
                            }
                            if(fServerDB.getString(0).equals("TPD")) {
                                mGlobales.stipoTiq=fServerDB.getString(1);
                            }
                            if(fServerDB.getString(0).equals("AED")) {
                                mGlobales.sAgenciExt=fServerDB.getString(1);
                            }
                            if(fServerDB.getString(0).equals("CLI")) {
                                mGlobales.scodCli=fServerDB.getString(1);
                            }
                            if(fServerDB.getString(0).equals("VDV")) {
                                mGlobales.sVDV=fServerDB.getString(1);
                            }
                            if(fServerDB.getString(0).equals("VDC")) {
                                mGlobales.sVDC=fServerDB.getString(1);
                            }
                            if(fServerDB.getString(0).equals("VOL")) {
                                mGlobales.sVOL=fServerDB.getString(1);
                            }
                            if(fServerDB.getString(0).equals("UUS")) {
                                mGlobales.sUUS=fServerDB.getString(1);
                            }
                            if(fServerDB.getString(0).equals("CPE")) {
                                mGlobales.sCPE=fServerDB.getString(1);
                            }
                            if(fServerDB.getString(0).equals("TCE")) {
                                mGlobales.sTCE=fServerDB.getString(1);
                            }
                            if(fServerDB.getString(0).equals("GFE")) {
                                mGlobales.sFacturaElectronica=fServerDB.getString(1);
                            }
                        } while (fServerDB.moveToNext());
                    }
                    fServerDB.close();
                    // Users and agencies are loaded before the agency lookup below queries
                    // taagenci.
                    msincro.CargarUsuarios(this,admin);
                    msincro.CargarAgencias(this,admin);
                    // Fills the user field with the last user, saved under code UUS by an earlier
                    // login.
                    etNombres.setText(mGlobales.sUUS);
                    System.out.println("select agcodage,agnomage,agmenage,agcodciu,agcodime from taagenci where agcodage ='" + mGlobales.sAgencia + "' " );
                    Cursor filaNomAge=null;
                    // The column order differs from the statement printed above: index 3 is
                    // agnomciu and index 5 is agcodciu, and the getString calls below depend on
                    // this order.
                    filaNomAge = bdpara.rawQuery("select agcodage,agnomage,agmenage,agnomciu,agcodime,agcodciu from taagenci where agcodage ='" + mGlobales.sAgencia + "' " ,null);
                    if (filaNomAge.moveToFirst()) {
                        mGlobales.sNomAge=filaNomAge.getString(1);
                        mGlobales.sMensaje=filaNomAge.getString(2);
                        mGlobales.sNomCiuOri=filaNomAge.getString(3);
                        mGlobales.sCodIme = filaNomAge.getString(4);
                        mGlobales.sCodCiuOri=filaNomAge.getString(5);
                        lAgencia.setText(mGlobales.sNomAge);
                    } else {
                        Toast.makeText(this, "No existe agencia ", Toast.LENGTH_SHORT).show();
                    }
                    filaNomAge.close();
                    Cursor filaNomCaj=null;
                    // Keeps only the name, from column 1, of the first cash box returned for the
                    // agency.
                    filaNomCaj = bdpara.rawQuery("select cacodcaj,canomcaj from tacajas where cacodage ='" + mGlobales.sAgencia + "' " ,null);
                    if (filaNomCaj.moveToFirst()) {
                        mGlobales.sNomCaj=filaNomCaj.getString(1);
                    } else {
                        Toast.makeText(this, "No existe la Caja ", Toast.LENGTH_SHORT).show();
                    }
                    filaNomCaj.close();
                    // The device ANDROID_ID must equal the agency's agcodime, or login is
                    // disabled. A null sCodIme also fails this test.
                    if(!this.uuid.equals(mGlobales.sCodIme))
                    {
                        btnGuardar.setEnabled(false);
                        Toast.makeText(this, "Codigo de UUID no Autorizado "+this.uuid, Toast.LENGTH_LONG).show();
                    }
                    this.Mensaje=1;
                }  else {
                    this.Mensaje=1; //Configuración vacía
                    // INICIAL makes listenerGuardar also write the codes it writes only once:
                    // agency, cash box, starting numbers, client code and TPF.
                    mGlobales.sTipoConfiguracion="INICIAL";
                    createConexion().show();
                }
            } catch (Exception ex) {
                // Any exception here, such as a query on a missing table, is shown as a toast and
                // still sets Mensaje, so launchInicial's loop can end.
                Toast.makeText(this, "Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                this.Mensaje=1;
            }
        }
    }

    /**
     * Runs CargarCptDoc, CargarConduc, CargarVehicu and CargarPermisos in order on a new thread.
     * It adds CargaCondoc when VDC is "S" and CargaVehdoc when VDV is "S", then dismisses the
     * dialog and starts principal.
     */
    public void launchGeneral (){
        Thread mThread = new Thread(new Runnable()  {
            @Override
            public void run () {
                msincro.CargarCptDoc(MainActivity.this);
                msincro.CargarConduc(MainActivity.this);
                msincro.CargarVehicu(MainActivity.this);
                msincro.CargarPermisos(MainActivity.this);
                // VDC and VDV come from the switches saved in setup; only the exact value "S"
                // turns on each extra load.
                if(mGlobales.sVDC.equals("S")) {
                    msincro.CargaCondoc(MainActivity.this);
                }
                if(mGlobales.sVDV.equals("S")) {
                    msincro.CargaVehdoc(MainActivity.this);
                }
                alertDialog.dismiss();
                // Uses the application context. principal starts only after every load above has
                // returned.
                Intent intent = new Intent(getApplicationContext(), principal.class);
                startActivity(intent);
            }
        });
        mThread.start();
    }

    public void launchInicial (){
        Thread mThread = new Thread(new Runnable()  {
            @Override
            public void run () {
                while (true){
                    if (Mensaje != 0)
                        break;
                }
            }
        });
        mThread.start();
    }

    /**
     * Builds the setup dialog and wires its steps, which must run in order. The dialog opens
     * against the support server. btn_cargar checks the client login against prproyecto and
     * switches mGlobales to that client's server. Choosing an agency fills its counters and
     * spinners. btnFire checks the device against the agency and saves everything to separame.
     * Save and cancel stay disabled until the load step succeeds.
     */
    public AlertDialog createConexion() {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate ( R.layout.activity_parametros,null );
        Button btnFire=(Button)v.findViewById(R.id.btn_fire);
        Button btn_cargar=(Button)v.findViewById(R.id.btn_cargar);
        Spinner sCliente=(Spinner)v.findViewById(R.id.sCliente);
        // Assigned to the field before mostrarDispositivosBluetooth runs, because
        // initializePrinters sets this spinner's adapter.
        sImpresorasActivas =v.findViewById(R.id.sImpresorasActivas);
        mostrarDispositivosBluetooth();
        EditText tSerDbs=(EditText)v.findViewById(R.id.tSerDbs);
        EditText tDbsdbs=(EditText)v.findViewById(R.id.tDbsdbs);
        EditText tUsucla=(EditText)v.findViewById(R.id.tUsucla);
        EditText tClavedbs=(EditText)v.findViewById(R.id.tClavedbs);
        Spinner sCaja=(Spinner)v.findViewById(R.id.sCaja);
        Spinner sAgencia=(Spinner)v.findViewById(R.id.sAgencia);
        Spinner sTarifa=(Spinner)v.findViewById(R.id.sTarifa);
        EditText tImpresora=(EditText)v.findViewById(R.id.tImpresora);
        EditText tCodCli=(EditText)v.findViewById(R.id.tCodCli);
        EditText tAgenciExt=(EditText)v.findViewById(R.id.tAgenciExt);
        Button btnCancel =(Button)v.findViewById(R.id.btn_cancel);
        EditText tUsername=(EditText)v.findViewById(R.id.tUsuario);
        EditText tPassword=(EditText)v.findViewById(R.id.tClave);
        EditText tNumIniDesp=(EditText)v.findViewById(R.id.tNumIniDesp);
        EditText tNumIniTiq=(EditText)v.findViewById(R.id.tNumIniTiq);
        EditText tNumIniCE=(EditText)v.findViewById(R.id.tNumIniCE);
        EditText tNumIniCeAfi=(EditText)v.findViewById(R.id.tNumIniCeAfi);
        EditText tNumIniEnc=(EditText)v.findViewById(R.id.tNumIniEnc);
        EditText tNumIniTU=(EditText)v.findViewById(R.id.tNumIniTU);
        EditText tCorreo=(EditText)v.findViewById(R.id.tCorreo);
        TextView lUUID=(TextView)v.findViewById(R.id.lUUID);

        // Copies the chosen Bluetooth address into the printer text field, which listenerGuardar
        // saves as CIA.
        sImpresorasActivas .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Obtener el valor seleccionado
                String selectedValue = parent.getItemAtPosition(position).toString();
                tImpresora.setText(selectedValue);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //Nada que hacer
            }
        });

        Switch SwitchVehi=(Switch)v.findViewById(R.id.SwitchVehi);
        Switch SwitchConduc=(Switch)v.findViewById(R.id.SwitchConduc);
        Switch SwitchLine=(Switch)v.findViewById(R.id.SwitchLine);
        Switch SwitchcierreEmp=(Switch)v.findViewById(R.id.SwitchcierreEmp);
        Switch SwitchFE=(Switch)v.findViewById(R.id.SwitchFE);
        builder.setView(v);
        AlertDialog alertDialog = builder.create();
        // Neither outside touches nor the back button close the dialog; only btnCancel or a
        // successful save dismiss it.
        alertDialog.setCanceledOnTouchOutside (false);
        alertDialog.setCancelable(false);
        // One-element arrays let the anonymous listener store values in locals that it must
        // capture as final.
        final String[] ServWeb={""},ServLocal={""},Usuario={""},sClave={""},DBS={""};
        mGlobales.contextGeneral=v.getContext();
        SwitchVehi.setChecked(false);
        SwitchConduc.setChecked(false);
        SwitchLine.setChecked(false);
        SwitchcierreEmp.setChecked(false);
        // SwitchFE starts checked and the other switches unchecked. listenerGuardar saves each one
        // as S or N.
        SwitchFE.setChecked(true);
        // Save, cancel, and the server and counter fields stay locked until btn_cargar succeeds.
        // The counters are filled only by the agency query.
        btnFire.setEnabled(false);
        btnCancel.setEnabled(false);
        tSerDbs.setEnabled(false);
        tDbsdbs.setEnabled(false);
        tUsucla.setEnabled(false);
        tClavedbs.setEnabled(false);
        tNumIniDesp.setEnabled(false);
        tNumIniTiq.setEnabled(false);
        tNumIniCE.setEnabled(false);
        tNumIniCeAfi.setEnabled(false);
        tNumIniEnc.setEnabled(false);
        tNumIniTU.setEnabled(false);
        tCodCli.setEnabled(false);
        lUUID.setText("Version: 1.0.0."+mGlobales.sVersionSistema+" "+"UUID." + uuid);
        // Resets the shared connection settings to the support server, replacing any values loaded
        // from separame. They switch to the client's own server only after btn_cargar succeeds.
        mGlobales.login="db_user";
        mGlobales.password="YOUR_DB_PASSWORD";
        mGlobales.puerto="3306";
        mGlobales.Ip=mGlobales.sServidorSoporte;
        mGlobales.bd="support_db";
        try{
            String[] datos = new String[] { mGlobales.Ip, mGlobales.puerto, mGlobales.bd, mGlobales.login, mGlobales.password };
            AsyncTask<String, Void, Boolean> estado = new DbConexion().execute(datos);
            boolean estadoConexion = estado.get();
            // The connection test only shows a toast; the dialog is built and returned either way.
            if (estadoConexion) {
                Toast.makeText(this, "Datos de conexión correctos.", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "Error de conexión.", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Toast.makeText(this, "Error al comprobar las credenciales: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }

        // The client spinner lists projects of the fixed prtippro type by name. btn_cargar later
        // maps the chosen name back to prcodpro.
        String Sql="select prnompro from prproyecto where  prtippro='SAGET' order by prnompro";
        mGlobales.db.CargaCombo(builder.getContext(),sCliente,Sql,"prnompro");

        // Runs when the agency selection changes, against whatever server mGlobales points at
        // then, which after btn_cargar is the client's server.
        AdapterView.OnItemSelectedListener listenerAgencia= new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                final String user,password,puerto,ip,baseDatos;
                String Sql;
                AsyncTask<String, Void, Boolean> Consulta;
                boolean Respuesta;
                String[] datos = new String[6];
                user=mGlobales.login;
                password = mGlobales.password;
                puerto="3306";
                ip=mGlobales.Ip;
                baseDatos=mGlobales.bd;
                // Each counter is the agency's current maximum plus one, and ifnull turns "no
                // rows" into 0. For example, a maximum ticodtiq of 120 gives 121, and an agency
                // with no tickets gives 1. The correo column is the agency's TCE parameter, or an
                // empty string when there is none.
                Sql = "SELECT CAST(ifnull((select max(ticodtiq) from tatiquet where ticodage = agcodage),0)+1 AS UNSIGNED) as tiquete, "+
                "CAST(ifnull((select max(dpcoddep) from tadespac where dpcodage = agcodage),0)+1 AS UNSIGNED) as despacho, "+
                "CAST(ifnull((select max(cecodceg) from tacomegrt where cecodage = agcodage),0)+1 AS UNSIGNED) as egresos, "+
                "CAST(ifnull((select max(manumdoc) from tamovimi where macodage = agcodage),0)+1 AS UNSIGNED) as egresosafi, "+
                "CAST(ifnull((select max(encodenc) from taencom where encodage = agcodage),0)+1 AS UNSIGNED) as encomienda, "+
                "CAST(ifnull((select max(tucodtur) from taturnos where tucodage = agcodage),0)+1 AS UNSIGNED) as turno, "+
                "ifnull((SELECT apvalapa from taagepar where apcodage =agcodage and apcodpar ='TCE'),'') AS correo FROM taagenci WHERE agnomage ='"+sAgencia.getSelectedItem().toString()+"' ";
                System.out.println(Sql);
                datos[0]=ip;
                datos[1]=puerto;
                datos[2]=baseDatos;
                datos[3]=user;
                datos[4]=password;
                datos[5]=Sql;
                try {
                    Consulta = new DbConsulta().execute(datos);
                    Respuesta = Consulta.get();
                    if(Respuesta) {
                        if(mGlobales.resultSet.next()) {
                            tNumIniDesp.setText(mGlobales.resultSet.getObject("despacho").toString());
                            tNumIniTiq.setText(mGlobales.resultSet.getObject("tiquete").toString());
                            tNumIniCE.setText(mGlobales.resultSet.getObject("egresos").toString());
                            tNumIniCeAfi.setText(mGlobales.resultSet.getObject("egresosafi").toString());
                            tNumIniEnc.setText(mGlobales.resultSet.getObject("encomienda").toString());
                            tNumIniTU.setText(mGlobales.resultSet.getObject("turno").toString());
                            tCorreo.setText(mGlobales.resultSet.getObject("correo").toString());
                        }  else {
                            tNumIniDesp.setText("1");
                            tNumIniTiq.setText("1");
                            tNumIniCE.setText("1");
                            tNumIniCeAfi.setText("1");
                            tNumIniEnc.setText("1");
                            tNumIniTU.setText("1");
                            tCorreo.setText("");
                        }
                    } else {
                        Toast.makeText(MainActivity.this, "Error en Consulta", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(MainActivity.this, "Error al comprobar las credenciales: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
                // Reloads the cash boxes and ticket types for the chosen agency so that sCaja and
                // sTarifa match it. These calls run even if the counter query failed.
                Sql="SELECT cacodcaj FROM tacajas,taagenci WHERE cacodage = agcodage and agnomage ='"+sAgencia.getSelectedItem().toString()+"' order by cacodcaj";
                mGlobales.db.CargaCombo(MainActivity.this,sCaja,Sql,"cacodcaj");
                Sql="SELECT ttnomtti FROM tatiptiq,taagetti,taagenci WHERE atcodtti= ttcodtti AND atcodage =agcodage and agnomage ='"+sAgencia.getSelectedItem().toString()+"' order by ttnomtti";
                mGlobales.db.CargaCombo(MainActivity.this,sTarifa,Sql,"ttnomtti");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //Nada que hacer
            }
        };
        sAgencia.setOnItemSelectedListener(listenerAgencia);

        // Runs two queries in sequence. The first maps the chosen client name to prcodpro; the
        // second fetches that project's row for the typed user and compares the password. Its
        // fields live on the listener and keep their values between clicks.
        View.OnClickListener listenerConsultar = new View.OnClickListener() {
            String[] datos;
            String CodigProy,user,password,ip,baseDatos,puerto,Sql,Encr,Contrase;
            AsyncTask<String, Void, Boolean> Consulta;
            boolean Respuesta;
            @Override
            public void onClick(View v) {
                datos = new String[6];
                user = mGlobales.login;
                password = mGlobales.password;
                puerto = "3306";
                ip = mGlobales.Ip;
                baseDatos = mGlobales.bd;
                Encr=tPassword.getText().toString();
                mGlobales.contextGeneral=v.getContext();
                CodigProy = null;
                
                // Uses the selected spinner text. A name with no matching project shows a toast
                // and stops the click.
                Sql = "SELECT prcodpro FROM prproyecto WHERE prnompro ='"+sCliente.getSelectedItem().toString()+"'";
                datos[0] = ip;
                datos[1] = puerto;
                datos[2] = baseDatos;
                datos[3] = user;
                datos[4] = password;
                datos[5] = Sql;
                try {
                    Consulta = new DbConsulta().execute(datos);
                    Respuesta = Consulta.get();
                    if(Respuesta) {
                        if(mGlobales.resultSet.next()) {
                            CodigProy = mGlobales.resultSet.getObject("prcodpro").toString();
                        } else {
                            Toast.makeText(MainActivity.this, "No se ha encontrado el Proyecto", Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else {
                        Toast.makeText(MainActivity.this, "Error en Consulta", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(MainActivity.this, "Error al comprobar las credenciales: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
                datos = new String[6];
                // Se escapan barras y comillas del usuario digitado antes de incluirlo en la consulta
                String usuarioSeguro = tUsername.getText().toString().replace("\\", "\\\\").replace("'", "''");
                // The selected row also holds the client's own server, database, account, password
                // and client code, which fill the locked fields below.
                Sql = "SELECT prusucli,prclacli,prserpro,prserloc,prusupro,prpwdpro,prdbspro,prcodcli FROM prproyecto WHERE prcodpro ='" +CodigProy+ "' and prusucli ='"+usuarioSeguro+"'";
                System.out.println(Sql);
                try {
                    datos[0] = ip;
                    datos[1] = puerto;
                    datos[2] = baseDatos;
                    datos[3] = user;
                    datos[4] = password;
                    datos[5] = Sql;
                    Consulta = new DbConsulta().execute(datos);
                    Respuesta = Consulta.get();
                    if(Respuesta) {
                        if(mGlobales.resultSet.next()) {
                            Encr= mGlobales.resultSet.getObject("prclacli").toString();
                            Contrase = tPassword.getText().toString();
                            // A plain exact comparison of the stored prclacli with the typed
                            // password. Unlike the local login, no Encriptar step is applied.
                            if (Encr.equals(Contrase)) {
                                ServWeb[0] = mGlobales.resultSet.getObject("prserpro").toString();
                                ServLocal[0] = mGlobales.resultSet.getObject("prserloc").toString();
                                Usuario[0] = mGlobales.resultSet.getObject("prusupro").toString();
                                sClave[0] = mGlobales.resultSet.getObject("prpwdpro").toString();
                                DBS[0] = mGlobales.resultSet.getObject("prdbspro").toString();
                                tSerDbs.setText(ServWeb[0]);
                                tDbsdbs.setText(DBS[0]);
                                tUsucla.setText(Usuario[0]);
                                tClavedbs.setText(sClave[0]);
                                tCodCli.setText(mGlobales.resultSet.getObject("prcodcli").toString());

                                // Tests the client's server using the port in mGlobales.puerto,
                                // set to 3306 above.
                                datos = new String[] { ServWeb[0], mGlobales.puerto, DBS[0], Usuario[0], sClave[0] };
                                AsyncTask<String, Void, Boolean> estado = new DbConexion().execute(datos);
                                boolean estadoConexion = estado.get();
                                // On success the load step locks its own button and credential
                                // fields, unlocks save and cancel, points mGlobales at the client
                                // server and fills the agency spinner from it. That spinner's
                                // selection drives listenerAgencia.
                                if (estadoConexion) {
                                    btnFire.setEnabled(true);
                                    btnCancel.setEnabled(true);
                                    btn_cargar.setEnabled(false);
                                    tPassword.setEnabled(false);
                                    tUsername.setEnabled(false);
                                    mGlobales.Ip=tSerDbs.getText().toString();
                                    mGlobales.bd=tDbsdbs.getText().toString();
                                    mGlobales.login=tUsucla.getText().toString();
                                    mGlobales.password=tClavedbs.getText().toString();
                                    String Sql="select agnomage from taagenci order by agnomage";
                                    mGlobales.db.CargaCombo(MainActivity.this,sAgencia,Sql,"agnomage");
                                } else {
                                    Toast.makeText(MainActivity.this, "No se ha podido establecer conexión con el servidor SAGET", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(MainActivity.this, "Usuario o Contraseña incorrecta", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(MainActivity.this, "Usuario No Encontrado", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(MainActivity.this, "Error en Consulta", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(MainActivity.this, "Error al comprobar las credenciales: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        };
        btn_cargar.setOnClickListener(listenerConsultar);

        // A final copy so the anonymous listeners can dismiss the same dialog the method returns.
        final AlertDialog alertDialog1=alertDialog;
        View.OnClickListener listenerCancelar = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog1.dismiss();
            }
        };
        btnCancel.setOnClickListener(listenerCancelar);

        // Saves setup in two phases. First it reads the chosen agency and its city again from the
        // client server, and returns without writing anything locally when the agency is missing,
        // the query fails or agcodime differs from this device's UUID. Only after that check
        // passes does it rewrite separame and the matching mGlobales fields and start the full
        // sync.
        View.OnClickListener listenerGuardar = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] datos = new String[6];
                String user = mGlobales.login;
                String password = mGlobales.password;
                String puerto = "3306";
                String ip = mGlobales.Ip;
                String baseDatos = mGlobales.bd;
                boolean Respuesta;
                String Sql = "SELECT agcodage,agcodime,agmenage,cinomciu FROM taagenci,taciudad WHERE agcodciu = cicodciu and agnomage ='"+sAgencia.getSelectedItem().toString()+"' ";
                datos[0] = ip;
                datos[1] = puerto;
                datos[2] = baseDatos;
                datos[3] = user;
                datos[4] = password;
                datos[5] = Sql;
                String sIdagencia;
                try {
                    AsyncTask<String, Void, Boolean> Consulta = new DbConsulta().execute(datos);
                    Respuesta = Consulta.get();
                    if (Respuesta) {
                        if (mGlobales.resultSet.next()) {
                            sIdagencia = mGlobales.resultSet.getObject("agcodage").toString();
                            mGlobales.sAgencia = sIdagencia;
                            mGlobales.sNomAge = sAgencia.getSelectedItem().toString();
                            mGlobales.sMensaje = mGlobales.resultSet.getObject("agmenage").toString();
                            mGlobales.sNomCiuOri = mGlobales.resultSet.getObject("cinomciu").toString();
                            mGlobales.sCodIme = mGlobales.resultSet.getObject("agcodime").toString();
                            // The agency fields above are already copied to mGlobales before this
                            // check, so a rejected save still leaves them changed.
                            if (!uuid.equals(mGlobales.resultSet.getObject("agcodime").toString())) {
                                Toast.makeText(MainActivity.this, "el codigo UUID de la agencia no coincide, verifique por favor", Toast.LENGTH_LONG).show();
                                System.out.println(uuid);
                                sAgencia.requestFocus();
                                return;
                            }
                        } else {
                            Toast.makeText(MainActivity.this, "No se ha encontrado la Agencia", Toast.LENGTH_LONG).show();
                            sAgencia.requestFocus();
                            return;
                        }
                    } else {
                        Toast.makeText(MainActivity.this, "Error en Consulta de Agencia", Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (Exception ex) {
                    Toast.makeText(MainActivity.this, "Error al comprobar las credenciales: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
                //Ahora vamos con Tipo de tiquete

                String sTipTiq=sTarifa.getSelectedItem().toString();
                mGlobales.sNomCaj=sCaja.getSelectedItem().toString();
                SQLiteDatabase bd = admin.getWritableDatabase();
                // Removes every row with a non-empty code, including UUS and TPF, before the rows
                // are rebuilt one by one below.
                bd.delete("separame", "pacodpar<>''", null);
                String sIdserver=tSerDbs.getText().toString();
                String sIdcaja=sCaja.getSelectedItem().toString();
                String sIdimpresora=tImpresora.getText().toString();
                String sDbsdbs= tDbsdbs.getText().toString();
                String sUsucla=tUsucla.getText().toString();
                String sClavedbs=tClavedbs.getText().toString();
                mGlobales.Ip=tSerDbs.getText().toString();
                mGlobales.sCaja=sCaja.getSelectedItem().toString();
                mGlobales.sImpresora=tImpresora.getText().toString();
                mGlobales.bd=tDbsdbs.getText().toString();
                mGlobales.login=tUsucla.getText().toString();
                mGlobales.password=tClavedbs.getText().toString();
                mGlobales.sAgencia= sIdagencia;
                mGlobales.sNumIniDes=tNumIniDesp.getText().toString();
                mGlobales.sNumIniTiq=tNumIniTiq.getText().toString();
                mGlobales.sNumIniEgr=tNumIniCE.getText().toString();
                mGlobales.sNumIniEgrAfi=tNumIniCeAfi.getText().toString();
                mGlobales.sNumIniEnc=tNumIniEnc.getText().toString();
                mGlobales.sNumIniTur=tNumIniTU.getText().toString();
                mGlobales.stipoTiq=sTipTiq;
                mGlobales.sAgenciExt=tAgenciExt.getText().toString();
                mGlobales.scodCli=tCodCli.getText().toString();
                // One ContentValues object is reused. Each put replaces the same three keys, so
                // every insert writes only the code, name and value set just before it.
                ContentValues registro = new ContentValues();
                bd.delete("separame", "pacodpar='SER'", null);
                registro.put("pacodpar","SER");
                registro.put("panompar","SERVIDOR");
                registro.put("pavalpar",sIdserver);
                bd.insert("separame",null,registro);
                bd.delete("separame", "pacodpar='DBS'", null);
                registro.put("pacodpar","DBS");
                registro.put("panompar","BASE DE DATOS");
                registro.put("pavalpar",sDbsdbs);
                bd.insert("separame",null,registro);
                bd.delete("separame", "pacodpar='USU'", null);
                registro.put("pacodpar","USU");
                registro.put("panompar","USUARIO DBS ");
                registro.put("pavalpar",sUsucla);
                bd.insert("separame",null,registro);
                bd.delete("separame", "pacodpar='CLA'", null);
                registro.put("pacodpar","CLA");
                registro.put("panompar","CLAVE ");
                registro.put("pavalpar",sClavedbs);
                bd.insert("separame",null,registro);
                // Some codes are written only in an INICIAL setup: agency, cash box, starting
                // numbers, client code and TPF. In any other mode the wipe above has removed them
                // and they are not written back.
                if(mGlobales.sTipoConfiguracion.equals("INICIAL")) {
                    registro.put("pacodpar", "CAA");
                    registro.put("panompar", "CODIGO DE LA AGENCIA");
                    registro.put("pavalpar", sIdagencia);
                    bd.insert("separame", null, registro);
                }
                if(mGlobales.sTipoConfiguracion.equals("INICIAL")) {
                    registro.put("pacodpar", "CCA");
                    registro.put("panompar", "CODIGO DE CAJA ");
                    registro.put("pavalpar", sIdcaja);
                    bd.insert("separame", null, registro);
                }
                bd.delete("separame", "pacodpar='CIA'", null);
                registro.put("pacodpar","CIA");
                registro.put("panompar","CODIGO DE LA IMPRESORA");
                registro.put("pavalpar",sIdimpresora);
                bd.insert("separame",null,registro);
                if(mGlobales.sTipoConfiguracion.equals("INICIAL")) {
                    registro.put("pacodpar", "NID");
                    registro.put("panompar", "NUMERO INICIAL DESPACHO ");
                    registro.put("pavalpar", tNumIniDesp.getText().toString());
                    bd.insert("separame", null, registro);
                }
                if(mGlobales.sTipoConfiguracion.equals("INICIAL")) {
                    registro.put("pacodpar", "NIT");
                    registro.put("panompar", "NUMERO INICIAL TIQUETES ");
                    registro.put("pavalpar", tNumIniTiq.getText().toString());
                    bd.insert("separame", null, registro);
                }
                if(mGlobales.sTipoConfiguracion.equals("INICIAL")) {
                    registro.put("pacodpar", "NIE");
                    registro.put("panompar", "NUMERO INICIAL EGRESOS TERCERO ");
                    registro.put("pavalpar", tNumIniCE.getText().toString());
                    bd.insert("separame", null, registro);
                }
                if(mGlobales.sTipoConfiguracion.equals("INICIAL")) {
                    registro.put("pacodpar", "NIA");
                    registro.put("panompar", "NUMERO INICIAL EGRESOS AFILIADOS ");
                    registro.put("pavalpar", tNumIniCeAfi.getText().toString());
                    bd.insert("separame", null, registro);
                }
                if(mGlobales.sTipoConfiguracion.equals("INICIAL")) {
                    registro.put("pacodpar", "NIN");
                    registro.put("panompar", "NUMERO INICIAL ENCOMIENDAS ");
                    registro.put("pavalpar", tNumIniEnc.getText().toString());
                    bd.insert("separame", null, registro);
                }
                if(mGlobales.sTipoConfiguracion.equals("INICIAL")) {
                    registro.put("pacodpar", "NIU");
                    registro.put("panompar", "NUMERO INICIAL TURNOS ");
                    registro.put("pavalpar", tNumIniTU.getText().toString());
                    bd.insert("separame", null, registro);
                }
                bd.delete("separame", "pacodpar='TPD'", null);
                registro.put("pacodpar","TPD");
                registro.put("panompar","TIQUETE POR DEFECTO");
                registro.put("pavalpar",sTipTiq);
                bd.insert("separame",null,registro);
                bd.delete("separame", "pacodpar='AED'", null);
                registro.put("pacodpar","AED");
                registro.put("panompar","AGENCIA EXTERNA");
                registro.put("pavalpar",tAgenciExt.getText().toString());
                bd.insert("separame",null,registro);
                if(mGlobales.sTipoConfiguracion.equals("INICIAL")) {
                    registro.put("pacodpar", "CLI");
                    registro.put("panompar", "CODIGO CLIENTE");
                    registro.put("pavalpar", tCodCli.getText().toString());
                    bd.insert("separame", null, registro);
                }
                // Each switch is stored as S when checked and N otherwise, under its own code.
                Boolean SwitchFEState = SwitchFE.isChecked();
                String SwitchFEValor;
                if (SwitchFEState) {
                    SwitchFEValor="S";
                } else {
                    SwitchFEValor="N";
                }
                bd.delete("separame", "pacodpar='GFE'", null);
                registro.put("pacodpar","GFE");
                registro.put("panompar","GENERA F.E. AL 100%");
                registro.put("pavalpar",SwitchFEValor);
                bd.insert("separame",null,registro);
                Boolean SwitchVehiState = SwitchVehi.isChecked();
                String SwitchVehiValor;
                if (SwitchVehiState) {
                    SwitchVehiValor="S";
                } else {
                    SwitchVehiValor="N";
                }
                bd.delete("separame", "pacodpar='VDV'", null);
                registro.put("pacodpar","VDV");
                registro.put("panompar","VALIDA DOCUMENTOS DE VEHICULO");
                registro.put("pavalpar",SwitchVehiValor);
                bd.insert("separame",null,registro);
                Boolean SwitchConduState = SwitchConduc.isChecked();
                String SwitchConducValor;
                if (SwitchConduState) {
                    SwitchConducValor="S";
                } else {
                    SwitchConducValor="N";
                }
                bd.delete("separame", "pacodpar='VDC'", null);
                registro.put("pacodpar","VDC");
                registro.put("panompar","VALIDA DOCUMENTOS DE CONDUCTOR");
                registro.put("pavalpar",SwitchConducValor);
                bd.insert("separame",null,registro);
                Boolean SwitchCierreEmptate = SwitchcierreEmp.isChecked();
                String SwitchCierreEmpValor;
                if (SwitchCierreEmptate) {
                    SwitchCierreEmpValor="S";
                } else {
                    SwitchCierreEmpValor="N";
                }
                bd.delete("separame", "pacodpar='CPE'", null);
                registro.put("pacodpar","CPE");
                registro.put("panompar","CIERRE POR EMPRESA");
                registro.put("pavalpar",SwitchCierreEmpValor);
                bd.insert("separame",null,registro);
                Boolean SwitchLineState = SwitchLine.isChecked();
                String SwitchLineValor;
                if (SwitchLineState) {
                    SwitchLineValor="S";
                } else {
                    SwitchLineValor="N";
                }
                bd.delete("separame", "pacodpar='VOL'", null);
                registro.put("pacodpar","VOL");
                registro.put("panompar","VENTA ON LINE");
                registro.put("pavalpar",SwitchLineValor);
                bd.insert("separame",null,registro);
                // TPF is the marker that CargarDatos(0) checks so that later starts skip setup.
                if(mGlobales.sTipoConfiguracion.equals("INICIAL")) {
                    registro.put("pacodpar", "TPF");
                    registro.put("panompar", "TAQUILLA PARAMETRIZADA FINAL");
                    registro.put("pavalpar", "S");
                    bd.insert("separame", null, registro);
                }
                bd.delete("separame", "pacodpar='TCE'", null);
                registro.put("pacodpar","TCE");
                registro.put("panompar","CORREO POR DEFECTO FE");
                registro.put("pavalpar",tCorreo.getText().toString());
                bd.insert("separame",null,registro);
                // Copies the switch values into mGlobales so the VDC and VDV checks in launchHilo
                // use the new settings without reading separame again.
                mGlobales.sVDV=SwitchVehiValor;
                mGlobales.sVDC=SwitchConducValor;
                mGlobales.sVOL=SwitchLineValor;
                mGlobales.sCPE=SwitchCierreEmpValor;
                alertDialog1.dismiss();
                // Mode 1 shows the progress dialog and downloads all tables from the newly
                // configured server.
                CargarDatos(1);
            }
        };
        btnFire.setOnClickListener(listenerGuardar);
        return alertDialog1;
    }


    /**
     * Fills the printer spinner with bonded devices when BLUETOOTH_CONNECT is granted. Otherwise
     * it requests the permission and leaves the filling to onRequestPermissionsResult.
     */
    public void mostrarDispositivosBluetooth() {
        // Obtener el adaptador Bluetooth
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Verificar si se tienen los permisos necesarios
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            // Solicitar el permiso si no se ha otorgado
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, BLUETOOTH_PERMISSION_REQUEST_CODE);
        } else {
            initializePrinters();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only a granted first result for this request code fills the list; a denial leaves the
        // spinner empty.
        if (requestCode == BLUETOOTH_PERMISSION_REQUEST_CODE) {
            // Si se otorgó el permiso, proceder a mostrar los dispositivos emparejados
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initializePrinters();
            }
        }
    }

    /**
     * Checks the permission again because the permission callback also calls this method, and
     * getBondedDevices needs BLUETOOTH_CONNECT on recent Android versions.
     */
    private void initializePrinters() {
        // Verificar si la aplicación tiene el permiso "Nearby Devices"
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Obtener dispositivos Bluetooth emparejados
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        // Crear un ArrayAdapter para almacenar las direcciones de los dispositivos
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        // With devices present, a blank first entry comes before the MAC addresses, so choosing it
        // leaves the printer field empty. With none, the spinner holds a single message entry.
        if (pairedDevices.size() > 0) {
            // Agregar dispositivos al adapter
            adapter.add("");
            for (BluetoothDevice device : pairedDevices) {
                adapter.add(device.getAddress());
            }
        } else {
            // Si no hay dispositivos emparejados, mostrar un mensaje
            adapter.add("No se encontraron dispositivos emparejados");
        }
        // Establecer el layout del adapter
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Asignar el adapter al Spinner
        sImpresorasActivas.setAdapter(adapter);
    }

    /**
     * Runs the full table download on one thread, calling each Cargar method in turn. It adds
     * CargaCondoc and CargaVehdoc when VDC or VDV is "S" and finishes with CargarClaDoc. Only then
     * does it dismiss the dialog shown by CargarDatos(1).
     */
    public void launchHilo (){
        Thread mThread = new Thread(new Runnable()  {
            @Override
            public void run () {
                msincro.CargarUsuarios(MainActivity.this,admin);
                msincro.CargarAgencias(MainActivity.this,admin);
                msincro.CargarCajas(MainActivity.this);
                msincro.CargarConcepto(MainActivity.this);
                msincro.CargarCptDoc(MainActivity.this);
                msincro.CargarCiudad(MainActivity.this);
                msincro.CargarRuta(MainActivity.this);
                msincro.CargarConduc(MainActivity.this);
                msincro.CargarVehicu(MainActivity.this);
                msincro.CargarEmpresa(MainActivity.this);
                msincro.CargarTipTiq(MainActivity.this);
                msincro.CargarTarifa(MainActivity.this);
                msincro.CargarDeCoVe(MainActivity.this);
                msincro.CargarFormaPago(MainActivity.this);
                msincro.CargarVolumen(MainActivity.this);
                msincro.CargarServicio(MainActivity.this);
                msincro.CargarEntrega(MainActivity.this);
                msincro.CargarTarifaEnco(MainActivity.this);
                msincro.CargarPermisos(MainActivity.this);
                msincro.CargarDisenos(MainActivity.this);
                msincro.CargarDetaDiseno(MainActivity.this);
                if(mGlobales.sVDC.equals("S")) {
                    msincro.CargaCondoc(MainActivity.this);
                }
                if(mGlobales.sVDV.equals("S")) {
                    msincro.CargaVehdoc(MainActivity.this);
                }
                msincro.CargarClaDoc(MainActivity.this);
                alertDialog.dismiss();
            }
        });
        mThread.start();
    }

    /**
     * Sends printer control bytes from ESCUtil and then the text over the Bluetooth link: bold and
     * underline from the fields, a character table chosen by record, the content encoded with
     * mStrings[record], then three line feeds. With record 17 from onCreate, the else branch turns
     * single-byte mode off, sends setCodeSystem(codeParse(17)), which is 0, and encodes the text
     * as KSC5601.
     */
    private void printByBluTooth(String content){
        try {
            if(isBold){
                BluetoothUtil.sendData(ESCUtil.boldOn());
            }else {
                BluetoothUtil.sendData(ESCUtil.boldOff());
            }
            if(isUnderLine){
                BluetoothUtil.sendData(ESCUtil.underlineWithOneDotWidthOn());
            }else {
                BluetoothUtil.sendData(ESCUtil.underlineOff());
            }
            // Indexes 0 to 16 use single-byte mode with the code from codeParse; 17 and above turn
            // single-byte mode off.
            if(record<17){
                BluetoothUtil.sendData(ESCUtil.singleByte());
                BluetoothUtil.sendData(ESCUtil.setCodeSystemSingle(codeParse(record)));
            }else {
                BluetoothUtil.sendData(ESCUtil.singleByteOff());
                BluetoothUtil.sendData(ESCUtil.setCodeSystem(codeParse(record)));
            }
            // getBytes with a charset name throws UnsupportedEncodingException, which is an
            // IOException. An unknown name therefore lands in the catch below, after the format
            // bytes were sent but before the line feeds.
            BluetoothUtil.sendData(content.getBytes(mStrings[record]));
            BluetoothUtil.sendData(ESCUtil.nextLine(3)); //lines to eat
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a record index to the code byte sent with the character table command. For example, 3
     * gives 4, 7 gives 15, 12 gives 21 and 18 gives 1. Index 20 gives 0xff, and any value not
     * listed keeps 0.
     */
    private byte codeParse(int  record){
        byte code = 0x00;
        switch (record){
            case 0:
                code = 0x00;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                // Indexes 1 to 4 shift up by one: 1 becomes 2 and 4 becomes 5.
                code = (byte) (record + 1);
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                // Indexes 5 to 11 shift up by eight: 5 becomes 13 and 11 becomes 19.
                code = (byte) (record + 8);
                break;
            case 12:
                code = 21;
                break;
            case 13:
                code = 33;
                break;
            case 14:
                code = 34;
                break;
            case 15:
                code = 36;
                break;
            case 16:
                code = 37;
                break;
            case 17:
            case 18:
            case 19:
                // Indexes 17 to 19 count again from zero: 17 becomes 0 and 19 becomes 2.
                code = (byte) (record -17);
                break;
            case 20:
                code = (byte)0xff ;
                break;
            default:
                break;
        }
        return code;
    }
}
