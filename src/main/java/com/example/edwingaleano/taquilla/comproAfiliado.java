/*
 * Records a voucher row in the local SQLite table tacomegra for a chosen vehicle and person, then
 * prints it. onCreate proposes the next voucher number for the current agency and fills the
 * concept and vehicle lists. Picking a vehicle fills the ID and name from the driver linked to
 * that plate, and typing an ID fills the name from the passenger table. The save button checks the
 * printer, validates the form, adds the person to tapasaje if needed, inserts the voucher and
 * calls imprimir. Shared settings such as agency, user, shift and printer come from static fields
 * of mGlobales.
 */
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evretec.smartposapi.printer.Printer2;
import com.evretec.smartposapi.printer.TextEntity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class comproAfiliado extends AppCompatActivity {

    /**
     * Holds the activity itself; dialogs, the list loader, the database helper and the printer
     * helpers all take it as their Context.
     */
    Context context = this;
    Button btnGuardar;
    Spinner spinner,spinnerCon;
    TextView tCompro, tFecha,tDescrip,tTotal,tHora;
    AutoCompleteTextView spinnerint;
    EditText tNombre,tValor,tCedula;
    /**
     * Printer helper used only when mGlobales.sImpresora is "InnerPrinter". The click handler
     * opens its connection and imprimir closes it.
     */
    impresion imp = new impresion();
    mSincronizar msincro = new mSincronizar();
    /**
     * Every query in this activity goes through this one helper on the "administracion" database,
     * version 1.
     */
    AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compro_afiliado);

        // Today's date from the device clock as year-month-day. It is shown read-only and stored
        // as cefecceg when saving.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        String  fecha = dateFormat.format(date);

        btnGuardar = (Button)findViewById(R.id.bRegistrar);
        spinner   = (Spinner) findViewById(R.id.sCncepto);
        tCompro    = (TextView)    findViewById(R.id.tCompro);
        tFecha    = (TextView)    findViewById(R.id.tFecha);
        tValor  = (EditText)    findViewById(R.id.tValor);
        spinnerint    = (AutoCompleteTextView)    findViewById(R.id.sInterno);
        tDescrip  = (EditText)    findViewById(R.id.tObserva);
        tCedula  = (EditText)    findViewById(R.id.tCedula);
        tNombre = (EditText)    findViewById(R.id.tNombre);
        tFecha.setText(fecha);

        // The date and voucher number fields are locked, so the values saved are the ones set in
        // code rather than typed by the user.
        tFecha.setFocusable(false);
        tFecha.setClickable(false);
        tFecha.setFocusableInTouchMode(false);
        tFecha.setEnabled(false);
        tFecha.setKeyListener(null);

        tCompro.setFocusable(false);
        tCompro.setClickable(false);
        tCompro.setFocusableInTouchMode(false);
        tCompro.setEnabled(false);
        tCompro.setKeyListener(null);
        // Rows are sorted descending, so the first row holds the highest stored voucher code for
        // this agency. It is parsed as a long and increased by one, so "1045" becomes "1046". A
        // stored code that is not a number would throw here, outside any try block.
        SQLiteDatabase bdpara = admin.getWritableDatabase();
        //Recuperemos el numero del comprobante
        Cursor fParam = bdpara.rawQuery("select cecodceg from tacomegra where cecodage = ? order by cecodceg desc ", new String[]{String.valueOf(mGlobales.sAgencia)});
        if (fParam.moveToFirst()) {
            Long myNum = Long.parseLong(fParam.getString(0));
            String valor = Long.toString(myNum + 1);
            tCompro.setText(valor);
        }else{
            // With no vouchers yet for the agency, numbering starts from the configured initial
            // value in mGlobales.sNumIniEgrAfi.
            tCompro.setText(mGlobales.sNumIniEgrAfi);
        }
        spinner.setFocusable(true);
        spinner.setFocusableInTouchMode(true);
        // Both lists must be filled before the listeners below can get any items from them.
        loadSpinnerData();
        loadVehiculo();

        // Vehicle entries read "code-plate", as built in loadVehiculo. Everything after the first
        // hyphen is treated as the plate, so "12-ABC123" passes "ABC123" to loadConductor. An
        // entry with no hyphen makes indexOf return -1, and substring then throws.
        spinnerint.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String Texto = parent.getItemAtPosition(position).toString();
                String Codigo = Texto.substring(0, Texto.indexOf("-"));
                String Valor = Texto.substring(Texto.indexOf("-") + 1);
                loadConductor(Valor);
            }
        });

        // Also fills the driver data, but only when the plate part is not blank after trimming.
        spinnerint.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                String Texto = parent.getItemAtPosition(pos).toString();
                String Codigo = Texto.substring(0, Texto.indexOf("-"));
                String Valor = Texto.substring(Texto.indexOf("-") + 1);
                if (Valor.trim().length() > 0) {
                    loadConductor(Valor);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // On save, the order is: printer check, field validation, vehicle lookup, optional
        // passenger insert, concept lookup, voucher insert, then printing. Any exception in these
        // steps falls through to the catch at the end.
        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Only the "InnerPrinter" setting is checked before saving. Both findBT and
                    // openBT must succeed, or nothing is stored. An empty printer setting skips
                    // printing altogether.
                    if (mGlobales.sImpresora.length() >0 ) {
                        if (mGlobales.sImpresora.equals("InnerPrinter")) {
                            if (!imp.findBT(context)) {
                                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                                dlgAlert.setMessage("Impresora no Disponible");
                                dlgAlert.setTitle("TaquiPlus. Modulo de Taquillas");
                                dlgAlert.setPositiveButton("OK", null);
                                dlgAlert.setCancelable(true);
                                dlgAlert.create().show();
                                btnGuardar.setEnabled(true);
                                return;
                            }
                            if (!imp.openBT(context)) {
                                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                                dlgAlert.setMessage("Impresora no Disponible");
                                dlgAlert.setTitle("TaquiPlus. Modulo de Taquillas");
                                dlgAlert.setPositiveButton("OK", null);
                                dlgAlert.setCancelable(true);
                                dlgAlert.create().show();
                                btnGuardar.setEnabled(true);
                                return;
                            }
                        }
                    }
                // The button stays disabled while saving. Every early return and the catch block
                // enable it again, and a successful save leaves it disabled until the activity
                // finishes.
                btnGuardar.setEnabled(false);
                SQLiteDatabase bd = admin.getWritableDatabase();
                String concepto = "",Texto1, interno;
                // An empty number means neither the last stored code nor the initial value
                // supplied one.
                int x = tCompro.length();
                /////////////////////validacion ///////////////
                if (x == 0) {
                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                    dlgAlert.setMessage("No se encuentra numero de Comprobante");
                    dlgAlert.setTitle("TaquiPlus. Modulo de Taquillas");
                    dlgAlert.setPositiveButton("OK", null);
                    dlgAlert.setCancelable(true);
                    dlgAlert.create().show();
                    btnGuardar.setEnabled(true);
                    return;
                }
                // INVALID_POSITION means the concept list has no selected item, for example when
                // no concepts were loaded.
                if (spinner.getSelectedItemPosition() == Spinner.INVALID_POSITION) {
                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                    dlgAlert.setMessage("No se ha Seleccionado e Concepto");
                    dlgAlert.setTitle("TaquiPlus. Modulo de Taquillas");
                    dlgAlert.setPositiveButton("OK", null);
                    dlgAlert.setCancelable(true);
                    dlgAlert.create().show();
                    btnGuardar.setEnabled(true);
                    return;
                }
                // The typed or picked text is split at the first hyphen, as in the list listeners.
                // Free text with no hyphen makes substring throw, which the catch reports as an
                // error dialog.
                String Texto = spinnerint.getText().toString();
                String Codigo = Texto.substring(0, Texto.indexOf("-"));
                String placa = Texto.substring(Texto.indexOf("-") + 1);
                // The plate must exist in tavehicu. The plate and the vehicle code saved with the
                // voucher come from this row, not from the typed text.
                Cursor filav = bd.rawQuery("select veplaveh,vecodveh from tavehicu where veplaveh = ? ", new String[]{placa});
                if (filav.moveToFirst()) {
                    placa = filav.getString(0);
                    interno = filav.getString(1);
                    //Buscaremos el pasajero
                    Cursor fDespa = bd.rawQuery("select panompas from tapasaje where pacodpas = ? ", new String[]{tCedula.getText().toString()});
                    if (fDespa.moveToFirst()) {
                        //nada
                    } else {
                        //Adicionarlo a pasajero
                        ContentValues registrop = new ContentValues();
                        registrop.put("pacodpas", tCedula.getText().toString());
                        registrop.put("panompas", tNombre.getText().toString());
                        bd.insert("tapasaje", null, registrop);
                    }
                } else {
                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                    dlgAlert.setMessage("No se ha Seleccionado el Vehículo");
                    dlgAlert.setTitle("TaquiPlus. Modulo de Taquillas");
                    dlgAlert.setPositiveButton("OK", null);
                    dlgAlert.setCancelable(true);
                    dlgAlert.create().show();
                    btnGuardar.setEnabled(true);
                    return;
                }
                ///////// Tipo de concepto ///////////
                Texto1 = spinner.getItemAtPosition(spinner.getSelectedItemPosition()).toString();
                Cursor fila = bd.rawQuery("select cpcodcpt from taconcep where cpnomcpt = ? ", new String[]{Texto1});
                if (fila.moveToFirst()) {
                    concepto = fila.getString(0);
                }
                // Each voucher is stored with state "A" and export flag "N", under the current
                // user, agency and shift. The amount is saved exactly as typed.
                ContentValues registro = new ContentValues();
                registro.put("cecodceg", tCompro.getText().toString());
                registro.put("cefecceg", tFecha.getText().toString());
                registro.put("cecodope", mGlobales.sUsuarioSys);
                registro.put("cecodage", mGlobales.sAgencia);
                registro.put("ceplaveh", placa);
                registro.put("cecodveh", interno );
                registro.put("cecodter", tCedula.getText().toString());
                registro.put("cenomter", tNombre.getText().toString());
                registro.put("cedesceg", tDescrip.getText().toString());
                registro.put("ceestceg", "A");
                registro.put("ceestexp", "N");
                registro.put("cecodtur", mGlobales.sNumTurno);
                registro.put("dccodcpt", concepto);
                registro.put("dcveldce", tValor.getText().toString());
                bd.insert("tacomegra", null, registro);
                // The database is closed before printing. imprimir opens it again through the
                // helper.
                bd.close();
                // When a printer is set, the voucher is printed once right away. Pressing OK in
                // the dialog prints it a second time and then closes the activity. With no printer
                // set, the activity closes at once.
                if (mGlobales.sImpresora.length() >0 ) {
                    imprimir(tCompro.getText().toString());
                    AlertDialog.Builder dlgAlert;
                    dlgAlert = new AlertDialog.Builder(context);
                    dlgAlert.setMessage("Presione OK para  continuar");
                    dlgAlert.setTitle("TaquiPlus. Modulo de Taquillas");
                    dlgAlert.setCancelable(true);
                    dlgAlert.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    imprimir(tCompro.getText().toString());
                                    finish();
                                }
                            });
                    AlertDialog dialog = dlgAlert.create();
                    dialog.show();
                } else {
                    finish();
                }
                }catch(Exception ex){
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

        });
        // Each change in the ID field fills the name from the passenger with that ID, or clears
        // it when none matches.
        tCedula.addTextChangedListener(new TextWatcher() {
            // This runs after every change to the ID field, including changes made in code by
            // loadConductor.
            public void afterTextChanged(Editable s) {
                //  Nombre del pasajero
                SQLiteDatabase bDespa = admin.getWritableDatabase();
                Cursor fDespa = bDespa.rawQuery("select panompas from tapasaje where pacodpas = ? ", new String[]{tCedula.getText().toString()});
                if (fDespa.moveToFirst()) {
                    tNombre.setText(fDespa.getString(0));
                }else{
                    tNombre.setText("");
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

    }
    /**
     * Lists only concepts with cpcptcea='S', sorted by name. The save step relies on the shown
     * text matching cpnomcpt to find the code again.
     */
    private void loadSpinnerData(){
        String Sql = "select cpcodcpt,cpnomcpt from taconcep where cpcptcea='S' order by cpnomcpt";
        List<String> labels = msincro.CargaCombo(context,Sql);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, labels);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
    }
    /**
     * Prints the saved voucher given its code, using one of three paths chosen by
     * mGlobales.sImpresora. "sdk" buffers lines in the Printer2 singleton and prints them with
     * startPrint. "InnerPrinter" sends each line over the connection opened by the click handler
     * and then closes it. Any other value is used as the printer's Bluetooth address. An
     * IOException is only logged, so the caller goes on to its dialog or finish regardless.
     */
    private void imprimir(String sTiquete){
        try {
            if (mGlobales.sImpresora.equals("sdk")) {
                Printer2 print = Printer2.getInstance();
                SQLiteDatabase bDespa = admin.getWritableDatabase();
                // The header shows the company flagged emdefemp='S', and the first such row is
                // used. If none is flagged, the header lines are skipped.
                String Sql = "select emcodemp,emnomemp from taempresa where  emdefemp='S' ";
                Cursor fEmpre = bDespa.rawQuery(Sql, null);
                if (fEmpre.moveToFirst()) {
                    print.appendTextEntity2(new TextEntity(fEmpre.getString(1), null, true, null));
                    print.appendTextEntity2(new TextEntity("Nit. " + fEmpre.getString(0), null, false, null));
                    print.appendTextEntity2(new TextEntity("----------------------------------------------", null, false, null));
                    print.appendTextEntity2(new TextEntity(mGlobales.sNomAge, null, false, null));
                }
                print.appendTextEntity2(new TextEntity("----------------------------------------------", null, false, null));
                ///Datos del comprobante
                Sql = "select   cecodceg,cefecceg,cecodope,cecodage,cecodter,cenomter,ceplaveh,cecodveh,cedesceg,ceestceg,ceestexp,cecodtur,dccodcpt,printf('%.0f',dcveldce) as dcveldce,cpnomcpt from tacomegra,taconcep where dccodcpt = cpcodcpt and  cecodceg = ? ";
                Cursor fTique = bDespa.rawQuery(Sql, new String[]{sTiquete});
                if (fTique.moveToFirst()) {
                    print.appendTextEntity2(new TextEntity("Comprobante No. " + fTique.getString(0), null, true, null));
                    print.appendTextEntity2(new TextEntity("Fecha.          " + fTique.getString(1), null, false, null));
                    print.appendTextEntity2(new TextEntity("----------------------------------------------", null, false, null));
                    print.appendTextEntity2(new TextEntity("Placa.          " + fTique.getString(6), null, false, null));
                    print.appendTextEntity2(new TextEntity("Interno.        " + fTique.getString(7), null, true, null));
                    print.appendTextEntity2(new TextEntity("----------------------------------------------", null, false, null));
                    print.appendTextEntity2(new TextEntity("Cédula.         " + fTique.getString(4), null, false, null));
                    print.appendTextEntity2(new TextEntity("Nombre.         ", null, false, null));
                    print.appendTextEntity2(new TextEntity(fTique.getString(5), null, false, null));
                    print.appendTextEntity2(new TextEntity("----------------------------------------------", null, false, null));
                    print.appendTextEntity2(new TextEntity("Concepto.       " + fTique.getString(14), null, false, null));
                    print.appendTextEntity2(new TextEntity("Valor.          " + fTique.getString(13), null, true, null));
                    print.appendTextEntity2(new TextEntity("Observaciones.", null, false, null));
                    print.appendTextEntity2(new TextEntity(fTique.getString(8), null, false, null));
                    print.appendTextEntity2(new TextEntity("----------------------------------------------", null, false, null));
                    print.appendTextEntity2(new TextEntity("   ", null, true, null));
                    print.appendTextEntity2(new TextEntity(mGlobales.sMensaje, null, true, null));
                    print.appendTextEntity2(new TextEntity("----------------------------------------------", null, false, null));
                    print.appendTextEntity2(new TextEntity("   ", null, true, null));
                    print.appendTextEntity2(new TextEntity("Elaborado. ", null, true, null));
                    print.appendTextEntity2(new TextEntity(mGlobales.sNombreSys, null, true, null));
                    print.appendTextEntity2(new TextEntity("   ", null, true, null));
                    print.appendTextEntity2(new TextEntity("   ", null, true, null));
                    print.appendTextEntity2(new TextEntity("   ", null, true, null));
                }
                // Printing starts even when no voucher row was found, so only the header lines are
                // printed.
                print.startPrint();
            } else if (mGlobales.sImpresora.equals("InnerPrinter")) {
                // Lines are sent one at a time through imp. The connection was opened in the click
                // handler before saving.
                SQLiteDatabase bDespa = admin.getWritableDatabase();
                String Sql = "select emcodemp,emnomemp from taempresa where  emdefemp='S' ";
                Cursor fEmpre = bDespa.rawQuery(Sql, null);
                if (fEmpre.moveToFirst()) {
                    imp.sendData(context, fEmpre.getString(1));
                    imp.sendData(context, "Nit. " + fEmpre.getString(0));
                    imp.sendData(context, "Agencia." + mGlobales.sNomAge );
                }
                //////Imprime los datos del comprobante ///////
                imp.sendData(context, "          COMPROBANTE");
                imp.sendData(context, "-------------------------------");
                String Sql1 = "select   cecodceg,cefecceg,cecodope,cecodage,cecodter,cenomter,ceplaveh,cecodveh,cedesceg,ceestceg,ceestexp,cecodtur,dccodcpt,printf('%.0f',dcveldce) as dcveldce,cpnomcpt from tacomegra,taconcep where dccodcpt = cpcodcpt and  cecodceg = ? ";
                Cursor fTique = bDespa.rawQuery(Sql1, new String[]{sTiquete});
                if (fTique.moveToFirst()) {
                    imp.sendData(context, "Comprobante No. " + fTique.getString(0));
                    imp.sendData(context, "Fecha." + fTique.getString(1));
                    imp.sendData(context, "-------------------------------");
                    imp.sendData(context, "Placa. " + fTique.getString(6));
                    imp.sendData(context, "Interno. " + fTique.getString(7));
                    imp.sendData(context, "-------------------------------");
                    imp.sendData(context, "Cédula. " + fTique.getString(4));
                    imp.sendData(context, "Nombre. " + fTique.getString(5));
                    imp.sendData(context, "-------------------------------");
                    imp.sendData(context, "Concepto." + fTique.getString(14));
                    imp.sendData(context, "Valor.       " + fTique.getString(13));
                    imp.sendData(context, "-------------------------------");
                    imp.sendData(context, "Observaciones.");
                    imp.sendData(context, fTique.getString(8));
                    imp.sendData(context, "-------------------------------");
                    imp.sendData(context, mGlobales.sMensaje);
                    imp.sendData(context, "-------------------------------");
                    imp.sendData(context, "Elaborado. ");
                    imp.sendData(context, mGlobales.sNombreSys);
                    imp.sendData(context, "   ");
                    imp.sendData(context, "   ");
                    imp.sendData(context, "   ");
                }
                // Closing here ends the connection opened before saving, so each print in this
                // path is tied to that one open.
                imp.closeBT(context);
            } else {
                // Each call makes a new BluetoothPrinter, connects to the configured address,
                // prints and disconnects. Lines are written with explicit "\n" endings.
                BluetoothPrinter bluetoothPrinter = new BluetoothPrinter();
                String printerAddress = mGlobales.sImpresora;  // Dirección MAC de la impresora
                bluetoothPrinter.connectPrinter(printerAddress);
                SQLiteDatabase bDespa = admin.getWritableDatabase();
                Cursor fEmpre = bDespa.rawQuery("select emcodemp,emnomemp from taempresa where  emdefemp='S' ", null);
                if (fEmpre.moveToFirst()) {
                    bluetoothPrinter.printText(fEmpre.getString(1) + "\n");
                    bluetoothPrinter.printText("Nit. " + fEmpre.getString(0)+ "\n");
                    bluetoothPrinter.printText("Agencia." + mGlobales.sNomAge+ "\n");
                    bluetoothPrinter.printText("--------------------------------\n");
                }
                //////Imprime los datos del comprobante ///////
                bluetoothPrinter.printText("          COMPROBANTE\n");
                bluetoothPrinter.printText("--------------------------------\n");
                String Sql = "select   cecodceg,cefecceg,cecodope,cecodage,cecodter,cenomter,ceplaveh,cecodveh,cedesceg,ceestceg,ceestexp,cecodtur,dccodcpt,printf('%.0f',dcveldce) as dcveldce,cpnomcpt from tacomegra,taconcep where dccodcpt = cpcodcpt and  cecodceg = ? ";
                Cursor fTique = bDespa.rawQuery(Sql, new String[]{sTiquete});
                if (fTique.moveToFirst()) {
                    bluetoothPrinter.printText("Comprobante No. " + fTique.getString(0)+ "\n");
                    bluetoothPrinter.printText("Fecha." + fTique.getString(1)+ "\n");
                    bluetoothPrinter.printText("--------------------------------\n");
                    bluetoothPrinter.printText("Placa. " + fTique.getString(6)+ "\n");
                    bluetoothPrinter.printText("Interno. " + fTique.getString(7)+ "\n");
                    bluetoothPrinter.printText("--------------------------------\n");
                    bluetoothPrinter.printText("Cedula. " + fTique.getString(4)+ "\n");
                    bluetoothPrinter.printText("Nombre. " + fTique.getString(5)+ "\n");
                    bluetoothPrinter.printText("--------------------------------\n");
                    bluetoothPrinter.printText("Concepto." + fTique.getString(14)+ "\n");
                    bluetoothPrinter.printText("Valor.       " + fTique.getString(13)+ "\n");
                    bluetoothPrinter.printText("--------------------------------\n");
                    bluetoothPrinter.printText("Observaciones.\n");
                    bluetoothPrinter.printText(fTique.getString(8)+ "\n");
                    bluetoothPrinter.printText("--------------------------------\n");
                    bluetoothPrinter.printText(mGlobales.sMensaje+ "\n");
                    bluetoothPrinter.printText("--------------------------------\n");
                    bluetoothPrinter.printText("Elaborado. \n");
                    bluetoothPrinter.printText(mGlobales.sNombreSys+ "\n");
                    bluetoothPrinter.printText("   \n");
                    bluetoothPrinter.printText("   \n");
                    bluetoothPrinter.printText("   \n");
                }

                // Desconectar la impresora
                bluetoothPrinter.disconnectPrinter();
            }
        } catch (IOException ex) {
            // The error is only written to the stack trace and is not shown to the user.
            ex.printStackTrace();
        }
    }
    /**
     * Builds "code-plate" entries sorted by vehicle code, the format the listeners and the save
     * step split at the first hyphen. The list is also written to standard output.
     */
    private void loadVehiculo(){
        String Sql = "select veplaveh,vecodveh || '-' || veplaveh as interno from tavehicu order by vecodveh";
        List<String> labels = msincro.CargaCombo(context,Sql);
        System.out.println(labels.toString());
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.activity_dropdown, labels);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerint.setAdapter(dataAdapter);
    }
    /**
     * Fills the ID and name from the driver linked to the given plate through tadecove. If several
     * drivers match, the first by first name is used. If none match, both fields are cleared.
     */
    private void loadConductor(String Placa){
        SQLiteDatabase bDespa = admin.getWritableDatabase();
        //Buscaremos el conductor del vehiculo
        String Sql = "select cocodcon, conomcon || ' ' || coapecon AS nombre from taconduc,tadecove where cocodcon = cvcodcon and cvplaveh = ? order by conomcon";
        Cursor fEmpre = bDespa.rawQuery(Sql, new String[]{Placa});
        if (fEmpre.moveToFirst()) {
            // Setting the ID first fires the ID watcher, which writes a passenger name or clears
            // the field. The next line then replaces that name with the driver's full name, so
            // this order matters.
            tCedula.setText(fEmpre.getString(0));
            tNombre.setText(fEmpre.getString(1));
        } else{
            // Clearing the ID also fires the watcher, which looks up an empty ID before the name
            // is cleared here.
            tCedula.setText("");
            tNombre.setText("");
        }
    }
}
