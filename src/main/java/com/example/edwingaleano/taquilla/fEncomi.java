/*
 * Registers a parcel shipment at a ticket office. On opening, the screen proposes the next
 * shipment number for the current agency, fills six spinners from local SQLite lookup tables and
 * prices the shipment as choices and amounts change. Spinner listeners turn each shown name into
 * its code and keep it in a field; the city, volume, payment, service and delivery listeners then
 * call CalculaValor, which loads the matching tariff row and hands off to Totalizar for the
 * totals. Listeners that fire when a field loses focus fill in names from stored ids and recompute
 * the totals after amounts are edited. The save button checks the input, stores any unknown person
 * and the shipment row, then prints copies and closes the screen.
 */
package com.example.edwingaleano.taquilla;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class fEncomi extends AppCompatActivity {
    EditText tEncomi,tFecha,tHora,tCedulaRem,tNombreRem,tCedulaDes,tNombreDes,tCantidad,tPeso,tValorDec,tValorTar,tDescuento,tValEnco,tTotal,
            tReexpedi,tDomiReco,tSeguro,tDomiEntre,tDetalle;
    CheckBox cReexpe,cDomiReco,cSeguro,cDomiEntre;
    Button btnGuardar;
    /**
     * Codes picked through the spinners, kept between listener calls. CalculaValor reads Ciudad
     * and Volumen, and the save step writes all six codes into the shipment row. taefepag comes
     * from the chosen payment row and decides how many printed copies follow a save.
     */
    String Volumen,Ciudad,Agencia,Pago,Servicio,Entrega,taefepag;
    Spinner sVolumen,sCiudad,sAgenci,sPago,sServicio,sEntrega;
    /**
     * Assigned during instance creation so the helper below and every dialog and query share this
     * activity as their context.
     */
    Context context=this;
    mSincronizar msincro=new mSincronizar();
    /**
     * Opens the local "administracion" database at version 1; every query and insert on this
     * screen goes through this helper.
     */
    AdminSQLiteOpenHelper admin=new AdminSQLiteOpenHelper(context,"administracion",null,1);

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f_encomi);
        btnGuardar=(Button) findViewById(R.id.bRegistrar);
        sCiudad=(Spinner) findViewById(R.id.sCiudad);
        sAgenci=(Spinner) findViewById(R.id.sAgencia);
        sVolumen=(Spinner) findViewById(R.id.sVolumen);
        sEntrega=(Spinner) findViewById(R.id.sEntrega);
        sPago=(Spinner) findViewById(R.id.sPago);
        sServicio=(Spinner) findViewById(R.id.sServicio);
        tEncomi=(EditText) findViewById(R.id.tEncomi);
        tFecha=(EditText) findViewById(R.id.tFecha);
        tHora=(EditText) findViewById(R.id.tHora);
        tCedulaRem=(EditText) findViewById(R.id.tCedulaRem);
        tNombreRem=(EditText) findViewById(R.id.tNombreRem);
        tCedulaDes=(EditText) findViewById(R.id.tCedulaDes);
        tNombreDes=(EditText) findViewById(R.id.tNombreDes);
        tCantidad=(EditText) findViewById(R.id.tCantidad);
        tPeso=(EditText) findViewById(R.id.tPeso);
        tValorDec=(EditText) findViewById(R.id.tValorDec);
        tValorTar=(EditText) findViewById(R.id.tValorTar);
        tDescuento=(EditText) findViewById(R.id.tDescuento);
        tValEnco=(EditText) findViewById(R.id.tValEnco);
        tTotal=(EditText) findViewById(R.id.tTotal);
        cReexpe=(CheckBox) findViewById(R.id.cReexpe);
        tReexpedi=(EditText) findViewById(R.id.tReexpedi);
        cDomiReco=(CheckBox) findViewById(R.id.cDomiReco);
        tDomiReco=(EditText) findViewById(R.id.tDomiReco);
        cSeguro=(CheckBox) findViewById(R.id.cSeguro);
        tSeguro=(EditText) findViewById(R.id.tSeguro);
        cDomiEntre=(CheckBox) findViewById(R.id.cDomiEntre);
        tDomiEntre=(EditText) findViewById(R.id.tDomiEntre);
        tDetalle=(EditText) findViewById(R.id.tDetalle);
        // Starting values, so the totals can be computed before the user types anything: one item
        // of weight one, with no discount and no home-delivery amount.
        tDescuento.setText("0");
        tDomiEntre.setText("0");
        tCantidad.setText("1");
        tPeso.setText("1");
        // The number, date and time are filled in by code below and cannot be edited.
        tEncomi.setEnabled(false);
        tFecha.setEnabled(false);
        tHora.setEnabled(false);
        // Insurance is always included and the box cannot be unticked; Totalizar writes the
        // insurance amount into tSeguro every time it runs.
        cSeguro.setChecked(true);
        cSeguro.setEnabled(false);

        SQLiteDatabase bdpara=admin.getWritableDatabase();
        // The rows are sorted by encodenc in descending order, so the first row holds the highest
        // stored number for this agency; the next number is that value plus one, e.g. "1041"
        // becomes "1042".
        Cursor fParam=bdpara.rawQuery(
                "select encodenc from taencom where encodage =? order by encodenc desc ",new String[]{String.valueOf(mGlobales.sAgencia)});
        if (fParam.moveToFirst()){
            int myNum= Integer.parseInt(fParam.getString(0));
            String mystring=Integer.toString(myNum+1);
            tEncomi.setText(mystring);
        }
        else{
            // No shipment has been stored for this agency yet, so numbering starts from the
            // configured initial number held in mGlobales.
            tEncomi.setText(mGlobales.sNumIniEnc);
        }
        // Date and time are taken once, when the screen opens; the saved row keeps this time but
        // takes a new date at save time.
        SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dateFormath = new SimpleDateFormat("HH:mm:ss");
        Date date = new Date();
        String fecha = dateFormat.format(date);
        String hora = dateFormath.format(date);
        tFecha.setText(fecha);
        tHora.setText(hora);
        // Setting each adapter makes Android select the first item and fire the listeners below
        // once it lays out the spinners. So every code field is filled, and CalculaValor runs,
        // without any user action.
        loadSpinnerPagos();
        loadSpinnerServicio();
        loadSpinnerDestino();

        loadSpinnerVolumen();
        loadSpinnerEntrega();
        // Choosing a city stores its code, reprices, and reloads the destination agencies of that
        // city code (agcodciu).
        sCiudad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
                // The spinner shows names, so the city code is found by matching the label text
                // against cinomciu; when no row matches, the code, price and agency list stay as
                // they were.
                SQLiteDatabase bDespa=admin.getWritableDatabase();
                Cursor fDespa=bDespa.rawQuery(
                        "select cicodciu from taciudad where cinomciu =? ",new String[]{parent.getItemAtPosition(pos).toString()});
                if (fDespa.moveToFirst()){
                    Ciudad=fDespa.getString(0);
                    CalculaValor();
                    // The agency list changes with the city, which re-fires the agency listener
                    // and updates Agencia as well.
                    loadSpinnerAgencia(Ciudad);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sAgenci.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {
                // Only stores the destination agency code; the agency does not take part in
                // pricing, so no recalculation is needed here.
                SQLiteDatabase bDespa=admin.getWritableDatabase();
                Cursor fDespa=bDespa.rawQuery(
                        "select agcodage from taagenci where agnomage =? ",new String[]{parent.getItemAtPosition(pos).toString()});
                if (fDespa.moveToFirst()){
                    Agencia=fDespa.getString(0);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sVolumen.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
                // Volume is part of the tariff key (agency, city, volume), so a new volume reloads
                // the tariff.
                SQLiteDatabase bDespa=admin.getWritableDatabase();
                Cursor fDespa=bDespa.rawQuery(
                        "select tacodvol from tavolumen where tanamvol =? ",new String[]{parent.getItemAtPosition(pos).toString()});
                if (fDespa.moveToFirst()){

                    Volumen=fDespa.getString(0);
                    CalculaValor();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sEntrega.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
                SQLiteDatabase bDespa=admin.getWritableDatabase();
                Cursor fDespa=bDespa.rawQuery(
                        "select tacodent from taentrega where tanament =? ",new String[]{parent.getItemAtPosition(pos).toString()});
                if (fDespa.moveToFirst()){
                    Entrega=fDespa.getString(0);
                    CalculaValor();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sPago.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
                SQLiteDatabase bDespa=admin.getWritableDatabase();
                // Besides the payment code, taefepag is kept here; after saving, the value "N"
                // gets three printed copies and any other value gets two.
                Cursor fDespa=bDespa.rawQuery(
                        "select tacodpag,taefepag from tapago where tanampag =? ",new String[]{parent.getItemAtPosition(pos).toString()});
                if (fDespa.moveToFirst()){
                    Pago=fDespa.getString(0);
                    taefepag=fDespa.getString(1);
                    System.out.println(taefepag);
                    CalculaValor();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sServicio.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
                SQLiteDatabase bDespa=admin.getWritableDatabase();
                // The code is stored for the saved row; the recalculation that follows looks up
                // the tariff only by agency, city and volume.
                Cursor fDespa=bDespa.rawQuery(
                        "select tacodser from taservicios where tanamser =? ",new String[]{parent.getItemAtPosition(pos).toString()});
                if (fDespa.moveToFirst()){
                    Servicio=fDespa.getString(0);
                    CalculaValor();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        tCedulaRem.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs only when focus leaves the field, so the lookup uses the finished id rather
                // than each keystroke.
                if (!hasFocus) {

                SQLiteDatabase bDespa=admin.getWritableDatabase();
                Cursor fDespa=bDespa.rawQuery(
                        "select panompas from tapasaje where pacodpas =? ",new String[]{tCedulaRem.getText().toString()});
                if (fDespa.moveToFirst()){
                    tNombreRem.setText(fDespa.getString(0));
                } else {
                    // An unknown id clears the name, so the user must type it; on save an id
                    // missing from tapasaje is inserted with that typed name.
                    tNombreRem.setText("");
                }

                }
            }
        });

        tCedulaDes.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    SQLiteDatabase bDespa=admin.getWritableDatabase();
                    Cursor fDespa=bDespa.rawQuery(
                            "select panompas from tapasaje where pacodpas =? ",new String[]{tCedulaDes.getText().toString()});
                    if (fDespa.moveToFirst()){
                        tNombreDes.setText(fDespa.getString(0));
                    } else {
                        tNombreDes.setText("");
                    }

                }
            }
        });

        // Each amount field recomputes the totals when it loses focus; Totalizar also puts
        // defaults into blank or non-numeric fields.
        tCantidad.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    Totalizar();
                }
            }
        });

        tValorDec.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    Totalizar();
                }
            }
        });

        tValorTar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    Totalizar();
                }
            }
        });
        tDescuento.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    Totalizar();
                }
            }
        });

        tValEnco.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    Totalizar();
                }
            }
        });

        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Disabled at once to block a second tap during the save. Every failed check
                    // and the catch block turn it back on; after a successful insert it stays off,
                    // so the same shipment number cannot be inserted twice.
                    btnGuardar.setEnabled(false);
                    // A result of zero from longitudTexto counts as an empty field; each check
                    // below shows its own message and stops the save before anything is written.
                    int x=msincro.longitudTexto(tCedulaRem);
                    if (x==0) {
                        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                        dlgAlert.setMessage("No se encuentra numero el Remitente");
                        dlgAlert.setTitle("NovaSoft. Modulo de Taquillas");
                        dlgAlert.setPositiveButton("OK", null);
                        dlgAlert.setCancelable(true);
                        dlgAlert.create().show();
                        btnGuardar.setEnabled(true);
                        return;
                    }
                    x=msincro.longitudTexto(tNombreRem);
                    if (x==0) {
                        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                        dlgAlert.setMessage("No se encuentra nombre del Remitente");
                        dlgAlert.setTitle("NovaSoft. Modulo de Taquillas");
                        dlgAlert.setPositiveButton("OK", null);
                        dlgAlert.setCancelable(true);
                        dlgAlert.create().show();
                        btnGuardar.setEnabled(true);
                        return;
                    }
                    x=msincro.longitudTexto(tCedulaDes);
                    if (x==0) {
                        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                        dlgAlert.setMessage("No se encuentra numero del Destinatario");
                        dlgAlert.setTitle("NovaSoft. Modulo de Taquillas");
                        dlgAlert.setPositiveButton("OK", null);
                        dlgAlert.setCancelable(true);
                        dlgAlert.create().show();
                        btnGuardar.setEnabled(true);
                        return;
                    }
                    x=msincro.longitudTexto(tNombreDes);
                    if (x==0) {
                        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                        dlgAlert.setMessage("No se encuentra nombre del Destinatario");
                        dlgAlert.setTitle("NovaSoft. Modulo de Taquillas");
                        dlgAlert.setPositiveButton("OK", null);
                        dlgAlert.setCancelable(true);
                        dlgAlert.create().show();
                        btnGuardar.setEnabled(true);
                        return;
                    }
                    // The shipment number field is read directly by length, since the user cannot
                    // edit it.
                    x=tEncomi.length();
                    if (x==0){
                        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                        dlgAlert.setMessage("No se encuentra numero de Encomienda");
                        dlgAlert.setTitle("NovaSoft. Modulo de Taquillas");
                        dlgAlert.setPositiveButton("OK", null);
                        dlgAlert.setCancelable(true);
                        dlgAlert.create().show();
                        btnGuardar.setEnabled(true);
                        return;
                    }
                    x=msincro.longitudTexto(tCantidad);
                    if (x==0){
                        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                        dlgAlert.setMessage("No se ha digitado la Cantidad");
                        dlgAlert.setTitle("NovaSoft. Modulo de Taquillas");
                        dlgAlert.setPositiveButton("OK", null);
                        dlgAlert.setCancelable(true);
                        dlgAlert.create().show();
                        btnGuardar.setEnabled(true);
                        return;
                    }
                    // tTotal is filled by Totalizar, so an empty total means no amount has been
                    // worked out yet.
                    x=msincro.longitudTexto(tTotal);
                    if (x==0){
                        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                        dlgAlert.setMessage("No se ha digitado el Valor");
                        dlgAlert.setTitle("NovaSoft. Modulo de Taquillas");
                        dlgAlert.setPositiveButton("OK", null);
                        dlgAlert.setCancelable(true);
                        dlgAlert.create().show();
                        btnGuardar.setEnabled(true);
                        return;
                    }

                    SQLiteDatabase bd = admin.getWritableDatabase();
                    Cursor filaNomCaj = bd.rawQuery(
                            "select tucodtur,tucodope from taturnos where tuesttur ='A' ",null);
                    if (filaNomCaj.moveToFirst())
                    {
                        mGlobales.sNumTurno=filaNomCaj.getString(0);
                    }
                    filaNomCaj.close();
                    Cursor fDespa=bd.rawQuery(
                            "select panompas from tapasaje where pacodpas = ? ",new String[]{tCedulaRem.getText().toString()});
                    // A sender not yet in tapasaje is added with the typed name; a sender already
                    // there keeps the stored name even if the field was edited.
                    if (!fDespa.moveToFirst()){
                        ContentValues registrop = new ContentValues();
                        registrop.put("pacodpas",tCedulaRem.getText().toString());
                        registrop.put("panompas",tNombreRem.getText().toString());
                        bd.insert("tapasaje",null,registrop);
                    }

                    Cursor fDespaDes=bd.rawQuery(
                            "select panompas from tapasaje where pacodpas = ? ",new String[]{tCedulaDes.getText().toString()});
                    // The recipient gets the same insert-if-absent treatment, so both ids exist in
                    // tapasaje once the shipment row is written.
                    if (!fDespaDes.moveToFirst()){
                        ContentValues registrop = new ContentValues();
                        registrop.put("pacodpas",tCedulaDes.getText().toString());
                        registrop.put("panompas",tNombreDes.getText().toString());
                        bd.insert("tapasaje",null,registrop);
                    }
                    SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
                    // Only the date comes from this Calendar; the stored time is the one captured
                    // when the screen opened.
                    Calendar calendar= Calendar.getInstance();    //solo se crea el obj
                    ContentValues registro = new ContentValues();
                    // Amounts are stored as the text shown in the fields, e.g. "10300.0" for the
                    // total. The states are fixed for a new shipment: enestenc "A", enestexp "N"
                    // and enestpag "S".
                    registro.put("encodenc",tEncomi.getText().toString());
                    registro.put("encodage",mGlobales.sAgencia);
                    registro.put("enfecenc",simpleDateFormat.format(calendar.getTime()));
                    registro.put("enhorenc",tHora.getText().toString());
                    registro.put("encodope",mGlobales.sUsuarioSys);
                    registro.put("encodvol",Volumen);
                    registro.put("encodpag",Pago);
                    registro.put("encodser",Servicio);
                    registro.put("encodciu",Ciudad);
                    registro.put("enpasori",tCedulaRem.getText().toString());
                    registro.put("enpasdes",tCedulaDes.getText().toString());
                    registro.put("encanenc",tCantidad.getText().toString());
                    registro.put("enpesenc",tPeso.getText().toString());
                    registro.put("envaldec",tValorDec.getText().toString());
                    registro.put("enfonpio",tValEnco.getText().toString());
                    registro.put("envaldom","0");
                    registro.put("envalenc",tValorTar.getText().toString());
                    registro.put("entotenc",tTotal.getText().toString());
                    registro.put("endesenc",tDetalle.getText().toString());
                    registro.put("enestenc","A");
                    registro.put("encodtur",mGlobales.sNumTurno);
                    registro.put("enestexp","N");
                    // The insurance stored is the figure Totalizar last wrote, not the tariff
                    // value that CalculaValor loaded.
                    registro.put("ensegenc",tSeguro.getText().toString());
                    registro.put("endomrec",tDomiReco.getText().toString());
                    registro.put("endoment",tDomiEntre.getText().toString());
                    registro.put("enreexpe",tReexpedi.getText().toString());
                    registro.put("enestpag","S");
                    registro.put("encoddep","0");
                    registro.put("enagedes",Agencia);
                    // A rejected insert throws, so it reaches the catch below instead of printing
                    // and closing the screen.
                    bd.insertOrThrow("taencom",null,registro);
                    // A configured printer name starts printing; otherwise the screen closes right
                    // after the insert.
                    if (mGlobales.sImpresora.length()>0) {
                        if (taefepag.equals("N")) {
                            // Prints one copy at once. Each OK press prints another, and the
                            // second OK also closes the screen, giving three copies in all for
                            // payment type "N".
                            final clsImprimirReportes ClsImprimir = new clsImprimirReportes();
                            ClsImprimir.imprimirEncomiendas(tEncomi.getText().toString(), context);
                            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                            dlgAlert.setMessage("Presione OK para  continuar");
                            dlgAlert.setTitle("NovaSoft. Modulo de Taquillas");
                            dlgAlert.setCancelable(true);
                            dlgAlert.setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {

                                            ClsImprimir.imprimirEncomiendas(tEncomi.getText().toString(), context);
                                            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                                            dlgAlert.setMessage("Presione OK para  continuar");
                                            dlgAlert.setTitle("NovaSoft. Modulo de Taquillas");
                                            dlgAlert.setCancelable(true);
                                            dlgAlert.setPositiveButton("OK",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog,
                                                                            int which) {
                                                            ClsImprimir.imprimirEncomiendas(tEncomi.getText().toString(), context);
                                                            finish();
                                                        }});
                                            AlertDialog dialog1 = dlgAlert.create();
                                            dialog1.show();
                                        }});
                            AlertDialog dialog = dlgAlert.create();
                            dialog.show();
                        } else {
                            // Any other payment type gets two copies: one now and one when OK is
                            // pressed, which also closes the screen.
                            final clsImprimirReportes ClsImprimir = new clsImprimirReportes();
                            ClsImprimir.imprimirEncomiendas(tEncomi.getText().toString(), context);

                            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                            dlgAlert.setMessage("Presione OK para  continuar");
                            dlgAlert.setTitle("NovaSoft. Modulo de Taquillas");
                            dlgAlert.setCancelable(true);
                            dlgAlert.setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            ClsImprimir.imprimirEncomiendas(tEncomi.getText().toString(), context);
                                            finish();
                                        }});
                            AlertDialog dialog = dlgAlert.create();
                            dialog.show();
                        }
                    }
                    else
                    {
                        finish();
                    }
                    bd.close();
                }
                catch (Exception ex){
                    AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                    // Shows the exception text, including database errors from insertOrThrow, and
                    // lets the user try again.
                    dlgAlert.setMessage("Error."+ex.getMessage());
                    dlgAlert.setTitle("Reporte el error al administrador");
                    dlgAlert.setPositiveButton("OK", null);
                    dlgAlert.setCancelable(true);

                    dlgAlert.create().show();

                    btnGuardar.setEnabled(true);
                }
            }
        });
    }

    /**
     * Works out the totals from the field contents. First it puts defaults into fields that are
     * blank or hold more than plain digits, since Double.valueOf below would fail on such text.
     * Then it sets the insurance from the declared value and writes the same total into tValEnco
     * and tTotal.
     */
    private void Totalizar() {
        String text=tCantidad.getText().toString();
        double sReexpe=0.0,sDomiRec=0.0,sDomiEnt=0.0;
        double sSeguro = 0.0;
        // TextUtils.isDigitsOnly returns true for an empty string, so the length check after it is
        // what catches a blank field. A decimal point or minus sign fails this test, so an entry
        // like "2.5" becomes the default.
        if (!TextUtils.isDigitsOnly(text)) {
            tCantidad.setText("1");
        }
        int x=msincro.longitudTexto(tCantidad);
        if (x==0){
            tCantidad.setText("1");
        }
        if (!TextUtils.isDigitsOnly(tValorDec.getText().toString())) {
            tValorDec.setText("0");
        }
        x=msincro.longitudTexto(tValorDec);
        if (x==0){
            tValorDec.setText("0");
        }
        if (!TextUtils.isDigitsOnly(tValorTar.getText().toString())) {
            tValorTar.setText("0");
        }
        x=msincro.longitudTexto(tValorTar);
        if (x==0){
            tValorTar.setText("0");
        }

        if (!TextUtils.isDigitsOnly(tDescuento.getText().toString())) {
            tDescuento.setText("0");
        }
        x=msincro.longitudTexto(tDescuento);
        if (x==0){
            tDescuento.setText("0");
        }
        if (!TextUtils.isDigitsOnly(tSeguro.getText().toString())) {
            tSeguro.setText("0");
        }
        x=msincro.longitudTexto(tSeguro);
        if (x==0){
            tSeguro.setText("0");
        }
        if (!TextUtils.isDigitsOnly(tDomiReco.getText().toString())) {
            tDomiReco.setText("0");
        }
        x=msincro.longitudTexto(tDomiReco);
        if (x==0){
            tDomiReco.setText("0");
        }
        // Reexpedition and home-delivery amounts are only defaulted when blank, not checked for
        // digits.
        x=msincro.longitudTexto(tReexpedi);
        if (x==0){
            tReexpedi.setText("0");
        }
        x=msincro.longitudTexto(tDomiEntre);
        if (x==0){
            tDomiEntre.setText("0");
        }
        // Optional charges count only while their box is ticked; an unticked box adds 0 whatever
        // its field holds.
        if (cReexpe.isChecked()){
            sReexpe=Double.valueOf(tReexpedi.getText().toString());
        }
        if (cDomiReco.isChecked()){
            sDomiRec=Double.valueOf(tDomiReco.getText().toString());
        }
        if (cDomiEntre.isChecked()){
            sDomiEnt=Double.valueOf(tDomiEntre.getText().toString());
        }
        // Seguro: 200 fijo bajo 20000 de valor declarado, si no el 1% del valor declarado
        sSeguro = Double.valueOf(tValorDec.getText().toString());
        // Example: a declared value of 15000 gives "200"; a declared value of 30000 gives 300.0,
        // shown as "300.0".
        if (sSeguro< 20000) {
           tSeguro.setText("200");
        } else {
            sSeguro=sSeguro* 0.01;
            System.out.println(String.valueOf(sSeguro));
            tSeguro.setText(String.valueOf(sSeguro));
            tSeguro.setTag(String.valueOf(sSeguro));
        }

        // Total = quantity × tariff + insurance − discount + ticked extras. Example: 2 × 5000 +
        // 300 − 0 + 0 = 10300.0, written as "10300.0" to both fields.
        Double Total = (Double.valueOf(tCantidad.getText().toString()) *
                Double.valueOf(tValorTar.getText().toString())) +
                Double.valueOf(tSeguro.getText().toString()) -
                Double.valueOf(tDescuento.getText().toString()) + (sReexpe + sDomiRec + sDomiEnt) ;
        tValEnco.setText(String.valueOf(Total));
        tTotal.setText(String.valueOf(Total));
    }

    /**
     * Loads the tariff for the current agency, city and volume and copies its values into the
     * form, then recalculates. Until both the city and volume listeners have run, Ciudad or
     * Volumen is null; String.valueOf then sends the text "null", which matches no row, so the
     * zeroing branch runs.
     */
    private void CalculaValor() {
        SQLiteDatabase bDespa=admin.getWritableDatabase();
        String Sql  = "select tavaltar,taeditar,tavalseg,tavaldom,tavalkil,tamindec from tatarifaenc where tacodage =? and tacodciu =? and tacodvol=? ";
        Cursor fDespa=bDespa.rawQuery(Sql,new String[]{String.valueOf(mGlobales.sAgencia),String.valueOf(Ciudad),String.valueOf(Volumen)});
        if (fDespa.moveToFirst()){
            // The tariff value also becomes the reexpedition amount, so ticking reexpedition adds
            // one more tariff to the total.
            tValorTar.setText(fDespa.getString(0));
            tReexpedi.setText(fDespa.getString(0));
            // The minimum declared value goes in as the declared amount. Totalizar then sets the
            // insurance from it, which replaces the tavalseg figure written into tSeguro here.
            tValorDec.setText(fDespa.getString(5));
            // The home-delivery rate appears as the checkbox label; the amount Totalizar adds when
            // that box is ticked comes from tDomiEntre instead.
            cDomiEntre.setText(fDespa.getString(3));
            tSeguro.setText(fDespa.getString(2));
            tDomiReco.setText("0");
            // The tariff field is editable only when taeditar is "S"; otherwise the looked-up
            // price is fixed.
            if (fDespa.getString(1).equals("S")){
                tValorTar.setEnabled(true);
            }
            else{
                tValorTar.setEnabled(false);
            }
            Totalizar();
        }
        else{
            tValorTar.setText("0");
            tReexpedi.setText("0");
            tValorDec.setText("0");
            cDomiEntre.setText("0");
            tSeguro.setText("0");
            tDomiReco.setText("0");
            // On a miss the totals are worked out again from the zeroed fields.
            Totalizar();
        }
    }

    /**
     * Only payment types flagged for parcels (tapagenc = 'S') are offered. CargaCombo builds the
     * labels that the payment listener matches against tanampag.
     */
    private void loadSpinnerPagos() {
        String Sql = "select tacodpag,tanampag from tapago  where tapagenc ='S' order by tanampag desc";
        List<String> labels = msincro.CargaCombo(context, Sql);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                R.layout.spinner_item, labels);
        dataAdapter
                .setDropDownViewResource(R.layout.spinner_dropdown_item);
        sPago.setAdapter(dataAdapter);
    }

    private void loadSpinnerServicio() {
        String Sql = "select tacodser,tanamser from taservicios order by tanamser";
        List<String> labels = msincro.CargaCombo(context, Sql);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                R.layout.spinner_item, labels);
        dataAdapter
                .setDropDownViewResource(R.layout.spinner_dropdown_item);
        sServicio.setAdapter(dataAdapter);
    }

    private void loadSpinnerDestino() {
        // Only cities flagged for parcels (cigenenc = 'S') appear; the city listener maps the
        // chosen label back to cicodciu.
        String Sql = "select cicodciu,cinomciu from taciudad where cigenenc ='S' order by cinomciu";
        List<String> labels = msincro.CargaCombo(context, Sql);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                R.layout.spinner_item, labels);
        dataAdapter
                .setDropDownViewResource(R.layout.spinner_dropdown_item);
        sCiudad.setAdapter(dataAdapter);
    }
    /**
     * Lists the agencies of the given city code that accept parcels (agrecenc = 'S'). Replacing
     * the adapter re-selects the first item, which refreshes Agencia.
     */
    private void loadSpinnerAgencia(String sCodCIu) {
        // The code is concatenated into the SQL because CargaCombo takes a full statement;
        // sqlEscapeString wraps it in quotes and doubles any quote inside it.
        String Sql = "select agcodage,agnomage from taagenci where agrecenc ='S' and agcodciu ="+DatabaseUtils.sqlEscapeString(String.valueOf(sCodCIu))+" order by agnomage";
        List<String> labels = msincro.CargaCombo(context, Sql);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                R.layout.spinner_item, labels);
        dataAdapter
                .setDropDownViewResource(R.layout.spinner_dropdown_item);
        sAgenci.setAdapter(dataAdapter);
    }
    private void loadSpinnerEntrega() {
        // Delivery types are listed in descending name order; the delivery listener maps the label
        // back to tacodent.
        String Sql = "select tacodent,tanament from taentrega order by tanament desc";
        List<String> labels = msincro.CargaCombo(context, Sql);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                R.layout.spinner_item, labels);
        dataAdapter
                .setDropDownViewResource(R.layout.spinner_dropdown_item);
        sEntrega.setAdapter(dataAdapter);
    }

    private void loadSpinnerVolumen() {
        // The chosen volume's code (tacodvol) is one of the three keys of the tariff lookup in
        // CalculaValor.
        String Sql = "select tacodvol,tanamvol from tavolumen order by tanamvol";
        List<String> labels = msincro.CargaCombo(context, Sql);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                R.layout.spinner_item, labels);
        dataAdapter
                .setDropDownViewResource(R.layout.spinner_dropdown_item);
        sVolumen.setAdapter(dataAdapter);
    }


}
