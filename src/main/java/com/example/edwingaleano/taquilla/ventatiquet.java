/*
 * Runs the ticket-sale screen for one dispatch. On open it checks that the operator's active shift
 * is dated today, then fills read-only fields with the next ticket number, the route and the seats
 * already sold, and loads the ticket-type and document-type pickers. Picking a ticket type fills
 * the destinations, picking a destination loads the fare, and the fare and quantity drive the
 * total. Saving asks for confirmation, then runs the form checks in a fixed order along with
 * seat-capacity and fare-limit checks. It records the passenger if unknown, writes one or more
 * rows to tatiquet and prints each one when a printer name is set. State is shared through the
 * activity fields below and the static mGlobales values.
 */
package com.example.edwingaleano.taquilla;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activity that sells tickets against the dispatch held in mGlobales.sNumeroDespa. The code fields
 * below are filled by spinner listeners and read again at save time. Saving before a listener has
 * fired leaves a code null, and the trim in the save checks then throws into the save handler's
 * error dialog.
 */
public class ventatiquet extends AppCompatActivity {

    Button btnGuardar,bPuesto,bCorreo,bCancelar;
    Spinner spinnerTar,spinnerDes,sTipDoc;
    EditText tCantidad, tValor,tCedula,tNombre,tDV,tCorreo;
    TextView tDespacho,tTiquete,tRuta,tVenta,tTotal;
    Context context = this;
    /**
     * Codes resolved from what the user sees: CodTti from the ticket-type label, Codciu from the
     * destination label and CodClaDoc from the document-type label. CodRut comes from the dispatch
     * query in onCreate. sTarifaIni keeps the base fare last read by loadTarifa.
     */
    String CodTti,CodRut,Codciu,CodClaDoc; int sTarifaIni;
    /**
     * Seats already sold on this dispatch, summed once in onCreate. The capacity check on save
     * adds the requested quantity to this value and does not query it again.
     */
    int sVendidos;
    /**
     * Used for filling spinners through CargaCombo and for the field lengths checked on save.
     */
    mSincronizar msincro= new mSincronizar();
    /**
     * One helper shared by every local query in the activity; each method opens its own database
     * handle from it.
     */
    AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);
    impresion imp = new impresion();
    private ImageView mImageView;
    /**
     * Wires the screen in a fixed order. The shift-date check runs first, and on a mismatch it
     * returns before any listener is attached, so only the alert and a disabled save button
     * remain. Otherwise it fills the read-only header, loads and preselects the spinners and adds
     * every listener. Last, it pushes the default client through the document field.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ventatiquet);

        bCorreo = (Button) findViewById(R.id.bCorreo);
        btnGuardar = (Button) findViewById(R.id.bRegistrar);
        bCancelar= (Button) findViewById(R.id.bCancelar);
        bPuesto=(Button) findViewById(R.id.bPuesto);
        spinnerTar = (Spinner) findViewById(R.id.sTipTiq);
        spinnerDes = (Spinner) findViewById(R.id.sDestino);
        tDespacho=(TextView) findViewById(R.id.tDespacho);
        tTiquete =(TextView) findViewById(R.id.tTiquete);
        tRuta = (TextView) findViewById(R.id.tRuta);
        tVenta= (TextView) findViewById(R.id.tVenta);
        tCantidad = (EditText) findViewById(R.id.tCantidad);
        tValor= (EditText) findViewById(R.id.tValor);
        tTotal = (TextView) findViewById(R.id.tTotal);
        tCedula = (EditText) findViewById(R.id.tCedula);
        tNombre = (EditText) findViewById(R.id.tNombre);
        mImageView = (ImageView) findViewById(R.id.bc_image);
        sTipDoc = (Spinner) findViewById(R.id.sTipDoc);
        tDV = (EditText) findViewById(R.id.tDV);
        tCorreo = (EditText) findViewById(R.id.tCorreo);

        // Quantity starts at one so the total equals the fare as soon as a fare is loaded.
        tCantidad.setText("1");
        // Today's date is compared as text with tufectur, so both must use the yyyy-MM-dd form to
        // match.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        String fecha=dateFormat.format(date);

        String FechaTurno = "";
        SQLiteDatabase bd = admin.getWritableDatabase();
        // Looks up the active ('A') shift of the logged-in operator. If none exists, FechaTurno
        // stays empty, the date check below fails and sales are blocked.
        Cursor filaNomCaj = bd.rawQuery("select tufectur from taturnos where tuesttur ='A' and tucodope ='" + mGlobales.sUsuarioSys + "' ", null);
        if (filaNomCaj.moveToFirst()) {
            FechaTurno = filaNomCaj.getString(0);
        }
        // Closed before the date decision so the early return below leaves no open cursor or
        // handle.
        filaNomCaj.close(); bd.close();

        // Example: a shift opened on a previous day gives a different string than today's date, so
        // the save button is disabled and the operator must close the shift first.
        if(!fecha.equals(FechaTurno)){
            AlertDialog.Builder dlgAlert;
            dlgAlert = new AlertDialog.Builder(context);
            dlgAlert.setMessage("La fecha del turno es diferente a la fecha del sistema, cierre turno para continuar");
            dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
            dlgAlert.setPositiveButton("OK", null);
            dlgAlert.setCancelable(true);
            dlgAlert.create().show();

            btnGuardar.setEnabled(false);
            return;
        }

        // The header views are made non-focusable, non-clickable and disabled, and lose their key
        // listeners, so their values can only come from code.
        tDespacho.setFocusable(false);tDespacho.setClickable(false);tDespacho.setFocusableInTouchMode(false);tDespacho.setEnabled(false);tDespacho.setKeyListener(null);
        tTiquete.setFocusable(false);tTiquete.setClickable(false);tTiquete.setFocusableInTouchMode(false);tTiquete.setEnabled(false);tTiquete.setKeyListener(null);
        tRuta.setFocusable(false);tRuta.setClickable(false);tRuta.setFocusableInTouchMode(false);tRuta.setEnabled(false);tRuta.setKeyListener(null);
        tVenta.setFocusable(false);tVenta.setClickable(false);tVenta.setFocusableInTouchMode(false);tVenta.setEnabled(false);tVenta.setKeyListener(null);
        tTotal.setFocusable(false);tTotal.setClickable(false);tTotal.setFocusableInTouchMode(false);tTotal.setEnabled(false);tTotal.setKeyListener(null);
        // Fills tTiquete with the next ticket number before any sale; the save path calls it again
        // right before each insert.
        MaximoTiq();
        // The dispatch number from mGlobales is also the key for the route, seats-sold and vehicle
        // queries below.
        tDespacho.setText(mGlobales.sNumeroDespa);
        SQLiteDatabase bDespa = admin.getWritableDatabase();
        // Joins the dispatch to its route to get the route code used in every fare and destination
        // query, and the route name for display.
        Cursor fDespa = bDespa.rawQuery("select dpcodrut,runomrut from tadespac,taruta where dpcodrut = rucodrut and dpcoddep ='" + mGlobales.sNumeroDespa + "'  ", null);
        if (fDespa.moveToFirst()) {
            CodRut = fDespa.getString(0);
            tRuta.setText(fDespa.getString(1));
        }
        // Sums the seats (tinumpue) of active tickets on this dispatch. ifnull turns an empty
        // result into 0, so parseInt gets a number even before the first sale.
        Cursor fventa = bDespa.rawQuery("select ifnull(sum(tinumpue),0) as puesto from tatiquet where tiesttiq='A' and ticoddep ='" + mGlobales.sNumeroDespa + "' ", null);
        if (fventa.moveToFirst()) {
            tVenta.setText("Vendidos: "+fventa.getString(0));
            sVendidos = Integer.parseInt(fventa.getString(0));
        }
        spinnerTar.setFocusable(true);  spinnerTar.setFocusableInTouchMode(true);
        // Ticket types and document types must be in their adapters before the setSelection and
        // getIndex calls below, which search those items.
        loadSpinnerData();
        loadSpinnerDctos();
        // Preselects the ticket type tied to the vehicle on this dispatch, otherwise the default
        // mGlobales.stipoTiq. getIndex falls back to the first item when no label matches.
        Cursor ftti = bDespa.rawQuery("select vecodtti from tadespac,tavehicu where dpplaveh = veplaveh and dpcoddep ='" + mGlobales.sNumeroDespa + "'  ", null);
        if (ftti.moveToFirst()) {
            spinnerTar.setSelection(getIndex(spinnerTar,ftti.getString(0)));
        }else{
            spinnerTar.setSelection(getIndex(spinnerTar,mGlobales.stipoTiq));
        }

        // On a ticket-type pick, this resolves the type's code from the label text and reloads
        // destinations for that type. Those destinations then drive the destination listener and
        // the fare. Android also delivers the initial selection after layout, so the preselection
        // above reaches this listener.
        spinnerTar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v,
                                       int position, long id) {
                SQLiteDatabase bDespa = admin.getWritableDatabase();
                // If no row matches the label, CodTti keeps its previous value and destinations
                // are not reloaded.
                Cursor fDespa = bDespa.rawQuery("select ttcodtti from tatiptiq where ttnomtti ='" + adapter.getItemAtPosition(position).toString() + "' ", null);
                if (fDespa.moveToFirst()) {
                    CodTti = fDespa.getString(0);
                    loadDestino(fDespa.getString(0));
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // On a destination pick, this resolves the city code by name and calls loadTarifa.
        // loadTarifa also needs CodRut and CodTti, which the earlier steps have set.
        spinnerDes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v,
                                       int position, long id) {
                SQLiteDatabase bDespa = admin.getWritableDatabase();
                // With no matching city row, Codciu and the loaded fare stay as they were.
                Cursor fDespa = bDespa.rawQuery("select cicodciu from taciudad where cinomciu ='" + adapter.getItemAtPosition(position).toString() + "' ", null);
                if (fDespa.moveToFirst()) {
                    Codciu = fDespa.getString(0);
                    loadTarifa();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // On a document-type pick, this recomputes the check digit from the current document
        // number and stores the type code used when a new passenger is inserted.
        sTipDoc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v,
                                                           int position, long id) {

                int sDv = calcularDigitoVerificacion(tCedula.getText().toString());
                tDV.setText(String.valueOf(sDv));

                SQLiteDatabase bDespa = admin.getWritableDatabase();
                Cursor fDespa = bDespa.rawQuery("select cdcoddco from tacladoc where cdnomdco ='" + adapter.getItemAtPosition(position).toString() + "' ", null);
                if (fDespa.moveToFirst()) {
                    CodClaDoc = fDespa.getString(0);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // Opens FverPuesto with no extras in the intent.
        bPuesto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), FverPuesto.class);
                startActivity(intent);
            }
        });

        // Copies mGlobales.sTCE into the e-mail field and also prints it to standard output.
        bCorreo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println(mGlobales.sTCE);
                tCorreo.setText(mGlobales.sTCE);
            }
        });
        // Save only opens a confirmation dialog; every check and write runs only when the user
        // answers "Sí".
        btnGuardar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                builder.setTitle("Guardar Información")
                        .setMessage("¿Deseas guardar la información?")
                        .setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    // The button stays disabled during the save so it cannot be
                                    // pressed again. Each failed check below re-enables it before
                                    // returning, and so does the catch block.
                                    btnGuardar.setEnabled(false);

                                    // Uses the regex in isEmailValid; an empty field also fails
                                    // here.
                                    if(!isEmailValid(tCorreo.getText().toString())){
                                        AlertDialog.Builder dlgAlert;
                                        dlgAlert = new AlertDialog.Builder(context);
                                        dlgAlert.setMessage("Correo Invalido");
                                        dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                                        dlgAlert.setPositiveButton("OK", null);
                                        dlgAlert.setCancelable(true);
                                        dlgAlert.create().show();

                                        btnGuardar.setEnabled(true);
                                        return;
                                    }

                                    // With a printer name configured and no open socket, the code
                                    // starts a connection and still aborts this save. The operator
                                    // must press save again once the printer is reachable.
                                    if(mGlobales.sImpresora.length() > 0){
                                        if(!mGlobales.bluetoothPrinter.isSocketConnected()) {
                                            mGlobales.bluetoothPrinter.connectPrinter(mGlobales.sImpresora);
                                            AlertDialog.Builder dlgAlert;
                                            dlgAlert = new AlertDialog.Builder(context);
                                            dlgAlert.setMessage("Impresora no Disponible");
                                            dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                                            dlgAlert.setPositiveButton("OK", null);
                                            dlgAlert.setCancelable(true);
                                            dlgAlert.create().show();

                                            btnGuardar.setEnabled(true);
                                            return;
                                        }
                                    }

                                    // The document number must give a length of at least 6 from
                                    // msincro.longitudTexto. When it passes, the check digit shown
                                    // is refreshed from it.
                                    int x = msincro.longitudTexto(tCedula);
                                    if(x<6){
                                        AlertDialog.Builder dlgAlert;
                                        dlgAlert = new AlertDialog.Builder(context);
                                        dlgAlert.setMessage("No se ha digitado pasajero");
                                        dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                                        dlgAlert.setPositiveButton("OK", null);
                                        dlgAlert.setCancelable(true);
                                        dlgAlert.create().show();

                                        btnGuardar.setEnabled(true);
                                        return;
                                    }else{
                                        int sDv = calcularDigitoVerificacion(tCedula.getText().toString());
                                        tDV.setText(String.valueOf(sDv));
                                    }

                                    // The name has the same minimum of 6 and shows the same
                                    // message as the document check.
                                    x = msincro.longitudTexto(tNombre);
                                    if(x<6){
                                        AlertDialog.Builder dlgAlert;
                                        dlgAlert = new AlertDialog.Builder(context);
                                        dlgAlert.setMessage("No se ha digitado pasajero");
                                        dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                                        dlgAlert.setPositiveButton("OK", null);
                                        dlgAlert.setCancelable(true);
                                        dlgAlert.create().show();

                                        btnGuardar.setEnabled(true);
                                        return;
                                    }

                                    x = msincro.longitudTexto(tCorreo);
                                    if(x==0){
                                        AlertDialog.Builder dlgAlert;
                                        dlgAlert = new AlertDialog.Builder(context);
                                        dlgAlert.setMessage("No se ha digitado el Correo");
                                        dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                                        dlgAlert.setPositiveButton("OK", null);
                                        dlgAlert.setCancelable(true);
                                        dlgAlert.create().show();

                                        btnGuardar.setEnabled(true);
                                        return;
                                    }
                                    // Dispatch and ticket number are set by code, so an empty
                                    // value means the dispatch or numbering lookup found nothing.
                                    x = tDespacho.length();
                                    if(x==0){
                                        AlertDialog.Builder dlgAlert;
                                        dlgAlert = new AlertDialog.Builder(context);
                                        dlgAlert.setMessage("No se encuentra numero de Despacho");
                                        dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                                        dlgAlert.setPositiveButton("OK", null);
                                        dlgAlert.setCancelable(true);
                                        dlgAlert.create().show();

                                        btnGuardar.setEnabled(true);
                                        return;
                                    }
                                    x = tTiquete.length();
                                    if(x==0){
                                        AlertDialog.Builder dlgAlert;
                                        dlgAlert = new AlertDialog.Builder(context);
                                        dlgAlert.setMessage("No se encuentra numero de Tiquete");
                                        dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                                        dlgAlert.setPositiveButton("OK", null);
                                        dlgAlert.setCancelable(true);
                                        dlgAlert.create().show();

                                            btnGuardar.setEnabled(true);
                                        return;
                                    }
                                    // Quantity and value only need to be non-empty here. Their
                                    // numeric parsing happens in the capacity and fare checks,
                                    // where non-numeric text throws into the catch block.
                                    x = msincro.longitudTexto(tCantidad);
                                    if(x==0){
                                        AlertDialog.Builder dlgAlert;
                                        dlgAlert = new AlertDialog.Builder(context);
                                        dlgAlert.setMessage("No se ha digitado la Cantidad");
                                        dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                                        dlgAlert.setPositiveButton("OK", null);
                                        dlgAlert.setCancelable(true);
                                        dlgAlert.create().show();

                                        btnGuardar.setEnabled(true);
                                        return;
                                    }
                                    x = msincro.longitudTexto(tValor);
                                    if(x==0){
                                        AlertDialog.Builder dlgAlert;
                                        dlgAlert = new AlertDialog.Builder(context);
                                        dlgAlert.setMessage("No se ha digitado el Valor");
                                        dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                                        dlgAlert.setPositiveButton("OK", null);
                                        dlgAlert.setCancelable(true);
                                        dlgAlert.create().show();

                                        btnGuardar.setEnabled(true);
                                        return;
                                    }
                                    // CodTti and Codciu are null until their spinners fire; trim
                                    // on null throws and the catch block shows the error.
                                    x = CodTti.trim().length();

                                    if(x==0){
                                        AlertDialog.Builder dlgAlert;
                                        dlgAlert = new AlertDialog.Builder(context);
                                        dlgAlert.setMessage("No se ha Seleccionado Tarifa");
                                        dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                                        dlgAlert.setPositiveButton("OK", null);
                                        dlgAlert.setCancelable(true);
                                        dlgAlert.create().show();

                                        btnGuardar.setEnabled(true);
                                        return;
                                    }
                                    x = Codciu.trim().length();

                                    if(x==0){
                                        AlertDialog.Builder dlgAlert;
                                        dlgAlert = new AlertDialog.Builder(context);
                                        dlgAlert.setMessage("No se ha Seleccionado la Ciudad");
                                        dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                                        dlgAlert.setPositiveButton("OK", null);
                                        dlgAlert.setCancelable(true);
                                        dlgAlert.create().show();

                                        btnGuardar.setEnabled(true);
                                        return;
                                    }
                                    SQLiteDatabase bDespa = admin.getWritableDatabase();
                                    // Checks capacity: the vehicle's vecapveh must cover the seats
                                    // already sold plus the requested quantity. Example: 38 sold,
                                    // capacity 40 and quantity 3 gives 41 > 40, so the sale is
                                    // refused; quantity 2 gives 40 and passes. If no vehicle row
                                    // is found, the check is skipped.
                                    String Sqlv = "select vecapveh from tavehicu,tadespac where dpplaveh = veplaveh and dpcoddep='" + tDespacho.getText().toString() + "'  ";
                                    Cursor fDespav = bDespa.rawQuery(Sqlv, null);
                                    if (fDespav.moveToFirst()) {
                                        int mCantidad = Integer.parseInt(tCantidad.getText().toString());
                                        int mPuestos = Integer.parseInt(fDespav.getString(0));

                                        if (sVendidos + mCantidad > mPuestos){
                                            AlertDialog.Builder dlgAlert;
                                            dlgAlert = new AlertDialog.Builder(context);
                                            dlgAlert.setMessage("La cantidad de puestos supera la disponibilidad del carro");
                                            dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                                            dlgAlert.setPositiveButton("OK", null);
                                            dlgAlert.setCancelable(true);
                                            dlgAlert.create().show();
                                            btnGuardar.setEnabled(true);
                                            return;
                                        }
                                    }
                                    // Fetches the fare limits for the chosen route, ticket type,
                                    // destination and agency. tamintar is the floor, and tavaltar
                                    // is the reference for the upper bound. With no fare row, both
                                    // checks are skipped.
                                    String Sql = "select tavaltar,taeditar,tamintar from tatarifa,taciudad where tacodciu = cicodciu and " +
                                            "tacodrut ='" + CodRut + "' and tacodtti ='" + CodTti + "' and tacodciu ='" + Codciu + "' and tacodage ='" + mGlobales.sAgencia + "' ";
                                    Cursor fDespaD = bDespa.rawQuery(Sql, null);
                                    if (fDespaD.moveToFirst()) {
                                        int mValorMin = Integer.parseInt(fDespaD.getString(2));
                                        int mValorMax = Integer.parseInt(fDespaD.getString(0));
                                        int mValor = Integer.parseInt(tValor.getText().toString());
                                        int mCantidad = Integer.parseInt(tCantidad.getText().toString());

                                        // Below the floor, the total is reset to reference fare
                                        // times quantity before the alert. For example, reference
                                        // 25000 and quantity 2 shows 50000.
                                        if (mValorMin > mValor){
                                            String Valor = Integer.toString(mValorMax*mCantidad);
                                            tTotal.setText(Valor);
                                            AlertDialog.Builder dlgAlert;
                                            dlgAlert = new AlertDialog.Builder(context);
                                            dlgAlert.setMessage("El Valor Digitado es inferior a la tarifa minima");
                                            dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                                            dlgAlert.setPositiveButton("OK", null);
                                            dlgAlert.setCancelable(true);
                                            dlgAlert.create().show();
                                            btnGuardar.setEnabled(true);
                                            return;
                                        }
                                        // The ceiling is an integer percentage of the reference
                                        // fare. 60000 against 25000 gives 240 and is refused,
                                        // while 50000 gives 200 and passes. 50001 also passes,
                                        // since 5000100 / 25000 truncates to 200. A zero value
                                        // skips this test, and a zero reference fare throws a
                                        // division error into the catch block.
                                        if (mValor > 0) {
                                            int Porcentaje = (mValor * 100) / mValorMax;
                                            System.out.println("" + Porcentaje);
                                            if (Porcentaje > 200) {

                                                String Valor = Integer.toString(mValorMax*mCantidad);
                                                tTotal.setText(Valor);
                                                AlertDialog.Builder dlgAlert;
                                                dlgAlert = new AlertDialog.Builder(context);
                                                dlgAlert.setMessage("El Valor Digitado supera el 200" + '%' + " de la tarifa");
                                                dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                                                dlgAlert.setPositiveButton("OK", null);
                                                dlgAlert.setCancelable(true);
                                                dlgAlert.create().show();
                                                btnGuardar.setEnabled(true);
                                                return;
                                            }
                                        }
                                    }

                                    // Reloads the active shift number into mGlobales.sNumTurno,
                                    // which every ticket row records.
                                    SQLiteDatabase bd = admin.getWritableDatabase();
                                    Cursor filaNomCaj=bd.rawQuery("select tucodtur,tucodope from taturnos where tuesttur ='A' and tucodope = ? ",new String[]{mGlobales.sUsuarioSys});
                                    if (filaNomCaj.moveToFirst()) {
                                        mGlobales.sNumTurno = filaNomCaj.getString(0);
                                    }
                                    filaNomCaj.close();

                                    // The passenger is inserted locally only when the document
                                    // number is not yet in tapasaje, so an existing record keeps
                                    // its stored name and e-mail.
                                    Cursor fDespa = bd.rawQuery("select panompas from tapasaje where pacodpas = ? ", new String[]{tCedula.getText().toString()});
                                    if (!fDespa.moveToFirst()) {
                                        ContentValues registrop = new ContentValues();
                                        registrop.put("pacodpas", tCedula.getText().toString());     //Codigo Pasajero
                                        registrop.put("panompas", tNombre.getText().toString());     //Nombre Pasajero
                                        registrop.put("pacoddco", CodClaDoc);  //Codigo Documento
                                        registrop.put("pacodciu", mGlobales.sCodCiuOri);     //Codigo Ciudad Origen
                                        registrop.put("padigver", tDV.getText().toString()); //Digito Verificación
                                        registrop.put("paemapas", tCorreo.getText().toString()); //Correo Electronico
                                        bd.insert("tapasaje", null, registrop);

                                    }
                                    // Retorno starts as "N", so a ticket type with no row in
                                    // tatiptiq is sold one way.
                                    String Retorno = "N";
                                    Cursor fretorno = bd.rawQuery("select ttrettti from tatiptiq where ttcodtti ='" + CodTti + "' ", null);
                                    if (fretorno.moveToFirst()){
                                        // A ticket type whose ttrettti is "S" makes the sale round
                                        // trip. The entered fare is halved with integer division
                                        // (25001 becomes 12500), and that half is the price of
                                        // each leg.
                                        if (fretorno.getString(0).equals("S")){
                                            Retorno ="S";
                                            int myNum = Integer.parseInt(tValor.getText().toString());
                                            myNum = myNum/2;
                                            String valor= Integer.toString(myNum);
                                            tValor.setText(valor);
                                            int myTot = Integer.parseInt(tTotal.getText().toString());
                                            String valorTot= Integer.toString(myTot);
                                            tTotal.setText(valorTot);
                                        }
                                    }

                                    // One timestamp is taken for all rows written by this save.
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                    Calendar calendar = Calendar.getInstance();
                                    // A one-way sale writes a single row that carries the whole
                                    // quantity in tinumpue and the total from tTotal, then closes
                                    // the screen.
                                    if (Retorno.equals("N")) {
                                        // Recomputed just before the insert so the number follows
                                        // what is stored by then, not what was shown when the
                                        // screen opened.
                                        MaximoTiq();
                                        ContentValues registro = new ContentValues();
                                        registro.put("ticodtiq", tTiquete.getText().toString());      //Numero Tiquete
                                        registro.put("tivaltiq", tValor.getText().toString());        //Valor
                                        registro.put("tinumpue", tCantidad.getText().toString());     //Numero Puestos
                                        registro.put("tiesttiq", "A");     //Estado Tiquete
                                        registro.put("tinompas", tNombre.getText().toString());   //Nombre Pasajero
                                        registro.put("ticedpas", tCedula.getText().toString());   //Cedula Pasajero
                                        registro.put("ticodciu", Codciu);       //Codigo Ciudad
                                        registro.put("titottiq", tTotal.getText().toString());     //Valor Total
                                        registro.put("ticodope", mGlobales.sUsuarioSys);    //Usuario Vendedor
                                        registro.put("ticodage", mGlobales.sAgencia); //Agencia Operador
                                        registro.put("tifectiq", simpleDateFormat.format(calendar.getTime()));
                                        registro.put("ticodtti", CodTti); //Codigo Tarifa
                                        registro.put("tinumtur", mGlobales.sNumTurno);   //Numero Turno
                                        registro.put("tiestexp", "N");   //Estado Exportación
                                        registro.put("ticoddep", tDespacho.getText().toString()); //Codigo Despacho
                                        registro.put("tifecdep", mGlobales.sFechaDespa);   //Fecha Despacho
                                        registro.put("tiagedep", mGlobales.sAgenciDespa);   //Agencia Despacho
                                        registro.put("tiopedep", mGlobales.sOperaDespa);   //Operador Despacho
                                        registro.put("ticiuori", mGlobales.sCodCiuOri);   //Codigo Ciudad Origen
                                        registro.put("tifacele", "S");
                                        bd.insert("tatiquet", null, registro);

                                        // Prints only when a printer name is configured, after the
                                        // row is written, passing its number and the agency with
                                        // no extra message.
                                        if (mGlobales.sImpresora.length() > 0) {
                                            clsImprimirReportes ClsImprimir = new clsImprimirReportes();
                                            ClsImprimir.imprimirTiquete(tTiquete.getText().toString(), mGlobales.sAgencia, context,"");
                                        }

                                        bd.close();
                                        finish();
                                    }else {
                                        int myCantidadTiquet = Integer.parseInt(tCantidad.getText().toString());
                                        // The loop runs once per seat; quantity 0 writes nothing
                                        // but still closes the screen.
                                        for (int sIndiTiquete = 0; sIndiTiquete < myCantidadTiquet; sIndiTiquete++) {

                                            MaximoTiq();
                                            ContentValues registro = new ContentValues();
                                            registro.put("ticodtiq", tTiquete.getText().toString());      //Numero Tiquete
                                            registro.put("tivaltiq", tValor.getText().toString());        //Valor
                                            registro.put("tinumpue", "1");     //Numero Puestos
                                            registro.put("tiesttiq", "A");     //Estado Tiquete
                                            registro.put("tinompas", tNombre.getText().toString());   //Nombre Pasajero
                                            registro.put("ticedpas", tCedula.getText().toString());   //Cedula Pasajero
                                            registro.put("ticodciu", Codciu);       //Codigo Ciudad
                                            registro.put("titottiq", tValor.getText().toString());     //Valor Total
                                            registro.put("ticodope", mGlobales.sUsuarioSys);    //Usuario Vendedor
                                            registro.put("ticodage", mGlobales.sAgencia); //Agencia Operador
                                            registro.put("tifectiq", simpleDateFormat.format(calendar.getTime()));
                                            registro.put("ticodtti", CodTti); //Codigo Tarifa
                                            registro.put("tinumtur", mGlobales.sNumTurno);   //Numero Turno
                                            registro.put("tiestexp", "N");   //Estado Exportación
                                            registro.put("ticoddep", tDespacho.getText().toString()); //Codigo Despacho
                                            registro.put("tifecdep", mGlobales.sFechaDespa);   //Fecha Despacho
                                            registro.put("tiagedep", mGlobales.sAgenciDespa);   //Agencia Despacho
                                            registro.put("tiopedep", mGlobales.sOperaDespa);   //Operador Despacho
                                            registro.put("ticiuori", mGlobales.sCodCiuOri);   //Codigo Ciudad Origen
                                            registro.put("tifacele", "S");
                                            // The outgoing number is kept before MaximoTiq
                                            // advances tTiquete, so the return row can point back
                                            // to it through titiqori.
                                            String sTiqueteOrigen=tTiquete.getText().toString();
                                            bd.insert("tatiquet", null, registro);

                                            if (mGlobales.sImpresora.length() > 0) {
                                                clsImprimirReportes ClsImprimir = new clsImprimirReportes();
                                                ClsImprimir.imprimirTiquete(tTiquete.getText().toString(), mGlobales.sAgencia, context,"");
                                            }
                                            if (Retorno.equals("S")) {
                                                MaximoTiq();
                                                ContentValues registro2 = new ContentValues();
                                                registro2.put("ticodtiq", tTiquete.getText().toString());      //Numero Tiquete
                                                registro2.put("tivaltiq", tValor.getText().toString());        //Valor
                                                registro2.put("tinumpue", "1");     //Numero Puestos
                                                registro2.put("tiesttiq", "A");     //Estado Tiquete
                                                registro2.put("tinompas", tNombre.getText().toString());   //Nombre Pasajero
                                                registro2.put("ticedpas", tCedula.getText().toString());   //Cedula Pasajero
                                                // The return leg swaps the cities: ticodciu gets the
                                                // origin city and ticiuori the destination. It
                                                // carries dispatch code "0" and no dispatch date,
                                                // agency or operator.
                                                registro2.put("ticodciu", mGlobales.sCodCiuOri);       //Codigo Ciudad
                                                registro2.put("titottiq", tValor.getText().toString());     //Valor Total
                                                registro2.put("ticodope", mGlobales.sUsuarioSys);    //Usuario Vendedor
                                                registro2.put("ticodage", mGlobales.sAgencia); //Agencia Operador
                                                registro2.put("tifectiq", simpleDateFormat.format(calendar.getTime()));
                                                registro2.put("ticodtti", CodTti); //Codigo Tarifa
                                                registro2.put("tinumtur", mGlobales.sNumTurno);   //Numero Turno
                                                registro2.put("tiestexp", "N");   //Estado Exportación
                                                registro2.put("ticoddep","0"); //Codigo Despacho
                                                registro2.put("ticiuori", Codciu);   //Codigo Ciudad Origen
                                                registro2.put("tifacele", "S");
                                                registro2.put("titiqori", sTiqueteOrigen);   //Tiquete Origen
                                                bd.insert("tatiquet", null, registro2);

                                                if (mGlobales.sImpresora.length() > 0) {
                                                    String sMensaje;
                                                    // The note printed on the return ticket depends on
                                                    // the client code in mGlobales.scodCli.
                                                    if(mGlobales.scodCli.equals("COI")){
                                                        sMensaje="ATENCION !\nESTE TIQUETE ES EL UNICO DOCUMENTO VALIDO PARA REALIZAR SU RETORNO. PRESENTALO JUNTO CON TU CEDULA";
                                                    }else {
                                                        sMensaje = "TIQUETE RETORNO VALIDO 30 DIAS";
                                                    }

                                                    clsImprimirReportes ClsImprimir = new clsImprimirReportes();
                                                    ClsImprimir.imprimirTiquete(tTiquete.getText().toString(), mGlobales.sAgencia, context,sMensaje);
                                                }
                                            }
                                        }

                                        // The database is closed and the screen finished only
                                        // after the last pair is written and printed.
                                        bd.close();finish();
                                    }
                                }catch (Exception ex) {
                                    // Any exception during the save, including parse errors on
                                    // numeric fields, is shown with its message and re-enables the
                                    // button. Rows inserted before the failure stay in the table.
                                    AlertDialog.Builder dlgAlert;
                                    dlgAlert = new AlertDialog.Builder(context);
                                    dlgAlert.setMessage("Error."+ex.getMessage());
                                    dlgAlert.setTitle("Reporte el error al administrador");
                                    dlgAlert.setPositiveButton("OK", null);
                                    dlgAlert.setCancelable(true);
                                    dlgAlert.create().show();
                                    btnGuardar.setEnabled(true);
                                }
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Cerrar el diálogo si se selecciona "No"
                                dialog.dismiss();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.setCancelable(false); // No se cierra al retroceder
                dialog.setCanceledOnTouchOutside(false); // No se cierra al hacer clic fuera del diálogo
                dialog.show();

            }
        });
        // Cancel closes the screen without writing anything.
        bCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Recomputes the total from quantity and value on each edit: 25000 and 2 gives 50000. A
        // blank or non-numeric field sets the total to 0.
        tCantidad.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String Cantidad = tCantidad.getText().toString();
                String Valor = tValor.getText().toString();
                try{
                    int mValor = Integer.parseInt(Valor);
                    int mCantidad = Integer.parseInt(Cantidad);

                    Valor = Integer.toString(mValor*mCantidad);
                    tTotal.setText(Valor);
                }catch (NumberFormatException e) {
                    tTotal.setText("0");
                }

            }
            public void  beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void  onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // Same computation for fare edits, so loadTarifa writing tValor also refreshes the total.
        tValor.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String Cantidad = tCantidad.getText().toString();
                String Valor = tValor.getText().toString();
                try{
                    int mValor = Integer.parseInt(Valor);
                    int mCantidad = Integer.parseInt(Cantidad);

                    Valor = Integer.toString(mValor*mCantidad);
                    tTotal.setText(Valor);
                }catch (NumberFormatException e) {
                    tTotal.setText("0");
                }
            }
            public void  beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void  onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });
        // Any focus change re-enables the passenger fields; the lookups run only when the document
        // field loses focus.
        tCedula.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View view, boolean hasFocus) {
                tNombre.setEnabled(true);
                tDV.setEnabled(true);
                tCorreo.setEnabled(true);
                sTipDoc.setEnabled(true);

                if(!hasFocus) {
                    SQLiteDatabase bDespa = admin.getWritableDatabase();
                    // Looks up the passenger locally first. A known passenger fills name, check
                    // digit, e-mail and document type from tapasaje joined with tacladoc.
                    Cursor fDespa = bDespa.rawQuery("select pacodpas,panompas,cdnomdco,pacodciu,padigver,paemapas from tapasaje,tacladoc where pacoddco = cdcoddco and pacodpas = ? ", new String[]{tCedula.getText().toString()});
                    if (fDespa.moveToFirst()) {
                        tNombre.setText(fDespa.getString(1));
                        tDV.setText(fDespa.getString(4));
                        tCorreo.setText(fDespa.getString(5));
                        sTipDoc.setSelection(getIndex(sTipDoc,fDespa.getString(2)));
                    } else {
                        tNombre.setText("");
                        tDV.setText("");
                        tCorreo.setText("");
                        int sDv = calcularDigitoVerificacion(tCedula.getText().toString());
                        tDV.setText(String.valueOf(sDv));

                        // datos packs ip, port, database, user, password and the SQL in positions
                        // 0 to 5 for DbConsulta.
                        String[] datos = new String[6];
                        String user = mGlobales.login;
                        String password = mGlobales.password;
                        String puerto = "3306";
                        String ip = mGlobales.Ip;
                        String baseDatos = mGlobales.bd;
                        String Sql = "select pacodpas,panompas,pacoddco,pacodciu,padigver,paemapas,cdnomdco" +
                                " from tapasaje,tacladoc where pacoddco = cdcoddco and pacodpas ='" + escaparLiteral(tCedula.getText().toString()) + "'";
                        System.out.println(Sql);
                        datos[0] = ip;
                        datos[1] = puerto;
                        datos[2] = baseDatos;
                        datos[3] = user;
                        datos[4] = password;
                        datos[5] = Sql;

                        try {
                            DbConsulta bd = new DbConsulta();
                            // The result is read through get(), so this handler waits for the
                            // remote query. Only a true answer leads to reading
                            // mGlobales.resultSet, and any exception leaves the cleared fields and
                            // the computed check digit in place.
                            boolean Respuesta = bd.execute(datos).get();
                            if (Respuesta) {
                                // A separate helper and handle are used to copy remote rows, and
                                // they are closed after the loop.
                                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);
                                SQLiteDatabase bd2 = admin.getWritableDatabase();

                                // Each remote row is copied into local tapasaje so later lookups
                                // stay local, and it also fills the form. With several rows, the
                                // last one is what stays on screen.
                                while (mGlobales.resultSet.next()) {
                                    String pacodpas = mGlobales.resultSet.getObject("pacodpas").toString();
                                    String panompas = mGlobales.resultSet.getObject("panompas").toString();
                                    String pacoddco = mGlobales.resultSet.getObject("pacoddco").toString();
                                    String pacodciu = mGlobales.resultSet.getObject("pacodciu").toString();
                                    String padigver = mGlobales.resultSet.getObject("padigver").toString();
                                    String paemapas = mGlobales.resultSet.getObject("paemapas").toString();

                                    ContentValues registro = new ContentValues();
                                    registro.put("pacodpas", pacodpas);     //Codigo Pasajero
                                    registro.put("panompas", panompas);     //Nombre Pasajero
                                    registro.put("pacoddco", pacoddco);  //Codigo Documento
                                    registro.put("pacodciu", pacodciu);     //Codigo Ciudad Origen
                                    registro.put("padigver", padigver); //Digito Verificación
                                    registro.put("paemapas", paemapas); //Correo Electronico
                                    bd2.insert("tapasaje", null, registro);

                                    tNombre.setText(mGlobales.resultSet.getObject("panompas").toString());
                                    tDV.setText(mGlobales.resultSet.getObject("padigver").toString());
                                    tCorreo.setText(mGlobales.resultSet.getObject("paemapas").toString());
                                    sTipDoc.setSelection(getIndex(sTipDoc,mGlobales.resultSet.getObject("cdnomdco").toString()));
                                }
                                bd2.close();
                            }
                        } catch (Exception ex) {

                        }
                    }
                    // The default client document locks the passenger fields, so its stored data
                    // is used as is.
                    if(tCedula.getText().toString().equals(mGlobales.sClienteDefecto)){
                        tNombre.setEnabled(false);
                        tDV.setEnabled(false);
                        tCorreo.setEnabled(false);
                        sTipDoc.setEnabled(false);
                    }
                }
            }
        });
        // Setting the default client, then taking and clearing focus, runs the focus listener.
        // Losing focus starts the lookup, so the default passenger is loaded and locked at start.
        tCedula.setText(mGlobales.sClienteDefecto);
        tCedula.requestFocus();
        tCedula.clearFocus();
    }
    /**
     * Gets the next ticket number for the agency: it takes the first ticodtiq row in descending
     * order and adds one, so 1045 gives 1046. With no tickets for the agency, it uses
     * mGlobales.sNumIniTiq. A non-numeric stored value makes parseInt throw.
     */
    public void MaximoTiq(){
        SQLiteDatabase bdparaTiq = admin.getWritableDatabase();
        Cursor fParamTiq = bdparaTiq.rawQuery("select ticodtiq from tatiquet where ticodage ='" + mGlobales.sAgencia + "' order by ticodtiq desc ", null);
        if (fParamTiq.moveToFirst()) {
            String valor;
            int myNum = Integer.parseInt(fParamTiq.getString(0));
            myNum = myNum+1;
            valor = Integer.toString(myNum);
            tTiquete.setText(valor);
        } else {
            tTiquete.setText(mGlobales.sNumIniTiq);
        }


    }

    /**
     * Fills the ticket-type spinner through msincro.CargaCombo. The ticket-type listener resolves
     * codes by the shown text against ttnomtti.
     */
    private void loadSpinnerData() {
        String Sql = "select ttcodtti,ttnomtti from tatiptiq order by ttnomtti";
        List<String> labels = msincro.CargaCombo(context, Sql);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,
                R.layout.spinner_item, labels);
        dataAdapter
                .setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerTar.setAdapter(dataAdapter);
    }

    /**
     * Fills the document-type spinner the same way; its listener resolves codes by the shown text
     * against cdnomdco.
     */
    private void loadSpinnerDctos() {
        String Sql = "select cdcoddco,cdnomdco from tacladoc order by cdnomdco";
        List<String> labels = msincro.CargaCombo(context, Sql);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,
                R.layout.spinner_item, labels);
        dataAdapter
                .setDropDownViewResource(R.layout.spinner_dropdown_item);
        sTipDoc.setAdapter(dataAdapter);
    }
    /**
     * Lists, by name, the destination cities that have a fare for the dispatch route, the given
     * ticket type and the agency.
     */
    private void loadDestino(String Valor) {
        String Sql = "select cicodciu,cinomciu from tatarifa,taciudad where tacodciu = cicodciu and tacodrut ='" + CodRut + "' and " +
                "tacodtti ='" + Valor + "' and tacodage ='" + mGlobales.sAgencia + "'order by cinomciu";
        List<String> labels = msincro.CargaCombo(context, Sql);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,R.layout.spinner_item, labels);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerDes.setAdapter(dataAdapter);
    }
    /**
     * Loads the fare for route, type, destination and agency. taeditar "N" locks the fare field,
     * and any other value unlocks it. Writing tValor fires its watcher, so the total updates. With
     * no row, value and editability stay as they were.
     */
    private void loadTarifa() {
        String Sql = "select tavaltar,taeditar from tatarifa,taciudad where tacodciu = cicodciu and " +
                "tacodrut ='" + CodRut + "' and tacodtti ='" + CodTti + "' and tacodciu ='" + Codciu + "' and tacodage ='" + mGlobales.sAgencia + "' ";
        SQLiteDatabase bDespa = admin.getWritableDatabase();
        Cursor fDespa = bDespa.rawQuery(Sql, null);
        if (fDespa.moveToFirst()) {
            if (fDespa.getString(1).equals("N")){
                tValor.setFocusable(false);                 tValor.setClickable(false);
                tValor.setFocusableInTouchMode(false);      tValor.setEnabled(false);
            }else{
                tValor.setFocusable(true);                  tValor.setClickable(true);
                tValor.setFocusableInTouchMode(true);       tValor.setEnabled(true);
            }
            sTarifaIni = Integer.parseInt(fDespa.getString(0));
            tValor.setText(fDespa.getString(0));
        }
    }
    /**
     * Returns the position of the item equal to myString. The loop continues after a match, so the
     * last match wins, and with no match it returns 0, the first item.
     */
    private int getIndex(Spinner spinner, String myString) {
        int index = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(myString)) {
                index = i;
            }
        }
        return index;
    }
    /**
     * Computes the check digit: digits are weighted from the right with the listed factors, summed
     * and reduced modulo 11, and the result is 11 minus the remainder. A result of 11 maps to 0
     * and 10 maps to 1. Example "123": 3*3 + 2*7 + 1*13 = 36, 36 % 11 = 3, and 11 - 3 = 8. Empty
     * input gives sum 0, then 11, returned as 0.
     */
    public int calcularDigitoVerificacion(String nit) {
        int[] pesos = { 3, 7, 13, 17, 19, 23, 29, 37, 41, 43, 47, 53, 59, 67, 71 };
        int suma = 0;
        int longitud = nit.length();

        // Digits beyond the fifteenth from the right are ignored. Character.getNumericValue gives
        // -1 for symbols and 10 or more for letters, and those values enter the sum.
        for (int i = 0; i < longitud && i < pesos.length; i++) {
            int digito = Character.getNumericValue(nit.charAt(longitud - 1 - i));
            suma += pesos[i] * digito;
        }

        int residuo = suma % 11;
        int digitoVerificacion = 11 - residuo;
        if (digitoVerificacion == 11) {
            return 0;
        } else if (digitoVerificacion == 10) {
            return 1;
        } else {
            return digitoVerificacion;
        }
    }
    /**
     * Doubles each backslash, then each single quote, so O'Neil becomes O''Neil and the value can
     * sit inside a quoted SQL literal.
     */
    private static String escaparLiteral(String valor) {
        return valor.replace("\\", "\\\\").replace("'", "''");
    }
    public static boolean isEmailValid(String email) {
        String emailRegex = "^[A-Za-z](.*)([@])(.+)(\\.)(.+)";
        Pattern pattern = Pattern.compile(emailRegex);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }


}
