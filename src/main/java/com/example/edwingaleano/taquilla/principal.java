/*
 * Main menu activity of the ticket office: it requires a logged-in user, finds that user's open
 * shift in the local SQLite database, and sends toolbar and drawer choices to other screens, most
 * of them only while some shift is open. It also starts a background loop that, a minute after
 * each pass ends, pushes local rows still marked as not exported (dispatches, tickets, third-party
 * and affiliate expenses, parcels and shifts) to the remote MySQL server one record at a time.
 * Each record is committed or rolled back on its own, and its local row is flagged as exported
 * only after a successful commit. Catalogue menu items run loaders of the shared mSincronizar
 * instance on worker threads behind a blocking progress dialog. The settings item builds a dialog
 * that logs into a support server, switches to a project server, picks an agency and stores
 * connection, numbering and switch parameters in the local separame table and in static mGlobales
 * fields, which most methods here read and overwrite.
 */
package com.example.edwingaleano.taquilla;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.text.SimpleDateFormat;
import java.util.Set;

public class principal extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    impresion imp = new impresion();
    /**
     * Captured as this when the instance is constructed, so the admin initializer below can use
     * it, and so can subirPendientes, which builds its own helper from it on the upload thread.
     */
    Context context = this;
    /**
     * One mSincronizar instance is shared by launchAgencia, launchRuta, launchConductor and
     * launchVehiculo; their worker threads call its Cargar methods, passing this activity.
     */
    mSincronizar msincro = new mSincronizar();
    /**
     * Helper for the local SQLite database named administracion at version 1; the menu handlers
     * and the settings dialog ask it for a writable handle each time they need one instead of
     * keeping one open.
     */
    AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);
    /**
     * The builder and dialog form the shared progress dialog. It is shown by the catalogue menu
     * items and dismissed at the end of the worker thread of the matching launch method.
     */
    AlertDialog.Builder  builder;
    AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_principal);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The progress dialog is built once and reused for every catalogue load;
        // setCancelable(false) stops the back key and outside taps from closing it while a loader
        // thread is still running.
        builder = new AlertDialog.Builder(this);
        builder.setMessage("Cargando Información...")
                .setCancelable(false)
                .setTitle("Sincronizando Información");
        alertDialog = builder.create();

        // An empty sUsuarioSys means nobody has logged in. The activity finishes and opens
        // MainActivity, and the return skips the database read, thread start and drawer setup
        // below.
        if(mGlobales.sUsuarioSys.length()==0){
            Intent intent = new Intent(this, MainActivity.class); // sin usuario se vuelve al ingreso
            finish();
            startActivity(intent);
            return;
        }
            // Looks for an open shift (tuesttur = 'A') of the logged-in operator. The first
            // match's tucodtur becomes sNumTurno; with no match, sNumTurno keeps whatever value it
            // already had.
            SQLiteDatabase bd = admin.getWritableDatabase();
            Cursor filaNomCaj = bd.rawQuery("select tucodtur,tucodope from taturnos where tuesttur ='A' and tucodope = ? ", new String[]{mGlobales.sUsuarioSys});
            if (filaNomCaj.moveToFirst()) {
                mGlobales.sNumTurno = filaNomCaj.getString(0);
            }
            filaNomCaj.close();
            bd.close();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's navigation button to the drawer; syncState draws the icon
        // to match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        // estadohilo is set to true from inside the upload thread, so once that thread has run,
        // recreating this activity does not start a second upload loop.
        if (!mGlobales.estadohilo)
        {
            launchHilo();
        }
        // sVOL holds the S or N value of the online-sale switch, which the settings dialog saves
        // under key VOL; only S starts the RecibirDespachos thread.
        if (mGlobales.sVOL.equals("S"))
        {
            RecibirDespachos();
        }

        // Drawer clicks are handled by this activity in onNavigationItemSelected.
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Obtener la vista del encabezado del NavigationView
        View hView = navigationView.getHeaderView(0);

        // Obtener referencia al TextView del usuario dentro de la vista del encabezado
        TextView correo = hView.findViewById(R.id.usuario);
        // The header's Version view is filled with the agency name sNomAge, and the usuario view
        // with the operator name sNombreSys.
        TextView Tversion=hView.findViewById(R.id.Version);

        // Mostrar el nombre del usuario y la agencia
        correo.setText(mGlobales.sNombreSys);
        Tversion.setText(mGlobales.sNomAge);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Only when the drawer is already closed does it fall
        // through to the default behaviour, which leaves the activity.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.principal, menu);
        return true;
    }

    /**
     * Each toolbar id is tested by its own if rather than an else-if chain. The ids differ, so at
     * most one branch acts, and every branch except Salir and the permission refusals then goes on
     * to the superclass handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_editar)
        {
            // Editing dispatches opens without any permission or shift check.
            Intent intent = new Intent(getApplicationContext(), feditadespac.class);
            startActivity(intent);
        }
        if (id == R.id.action_delete)
        {
            SQLiteDatabase bdPermis = admin.getWritableDatabase();
            // Permission gate: a sepermis row for this user and screen Feliminatiq must exist and
            // its pevizper must not be "0". A missing row is treated the same as "0", and the
            // handler stops after a toast.
            Cursor filaPermis = bdPermis.rawQuery("select pevizper from sepermis where pecodusu = ? and pecodpan='Feliminatiq' ", new String[]{String.valueOf(mGlobales.sUsuarioSys)});
            if (filaPermis.moveToFirst()) {
               if ( filaPermis.getString(0).equals("0"))
               {
                   Toast.makeText(this, "El usuario no posee permisos para esta opción  ", Toast.LENGTH_SHORT).show();
                   return true;
               }
            }else {
                Toast.makeText(this, "El usuario no posee permisos para esta opción  ", Toast.LENGTH_SHORT).show();
                return true;
            }
            filaPermis.close();

            // A second gate needs an open shift ('A') of any operator, because this query has no
            // tucodope filter, unlike the one in onCreate. With none, the tap does nothing and
            // shows no message.
            SQLiteDatabase bdnomCaj = admin.getWritableDatabase();
            Cursor filaNomCaj = bdnomCaj.rawQuery("select tucodtur,tucodope from taturnos where tuesttur ='A' ", null);
            if (filaNomCaj.moveToFirst()) {
                Intent intent = new Intent(getApplicationContext(), eliminartiq.class);
                startActivity(intent);
            }
            filaNomCaj.close();
        }
        if (id == R.id.action_reimprimir)
        {
            // Reprinting, the pending-exports list and check-in open without permission or shift
            // checks.
            Intent intent = new Intent(getApplicationContext(), parareimprimir.class);
            startActivity(intent);
        }
        if (id == R.id.action_pendientes)
        {
            Intent intent = new Intent(getApplicationContext(), pendientesporexp.class);
            startActivity(intent);
        }

        if (id == R.id.action_chechkin)
        {
            Intent intent = new Intent(getApplicationContext(), fchechin.class);
            startActivity(intent);
        }

        if (id == R.id.action_Agency)
        {
            // Each catalogue item first starts its worker thread and then shows the progress
            // dialog; that thread's last step dismisses it, so the dialog stays up until every
            // loader in the group has returned.
            launchAgencia();
            alertDialog.show();
        }

        if (id == R.id.mnu_Routes)
        {
            launchRuta();
            alertDialog.show();
        }

        if (id == R.id.mnu_Drivers)
        {
            launchConductor();
            alertDialog.show();
        }

        if (id == R.id.mnu_Vehicle)
        {
            launchVehiculo();
            alertDialog.show();
        }


        if (id == R.id.action_settings)
        {
            // RECONFIG tells btnFire in the settings dialog to keep the agency, till, start-number
            // and client parameters already stored, and to replace only the connection, printer,
            // fare, e-mail and switch values.
            mGlobales.sTipoConfiguracion = "RECONFIG";
            // This local alertDialog is the settings dialog; inside this block it hides the
            // progress-dialog field of the same name.
            AlertDialog alertDialog = createConexion();
            alertDialog.show();
        }

        if (id == R.id.action_salir)
        {
            Toast.makeText(this, "menu Salir.", Toast.LENGTH_SHORT).show();
               // finishAffinity closes this task's activities and System.exit ends the process,
               // which also stops the upload and loader threads started from this screen.
               finishAffinity();
               System.exit(0);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the screen for the chosen drawer item. Most branches first query taturnos for any open
     * shift and open their screen only when one exists. The exceptions are nav_manage, which has
     * no check, and nav_share, which needs the opposite. The drawer is closed at the end of every
     * path except the early returns.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_camera) {
            SQLiteDatabase bdPermis = admin.getWritableDatabase();
            // Creating a dispatch uses the same two gates as deleting tickets: a sepermis row for
            // screen Fregdesp whose pevizper is not "0", then an open shift of any operator.
            Cursor filaPermis = bdPermis.rawQuery("select pevizper from sepermis where pecodusu = ? and pecodpan='Fregdesp' ", new String[]{String.valueOf(mGlobales.sUsuarioSys)});
            if (filaPermis.moveToFirst()) {
                if ( filaPermis.getString(0).equals("0"))
                {
                    Toast.makeText(this, "El usuario no posee permisos para esta opción  ", Toast.LENGTH_SHORT).show();
                    return true;
                }
            }else {
                Toast.makeText(this, "El usuario no posee permisos para esta opción  ", Toast.LENGTH_SHORT).show();
                return true;
            }
            filaPermis.close();

            SQLiteDatabase bdnomCaj = admin.getWritableDatabase();
            Cursor filaNomCaj = bdnomCaj.rawQuery("select tucodtur,tucodope from taturnos where tuesttur ='A' ", null);
            if (filaNomCaj.moveToFirst()) {
                Intent intent = new Intent(getApplicationContext(), crearDespacho.class);
                startActivity(intent);
            }
            filaNomCaj.close();


        } else if (id == R.id.nav_gallery) {
            // Ticket sale opens only while some shift is open, and so do nav_slideshow,
            // nav_venaant, nav_redimir, nav_comtercer, nav_comafiliado, nav_encomienda,
            // nav_asigEncom and nav_contraentrega below. With no open shift, the tap only closes
            // the drawer.
            SQLiteDatabase bdnomCaj = admin.getWritableDatabase();
            Cursor filaNomCaj = bdnomCaj.rawQuery("select tucodtur,tucodope from taturnos where tuesttur ='A' ", null);
            if (filaNomCaj.moveToFirst()) {
                Intent intent = new Intent(getApplicationContext(), tiquetes.class);
                startActivity(intent);
            }
            filaNomCaj.close();


        } else if (id == R.id.nav_slideshow) {

            SQLiteDatabase bdnomCaj = admin.getWritableDatabase();
            Cursor filaNomCaj = bdnomCaj.rawQuery("select tucodtur,tucodope from taturnos where tuesttur ='A' ", null);
            if (filaNomCaj.moveToFirst()) {
                Intent intent = new Intent(getApplicationContext(), cerrdeslista.class);
                startActivity(intent);
              }
            filaNomCaj.close();


           } else if (id == R.id.nav_venaant) {
            SQLiteDatabase bdnomCaj = admin.getWritableDatabase();
            Cursor filaNomCaj = bdnomCaj.rawQuery("select tucodtur,tucodope from taturnos where tuesttur ='A' ", null);
            if (filaNomCaj.moveToFirst()) {
                Intent intent = new Intent(getApplicationContext(), ventaanticipada.class);
                startActivity(intent);
            }
            filaNomCaj.close();

         } else if (id == R.id.nav_redimir) {
            SQLiteDatabase bdnomCaj = admin.getWritableDatabase();
            Cursor filaNomCaj = bdnomCaj.rawQuery("select tucodtur,tucodope from taturnos where tuesttur ='A' ", null);
            if (filaNomCaj.moveToFirst()) {
                Intent intent = new Intent(getApplicationContext(), redimir.class);
                startActivity(intent);
            }
            filaNomCaj.close();

           }

        else if (id == R.id.nav_manage) {
            // paradespaext opens without a shift check.
            Intent intent = new Intent(getApplicationContext(), paradespaext.class);
            startActivity(intent);

        } else if (id == R.id.nav_comtercer) {
            SQLiteDatabase bdnomCaj = admin.getWritableDatabase();
            Cursor filaNomCaj = bdnomCaj.rawQuery("select tucodtur,tucodope from taturnos where tuesttur ='A' ", null);
            if (filaNomCaj.moveToFirst()) {
                Intent intent = new Intent(getApplicationContext(), comprotercero.class);
                startActivity(intent);
            }
            filaNomCaj.close();


        } else if (id == R.id.nav_comafiliado) {
            SQLiteDatabase bdnomCaj = admin.getWritableDatabase();
            Cursor filaNomCaj = bdnomCaj.rawQuery("select tucodtur,tucodope from taturnos where tuesttur ='A' ", null);
            if (filaNomCaj.moveToFirst()) {
                Intent intent = new Intent(getApplicationContext(), comproAfiliado.class);
                startActivity(intent);
            }
            filaNomCaj.close();
        
        } else if (id == R.id.nav_encomienda) {
            SQLiteDatabase bdnomCaj = admin.getWritableDatabase();
            Cursor filaNomCaj = bdnomCaj.rawQuery("select tucodtur,tucodope from taturnos where tuesttur ='A' ", null);
            if (filaNomCaj.moveToFirst()) {
                Intent intent = new Intent(getApplicationContext(), fEncomi.class);
                startActivity(intent);

            }
            filaNomCaj.close();
          } else if (id == R.id.nav_asigEncom) {
            SQLiteDatabase bdnomCaj = admin.getWritableDatabase();
            Cursor filaNomCaj = bdnomCaj.rawQuery("select tucodtur,tucodope from taturnos where tuesttur ='A' ", null);
            if (filaNomCaj.moveToFirst()) {
                Intent intent = new Intent(getApplicationContext(), asigEncom.class);
                startActivity(intent);

            }
            filaNomCaj.close();
        } else if (id == R.id.nav_contraentrega) {
            SQLiteDatabase bdnomCaj = admin.getWritableDatabase();
            Cursor filaNomCaj = bdnomCaj.rawQuery("select tucodtur,tucodope from taturnos where tuesttur ='A' ", null);
            if (filaNomCaj.moveToFirst()) {
                Intent intent = new Intent(getApplicationContext(), Recaudo_contraentregas.class);
                startActivity(intent);

            }
            filaNomCaj.close();
        }
        else if (id == R.id.nav_share) {

            // Opening a new shift is refused while any shift is still open. The toast names the
            // operator from column 1 of the open row, and the early return leaves the drawer open.
            // addturno starts only when no open row exists.
            SQLiteDatabase bdnomCaj = admin.getWritableDatabase();
            Cursor filaNomCaj = bdnomCaj.rawQuery("select tucodtur,tucodope from taturnos where tuesttur ='A' ", null);
            if (filaNomCaj.moveToFirst()) {
                Toast.makeText(this, "Existe turno registrado en el sistema para el usuario  " + filaNomCaj.getString(1), Toast.LENGTH_SHORT).show();
                return true;
            }
            filaNomCaj.close();

            Intent intent = new Intent(getApplicationContext(), addturno.class);
            startActivity(intent);


        } else if (id == R.id.nav_send) {

            // Closing a shift needs an open one; with none, the tap only closes the drawer.
            SQLiteDatabase bdnomCaj = admin.getWritableDatabase();
            Cursor filaNomCaj = bdnomCaj.rawQuery("select tucodtur,tucodope from taturnos where tuesttur ='A' ", null);
            if (filaNomCaj.moveToFirst()) {
                Intent intent = new Intent(getApplicationContext(), cerrarTurno.class);
                startActivity(intent);
            }
            filaNomCaj.close();

        }

        // Reached by every branch that did not return early, including ids not listed above, so
        // the drawer closes after any ordinary selection.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Starts a thread that constructs an mSincronizar and then sleeps in 180000 ms steps, three
     * minutes each. The loop has no exit, and the thread is not kept in any field.
     */
    public void RecibirDespachos()
    {
        /*Hilo que espera en ciclo cada tres minutos*/
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                new mSincronizar();
                while(true){
                    try {
                        Thread.sleep(180000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        //Lanzamos el hilo
        mThread.start();
    }

    /**
     * Starts the upload loop. Each pass sets estadohilo, waits 60000 ms (one minute) and then
     * calls subirPendientes, so the first upload comes a minute after start and each later one a
     * minute after the previous one ends. iContador counts completed passes. An interruption of
     * the sleep only prints the stack trace, and the loop carries on.
     */
    public void launchHilo() {
        /*Hilo que cada minuto envia la informacion pendiente al servidor*/
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                new mSincronizar();
                while(true){
                    try {
                        mGlobales.estadohilo = true; /*Variable global para determinar si ya se llamo al hilo*/
                        Thread.sleep(60000);
                        subirPendientes();
                        mGlobales.iContador++;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        System.out.println("Error en MySql:" + e.getMessage());
                    }
                }
            }
        });
        //Lanzamos el hilo
        mThread.start();
    }

    /*Un ciclo del hilo: envia la informacion local pendiente al servidor*/
    public void subirPendientes() {
                        // Runs on the upload thread. It connects to the server in mGlobales.Ip on
                        // port 3306 with the current login; if DbConexionSVR returns false or
                        // throws, xConect becomes false, nothing is sent in this pass, and every
                        // pending row waits for the next one.
                        Boolean xConect = true, Respuesta;
                        //hacer la conexion inicial con el servidor SVR
                        String Ip, puerto, user, password, baseDatos;
                        user = mGlobales.login;
                        password = mGlobales.password;
                        puerto = "3306";
                        Ip = mGlobales.Ip;
                        baseDatos = mGlobales.bd;
                        // The five connection items that every later statement array repeats
                        // before its SQL text and parameters; they are read from mGlobales once
                        // per pass, so a change made by the settings dialog takes effect in the
                        // next pass.
                        String[] datos = {Ip, puerto, baseDatos, user, password};
                        try {
                            Respuesta = new DbConexionSVR().execute(datos).get();
                            if (!Respuesta) {
                                xConect = false;
                            }
                        } catch (Exception e) {
                            xConect = false;
                        }
                        //enviar la informacion local pendiente al servidor SVR
                        if (xConect) {
                            // This local helper hides the admin field. bdnomCaj is the handle used
                            // for every local read and every exported-flag update in the rest of
                            // the pass. The groups run in a fixed order: dispatches, dispatched
                            // tickets, undispatched tickets, third-party expenses, affiliate
                            // expenses, parcels, shifts, then a time stamp.
                            AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);
                            SQLiteDatabase bdnomCaj = admin.getWritableDatabase();
                            // Pending dispatches have dpestdep = 'I' and dpestexp = 'N'. Each one
                            // is handled as its own unit: dispatch header, removal of the server's
                            // detail lines, then re-insertion of the local detail lines.
                            Cursor filaDesp = bdnomCaj.rawQuery("select dpcoddep, dpfecdep,dphordep,dpcodveh,dpcodrut,dpcodage,dpdesdep,dpcodcaj,dpestdep,dpcodope,dpcodcon,dpestexp,dpplaveh from tadespac where dpestdep ='I' and dpestexp ='N' ", null);
                            if (filaDesp.moveToFirst()) {
                                int sEstadoTransac;
                                String Sql;
                                do {
                                    // sEstadoTransac is reset to 0 for each record. Any step that
                                    // returns false or throws sets it to 1, and only a record
                                    // still at 0 is committed and flagged as exported locally.
                                    sEstadoTransac = 0;
                                    try {
                                        // With auto-commit off, a JDBC connection keeps its
                                        // changes pending until commit or rollback, which this
                                        // loop calls at the end of each record. A failure here
                                        // marks the record as failed.
                                        mGlobales.conexionMySQLSVR.setAutoCommit(false);
                                    } catch (Exception ex) {
                                        sEstadoTransac = 1;
                                    }


                                    // Upsert of the dispatch. The 13 selected columns fill the
                                    // first 13 placeholders; dpcanpue, dpnumcie, dptasdep and
                                    // dpmovdep get the fixed values '0', '1', '0' and 'S'. The
                                    // 14th parameter, dpcoddep again, turns a duplicate key into
                                    // an update that leaves the row as it was, so sending the same
                                    // dispatch again does not raise a key error.
                                    String[] datos1 = {Ip, puerto, baseDatos, user, password, Sql = "INSERT INTO tadespac(dpcoddep,dpfecdep,dphordep,dpcodveh,dpcodrut,dpcodage,dpdesdep,dpcodcaj,dpestdep,dpcodope," +
                                            "dpcodcon,dpestexp,dpplaveh,dpcanpue,dpnumcie,dptasdep,dpmovdep)" +
                                            "values(?,?,?,?,?,?,?,?,?,?" +
                                            ",?,?,?,'0','1','0','S')" +
                                            "ON DUPLICATE KEY UPDATE dpcoddep = ?;",
                                            filaDesp.getString(0), filaDesp.getString(1), filaDesp.getString(2), filaDesp.getString(3), filaDesp.getString(4), filaDesp.getString(5), filaDesp.getString(6), filaDesp.getString(7), filaDesp.getString(8), filaDesp.getString(9), filaDesp.getString(10), filaDesp.getString(11), filaDesp.getString(12), filaDesp.getString(0)};
                                    try {
                                        Respuesta = new DbIntertarSVR().execute(datos1).get();
                                        if (!Respuesta) {
                                            sEstadoTransac = 1;
                                        }
                                    } catch (Exception ex) {
                                        sEstadoTransac = 1;
                                    }
                                    ///////////////////eliminar el detalle
                                    String[] datos2 = {Ip, puerto, baseDatos, user, password, Sql = "delete from  tadetdes where ddcoddes = '" + filaDesp.getString(0) + "' and ddcodage = '" + filaDesp.getString(5) + "' and ddfecdes ='" + filaDesp.getString(1) + "' and ddcodope ='" + filaDesp.getString(9) + "' and ddagereg = '" + filaDesp.getString(5) + "';"};
                                    try {
                                        Respuesta = new DbIntertarSVR().execute(datos2).get();
                                        if (!Respuesta) {
                                            sEstadoTransac = 1;
                                        }
                                    } catch (Exception ex) {
                                        sEstadoTransac = 1;
                                    }

                                    // printf('%.0f', ddvaldde) turns the stored amount into
                                    // whole-number text (2500.0 gives 2500, 2500.6 gives 2501),
                                    // and ifnull turns a missing ddnumtur into 0.
                                    Cursor filaDeta = bdnomCaj.rawQuery("select ddcoddes,ddcodcpt, printf('%.0f',ddvaldde) as ddvaldde,ddcodage,ddfecdes,ddcodope,ifnull(ddnumtur,0) as ddnumtur from tadetdes where ddcoddes ='" + filaDesp.getString(0) + "' ", null);

                                    if (filaDeta.moveToFirst()) {
                                        do {
                                            // Each detail line is inserted with ddagereg set to
                                            // its own ddcodage and ddopecie set to its ddcodope.
                                            // One failing line flags the whole dispatch for
                                            // rollback.
                                            String[] datos3 = {Ip, puerto, baseDatos, user, password, Sql = "INSERT INTO tadetdes(ddcoddes,ddcodcpt,ddvaldde,ddcodage,ddfecdes,ddcodope,ddagereg,ddnumtur,ddopecie)" +
                                                    "values('" + filaDeta.getString(0) + "','" + filaDeta.getString(1) + "','" + filaDeta.getString(2) + "','" + filaDeta.getString(3) + "','" + filaDeta.getString(4) + "','" + filaDeta.getString(5) + "','" + filaDeta.getString(3) + "','" + filaDeta.getString(6) + "','" + filaDeta.getString(5) + "');"};
                                            try {
                                                Respuesta = new DbIntertarSVR().execute(datos3).get();
                                                if (!Respuesta) {
                                                    sEstadoTransac = 1;
                                                }
                                            } catch (Exception ex) {
                                                sEstadoTransac = 1;
                                            }
                                        } while (filaDeta.moveToNext());
                                    }

                                    // Commit comes first, then the local dpestexp = 'S' flag. If
                                    // commit throws, the update is skipped and the dispatch stays
                                    // 'N'; a rolled-back dispatch also stays 'N'. Either way it is
                                    // sent again in a later pass.
                                    if (sEstadoTransac == 0) {
                                        try {
                                            mGlobales.conexionMySQLSVR.commit();
                                            ContentValues registrop = new ContentValues();
                                            registrop.put("dpestexp", "S");
                                            bdnomCaj.update("tadespac", registrop, "dpcoddep='" + filaDesp.getString(0) + "'", null);
                                        } catch (Exception e) {
                                        }
                                    } else {
                                        try {
                                            mGlobales.conexionMySQLSVR.rollback();
                                        } catch (Exception e) {
                                        }
                                    }
                                } while (filaDesp.moveToNext());
                            }
                            filaDesp.close();

                            /* envia tiquetes*/
                            String SqlTiquet = "select ticodtiq, printf('%.0f', tivaltiq) as tivaltiq,printf('%.0f', tinumpue) as tinumpue,tiesttiq,tinompas,ticedpas, ticodciu,printf('%.0f', titottiq) as titottiq,ticodope, ticodage,tifectiq,ticodtti, ifnull(tinumtur,0) as tinumtur,tiestexp,ticoddep,dpcoddep,dpfecdep,dpcodage,dpcodope,dphordep,dpcodcaj,ticiuori, pacoddco,pacodciu,ifnull(padigver,''),paemapas from tatiquet inner join tadespac on dpcoddep = ticoddep left join tapasaje on ticedpas = pacodpas where tiestexp ='N' and dpestdep ='I' ";
                            System.out.println(SqlTiquet);
                            Cursor filaTiq = bdnomCaj.rawQuery(SqlTiquet, null);
                            if (filaTiq.moveToFirst()) {
                                int sEstadoTransac;
                                String Sql;
                                do {
                                    sEstadoTransac = 0;
                                    try {
                                        mGlobales.conexionMySQLSVR.setAutoCommit(false);
                                    } catch (Exception ex) {
                                        sEstadoTransac = 1;
                                    }
                                    /*Registra o actualiza el pasajero*/
                                    if (!"0".equals(filaTiq.getString(5))) {
                                        String[] datos1 = {Ip, puerto, baseDatos, user, password, Sql = "INSERT INTO tapasaje(pacodpas,panompas,pacoddco,pacodciu,padigver,paemapas)" +
                                                "values(?, ?, ?, ?, ?, ?) " +
                                                "ON DUPLICATE KEY UPDATE panompas = ?;",
                                                filaTiq.getString(5), filaTiq.getString(4), filaTiq.getString(22), filaTiq.getString(23), filaTiq.getString(24), filaTiq.getString(25), filaTiq.getString(4)};
                                        try {
                                            Respuesta = new DbIntertarSVR().execute(datos1).get();
                                            System.out.println(Respuesta);
                                            if (!Respuesta) {
                                                sEstadoTransac = 1;
                                            }
                                        } catch (Exception ex) {
                                            sEstadoTransac = 1;
                                        }
                                    }
                                    /*Inserta el tiquete*/
                                    String[] datos1 = {Ip, puerto, baseDatos, user, password, Sql = "INSERT INTO tatiquet(ticodtiq,tivaltiq,tinumpue, tiesttiq,tinompas,ticedpas, ticodciu,titottiq,ticodope, ticodage,tifectiq,tihortiq, ticodcaj,ticodtti,tinumtur, tiestexp,tinumimp,tutiqori, tiageori,tinumrod, tirefban,titiptiq,tinumman,tifecreg,ticiuori,tifacele,ticlifac)" +
                                            "values(?,?,?,?,?,?,?,?,?,?" +
                                            ",?,?,?,?,?,'S','1','0',?,'0','0','N','0',?,?,?,?)" +
                                            "ON DUPLICATE KEY UPDATE tiesttiq = ?,tifacele=?,ticodtti=?;",
                                            filaTiq.getString(0), filaTiq.getString(1), filaTiq.getString(2), filaTiq.getString(3), filaTiq.getString(4), filaTiq.getString(5), filaTiq.getString(6), filaTiq.getString(7), filaTiq.getString(8), filaTiq.getString(9), filaTiq.getString(10), filaTiq.getString(19), filaTiq.getString(20), filaTiq.getString(11), filaTiq.getString(12), filaTiq.getString(9), filaTiq.getString(10), filaTiq.getString(21), mGlobales.sFacturaElectronica, filaTiq.getString(5), filaTiq.getString(3), mGlobales.sFacturaElectronica, filaTiq.getString(11)};

                                    System.out.println(Sql);
                                    try {
                                        Respuesta = new DbIntertarSVR().execute(datos1).get();
                                        if (!Respuesta) {
                                            sEstadoTransac = 1;
                                        }
                                    } catch (Exception ex) {
                                        sEstadoTransac = 1;
                                    }
                                    /*Guarda la trazabilidad del tiquete*/
                                    String[] datos2 = {Ip, puerto, baseDatos, user, password, Sql = "INSERT INTO tadestiq(dtcoddep,dtfecdep,dtcodage,dtcodope,dttiqage,dtcodtiq)" +
                                            "values('" + filaTiq.getString(15) + "','" + filaTiq.getString(16) + "','" + filaTiq.getString(17) + "','" + filaTiq.getString(18) + "','" + filaTiq.getString(9) + "','" + filaTiq.getString(0) + "')" +
                                            "ON DUPLICATE KEY UPDATE dtcoddep = '" + filaTiq.getString(15) + "';"};
                                    System.out.println(Sql);
                                    try {
                                        Respuesta = new DbIntertarSVR().execute(datos2).get();
                                        if (!Respuesta) {
                                            sEstadoTransac = 1;
                                        }
                                    } catch (Exception ex) {
                                        sEstadoTransac = 1;
                                    }

                                    // Same end-of-record rule as for dispatches: the local
                                    // tiestexp flag is set, by ticodtiq, only after the commit has
                                    // succeeded.
                                    if (sEstadoTransac == 0) {
                                        try {
                                            mGlobales.conexionMySQLSVR.commit();
                                            ContentValues registrop = new ContentValues();
                                            registrop.put("tiestexp", "S");
                                            bdnomCaj.update("tatiquet", registrop, "ticodtiq='" + filaTiq.getString(0) + "'", null);
                                        } catch (Exception e) {
                                        }
                                    } else {
                                        try {
                                            mGlobales.conexionMySQLSVR.rollback();
                                        } catch (Exception e) {
                                        }
                                    }
                                } while (filaTiq.moveToNext());
                            }
                            filaTiq.close();

                            // Second ticket group: pending tickets of this agency
                            // (mGlobales.sAgencia) with ticoddep = 0, meaning not tied to a
                            // dispatch. Because of the plain join with tapasaje, such a ticket is
                            // sent only when a passenger row exists for its ticedpas.
                            Cursor filaRes = bdnomCaj.rawQuery("select ticodtiq, printf('%.0f', tivaltiq) as tivaltiq,printf('%.0f', tinumpue) as tinumpue,tiesttiq,tinompas,ticedpas, ticodciu,printf('%.0f', titottiq) as titottiq,ticodope, ticodage,tifectiq,ticodtti, tinumtur,tiestexp,ticoddep,pacoddco,pacodciu,padigver,paemapas,ticiuori from tatiquet,tapasaje where  ticedpas = pacodpas and tiestexp ='N' and ticoddep =0 " +
                                    "and ticodage ='" + mGlobales.sAgencia + "' ", null);
                            if (filaRes.moveToFirst()) {
                                int sEstadoTransac;
                                String Sql;

                                do {
                                    sEstadoTransac = 0;
                                    try {
                                        mGlobales.conexionMySQLSVR.setAutoCommit(false);
                                    } catch (Exception ex) {
                                        sEstadoTransac = 1;
                                    }
                                    /*Registra o actualiza el cliente*/
                                    if (!"0".equals(filaRes.getString(5))) {
                                        String[] datos1 = {Ip, puerto, baseDatos, user, password, Sql = "INSERT INTO tapasaje(pacodpas,panompas,pacoddco,pacodciu,padigver,paemapas)" +
                                                "values(?, ?, ?, ?, ?, ?) " +
                                                "ON DUPLICATE KEY UPDATE panompas = ?;",
                                                filaRes.getString(5), filaRes.getString(4), filaRes.getString(15), filaRes.getString(16), filaRes.getString(17), filaRes.getString(18), filaRes.getString(4)};
                                        try {
                                            Respuesta = new DbIntertarSVR().execute(datos1).get();
                                            if (!Respuesta) {
                                                sEstadoTransac = 1;
                                            }
                                        } catch (Exception ex) {
                                            sEstadoTransac = 1;
                                        }
                                    }
                                    // For these tickets, tihortiq is the device time at upload,
                                    // formatted HH:mm:ss (for example 14:05:09), not a stored sale
                                    // time.
                                    SimpleDateFormat dateFormath = new SimpleDateFormat("HH:mm:ss");
                                    java.util.Date fechaDate = new java.util.Date();
                                    String hora = dateFormath.format(fechaDate);
                                    /*Inserta el tiquete*/
                                    String[] datos1 = {Ip, puerto, baseDatos, user, password, Sql = "INSERT INTO tatiquet(ticodtiq,tivaltiq,tinumpue, tiesttiq,tinompas,ticedpas, ticodciu,titottiq,ticodope, ticodage,tifectiq,tihortiq, ticodcaj,ticodtti,tinumtur, tiestexp,tinumimp,tutiqori, tiageori,tinumrod, tirefban,titiptiq,tinumman,tifacele,ticlifac,ticiuori)" +
                                            "values(?,?,?,?,?,?,?,?,?,?" +
                                            ",?,?,'01',?,?,'S','1','0',?,'0','0','R','0','N',?,?)" +
                                            "ON DUPLICATE KEY UPDATE tiesttiq = ?;",
                                            filaRes.getString(0), filaRes.getString(1), filaRes.getString(2), filaRes.getString(3), filaRes.getString(4), filaRes.getString(5), filaRes.getString(6), filaRes.getString(7), filaRes.getString(8), filaRes.getString(9), filaRes.getString(10), hora, filaRes.getString(11), filaRes.getString(12), filaRes.getString(9), filaRes.getString(5), filaRes.getString(19), filaRes.getString(3)};

                                    System.out.println(Sql);
                                    try {
                                        Respuesta = new DbIntertarSVR().execute(datos1).get();
                                        if (!Respuesta) {
                                            sEstadoTransac = 1;
                                        }
                                    } catch (Exception ex) {
                                        sEstadoTransac = 1;
                                    }


                                    // As with dispatched tickets, tiestexp turns to 'S' only after
                                    // the commit has succeeded.
                                    if (sEstadoTransac == 0) {
                                        try {
                                            mGlobales.conexionMySQLSVR.commit();
                                            ContentValues registrop = new ContentValues();
                                            registrop.put("tiestexp", "S");
                                            bdnomCaj.update("tatiquet", registrop, "ticodtiq='" + filaRes.getString(0) + "'", null);
                                        } catch (Exception e) {
                                        }
                                    } else {
                                        try {
                                            mGlobales.conexionMySQLSVR.rollback();
                                        } catch (Exception e) {
                                        }
                                    }
                                } while (filaRes.moveToNext());
                            }
                            filaRes.close();

                            /* envia Egresos de Terceros*/
                            Cursor filaEgr = bdnomCaj.rawQuery("select cecodceg,cefecceg,cecodope, cecodage,cecodter,cenomter, cedesceg,ceestceg,ceestexp, cecodtur,dccodcpt,printf('%.0f', dcveldce) as dcveldce from tacomegrt where  ceestexp ='N' " +
                                    "and cecodage ='" + mGlobales.sAgencia + "' ", null);
                            if (filaEgr.moveToFirst()) {
                                int sEstadoTransac;
                                String Sql;
                                do {
                                    sEstadoTransac = 0;
                                    try {
                                        mGlobales.conexionMySQLSVR.setAutoCommit(false);
                                    } catch (Exception ex) {
                                        sEstadoTransac = 1;
                                    }
                                    /*Registra o actualiza el tercero*/
                                    if (!"0".equals(filaEgr.getString(4))) {
                                        String[] datos1 = {Ip, puerto, baseDatos, user, password, Sql = "INSERT INTO tapasaje(pacodpas,panompas)" +
                                                "values(?, ?) " +
                                                "ON DUPLICATE KEY UPDATE panompas = ?;",
                                                filaEgr.getString(4), filaEgr.getString(5), filaEgr.getString(5)};
                                        try {
                                            Respuesta = new DbIntertarSVR().execute(datos1).get();
                                            if (!Respuesta) {
                                                sEstadoTransac = 1;
                                            }
                                        } catch (Exception ex) {
                                            sEstadoTransac = 1;
                                        }
                                    }
                                    SimpleDateFormat dateFormath = new SimpleDateFormat("HH:mm:ss");
                                    java.util.Date fechaDate = new java.util.Date();
                                    String hora = dateFormath.format(fechaDate);
                                    /*Inserta el egreso*/
                                    String[] datos1 = {Ip, puerto, baseDatos, user, password, Sql = "INSERT INTO tacomegrt(cecodceg,cefecceg,cecodope, cecodage,cecodter,cenomter, cedesceg,ceestceg,ceestexp, cecodtur,ceagereg)" +
                                            "values(?,?,?,?,?,?,?,?,?,?,?)" +
                                            "ON DUPLICATE KEY UPDATE ceestceg = ?;",
                                            filaEgr.getString(0), filaEgr.getString(1), filaEgr.getString(2), filaEgr.getString(3), filaEgr.getString(4), filaEgr.getString(5), filaEgr.getString(6), filaEgr.getString(7), filaEgr.getString(8), filaEgr.getString(9), filaEgr.getString(3), filaEgr.getString(7)};
                                    try {
                                        Respuesta = new DbIntertarSVR().execute(datos1).get();
                                        if (!Respuesta) {
                                            sEstadoTransac = 1;
                                        }
                                    } catch (Exception ex) {
                                        sEstadoTransac = 1;
                                    }
                                    /*Inserta detalle del egreso*/
                                    String[] datos2 = {Ip, puerto, baseDatos, user, password, Sql = "INSERT INTO tadetegrt(dccodceg,dccodcpt,dcveldce,dccodage)" +
                                            "values('" + filaEgr.getString(0) + "','" + filaEgr.getString(10) + "','" + filaEgr.getString(11) + "','" + filaEgr.getString(3) + "')" +
                                            "ON DUPLICATE KEY UPDATE dccodceg = '" + filaEgr.getString(0) + "';"};
                                    System.out.println(Sql);
                                    try {
                                        Respuesta = new DbIntertarSVR().execute(datos2).get();
                                        if (!Respuesta) {
                                            sEstadoTransac = 1;
                                        }
                                    } catch (Exception ex) {
                                        sEstadoTransac = 1;
                                    }

                                    // The local ceestexp flag is set by cecodceg only after the
                                    // commit has succeeded.
                                    if (sEstadoTransac == 0) {
                                        try {
                                            mGlobales.conexionMySQLSVR.commit();
                                            ContentValues registrop = new ContentValues();
                                            registrop.put("ceestexp", "S");
                                            bdnomCaj.update("tacomegrt", registrop, "cecodceg='" + filaEgr.getString(0) + "'", null);
                                        } catch (Exception e) {
                                        }
                                    } else {
                                        try {
                                            mGlobales.conexionMySQLSVR.rollback();
                                        } catch (Exception e) {
                                        }
                                    }
                                } while (filaEgr.moveToNext());
                            }
                            filaEgr.close();

                            /*Egresos Afiliados*/
                            Cursor filaEgrA = bdnomCaj.rawQuery("select cecodceg,cefecceg,cecodope, cecodage,cecodter,cenomter, cedesceg,ceestceg,ceestexp, cecodtur,dccodcpt,printf('%.0f', dcveldce) as dcveldce,ceplaveh,cecodveh from tacomegra where  ceestexp ='N' " +
                                    "and cecodage ='" + mGlobales.sAgencia + "' ", null);
                            if (filaEgrA.moveToFirst()) {
                                int sEstadoTransac;
                                String Sql;
                                do {
                                    sEstadoTransac = 0;
                                    try {
                                        mGlobales.conexionMySQLSVR.setAutoCommit(false);
                                    } catch (Exception ex) {
                                        sEstadoTransac = 1;
                                    }
                                    /*Registra o actualiza el tercero*/
                                    if (!"0".equals(filaEgrA.getString(4))) {
                                        String[] datos1 = {Ip, puerto, baseDatos, user, password, Sql = "INSERT INTO tapasaje(pacodpas,panompas)" +
                                                "values(?, ?) " +
                                                "ON DUPLICATE KEY UPDATE panompas = ?;",
                                                filaEgrA.getString(4), filaEgrA.getString(5), filaEgrA.getString(5)};
                                        try {
                                            Respuesta = new DbIntertarSVR().execute(datos1).get();
                                            if (!Respuesta) {
                                                sEstadoTransac = 1;
                                            }
                                        } catch (Exception ex) {
                                            sEstadoTransac = 1;
                                        }
                                    }

                                    // The MM pattern yields the current month as two digits (03 in
                                    // March). Despite its name, hora is what fills macodmes.
                                    SimpleDateFormat dateFormath = new SimpleDateFormat("MM");
                                    java.util.Date fechaDate = new java.util.Date();
                                    String hora = dateFormath.format(fechaDate);
                                    // sConsecutivo links the movement to its detail line; it stays
                                    // 0 when the insert throws before the id is read.
                                    int sConsecutivo=0;

                                    /*Inserta el egreso*/
                                    String[] datos1 = {Ip, puerto, baseDatos, user, password, Sql = "INSERT INTO tamovimi(macoddoc,manumdoc,macodmes,mafecmov,madocdes,madesmov,maestmov,macodveh,mausureg,maplaveh,macodage,manumtur,macodter)" +
                                            "values('EGR',?,?,?,?,?,?,?,?,?,?,?,?)",
                                            filaEgrA.getString(0), hora, filaEgrA.getString(1), filaEgrA.getString(0), filaEgrA.getString(6), filaEgrA.getString(7), filaEgrA.getString(13), filaEgrA.getString(2), filaEgrA.getString(12), filaEgrA.getString(3), filaEgrA.getString(9), filaEgrA.getString(4)};

                                    System.out.println(Sql);

                                    try {
                                        Respuesta = new DbIntertarSVR().execute(datos1).get();
                                        // The movement id used by the detail row is read from
                                        // mGlobales.iUltimoId right after the insert returns,
                                        // whatever the value of Respuesta.
                                        sConsecutivo= mGlobales.iUltimoId;
                                        System.out.println("Indice"+mGlobales.iUltimoId+" "+Respuesta);
                                        if (!Respuesta) {
                                            sEstadoTransac = 1;
                                        }
                                    } catch (Exception ex) {
                                        sEstadoTransac = 1;
                                    }

                                    /*Inserta detalle del egreso*/
                                    String[] datos2 = {Ip, puerto, baseDatos, user, password, Sql = "insert into tadetamo(dmcodmov,dmcodcpt,dmvaldmo,dmafecua,dmdesdmo)" +
                                            "values('"+sConsecutivo+"','" + filaEgrA.getString(10) + "','" + filaEgrA.getString(11) + "','S',' ')"};
                                    System.out.println(Sql);
                                    try {
                                        Respuesta = new DbIntertarSVR().execute(datos2).get();
                                        if (!Respuesta) {
                                            sEstadoTransac = 1;
                                        }
                                    } catch (Exception ex) {
                                        sEstadoTransac = 1;
                                    }

                                    // The local ceestexp flag in tacomegra is set only after the
                                    // commit has succeeded.
                                    if (sEstadoTransac == 0) {
                                        try {
                                            mGlobales.conexionMySQLSVR.commit();
                                            ContentValues registrop = new ContentValues();
                                            registrop.put("ceestexp", "S");
                                            bdnomCaj.update("tacomegra", registrop, "cecodceg='" + filaEgrA.getString(0) + "'", null);
                                        } catch (Exception e) {
                                        }
                                    } else {
                                        try {
                                            mGlobales.conexionMySQLSVR.rollback();
                                        } catch (Exception e) {
                                        }
                                    }
                                } while (filaEgrA.moveToNext());
                            }
                            filaEgrA.close();

                            /*Encomiendas*/
                            Cursor filaEnc =bdnomCaj.rawQuery("select encodenc,encodage,enfecenc,enhorenc,encodope,encodvol,encodpag,encodser,encodciu,enpasori,(select panompas from tapasaje where pacodpas = enpasori) as pasori,enpasdes,(select panompas from tapasaje where pacodpas = enpasdes) as pasdes,encanenc,enpesenc,envaldec,enfonpio,envaldom," +
                                    "envalenc,entotenc,endesenc,enestenc,encodtur,enestexp,enestpag,dpcoddep,dpfecdep,dpcodage,dpcodope,ensegenc from taencom,tadespac where encoddep = dpcoddep and enestexp ='N' and dpestexp='S'  and encodage ='" + mGlobales.sAgencia + "' ", null);
                            if (filaEnc.moveToFirst()) {
                                int sEstadoTransac;
                                String Sql;
                                do {
                                    sEstadoTransac = 0;
                                    try {
                                        mGlobales.conexionMySQLSVR.setAutoCommit(false);
                                    } catch (Exception ex) {
                                        sEstadoTransac = 1;
                                    }
                                    /*Registra o actualiza el remitente*/
                                    if (!"0".equals(filaEnc.getString(9))) {
                                        String[] datos1 = {Ip, puerto, baseDatos, user, password, Sql = "INSERT INTO tapasaje(pacodpas,panompas)" +
                                                "values(?, ?) " +
                                                "ON DUPLICATE KEY UPDATE panompas = ?;",
                                                filaEnc.getString(9), filaEnc.getString(10), filaEnc.getString(10)};
                                        try {
                                            Respuesta = new DbIntertarSVR().execute(datos1).get();
                                            if (!Respuesta) {
                                                sEstadoTransac = 1;
                                            }
                                        } catch (Exception ex) {
                                            sEstadoTransac = 1;
                                        }
                                    }
                                    /*Registra o actualiza el destinatario*/
                                    if (!"0".equals(filaEnc.getString(11))) {
                                        String[] datos1 = {Ip, puerto, baseDatos, user, password, Sql = "INSERT INTO tapasaje(pacodpas,panompas)" +
                                                "values(?, ?) " +
                                                "ON DUPLICATE KEY UPDATE panompas = ?;",
                                                filaEnc.getString(11), filaEnc.getString(12), filaEnc.getString(12)};
                                        try {
                                            Respuesta = new DbIntertarSVR().execute(datos1).get();
                                            if (!Respuesta) {
                                                sEstadoTransac = 1;
                                            }
                                        } catch (Exception ex) {
                                            sEstadoTransac = 1;
                                        }
                                    }
                                    SimpleDateFormat dateFormath = new SimpleDateFormat("HH:mm:ss");
                                    java.util.Date fechaDate = new java.util.Date();
                                    String hora = dateFormath.format(fechaDate);
                                    /*Envio encomienda */
                                    String[] datos1 = {Ip, puerto, baseDatos, user, password, Sql = "INSERT INTO taencom(encodenc,encodage,enfecenc,enhorenc,encodope,encodvol,encodpag,encodser,encodciu,enpasori,enpasdes,encanenc,enpesenc,envaldec,enfonpio,envaldom,envalenc,entotenc," +
                                            "endesenc,enestenc,encodtur,enestexp,enestpag,ensegenc)" +
                                            "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)" +
                                            "ON DUPLICATE KEY UPDATE enestenc = ?;",
                                            filaEnc.getString(0), filaEnc.getString(1), filaEnc.getString(2), filaEnc.getString(3), filaEnc.getString(4), filaEnc.getString(5), filaEnc.getString(6), filaEnc.getString(7), filaEnc.getString(8), filaEnc.getString(9), filaEnc.getString(11), filaEnc.getString(13), filaEnc.getString(14), filaEnc.getString(15), filaEnc.getString(16), filaEnc.getString(17), filaEnc.getString(18), filaEnc.getString(19), filaEnc.getString(20), filaEnc.getString(21), filaEnc.getString(22), filaEnc.getString(23), filaEnc.getString(24), filaEnc.getString(29), filaEnc.getString(21)};

                                    try {
                                        Respuesta = new DbIntertarSVR().execute(datos1).get();
                                        if (!Respuesta) {
                                            sEstadoTransac = 1;
                                        }
                                    } catch (Exception ex) {
                                        sEstadoTransac = 1;
                                    }
                                    /*Inserta el despacho de la encomienda*/
                                    String[] datos2 = {Ip, puerto, baseDatos, user, password, Sql = "INSERT INTO tadesenc(decodenc,deageenc,decoddep,defecdep,decodage,decodope)" +
                                            "values('" + filaEnc.getString(0) + "','" + filaEnc.getString(1) + "','" + filaEnc.getString(25) + "','" + filaEnc.getString(26) + "','" + filaEnc.getString(27) + "','" + filaEnc.getString(28) + "')" +
                                            "ON DUPLICATE KEY UPDATE decodenc = '" + filaEnc.getString(0) + "';"};
                                    System.out.println(Sql);
                                    try {
                                        Respuesta = new DbIntertarSVR().execute(datos2).get();
                                        if (!Respuesta) {
                                            sEstadoTransac = 1;
                                        }
                                    } catch (Exception ex) {
                                        sEstadoTransac = 1;
                                    }

                                    // The local enestexp flag is set by encodenc only after the
                                    // commit has succeeded.
                                    if (sEstadoTransac == 0) {
                                        try {
                                            mGlobales.conexionMySQLSVR.commit();
                                            ContentValues registrop = new ContentValues();
                                            registrop.put("enestexp", "S");
                                            bdnomCaj.update("taencom", registrop, "encodenc='" + filaEnc.getString(0) + "'", null);
                                        } catch (Exception e) {
                                        }
                                    } else {
                                        try {
                                            mGlobales.conexionMySQLSVR.rollback();
                                        } catch (Exception e) {
                                        }
                                    }
                                } while (filaEnc.moveToNext());
                            }
                            filaEnc.close();


                            /* turnos*/
                            String SqlTurno = "select tucodage, tucodcaj, tucodope, tufectur,tubase,tuesttur,tucodtur,tuestexp,tuhorini,tuhorfin from taturnos where tuestexp ='N'  ";
                            Cursor filaTurno = bdnomCaj.rawQuery(SqlTurno, null);
                            if (filaTurno.moveToFirst()) {
                                int sEstadoTransac;
                                String Sql;
                                do {
                                    sEstadoTransac = 0;
                                    try {
                                        mGlobales.conexionMySQLSVR.setAutoCommit(false);
                                    } catch (Exception ex) {
                                        sEstadoTransac = 1;
                                    }
                                    SimpleDateFormat dateFormath = new SimpleDateFormat("HH:mm:ss");
                                    java.util.Date fechaDate = new java.util.Date();
                                    String hora = dateFormath.format(fechaDate);

                                    // Both branches set tuliqtur to 'N' and, on a duplicate key,
                                    // overwrite the server row's state and end time. The
                                    // open-shift branch leaves tuhorfin out of the inserted
                                    // columns.
                                    if (filaTurno.getString(5).equals("A")) {// turno abierto: sin hora final
                                        Sql = "INSERT INTO taturnos            (tucodage, " +
                                                "            tucodcaj, " +
                                                "            tucodope, " +
                                                "            tufectur, " +
                                                "            tubase, " +
                                                "            tuesttur, " +
                                                "            tucodtur, " +
                                                "            tuhorini, " +
                                                "            tuliqtur)" +
                                                "VALUES ('"+filaTurno.getString(0)+"', " +
                                                "        '"+filaTurno.getString(1)+"', " +
                                                "        '"+filaTurno.getString(2)+"', " +
                                                "        '"+filaTurno.getString(3)+"', " +
                                                "        '"+filaTurno.getString(4)+"', " +
                                                "        '"+filaTurno.getString(5)+"', " +
                                                "        '"+filaTurno.getString(6)+"', " +
                                                "        '"+filaTurno.getString(8)+"', " +
                                                "        'N')" +
                                                "ON DUPLICATE KEY UPDATE tuesttur = '"+filaTurno.getString(5)+"',tuhorfin = '"+filaTurno.getString(9)+"';";
                                    }

                                    else {// turno cerrado: incluye la hora final
                                        Sql = "INSERT INTO taturnos            (tucodage, " +
                                                "            tucodcaj, " +
                                                "            tucodope, " +
                                                "            tufectur, " +
                                                "            tubase, " +
                                                "            tuesttur, " +
                                                "            tucodtur, " +
                                                "            tuhorini, " +
                                                "            tuhorfin, " +
                                                "            tuliqtur)" +
                                                "VALUES ('"+filaTurno.getString(0)+"', " +
                                                "        '"+filaTurno.getString(1)+"', " +
                                                "        '"+filaTurno.getString(2)+"', " +
                                                "        '"+filaTurno.getString(3)+"', " +
                                                "        '"+filaTurno.getString(4)+"', " +
                                                "        '"+filaTurno.getString(5)+"', " +
                                                "        '"+filaTurno.getString(6)+"', " +
                                                "        '"+filaTurno.getString(8)+"', " +
                                                "        '"+filaTurno.getString(9)+"', " +
                                                "        'N')" +
                                                "ON DUPLICATE KEY UPDATE tuesttur = '"+filaTurno.getString(5)+"',tuhorfin = '"+filaTurno.getString(9)+"';";
                                    }
                                    // Only connection data and the finished SQL; the shift
                                    // statements carry their values inline, so no parameters
                                    // follow.
                                    String[] datos1 = {Ip, puerto, baseDatos, user, password, Sql};

                                    try {
                                        Respuesta = new DbIntertarSVR().execute(datos1).get();
                                        if (!Respuesta) {
                                            sEstadoTransac = 1;
                                        }
                                    } catch (Exception ex) {
                                        sEstadoTransac = 1;
                                    }

                                    // The local shift is flagged by tucodtur alone.
                                    if (sEstadoTransac == 0) {
                                        try {
                                            mGlobales.conexionMySQLSVR.commit();
                                            ContentValues registrop = new ContentValues();
                                            registrop.put("tuestexp", "S");
                                            bdnomCaj.update("taturnos", registrop, "tucodtur='" + filaTurno.getString(6) + "'", null);
                                        } catch (Exception e) {
                                        }
                                    } else {
                                        try {
                                            mGlobales.conexionMySQLSVR.rollback();
                                        } catch (Exception e) {
                                        }
                                    }
                                } while (filaTurno.moveToNext());
                            }
                            filaTurno.close();
                            String[] datos1;
                            // The pattern gives day/month/year hours:minutes text, which becomes
                            // the agency's UFZ value in taagepar.
                            SimpleDateFormat dateFormatExp = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                            java.util.Date fechaExp = new java.util.Date();
                            String horaExp = dateFormatExp.format(fechaExp);
                            // The upsert runs in every pass that reached the server, even when
                            // nothing was pending, so apvalapa always holds the time of the
                            // agency's last finished pass.
                            String Sql = "INSERT INTO taagepar(apcodpar,apcodage,apvalapa,apestexp)" +
                            "values('UFZ','"+mGlobales.sAgencia+"','"+horaExp+"','S')" +
                                    "ON DUPLICATE KEY UPDATE apvalapa ='"+horaExp+"'";
                            datos1 = new String[] {Ip, puerto, baseDatos, user, password, Sql};
                            // A failure here is ignored; the time stamp is written again in the
                            // next pass.
                            try {
                                Respuesta = new DbIntertarSVR().execute(datos1).get();
                                mGlobales.conexionMySQLSVR.commit(); // tras los envios la conexion sigue en transaccion
                            } catch (Exception ex) {
                            }


                        }
    }

    /**
     * Runs msincro's CargarConduc, CargarDeCoVe and CargaCondoc in that order on a worker thread,
     * each with this activity, and then dismisses the progress dialog shown by the menu handler.
     */
    public void launchConductor()
    {
        //*****aqui cargo los conductores*************
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                //*****aqui cargo los conductores*************
                msincro.CargarConduc(principal.this);
                msincro.CargarDeCoVe(principal.this);//cargo los detalles de conductor
                msincro.CargaCondoc(principal.this);//cargo los documentos del conductor

                alertDialog.dismiss();
            }

        });
        //Lanzamos el hilo
        mThread.start();
    }

    /**
     * Runs the vehicle loaders CargarVehicu, CargarEmpresa, CargaVehdoc, CargarDisenos and
     * CargarDetaDiseno in that order on a worker thread, then dismisses the progress dialog.
     */
    public void launchVehiculo()
    {
        ////*****aqui cargo los Vehiculos*************
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                //*****aqui cargo los vehiculos*************
                msincro.CargarVehicu(principal.this);
                msincro.CargarEmpresa(principal.this);
                msincro.CargaVehdoc(principal.this);
                msincro.CargarDisenos(principal.this);/*Carga diseños*/
                msincro.CargarDetaDiseno(principal.this);/*Carga detalle de diseños*/


                alertDialog.dismiss();
            }

        });
        //Lanzamos el hilo
        mThread.start();
    }

    /**
     * Runs CargarRuta, CargarCiudad, CargarTipTiq, CargarTarifa and CargarTarifaEnco in that order
     * on a worker thread, then dismisses the progress dialog.
     */
    public void launchRuta()
    {
        //*****aqui cargo las rutas*************
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                //*****aqui cargo las rutas*************
                msincro.CargarRuta(principal.this);
                msincro.CargarCiudad(principal.this);/*Carga las ciudades*/
                msincro.CargarTipTiq(principal.this); /*Cargo los Tipos de tiquetes para la agencia*/
                msincro.CargarTarifa(principal.this);
                msincro.CargarTarifaEnco(principal.this);
                alertDialog.dismiss();
            }

        });
        //Lanzamos el hilo
        mThread.start();
    }

    /**
     * Runs the agency group of loaders in order on a worker thread, then dismisses the progress
     * dialog. Only CargarAgencias also receives the admin helper.
     */
    public void launchAgencia()
    {
        //******aqui cargo las Agencia*****
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                msincro.CargarEmpresa(principal.this);
                msincro.CargarAgencias(principal.this,admin);/*Carga la informacion de las agencias*/
                msincro.CargarCajas(principal.this);/*Carga las cajas*/
                msincro.CargarConcepto(principal.this);/*Carga los conceptos*/
                msincro.CargarCptDoc(principal.this);/*Carga los conceptos por documento*/
                msincro.CargarFormaPago(principal.this);/*Carga las formas de pago*/
                msincro.CargarVolumen(principal.this);/*Carga los volumen*/
                msincro.CargarServicio(principal.this);/*Carga los servicios*/
                msincro.CargarEntrega(principal.this);
                msincro.CargarClaDoc(principal.this);
                alertDialog.dismiss();
            }

        });
        //Lanzamos el hilo
        mThread.start();
    }

    /**
     * Builds the settings dialog and returns it unshown. When built, it connects to the support
     * server and fills the client list. btn_cargar then checks the user against the chosen project
     * and, if the project server answers, switches mGlobales to that server and fills the agency
     * list. Choosing an agency fills start numbers, tills and fares, and btnFire checks the agency
     * against this device and saves everything.
     */
    public AlertDialog createConexion() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = getLayoutInflater().inflate(R.layout.activity_parametros, null);

        Button btnFire,btn_cargar;
        Button btnCancel;

        btnFire = v.findViewById(R.id.btn_fire);
        btn_cargar= v.findViewById(R.id.btn_cargar);
        Spinner sCliente = v.findViewById(R.id.sCliente);
        Spinner sImpresorasActivas = v.findViewById(R.id.sImpresorasActivas);
        // The printer list is filled with bonded Bluetooth devices before any listener is attached
        // to it.
        mostrarDispositivosBluetooth(sImpresorasActivas);
        // This device's ANDROID_ID. btnFire refuses an agency whose agcodime differs from it, and
        // lUUID displays it next to the version.
        String uuid = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        String Sql;
        EditText tSerDbs = v.findViewById(R.id.tSerDbs);
        EditText tDbsdbs = v.findViewById(R.id.tDbsdbs);
        EditText tUsucla = v.findViewById(R.id.tUsucla);
        EditText tClavedbs = v.findViewById(R.id.tClavedbs);
        Spinner sCaja = v.findViewById(R.id.sCaja);
        Spinner sAgencia = v.findViewById(R.id.sAgencia);
        Spinner sTarifa = v.findViewById(R.id.sTarifa);
        EditText tImpresora = v.findViewById(R.id.tImpresora);
        EditText tCodCli = v.findViewById(R.id.tCodCli);
        EditText tAgenciExt = v.findViewById(R.id.tAgenciExt);
        btnCancel = v.findViewById(R.id.btn_cancel);
        EditText tUsername = v.findViewById(R.id.tUsuario);
        EditText tPassword = v.findViewById(R.id.tClave);
        EditText tNumIniDesp = v.findViewById(R.id.tNumIniDesp);
        EditText tNumIniTiq = v.findViewById(R.id.tNumIniTiq);
        EditText tNumIniCE = v.findViewById(R.id.tNumIniCE);
        EditText tNumIniCeAfi = v.findViewById(R.id.tNumIniCeAfi);
        EditText tNumIniEnc = v.findViewById(R.id.tNumIniEnc);
        EditText tNumIniTU = v.findViewById(R.id.tNumIniTU);
        EditText tCorreo = v.findViewById(R.id.tCorreo);

        TextView lUUID = v.findViewById(R.id.lUUID);
		
		// Picking an entry copies its text into tImpresora, which btnFire saves as printer code
		// CIA. The text is a hardware address, or the no-devices message when nothing is paired.
		sImpresorasActivas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Obtener el elemento seleccionado
                String selectedValue = parent.getItemAtPosition(position).toString();
                tImpresora.setText(selectedValue);

                }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // no hacemos nada cuando no hay nada seleccionado.
            }
        });

        Switch SwitchVehi =  v.findViewById(R.id.SwitchVehi);
        Switch SwitchConduc =  v.findViewById(R.id.SwitchConduc);
        Switch SwitchLine =  v.findViewById(R.id.SwitchLine);
        Switch SwitchcierreEmp =  v.findViewById(R.id.SwitchcierreEmp);

        builder.setView(v);
        AlertDialog alertDialog = builder.create();

        // One-element arrays act as mutable holders because anonymous listeners can only capture
        // effectively final locals; btn_cargar writes the project server values into them.
        String[] ServWeb = new String[]{""};
        String[] ServLocal = new String[]{""};
        String[] Usuario = new String[]{""};
        String[] sClave  = new String[]{""};
        String[] DBS  = new String[]{""};
        // mGlobales.contextGeneral is pointed at the dialog view's context here, and btn_cargar
        // points it again at the clicked view's context.
        mGlobales.contextGeneral= v.getContext();

        // Until btn_cargar succeeds, Save and Cancel are disabled and the server, start-number and
        // client fields are read-only. All four switches start off, so saving writes N for each
        // one the user does not turn on.
        SwitchVehi.setChecked(false);
        SwitchConduc.setChecked(false);
        SwitchLine.setChecked(false);
        SwitchcierreEmp.setChecked(false);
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
        lUUID.setText("Version: 1.0.0."+ mGlobales.sVersionSistema+" UUID."+uuid);

        /*Inicializando las variables necesarias para la conexion del proyecto */
        mGlobales.login = "db_user";
        // With the login above, these point the mGlobales connection at the support server
        // (sServidorSoporte, port 3306, database support_db) for the project lookups. These are
        // the same fields subirPendientes reads at the start of each pass, and btn_cargar later
        // replaces them with the chosen project's server.
        mGlobales.password = "YOUR_DB_PASSWORD";
        mGlobales.puerto = "3306";
        mGlobales.Ip = mGlobales.sServidorSoporte;
        mGlobales.bd = "support_db";
        try {
            String[] datos = {mGlobales.Ip, mGlobales.puerto, mGlobales.bd, mGlobales.login, mGlobales.password};
            // The check only produces a toast; the dialog is built whether or not the support
            // server answered.
            boolean estadoConexion = new DbConexion().execute(datos).get();

            if (estadoConexion) {
                Toast.makeText(this, "Datos de conexión correctos.", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "Error de conexión.", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Toast.makeText(this, "Error al comprobar las credenciales: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Client list: the names of prproyecto rows of type SAGET, sorted by name, loaded into
        // sCliente by CargaCombo.
        Sql = "select prnompro from prproyecto where  prtippro='SAGET' order by prnompro";
        mGlobales.db.CargaCombo(builder.getContext(),sCliente,Sql,"prnompro");//aqui cargo el combo de Cliente que se incluya en la tabla de proyecto
        // Choosing an agency asks the server currently in mGlobales for that agency's next free
        // numbers. For each table this is the largest code plus one, or 1 when there is none (a
        // maximum of 41 gives 42). The same query also returns the agency's default invoice e-mail
        // from parameter TCE, or an empty string.
        sAgencia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
            {
                    /*Setear los numeros de iniciales referente a la agencia*/
                    String[] datos = new String[6];
                    String user, password, puerto, ip, baseDatos;
                    user = mGlobales.login;
                    password = mGlobales.password;
                    puerto = "3306";
                    ip = mGlobales.Ip;
                    baseDatos = mGlobales.bd;
                    // The selected agency name goes through literalSql before being placed between
                    // quotes.
                    String Sql = "SELECT CAST(ifnull((select max(ticodtiq) from tatiquet where ticodage = agcodage),0)+1 AS UNSIGNED) as tiquete, CAST(ifnull((select max(dpcoddep) from tadespac where dpcodage = agcodage),0)+1 AS UNSIGNED) as despacho, CAST(ifnull((select max(cecodceg) from tacomegrt where cecodage = agcodage),0)+1 AS UNSIGNED) as egresos, CAST(ifnull((select max(manumdoc) from tamovimi where macodage = agcodage),0)+1 AS UNSIGNED) as egresosafi, CAST(ifnull((select max(encodenc) from taencom where encodage = agcodage),0)+1 AS UNSIGNED) as encomienda, CAST(ifnull((select max(tucodtur) from taturnos where tucodage = agcodage),0)+1 AS UNSIGNED) as turno, ifnull((SELECT apvalapa from taagepar where apcodage =agcodage and apcodpar ='TCE'),'') AS correo FROM taagenci WHERE agnomage ='" + literalSql(sAgencia.getSelectedItem().toString()) + "' ";

                    System.out.println(Sql);
                    datos[0] = ip;
                    datos[1] = puerto;
                    datos[2] = baseDatos;
                    datos[3] = user;
                    datos[4] = password;
                    datos[5] = Sql;

                    try {
                        boolean Respuesta = new DbConsulta().execute(datos).get();
                        if (Respuesta) {
                            // With no taagenci row of that name, every start number is reset to 1
                            // and the e-mail is cleared.
                            if (mGlobales.resultSet.next()) {
                                tNumIniDesp.setText(mGlobales.resultSet.getObject("despacho").toString());
                                tNumIniTiq.setText(mGlobales.resultSet.getObject("tiquete").toString());
                                tNumIniCE.setText(mGlobales.resultSet.getObject("egresos").toString());
                                tNumIniCeAfi.setText(mGlobales.resultSet.getObject("egresosafi").toString());
                                tNumIniEnc.setText(mGlobales.resultSet.getObject("encomienda").toString());
                                tNumIniTU.setText(mGlobales.resultSet.getObject("turno").toString());
                                tCorreo.setText(mGlobales.resultSet.getObject("correo").toString());
                            } else {
                                tNumIniDesp.setText("1");
                                tNumIniTiq.setText("1");
                                tNumIniCE.setText("1");
                                tNumIniCeAfi.setText("1");
                                tNumIniEnc.setText("1");
                                tNumIniTU.setText("1");
                                tCorreo.setText("");
                            }
                        } else {
                            Toast.makeText(principal.this, "Error en Consulta", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                        Toast.makeText(principal.this, "Error al comprobar las credenciales: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    // Tills and ticket types of the selected agency are loaded into their spinners
                    // even when the number query failed.
                    Sql = "SELECT cacodcaj FROM tacajas,taagenci WHERE cacodage = agcodage and agnomage ='" + literalSql(sAgencia.getSelectedItem().toString()) + "' order by cacodcaj";
                mGlobales.db.CargaCombo(principal.this,sCaja,Sql,"cacodcaj");//aqui cargo el combo con las cajas que ejecuta la agencia
                Sql = "SELECT ttnomtti FROM tatiptiq,taagetti,taagenci WHERE atcodtti= ttcodtti AND atcodage =agcodage and agnomage ='" + literalSql(sAgencia.getSelectedItem().toString()) + "' order by ttnomtti";
                mGlobales.db.CargaCombo(principal.this,sTarifa,Sql,"ttnomtti");//aqui cargo el combo con las tarifas que ejecuta la agencia
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        // Makes two lookups against the support server: first the project code for the chosen
        // client name, then that project's row for the typed user. The typed password is compared
        // as plain text with prclacli; on a match, the project's server, database, user and
        // password fill the read-only fields and a test connection is made.
        btn_cargar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String Contrase, CodigProy = null, Encr;
                String[] datos = new String[6];
                String user, password, puerto, ip, baseDatos;
                user = mGlobales.login;
                password = mGlobales.password;
                puerto = "3306";
                ip = mGlobales.Ip;
                baseDatos = mGlobales.bd;
                Contrase = tPassword.getText().toString();
                mGlobales.contextGeneral= v.getContext();
                String Sql = "SELECT prcodpro FROM prproyecto WHERE prnompro ='" + literalSql(sCliente.getSelectedItem().toString()) + "'";
                datos[0] = ip;
                datos[1] = puerto;
                datos[2] = baseDatos;
                datos[3] = user;
                datos[4] = password;
                datos[5] = Sql;
                try {
                    boolean Respuesta = new DbConsulta().execute(datos).get();
                    if (Respuesta) {
                        if (mGlobales.resultSet.next()) {
                            CodigProy = mGlobales.resultSet.getObject("prcodpro").toString();
                        } else {
                            Toast.makeText(principal.this, "No se ha encontrado el Proyecto", Toast.LENGTH_LONG).show();
                            return ;
                        }
                    } else {
                        // After this toast the handler carries on with CodigProy still null;
                        // String.valueOf turns it into the text null in the next query.
                        Toast.makeText(principal.this, "Error en Consulta", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(principal.this, "Error al comprobar las credenciales: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
                /*Se obtiene la clave del usuario*/
                String[] datos1= new String[6];
                // The user lookup is limited to the project found above and the typed user name,
                // both passed through literalSql.
                Sql ="SELECT prusucli,prclacli,prserpro,prserloc,prusupro,prpwdpro,prdbspro,prcodcli FROM prproyecto WHERE prcodpro ='"+literalSql(String.valueOf(CodigProy))+"' and prusucli ='"+literalSql(tUsername.getText().toString())+"'";
                System.out.println(Sql);

                try {
                    datos1[0] = ip;
                    datos1[1] = puerto;
                    datos1[2] = baseDatos;
                    datos1[3] = user;
                    datos1[4] = password;
                    datos1[5] = Sql;
                    boolean Respuesta = new DbConsulta().execute(datos1).get();
                    if (Respuesta) {
                        if (mGlobales.resultSet.next()) {
                            Encr = mGlobales.resultSet.getObject("prclacli").toString();
                            Contrase = tPassword.getText().toString();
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
                                // The printer field is set to the text InnerPrinter, replacing any
                                // Bluetooth address chosen earlier.
                                tImpresora.setText("InnerPrinter");
                                tCodCli.setText(mGlobales.resultSet.getObject("prcodcli").toString());
                                // The test connection uses mGlobales.puerto, set to 3306 above,
                                // with the project's own server, database and credentials.
                                datos1 = new String[]{ServWeb[0], mGlobales.puerto, DBS[0], Usuario[0], sClave[0]};
                                boolean estadoConexion = new DbConexion().execute(datos1).get();
                                // On success the login part is locked and Save and Cancel are
                                // enabled. mGlobales switches to the project server, so the agency
                                // list and the later agency queries read from it.
                                if (estadoConexion) {
                                    btnFire.setEnabled(true);
                                    btnCancel.setEnabled(true);
                                    btn_cargar.setEnabled(false);
                                    tPassword.setEnabled(false);
                                    tUsername.setEnabled(false);
                                    mGlobales.Ip = tSerDbs.getText().toString();
                                    mGlobales.bd = tDbsdbs.getText().toString();
                                    mGlobales.login = tUsucla.getText().toString();
                                    mGlobales.password = tClavedbs.getText().toString();
                                    Sql = "select agnomage from taagenci order by agnomage";
                                    mGlobales.db.CargaCombo(principal.this, sAgencia, Sql, "agnomage");//aqui cargo el combo con las agencias
                                } else {
                                    Toast.makeText(principal.this, "No se ha podido establecer conexión con el servidor SAGET", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(principal.this, "Usuario o Contraseña incorrecta", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(principal.this, "Usuario No Encontrado", Toast.LENGTH_LONG).show();
                            return ;
                        }
                    } else {
                        Toast.makeText(principal.this, "Error en Consulta", Toast.LENGTH_LONG).show();
                        return ;
                    }
                } catch (Exception ex) {
                    Toast.makeText(principal.this, "Error al comprobar las credenciales: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                    return ;
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; whatever btn_cargar already changed in mGlobales
                // stays changed.
                alertDialog.dismiss();

            }
        });

        // Save resolves the selected agency name to its code, device code agcodime, message and
        // city name. It stops when agcodime is not this device's ANDROID_ID, and only after that
        // are the till, fare, connection and start-number values copied to mGlobales and written
        // to separame.
        btnFire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*consulta el id de la agencia a partir del nombre*/
                String[] datos = new String[6];
                String user, password, puerto, ip, baseDatos;
                user = mGlobales.login;
                password = mGlobales.password;
                puerto = "3306";
                ip = mGlobales.Ip;
                baseDatos = mGlobales.bd;
                String  sIdservidor,sIdimpresora,sIdcaja,sIdagencia,sTipTiq;
                String Sql = "SELECT agcodage,agcodime,agmenage,cinomciu FROM taagenci,taciudad WHERE agcodciu = cicodciu and agnomage ='"+literalSql(sAgencia.getSelectedItem().toString())+"' ";
                datos[0] = ip;
                datos[1] = puerto;
                datos[2] = baseDatos;
                datos[3] = user;
                datos[4] = password;
                datos[5] = Sql;
                try {
                    boolean Respuesta = new DbConsulta().execute(datos).get();
                    if (Respuesta) {
                        if (mGlobales.resultSet.next()) {
                            sIdagencia  = mGlobales.resultSet.getObject("agcodage").toString();
                            mGlobales.sAgencia = sIdagencia;
                            mGlobales.sNomAge = sAgencia.getSelectedItem().toString();
                            mGlobales.sMensaje = mGlobales.resultSet.getObject("agmenage").toString();
                            mGlobales.sNomCiuOri = mGlobales.resultSet.getObject("cinomciu").toString();
                            mGlobales.sCodIme = mGlobales.resultSet.getObject("agcodime").toString();
                            // The agency code, name, message, city and agcodime are already in
                            // mGlobales at this point, so they stay changed even when this check
                            // rejects the save.
                            if (!uuid.equals(mGlobales.resultSet.getObject("agcodime").toString())){
                                Toast.makeText(principal.this, "el codigo UUID de la agencia no coincide, verifique por favor", Toast.LENGTH_LONG).show();
                                System.out.println(uuid);
                                sAgencia.requestFocus();
                                return ;
                            }
                        } else {
                            Toast.makeText(principal.this, "No se ha encontrado la Agencia", Toast.LENGTH_LONG).show();
                            sAgencia.requestFocus();
                            return;
                        }
                    } else {
                        Toast.makeText(principal.this, "Error en Consulta de Agencia", Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (Exception ex) {
                    Toast.makeText(principal.this, "Error al comprobar las credenciales: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                    return ;
                }

                sTipTiq = sTarifa.getSelectedItem().toString();//pones el tipo de tiquete o tarifa
                mGlobales.sNomCaj = sCaja.getSelectedItem().toString(); // guarda la caja
                SQLiteDatabase bd = admin.getWritableDatabase();
                // In INICIAL mode every separame row with a non-empty code is deleted first, so
                // the inserts below start from an empty table. In RECONFIG mode, rows not
                // rewritten below keep their old values.
                if (mGlobales.sTipoConfiguracion.equals("INICIAL")) bd.delete("separame", "pacodpar<>''", null);

                /*Servidor*/
                sIdservidor = tSerDbs.getText().toString();
                sIdcaja = sCaja.getSelectedItem().toString();
                sIdimpresora = tImpresora.getText().toString();
                String sDbsdbs = tDbsdbs.getText().toString();
                String sUsucla = tUsucla.getText().toString();
                String sClavedbs = tClavedbs.getText().toString();

                mGlobales.Ip = tSerDbs.getText().toString();
                mGlobales.sCaja = sCaja.getSelectedItem().toString();
                mGlobales.sImpresora = tImpresora.getText().toString();
                mGlobales.bd = tDbsdbs.getText().toString();
                mGlobales.login = tUsucla.getText().toString();
                mGlobales.password = tClavedbs.getText().toString();
                mGlobales.sAgencia = sIdagencia;

                mGlobales.sNumIniDes = tNumIniDesp.getText().toString();//Numero inicial despacho
                mGlobales.sNumIniTiq = tNumIniTiq.getText().toString();//Numero inicial Tiquetes
                mGlobales.sNumIniEgr = tNumIniCE.getText().toString();//Numero inicial Egreso Ter
                mGlobales.sNumIniEgrAfi = tNumIniCeAfi.getText().toString(); //Numero inicial Egreso Afi
                mGlobales.sNumIniEnc = tNumIniEnc.getText().toString(); //Numero inicial Encomiendas
                mGlobales.sNumIniTur = tNumIniTU.getText().toString(); //Numero inicial Turno
                mGlobales.stipoTiq = sTipTiq;
                mGlobales.sAgenciExt = tAgenciExt.getText().toString();
                mGlobales.scodCli = tCodCli.getText().toString();

                // One ContentValues is reused: each put replaces the previous value of the same
                // column, so every insert carries exactly the three columns just set. Each
                // parameter is saved by deleting its code and inserting it again, which keeps one
                // row per code.
                ContentValues registro = new ContentValues();
                bd.delete("separame", "pacodpar='SER'", null);
                registro.put("pacodpar", "SER");
                registro.put("panompar","SERVIDOR");
                registro.put("pavalpar", sIdservidor);
                bd.insert("separame", null, registro);

                /*Base de Datos Mysql*/
                bd.delete("separame", "pacodpar='DBS'", null);
                registro.put("pacodpar", "DBS");
                registro.put("panompar","BASE DE DATOS");
                registro.put("pavalpar", sDbsdbs);
                bd.insert("separame", null, registro);

                /*Usuario MYSQL*/
                bd.delete("separame", "pacodpar='USU'", null);
                registro.put("pacodpar", "USU");
                registro.put("panompar","USUARIO DBS ");
                registro.put("pavalpar", sUsucla);
                bd.insert("separame", null, registro);

                /*Contraseña Mysql*/
                bd.delete("separame", "pacodpar='CLA'", null);
                registro.put("pacodpar", "CLA");
                registro.put("panompar","CLAVE ");
                registro.put("pavalpar", sClavedbs);
                bd.insert("separame", null, registro);

                /*codigo Agencia*/
                if (mGlobales.sTipoConfiguracion.equals("INICIAL")) {
                    // Agency code CAA, like CCA, the NID/NIT/NIE/NIA/NIN/NIU start numbers and CLI
                    // below, is written only in INICIAL mode and without its own delete, relying
                    // on the full clear above.
                    registro.put("pacodpar", "CAA");
                    registro.put("panompar", "CODIGO DE LA AGENCIA");
                    registro.put("pavalpar", sIdagencia);
                    bd.insert("separame", null, registro);
                }

                /*Caja*/
                if (mGlobales.sTipoConfiguracion.equals("INICIAL")) {
                    registro.put("pacodpar", "CCA");
                    registro.put("panompar", "CODIGO DE CAJA ");
                    registro.put("pavalpar", sIdcaja);
                    bd.insert("separame", null, registro);
                }

                /*Impresora*/
                bd.delete("separame", "pacodpar='CIA'", null);

                registro.put("pacodpar", "CIA");
                registro.put("panompar","CODIGO DE LA IMPRESORA");
                registro.put("pavalpar", sIdimpresora);
                bd.insert("separame", null, registro);

                /*Numero inicial despacho*/
                if (mGlobales.sTipoConfiguracion.equals("INICIAL")) {
                    registro.put("pacodpar", "NID");
                    registro.put("panompar", "NUMERO INICIAL DESPACHO ");
                    registro.put("pavalpar", tNumIniDesp.getText().toString());
                    bd.insert("separame", null, registro);
                }

                /*Numero inicial tiquetes*/
                if (mGlobales.sTipoConfiguracion.equals("INICIAL")) {
                    registro.put("pacodpar", "NIT");
                    registro.put("panompar", "NUMERO INICIAL TIQUETES ");
                    registro.put("pavalpar", tNumIniTiq.getText().toString());
                    bd.insert("separame", null, registro);
                }

                /*Numero inicial egresos*/
                if (mGlobales.sTipoConfiguracion.equals("INICIAL")) {
                    registro.put("pacodpar", "NIE");
                    registro.put("panompar", "NUMERO INICIAL EGRESOS TERCERO ");
                    registro.put("pavalpar", tNumIniCE.getText().toString());
                    bd.insert("separame", null, registro);
                }

                /*Numero inicial egresos Afi*/
                if (mGlobales.sTipoConfiguracion.equals("INICIAL")) {
                    registro.put("pacodpar", "NIA");
                    registro.put("panompar", "NUMERO INICIAL EGRESOS AFILIADOS ");
                    registro.put("pavalpar", tNumIniCeAfi.getText().toString());
                    bd.insert("separame", null, registro);
                }

                /*Numero inicial encomiendas*/
                if (mGlobales.sTipoConfiguracion.equals("INICIAL")) {
                    registro.put("pacodpar", "NIN");
                    registro.put("panompar", "NUMERO INICIAL ENCOMIENDAS ");
                    registro.put("pavalpar", tNumIniEnc.getText().toString());
                    bd.insert("separame", null, registro);
                }

                /*Numero inicial turnos*/
                if (mGlobales.sTipoConfiguracion.equals("INICIAL")) {
                    registro.put("pacodpar", "NIU");
                    registro.put("panompar", "NUMERO INICIAL TURNOS ");
                    registro.put("pavalpar", tNumIniTU.getText().toString());
                    bd.insert("separame", null, registro);
                }

                /*Tipo Tiquete*/
                bd.delete("separame", "pacodpar='TPD'", null);
                registro.put("pacodpar", "TPD");
                registro.put("panompar","TIQUETE POR DEFECTO");
                registro.put("pavalpar", sTipTiq);
                bd.insert("separame", null, registro);

                /*Agencia Externa*/
                bd.delete("separame", "pacodpar='AED'", null);
                registro.put("pacodpar", "AED");
                registro.put("panompar", "AGENCIA EXTERNA");
                registro.put("pavalpar", tAgenciExt.getText().toString());
                bd.insert("separame", null, registro);

                /*codigo cliente*/
                if (mGlobales.sTipoConfiguracion.equals("INICIAL")) {
                    registro.put("pacodpar", "CLI");
                    registro.put("panompar", "CODIGO CLIENTE");
                    registro.put("pavalpar", tCodCli.getText().toString());
                    bd.insert("separame", null, registro);
                }


                // Each switch is stored as S or N under its own code: VDV for vehicle documents,
                // VDC for driver documents, CPE for closing by company and VOL for online sale.
                // The same letters are copied to mGlobales at the end.
                Boolean SwitchVehiState = SwitchVehi.isChecked();
                String SwitchVehiValor;
                if (SwitchVehiState){
                    SwitchVehiValor = "S";
                } else {
                    SwitchVehiValor = "N";
                }
                bd.delete("separame", "pacodpar='VDV'", null);
                registro.put("pacodpar", "VDV");
                registro.put("panompar", "VALIDA DOCUMENTOS DE VEHICULO");
                registro.put("pavalpar", SwitchVehiValor);
                bd.insert("separame", null, registro);

                Boolean SwitchConduState = SwitchConduc.isChecked();
                String SwitchConducValor;
                if (SwitchConduState){
                    SwitchConducValor = "S";
                } else {
                    SwitchConducValor = "N";
                }
                bd.delete("separame", "pacodpar='VDC'", null);
                registro.put("pacodpar", "VDC");
                registro.put("panompar", "VALIDA DOCUMENTOS DE CONDUCTOR");
                registro.put("pavalpar", SwitchConducValor);
                bd.insert("separame", null, registro);

                Boolean SwitchCierreEmptate = SwitchcierreEmp.isChecked();
                String SwitchCierreEmpValor;
                if (SwitchCierreEmptate){
                    SwitchCierreEmpValor = "S";
                } else {
                    SwitchCierreEmpValor = "N";
                }
                bd.delete("separame", "pacodpar='CPE'", null);
                registro.put("pacodpar", "CPE");
                registro.put("panompar", "CIERRE POR EMPRESA");
                registro.put("pavalpar", SwitchCierreEmpValor);
                bd.insert("separame", null, registro);

                Boolean SwitchLineState = SwitchLine.isChecked();
                String SwitchLineValor;
                if (SwitchLineState){
                    SwitchLineValor = "S";
                } else {
                    SwitchLineValor = "N";
                }
                bd.delete("separame", "pacodpar='VOL'", null);
                registro.put("pacodpar", "VOL");
                registro.put("panompar", "VENTA ON LINE");
                registro.put("pavalpar", SwitchLineValor);
                bd.insert("separame", null, registro);

                // TPF = S is added only during the initial setup.
                if (mGlobales.sTipoConfiguracion.equals("INICIAL")) {
                    registro.put("pacodpar", "TPF");
                    registro.put("panompar", "TAQUILLA PARAMETRIZADA FINAL");
                    registro.put("pavalpar", "S");
                    bd.insert("separame", null, registro);
                }
                // The default electronic-invoice e-mail TCE is replaced on every save, including
                // an empty value.
                bd.delete("separame", "pacodpar='TCE'", null);
                registro.put("pacodpar", "TCE");
                registro.put("panompar", "CORREO POR DEFECTO FE");
                registro.put("pavalpar", tCorreo.getText().toString());
                bd.insert("separame", null, registro);



                // The S/N flags reach mGlobales only here, so sVOL, which onCreate checks before
                // starting RecibirDespachos, takes effect the next time onCreate runs.
                mGlobales.sVDV = SwitchVehiValor;
                mGlobales.sVDC = SwitchConducValor;
                mGlobales.sVOL = SwitchLineValor;
                mGlobales.sCPE = SwitchCierreEmpValor;

                // The dialog closes only after every parameter has been written; the early returns
                // above leave it open for another try.
                alertDialog.dismiss();

            }
        });



        // The listeners above keep references to the dialog's views and to this dialog for as long
        // as it stays open.
        return alertDialog;
    }

    /**
     * Prepares text for a single-quoted SQL literal. Each backslash is doubled, since MySQL treats
     * backslash as an escape inside quotes by default, and each single quote is doubled: Terminal
     * d'Este becomes Terminal d''Este, and a\b becomes a\\b. A null valor throws
     * NullPointerException.
     */
    private static String literalSql(String valor) {
        return valor.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Fills the spinner with the hardware addresses of bonded devices, not their names. With none
     * bonded, the only item is a message text, which the selection listener would copy into the
     * printer field like an address.
     */
    public void mostrarDispositivosBluetooth(Spinner sImpresorasActivas) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);

            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices        ) {
                    adapter.add(device.getAddress());
                }
            } else {

                adapter.add("No se encontraron dispositivos emparejados");
            }

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sImpresorasActivas.setAdapter(adapter);

    }


}
