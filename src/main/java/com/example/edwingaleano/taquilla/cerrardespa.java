package com.example.edwingaleano.taquilla;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;

/**
 * The table rows act as the only shared state between onCreate, Saldos and the register button:
 * each row keeps child 0 as the checkbox, then code, concept name, value, subtotal flag and
 * formula at children 1 to 5, and all three read them by those positions.
 */
public class cerrardespa extends AppCompatActivity {
    Button btnGuardar;
    TextView texant,tingreso,tegreso,valingreso,valegreso,valsaldo;
    EditText valant,valfondo;
    TextView valtiq;
    /**
     * The activity itself, kept so that dialogs and the database helper built in field
     * initializers can receive a Context.
     */
    Context context = this;
    mSincronizar msincro = new mSincronizar();
    /**
     * Opens the database named "administracion" at version 1; each method asks it for a writable
     * handle and the register button closes its own after a successful update.
     */
    AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);
    /**
     * Reassigned for every editable row built in onCreate, so after the loop it refers to the
     * value box of the last editable row, and the text watchers read it rather than their own
     * row's box.
     */
    EditText tValorLocal;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cerrardespa);
        tingreso = (TextView)findViewById(R.id.tingreso);
        tegreso = (TextView)findViewById(R.id.tegreso);
        // Plate and date of the dispatch stay empty strings when no tadespac row matches the
        // dispatch code.
        String Placa="";
        String Fecha="";
        int Ingreso=0;
        int Egreso=0;
        SQLiteDatabase bdpara = admin.getWritableDatabase();
        // Only the first matching row is used; dpcoddep is expected to identify one dispatch.
        Cursor fValida = bdpara.rawQuery("select dpfecdep,dpplaveh  from tadespac where dpcoddep = ?  ", new String[]{mGlobales.sNumeroDespa});
        if (fValida.moveToFirst()) {
            Placa=fValida.getString(1);
            Fecha=fValida.getString(0);
        }
        // Each result row is one concept with columns 0 code, 1 name, 2 type, 3 formula, 4
        // criterion, 5 editable flag, 6 fallback flag, 7 sync flag and 8 optional flag, ordered by
        // type so rows of one type sit together.
        Cursor fTique = bdpara.rawQuery("select cpcodcpt,cpnomcpt,cptipcpt,ctforctd,ctcrictd,ctedicpt,ctliqvac,ctunicpt,ctopccpt  from tacptdoc,taconcep where cpcodcpt = ctcodcpt order by cptipcpt  ", null);
        System.out.println("select cpcodcpt,cpnomcpt,cptipcpt,ctforctd,ctcrictd,ctedicpt,ctliqvac,ctunicpt,ctopccpt  from tacptdoc,taconcep where cpcodcpt = ctcodcpt order by cptipcpt  ");
        TableLayout table = (TableLayout) findViewById(R.id.tableLayout);
        if (fTique.moveToFirst()) {
            do {
                System.out.println(fTique.getString(4));
                // A concept is shown unless its sync check below removes it.
                boolean si=true;
                if (fTique.getString(7).equals("S")){
                    // When column 7 is "S", a filter on this dispatch's plate, date and concept
                    // code goes to msincro.Sincronizar, and a true result drops the concept from
                    // the form.
                    if (msincro.Sincronizar(" and dpplaveh='"+Placa.toString()+"' and dpfecdep='"+Fecha.toString()+"' and ddcodcpt='"+fTique.getString(0)+"' ")){
                        si=false;
                    }
                }
                if (si) {
                    String sSubtotal;
                    String sFormula;
                    String sFormulaOriginal;
                    // Formulas that mention SUBTOTAL depend on the other rows' totals, so they are
                    // flagged "SI" and their original text is kept in the row for Saldos to
                    // re-evaluate.
                    if ((fTique.getString(3).contains("SUBTOTAL"))) {
                        sSubtotal = "SI";
                        // SUBTOTAL becomes 1 only for this first evaluation; for example
                        // "SUBTOTAL*0.1" turns into "1*0.1", which prints as "0", and Saldos
                        // replaces it once the real totals exist.
                        sFormula =(fTique.getString(3).replace("SUBTOTAL", "1"));
                        sFormulaOriginal = fTique.getString(3);

                    } else {
                        sSubtotal = "NO";
                        sFormula =(fTique.getString(3));
                        sFormulaOriginal = fTique.getString(3);
                    }
                    // Stored criteria write quotes as an acute accent, which is turned back into
                    // an apostrophe so the text works as an SQL string quote.
                    String sCriterio = fTique.getString(4).replace("´","'");
                    // A non-empty criterion is joined to the WHERE clause with " and "; an empty
                    // one adds nothing.
                    if (sCriterio.length() > 0) {
                        sCriterio = " and " + sCriterio;
                    }
                    System.out.println("select dpcoddep,  ifnull(printf('%.0f'," + sFormula + "),0) as valor  from tadespac,tatiquet,tavehicu where dpplaveh = veplaveh and tiesttiq='A' " + sCriterio + " and dpcoddep = ticoddep and dpcodage = ticodage and dpcoddep = '" + mGlobales.sNumeroDespa + "'  ");
                    // The formula is spliced into the select list and printf('%.0f') rounds it to
                    // a whole number, with ifnull turning a NULL into 0; the join limits it to
                    // tickets in state A that belong to this dispatch.
                    Cursor fliqui = bdpara.rawQuery("select dpcoddep,  ifnull(printf('%.0f'," + sFormula + "),0) as valor  from tadespac,tatiquet,tavehicu where dpplaveh = veplaveh and tiesttiq='A' " + sCriterio + " and dpcoddep = ticoddep  and dpcoddep = ?  ", new String[]{mGlobales.sNumeroDespa});
                    if (fliqui.moveToFirst()) {
                        // Results that are not plain numbers produce no row at all for this
                        // concept.
                        if (isNumeric(fliqui.getString(1))) {
                            int numEntero = Integer.parseInt(fliqui.getString(1));
                            // Column 5 "N" means a fixed value: such a row is read-only and
                            // appears only when its value is above zero, while other concepts get
                            // an editable row even at zero.
                            if (fTique.getString(5).equals("N")) {
                                if (numEntero > 0) {
                                    //Anadir TextBox
                                    if (fTique.getString(2).equals("E")) {
                                        Ingreso = Ingreso + numEntero;
                                    } else {
                                        Egreso = Egreso + numEntero;
                                    }
                                    // The row is inflated without a parent, so it joins the table
                                    // only at the addView below.
                                    TableRow row = (TableRow) LayoutInflater.from(this).inflate(R.layout.activity_filacerrar, null);
                                    ((TextView)row.findViewById(R.id.tcodigo)).setText(fTique.getString(0));
                                    ((TextView)row.findViewById(R.id.tconcepto)).setText(fTique.getString(1));
                                    ((EditText)row.findViewById(R.id.tvalor)).setText(fliqui.getString(1));
                                    ((EditText)row.findViewById(R.id.tSubtotal)).setText(sSubtotal);
                                    ((EditText)row.findViewById(R.id.tformula)).setText(sFormulaOriginal);

                                    // The value box is disabled and its key listener removed so
                                    // neither touch nor keyboard can change a fixed amount.
                                    EditText tValorLocal1 = (EditText)row.findViewById(R.id.tvalor);
                                    tValorLocal1.setFocusable(false);
                                    tValorLocal1.setClickable(false);
                                    tValorLocal1.setFocusableInTouchMode(false);
                                    tValorLocal1.setEnabled(false);
                                    tValorLocal1.setKeyListener(null);
                                    CheckBox cEstado = (CheckBox)row.findViewById(R.id.cestado);
                                    cEstado.setChecked(true);
                                    // Column 8 "N" locks the checkbox in its checked state, so the
                                    // concept always counts in the totals and is always stored.
                                    if(fTique.getString(8).equals("N")){
                                        cEstado.setEnabled(false);
                                    }
                                    // Toggling a checkbox changes which rows the third pass of
                                    // Saldos adds up, so the totals are recomputed at once.
                                    cEstado.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            Saldos();
                                        }
                                    });
                                    table.addView(row); //Anadir el item creado al Layout.
                                }
                            } else {
                                //Anadir TextBox
                                TableRow row = (TableRow) LayoutInflater.from(this).inflate(R.layout.activity_filacerrar, null);
                                ((TextView)row.findViewById(R.id.tcodigo)).setText(fTique.getString(0));
                                ((TextView)row.findViewById(R.id.tconcepto)).setText(fTique.getString(1));
                                ((EditText)row.findViewById(R.id.tvalor)).setText(fliqui.getString(1));
                                ((EditText)row.findViewById(R.id.tSubtotal)).setText(sSubtotal);
                                ((EditText)row.findViewById(R.id.tformula)).setText(sFormulaOriginal);

                                CheckBox cEstado = (CheckBox)row.findViewById(R.id.cestado);
                                cEstado.setChecked(true);
                                if(fTique.getString(8).equals("N")){
                                    cEstado.setEnabled(false);
                                }
                                cEstado.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        Saldos();
                                    }
                                });

                                // Editable rows keep their value box enabled and select all text
                                // on focus, so typing replaces the whole amount.
                                tValorLocal = (EditText)row.findViewById(R.id.tvalor);
                                tValorLocal.setFocusable(true);
                                tValorLocal.setClickable(true);
                                tValorLocal.setFocusableInTouchMode(true);
                                tValorLocal.setEnabled(true);
                                tValorLocal.setSelectAllOnFocus(true);
                                // Only afterTextChanged does work; the other two callbacks are
                                // required by the interface.
                                tValorLocal.addTextChangedListener(new TextWatcher() {

                                    public void beforeTextChanged(CharSequence s, int start,
                                                                  int count, int after) {

                                    }

                                    public void onTextChanged(CharSequence s, int start,
                                                              int before, int count) {

                                    }

                                    // Every change, including one made by Saldos through setText,
                                    // reruns Saldos so subtotal rows and totals follow the new
                                    // value.
                                    public void afterTextChanged(Editable s) {
                                        Double valor1;
                                        // The pattern accepts unsigned digits with an optional
                                        // fraction; anything else, such as an empty box, falls to
                                        // zero here, and Saldos skips non-numeric values too.
                                        if (tValorLocal.getText().toString().matches("\\d+(?:\\.\\d+)?")) {
                                            valor1 = Double.parseDouble(tValorLocal.getText().toString());

                                        } else {
                                            valor1 = Double.parseDouble("0");
                                        }
                                        Saldos();
                                    }
                                });


                                table.addView(row); //Anadir el item creado al Layout.
                            }
                        }
                    } else {
                        // When the ticket join returns no row and column 6 is "S", the formula is
                        // evaluated again on the dispatch and vehicle alone, so a concept can
                        // still get a value when the dispatch has no active tickets.
                        if (fTique.getString(6).equals("S")) {
                            // Same formula and criterion as the ticket query but without tatiquet
                            // and the ticket state filter; the criterion follows the dispatch code
                            // condition.
                            Cursor fliqui1 = bdpara.rawQuery("select dpcoddep,  ifnull(printf('%.0f'," + sFormula + "),0) as valor  from tadespac,tavehicu where dpplaveh = veplaveh  and dpcoddep = ? " + sCriterio + " ", new String[]{mGlobales.sNumeroDespa});
                            if (fliqui1.moveToFirst()) {
                                // The value is parsed straight away, so this path expects the
                                // rounded printf text to be a whole number.
                                int numEntero = Integer.parseInt(fliqui1.getString(1));
                                if (fTique.getString(5).equals("N")) {
                                    if (numEntero > 0) {
                                        //Anadir TextBox
                                        if (fTique.getString(2).equals("E")) {
                                            Ingreso = Ingreso + numEntero;
                                        } else {
                                            Egreso = Egreso + numEntero;
                                        }
                                        // Builds the same read-only row as the ticket path, but
                                        // its value comes from the fallback query.
                                        TableRow row = (TableRow) LayoutInflater.from(this).inflate(R.layout.activity_filacerrar, null);
                                        ((TextView)row.findViewById(R.id.tcodigo)).setText(fTique.getString(0));
                                        ((TextView)row.findViewById(R.id.tconcepto)).setText(fTique.getString(1));
                                        ((EditText)row.findViewById(R.id.tvalor)).setText(fliqui1.getString(1));
                                        ((EditText)row.findViewById(R.id.tSubtotal)).setText(sSubtotal);
                                        ((EditText)row.findViewById(R.id.tformula)).setText(sFormulaOriginal);

                                        EditText tValorLocal1 = (EditText)row.findViewById(R.id.tvalor);
                                        tValorLocal1.setFocusable(false);
                                        tValorLocal1.setClickable(false);
                                        tValorLocal1.setFocusableInTouchMode(false);
                                        tValorLocal1.setEnabled(false);
                                        tValorLocal1.setKeyListener(null);

                                        CheckBox cEstado = (CheckBox)row.findViewById(R.id.cestado);
                                        cEstado.setChecked(true);
                                        if(fTique.getString(8).equals("N")){
                                            cEstado.setEnabled(false);
                                        }
                                        cEstado.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View v) {
                                                Saldos();
                                            }
                                        });
                                        table.addView(row); //Anadir el item creado al Layout.
                                    }
                                } else {
                                    //Anadir TextBox
                                    TableRow row = (TableRow) LayoutInflater.from(this).inflate(R.layout.activity_filacerrar, null);
                                    ((TextView)row.findViewById(R.id.tcodigo)).setText(fTique.getString(0));
                                    ((TextView)row.findViewById(R.id.tconcepto)).setText(fTique.getString(1));
                                    ((EditText)row.findViewById(R.id.tvalor)).setText(fliqui1.getString(1));
                                    ((EditText)row.findViewById(R.id.tSubtotal)).setText(sSubtotal);
                                    ((EditText)row.findViewById(R.id.tformula)).setText(sFormulaOriginal);

                                    CheckBox cEstado = (CheckBox)row.findViewById(R.id.cestado);
                                    cEstado.setChecked(true);
                                    if(fTique.getString(8).equals("N")){
                                        cEstado.setEnabled(false);
                                    }
                                    cEstado.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            Saldos();
                                        }
                                    });

                                    // As in the ticket path, the shared field now points at this
                                    // row's value box before the watcher is attached.
                                    tValorLocal = (EditText)row.findViewById(R.id.tvalor);
                                    tValorLocal.setFocusable(true);
                                    tValorLocal.setClickable(true);
                                    tValorLocal.setFocusableInTouchMode(true);
                                    tValorLocal.setEnabled(true);
                                    tValorLocal.setSelectAllOnFocus(true);
                                    tValorLocal.addTextChangedListener(new TextWatcher() {

                                        public void beforeTextChanged(CharSequence s, int start,
                                                                      int count, int after) {

                                        }

                                        public void onTextChanged(CharSequence s, int start,
                                                                  int before, int count) {

                                        }

                                        public void afterTextChanged(Editable s) {
                                            Double valor1;
                                            if (tValorLocal.getText().toString().matches("\\d+(?:\\.\\d+)?")) {
                                                valor1 = Double.parseDouble(tValorLocal.getText().toString());

                                            } else {
                                                valor1 = Double.parseDouble("0");
                                            }
                                            Saldos();
                                        }
                                    });
                                    table.addView(row); //Anadir el item creado al Layout.
                                }
                            }
                        }
                    }
                }
            } while(fTique.moveToNext());
        }
        // Each fliqui cursor is left to the garbage collector; only the concept cursor and the
        // database are closed here.
        fTique.close();
        bdpara.close();
        // Asks the table to lay out again now that all rows have been added.
        table.requestLayout();
        // Runs once after every row exists, so subtotal rows get real values and the total labels
        // are filled before any user action.
        Saldos();
        //Boton Registrar
        btnGuardar = (Button) findViewById(R.id.bRegistrar);
        btnGuardar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Disabled at once to block a second press; every early return and the error
                    // handler enable it again.
                    btnGuardar.setEnabled(false);
                    //Valida si hay impresora conectada..
                    if ((mGlobales.sImpresora.length() > 0) && (!mGlobales.bluetoothPrinter.isSocketConnected())) {
                        // A connection attempt is started, but this press still ends with the
                        // message and the return, so the user must press again to continue.
                        mGlobales.bluetoothPrinter.connectPrinter(mGlobales.sImpresora);
                            AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                            dlgAlert.setMessage("Impresora no Disponible");
                            dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                            dlgAlert.setPositiveButton("OK", null);
                            dlgAlert.setCancelable(true);
                            dlgAlert.create().show();
                            btnGuardar.setEnabled(true);
                            return;
                    }
                    AlertDialog.Builder dlgAlert;
                    SQLiteDatabase bd = admin.getWritableDatabase();
                    // The open shift is the one in state A; if none exists, mGlobales.sNumTurno
                    // keeps whatever value it already had.
                    Cursor filaNomCaj = bd.rawQuery("select tucodtur,tucodope from taturnos where tuesttur ='A' ", null);
                    if (filaNomCaj.moveToFirst()) {
                        mGlobales.sNumTurno = filaNomCaj.getString(0);
                    }
                    filaNomCaj.close();
                    // Columns 0 code, 1 date, 2 agency, 3 operator, 4 vehicle affiliate, 5 driver
                    // and 6 plate; with no matching dispatch the whole save is silently skipped.
                    Cursor fParam = bd.rawQuery("select dpcoddep,dpfecdep,dpcodage,dpcodope,veafiveh,dpcodcon,dpplaveh from tadespac,tavehicu where dpplaveh = veplaveh and dpcoddep = ?  ", new String[]{mGlobales.sNumeroDespa});
                    if (fParam.moveToFirst()) {//Valida si cumple con los condiciones para cerrar despacho.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
                        Date datev = new Date();
                        String fecha = dateFormat.format(datev);
                        // Driver document checking runs only when the global flag sVDC is "S".
                        if (mGlobales.sVDC.equals("S")) { // si se corre validacion
                            // date(cdfecven) yields a date-only string, and it is compared as text
                            // with yesterday's local date and time; the date-only string sorts
                            // first when the days match, so a document whose expiry day was
                            // yesterday counts as expired and one expiring today does not.
                            Cursor filaCondoc = bd.rawQuery("select cdvaldoc from tacondoc where cdcodcon = ?  and date(cdfecven) < DateTime('Now', 'LocalTime', '-1 Day') ", new String[]{fParam.getString(5)});
                            if (filaCondoc.moveToFirst()) {
                                AlertDialog.Builder dlgAlert3  = new AlertDialog.Builder(context);
                                dlgAlert3.setMessage("Dcto Cond. Vencido."+filaCondoc.getString(0));
                                dlgAlert3.setTitle("ArcosTec. Modulo de Taquillas");
                                dlgAlert3.setPositiveButton("OK", null);
                                dlgAlert3.setCancelable(true);
                                dlgAlert3.create().show();
                                btnGuardar.setEnabled(true);
                                return;
                            }
                            filaCondoc.close();
                        }
                        // Vehicle document checking runs only when the global flag sVDV is "S",
                        // using the same expiry rule on the dispatch plate.
                        if (mGlobales.sVDV.equals("S")){ //Validar si se corre la validacion.
                            Cursor filaVehdoc = bd.rawQuery("select vdvaldve from tavehdoc where vdplaveh = ? and date(vdfecven) < DateTime('Now', 'LocalTime', '-1 Day') ", new String[]{fParam.getString(6)});
                            if (filaVehdoc.moveToFirst()) {
                                AlertDialog.Builder dlgAlert3  = new AlertDialog.Builder(context);
                                dlgAlert3.setMessage("Dcto Veh. Vencido."+filaVehdoc.getString(0));
                                dlgAlert3.setTitle("ArcosTec. Modulo de Taquillas");
                                dlgAlert3.setPositiveButton("OK", null);
                                dlgAlert3.setCancelable(true);
                                dlgAlert3.create().show();
                                btnGuardar.setEnabled(true);
                                return;
                            }
                            filaVehdoc.close();
                        }

                        // Fetches the same table that onCreate filled and Saldos updated.
                        TableLayout table = (TableLayout) findViewById(R.id.tableLayout);
                        // Starts at index 1, as Saldos does, so the table's first child is never
                        // read as a concept row.
                        for (int i = 1; i < table.getChildCount(); i++) {//Hace el recorrido por formulario.
                            TableRow row = (TableRow) table.getChildAt(i);
                            TextView tcodigo = (TextView) row.getChildAt(1);
                            TextView tConcepto = (TextView) row.getChildAt(2);
                            TextView tValor = (TextView) row.getChildAt(3);
                            CheckBox cEstado = (CheckBox) row.getChildAt(0);
                            // Unchecked rows are never stored, which is how an optional concept is
                            // left out of the closing.
                            if (cEstado.isChecked()) {
                                // Only codes still present in taconcep are stored.
                                Cursor fCpt = bd.rawQuery("select cpcodcpt from taconcep where cpcodcpt = ?  ", new String[]{tcodigo.getText().toString()});
                                if (fCpt.moveToFirst()) {
                                    ContentValues registro = new ContentValues();
                                    // A cleared or non-numeric value counts as zero, as Saldos
                                    // leaves it out of the totals, so no row is stored for it.
                                    double valor = isNumeric(tValor.getText().toString()) ? Double.parseDouble(tValor.getText().toString()) : 0;
                                    if (valor!=0) {
                                        registro.put("ddcoddes", fParam.getString(0));
                                        registro.put("ddcodcpt", tcodigo.getText().toString());
                                        // The value is stored as the text shown, for example
                                        // "1200", not as the parsed double.
                                        registro.put("ddvaldde", tValor.getText().toString());
                                        registro.put("ddcodage", fParam.getString(2));
                                        registro.put("ddfecdes", fParam.getString(1));
                                        registro.put("ddcodope", fParam.getString(3));
                                        registro.put("ddnumtur", mGlobales.sNumTurno);
                                        bd.insert("tadetdes", null, registro);
                                    }
                                }
                                fCpt.close();
                            }
                        }
                        ContentValues registrop = new ContentValues();
                        SimpleDateFormat dateFormath = new SimpleDateFormat("HH:mm:ss");
                        Date date = new Date();
                        String hora = dateFormath.format(date);
                        registrop.put("dpestdep", "I");
                        registrop.put("dphordep", hora);
                        // update returns how many rows changed, and exactly one is expected for
                        // one dispatch code; any other count shows the toast and keeps the button
                        // disabled.
                        int cantidad = bd.update("tadespac", registrop, "dpcoddep=?", new String[]{mGlobales.sNumeroDespa});
                        if (cantidad == 1) { //valida que se pueda actualizar el despacho.
                            // The database is closed before printing and before finishing the
                            // activity.
                            bd.close();
                            //Imprime el despacho
                            if (mGlobales.sImpresora.length() > 0) {
                                clsImprimirReportes ClsImprimir = new clsImprimirReportes();
                                // Prints the dispatch right away with 0 as the second argument;
                                // the dialog's OK prints it again with 1 and only then closes the
                                // screen.
                                ClsImprimir.imprimirDespacho(mGlobales.sNumeroDespa, 0, context);
                                dlgAlert = new AlertDialog.Builder(context);
                                dlgAlert.setMessage("Presione OK para  continuar");
                                dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                                dlgAlert.setCancelable(true);
                                dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                ClsImprimir.imprimirDespacho(mGlobales.sNumeroDespa, 1, context);
                                                cerrardespa.this.finish();
                                            }
                                        }
                                );
                                AlertDialog dialog = dlgAlert.create();
                                dialog.show();
                            } else {
                                // With no printer set, the screen closes right after the update.
                                cerrardespa.this.finish();
                            }
                        } else {
                            Toast.makeText(context, "No se ha podido cerrar el Despacho", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception ex) {
                    // Any exception during validation or saving shows its message in a dialog and
                    // enables the button for another try; the detail rows inserted before the
                    // failure stay in the database.
                    AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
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
     * Accepts an optional minus sign, digits and an optional fraction: "12.5" and "-3" pass, while
     * "", ".5" and "1,000" do not.
     */
    public static boolean isNumeric(String str) {
        return str.matches("-?\\d+(\\.\\d+)?");  //match a number with optional '-' and decimal.
    }

    /**
     * Recomputes the form in three passes over the rows, the first two ignoring checkboxes: sum
     * the plain rows, re-evaluate subtotal rows from that sum, then total the checked rows for
     * display.
     */
    public void Saldos () {
        //Hacer el recorrido de los tipos
        double ingreso=0;
        double egreso=0;
        SQLiteDatabase bd = admin.getWritableDatabase();
        TableLayout table = (TableLayout) findViewById(R.id.tableLayout);
        // First pass: income and expense from every row that is not a subtotal, checked or not, so
        // unchecking a row does not change any subtotal value.
        for (int i = 1; i < table.getChildCount(); i++) {//Hace el recorrido por formulario.
            TableRow row = (TableRow) table.getChildAt(i);
            TextView tcodigo = (TextView) row.getChildAt(1);
            TextView tConcepto = (TextView) row.getChildAt(2);
            TextView tValor = (TextView) row.getChildAt(3);
            TextView tSubtotal = (TextView) row.getChildAt(4);
            TextView tFormula = (TextView) row.getChildAt(5);

            // Each row's type is read again from taconcep by its code, because the row itself
            // holds no type; rows whose code is not found add nothing.
            Cursor fCpt = bd.rawQuery("select cpcodcpt,cptipcpt from taconcep where cpcodcpt = ?  ", new String[]{tcodigo.getText().toString()});
            if (fCpt.moveToFirst()) {
                // Non-numeric values, such as a cleared editable box, add nothing.
                if (!(isNumeric(tValor.getText().toString()))) {
                } else {
                    // Subtotal rows are left out so their own values never feed back into the sum
                    // they are computed from.
                    if (!(tSubtotal.getText().toString().equals("SI"))) {
                        if (fCpt.getString(1).equals("E")) {
                            ingreso = ingreso + (Double.parseDouble(tValor.getText().toString()));
                        } else {
                            egreso = egreso + (Double.parseDouble(tValor.getText().toString()));
                        }
                    }
                }
            }
            fCpt.close();
        }

        // Second pass: only rows flagged "SI" are evaluated again.
        for (int i = 1; i < table.getChildCount(); i++) {//Hace el recorrido por formulario.
            TableRow row = (TableRow) table.getChildAt(i);
            TextView tcodigo = (TextView) row.getChildAt(1);
            TextView tConcepto = (TextView) row.getChildAt(2);
            TextView tValor = (TextView) row.getChildAt(3);
            TextView tSubtotal = (TextView) row.getChildAt(4);
            TextView tFormula = (TextView) row.getChildAt(5);
            Cursor fCpt = bd.rawQuery("select cpcodcpt,cptipcpt from taconcep where cpcodcpt = ?  ", new String[]{tcodigo.getText().toString()});
            if (fCpt.moveToFirst()) {
                System.out.println(tSubtotal.getText().toString());
                if ((tSubtotal.getText().toString().equals("SI"))) {
                    // Double.toString gives text such as "12000.0" for income 15000 and expense
                    // 3000, which stays a valid SQL number.
                    String Saldo = Double.toString(ingreso - egreso);
                    // The placeholder is replaced in the stored original formula, so
                    // "SUBTOTAL*0.1" becomes "12000.0*0.1".
                    String sFormula = (tFormula.getText().toString().replace("SUBTOTAL", Saldo));
                    // SQLite evaluates the formula and printf('%.0f') rounds it, turning
                    // "12000.0*0.1" into "1200".
                    Cursor fliqui = bd.rawQuery("select dpcoddep,  ifnull(printf('%.0f'," + sFormula + "),0) as valor  from tadespac,tavehicu where dpplaveh = veplaveh  and dpcoddep = ?  ", new String[]{mGlobales.sNumeroDespa});
                    // Set only when it changes: an editable row's watcher runs Saldos again on every setText.
                    if (fliqui.moveToFirst() && !tValor.getText().toString().equals(fliqui.getString(1))) {
                        tValor.setText(fliqui.getString(1));
                    }
                    fliqui.close();
                }
            }
            fCpt.close();
        }
        // Third pass: only checked rows count, and here subtotal rows are included, so a value
        // such as 1200 is added to income or expense by its type.
        double ingreso1=0;
        double egreso1=0;
        for (int i = 1; i < table.getChildCount(); i++) {//Hace el recorrido por formulario.
            TableRow row = (TableRow) table.getChildAt(i);
            TextView tcodigo = (TextView) row.getChildAt(1);
            TextView tConcepto = (TextView) row.getChildAt(2);
            TextView tValor = (TextView) row.getChildAt(3);
            TextView tSubtotal = (TextView) row.getChildAt(4);
            CheckBox cEstado = (CheckBox)row.getChildAt(0);
            if (cEstado.isChecked()) {
                Cursor fCpt = bd.rawQuery("select cpcodcpt,cptipcpt from taconcep where cpcodcpt = ?  ", new String[]{tcodigo.getText().toString()});
                if (fCpt.moveToFirst()) {
                    // Again, values that are not numeric are skipped instead of counted as zero.
                    if (!(isNumeric(tValor.getText().toString()))) {

                    } else {

                            if (fCpt.getString(1).equals("E")) {
                                ingreso1 = ingreso1 + (Double.parseDouble(tValor.getText().toString()));
                            } else {
                                egreso1 = egreso1 + (Double.parseDouble(tValor.getText().toString()));
                            }

                    }
                }
                fCpt.close();
            }
        }

        // Formats the totals with the default locale's number style and no decimal places, so
        // 15000 shows with the locale's grouping and no fraction.
        NumberFormat format = NumberFormat.getInstance();
        format.setMaximumFractionDigits(0);
        Currency currency = Currency.getInstance("COP");
        format.setCurrency(currency);
        String singreso=format.format(ingreso1);
        String segreso=format.format(egreso1);
        // The labels show only the checked-row totals from the third pass; the first-pass sums
        // serve only the subtotal formulas.
        tingreso.setText(singreso);
        tegreso.setText(segreso);
    }


}
