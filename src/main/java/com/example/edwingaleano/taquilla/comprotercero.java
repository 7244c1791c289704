/*
 * Records a voucher (comprobante) issued to a third party and prints it. onCreate shows today's
 * date and the next voucher number for the agency in mGlobales.sAgencia, loads the concept list,
 * and wires up a save button plus a watcher on the ID field that fills in the person's name from
 * tapasaje. On save, the handler checks the printer when the setting is "InnerPrinter", validates
 * the voucher number and concept, adds the person to tapasaje if absent, resolves the concept
 * code, inserts one tacomegrt row and prints through clsImprimirReportes. The private imprimir
 * method lays out a receipt for one of three printer modes selected by mGlobales.sImpresora. All
 * database access goes through the one AdminSQLiteOpenHelper field, and session values come from
 * static fields of mGlobales.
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
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.edwingaleano.taquilla.utils.BluetoothUtil;
import com.example.edwingaleano.taquilla.utils.SunmiPrintHelper;
import com.evretec.smartposapi.printer.Printer2;
import com.evretec.smartposapi.printer.TextEntity;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Field initialisers run in the order written, so context is already set to this when admin is
 * built two lines below; moving admin above context would hand the helper a null context.
 */
public class comprotercero extends AppCompatActivity {
    Context context=this;
    Button btnGuardar;
    Spinner spinner;
    Spinner spinnerCon;
    AutoCompleteTextView spinnerint;
    TextView tCompro,tTotal,tFecha,tHora,tDescrip;
    EditText tValor,tCedula,tNombre;
    /**
     * imp is used only by the save handler, to find and open the printer before anything is
     * written; msincro is used only to turn the concept query into spinner labels.
     */
    impresion imp = new impresion();
    mSincronizar msincro = new mSincronizar();
    /**
     * Every database read and write in this activity opens its connection from this one helper, on
     * the "administracion" database at version 1.
     */
    AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);
    /**
     * Builds the form, computes the voucher number once at creation, and registers the save and
     * ID-lookup listeners; nothing is written until the button is pressed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comprotercero);


        //get the current date using the Date class:
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The text shown here is what gets stored as cefecceg, in year-month-day form with a
        // four-digit year and hyphens, so it stays the date the screen was opened, not the date of
        // saving.
        Date date = new Date();
        String fecha = dateFormat.format(date);

        btnGuardar=(Button)findViewById(R.id.bRegistrar);
        spinner = (Spinner) findViewById(R.id.sCncepto);
        tCompro=(TextView) findViewById(R.id.tCompro);
        tFecha=(TextView) findViewById(R.id.tFecha);
        tValor=(EditText) findViewById(R.id.tValor);
        tCedula=(EditText) findViewById(R.id.tCedula);
        tNombre=(EditText) findViewById(R.id.tNombre);
        tDescrip=(EditText) findViewById(R.id.tObserva);


        //Aplicando el formato a la fecha y loa mostrar en el TextView
        tFecha.setText(fecha);
        // The date and voucher number are locked against editing because the save step reads them
        // straight back from these views; any user edit would change the stored key and date.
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
        //Asignanbdo Numero de comprobante para ser almacenad y Mostrado
        SQLiteDatabase bdpara = admin.getWritableDatabase();
        //Leyendo el ultimo comprobante de la agencia
        Cursor fParam = bdpara.rawQuery("select cecodceg from tacomegrt where cecodage ='"+mGlobales.sAgencia+"' order by cecodceg desc ", null);
        // Only the first row is read: the query sorts by cecodceg descending, so that row holds
        // the highest existing number for this agency.
        if (fParam.moveToFirst()) {
            // The highest cecodceg of this agency plus one becomes the next voucher number, so
            // stored values must parse as a Long; a non-numeric value throws here and onCreate
            // fails.
            Long myNum = Long.parseLong(fParam.getString(0));
            // For example, a stored highest value of "1050" becomes the displayed number "1051".
            String valor = Long.toString(myNum+1);

            tCompro.setText(valor);

        }else{
            // When the agency has no earlier voucher, the configured starting number is shown as
            // given, without adding one; if that setting is empty, the save step later stops on
            // the empty-number check.
            tCompro.setText(mGlobales.sNumIniEgr);
             }


        spinner.setFocusable(true);
        spinner.setFocusableInTouchMode(true);
        //Cargando Spinner de Conceptos
        loadSpinnerData();

        // On each press the handler runs these steps in order: printer check, disable button,
        // validate, upsert person, resolve concept, insert voucher, print, then confirm. Every
        // early exit re-enables the button so the user can try again.
        btnGuardar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                try{


                    //Validando impresora
                    if(mGlobales.sImpresora.length() > 0 && mGlobales.sImpresora.equals("InnerPrinter")){
                        // Printer availability is checked only for the "InnerPrinter" setting, and
                        // both findBT and openBT must succeed; if either fails, nothing has been
                        // written yet, so returning here leaves the database unchanged.
                        if (!imp.findBT(context)) {
                            final AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                            dlgAlert.setMessage("Impresora no Disponible");
                            dlgAlert.setTitle("Ejemplo Soft. Modulo de Taquillas");
                            dlgAlert.setPositiveButton("OK", null);
                            dlgAlert.setCancelable(true);
                            dlgAlert.create().show();
                            btnGuardar.setEnabled(true);
                            return;
                        }
                        if (!imp.openBT(context)) {
                            final AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                            dlgAlert.setMessage("Impresora no Disponible");
                            dlgAlert.setTitle("Ejemplo Soft. Modulo de Taquillas");
                            dlgAlert.setPositiveButton("OK", null);
                            dlgAlert.setCancelable(true);
                            dlgAlert.create().show();
                            btnGuardar.setEnabled(true);
                            return;
                        }
                     }
                    //Desabilitando el Boton
                    btnGuardar.setEnabled(false);
                    // This connection serves the lookups and both inserts below and is closed
                    // after the voucher insert.
                    SQLiteDatabase bd = admin.getWritableDatabase();
                    //Codigo del concepto
                    String concepto ="";
                    //Validando campos requeridos
                    int x = tCompro.length();
                    // The number can be empty only when no earlier voucher exists and the starting
                    // number in mGlobales.sNumIniEgr is empty.
                    if (x == 0){
                        final AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                        dlgAlert.setMessage("No se encuentra numero de Comprobante");
                        dlgAlert.setTitle("Ejemplo Soft. Modulo de Taquillas");
                        dlgAlert.setPositiveButton("OK", null);
                        dlgAlert.setCancelable(true);
                        dlgAlert.create().show();
                        btnGuardar.setEnabled(true);
                        return;
                    }
                    //Validando Concepto
                    if (spinner.getSelectedItemPosition()== Spinner.INVALID_POSITION){
                        // A spinner that has items selects one by default, so INVALID_POSITION in
                        // practice means the concept list loaded empty.
                        final AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                        dlgAlert.setMessage("No se ha Seleccionado e Concepto");
                        dlgAlert.setTitle("Ejemplo Soft. Modulo de Taquillas");
                        dlgAlert.setPositiveButton("OK", null);
                        dlgAlert.setCancelable(true);
                        dlgAlert.create().show();
                        btnGuardar.setEnabled(true);
                        return;
                    }
                    //Validando si exite pasajero
                    Cursor fDespa = bd.rawQuery("select panompas from tapasaje where pacodpas = ? ",new String[]{tCedula.getText().toString()});
                    // A person is added only when no tapasaje row has this exact ID; an existing
                    // row keeps its stored name even if a different name was typed. An empty ID is
                    // looked up and inserted like any other value.
                    if (!fDespa.moveToFirst()) {
                        ContentValues registrop = new ContentValues();
                        registrop.put("pacodpas",tCedula.getText().toString());
                        registrop.put("panompas",tNombre.getText().toString());
                        bd.insert("tapasaje", null, registrop);
                    }
                    //Consultando Concepto
                    String Texto=spinner.getItemAtPosition(spinner.getSelectedItemPosition()).toString();
                    // The selected label is matched back to its code by exact cpnomcpt text; with
                    // no match, concepto stays the empty string and that is what gets stored in
                    // dccodcpt.
                    Cursor fila=bd.rawQuery("select cpcodcpt from taconcep where cpnomcpt = ? ",new String[]{Texto});
                    if(fila.moveToFirst()){
                        concepto =fila.getString(0);
                    }

                    // The value in dcveldce is stored as the raw text from tValor, with no numeric
                    // check here. ceestceg and ceestexp always get the fixed values "A" and "N" in
                    // this screen, and the agency, operator and shift come from the session in
                    // mGlobales.
                    ContentValues registro = new ContentValues();
                    registro.put("cecodceg", tCompro.getText().toString());
                    registro.put("cefecceg", tFecha.getText().toString());
                    registro.put("cecodope", mGlobales.sUsuarioSys);
                    registro.put("cecodage", mGlobales.sAgencia);
                    registro.put("cecodter", tCedula.getText().toString());
                    registro.put("cenomter", tNombre.getText().toString());
                    registro.put("cedesceg",tDescrip.getText().toString());
                    registro.put("ceestceg", "A");
                    registro.put("ceestexp", "N");
                    registro.put("cecodtur", mGlobales.sNumTurno);
                    registro.put("dccodcpt",concepto);
                    registro.put("dcveldce", tValor.getText().toString());
                    //Insertando Registro
                    bd.insert("tacomegrt", null, registro);
                    // The database is closed before printing, so the print routine reads the new
                    // row through its own connection.
                    bd.close();

                    clsImprimirReportes ClsImprimir = new clsImprimirReportes();
                    // The voucher is printed once right after the insert, keyed by the number
                    // still shown in tCompro.
                    ClsImprimir.imprimirComprobanteTercero (tCompro.getText().toString(),context);

                    //Mensage de Exito
                    final AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                    dlgAlert.setMessage("Presione OK para  continuar");
                    dlgAlert.setTitle("Ejemplo Soft. Modulo de Taquillas");
                    dlgAlert.setCancelable(true);
                    dlgAlert.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Pressing OK prints the same voucher a second time and then
                                    // closes the screen. Because the dialog is cancelable,
                                    // dismissing it without OK skips both the second print and
                                    // finish, and leaves the button disabled.
                                    ClsImprimir.imprimirComprobanteTercero (tCompro.getText().toString(),context);
                                    finish();
                                    return;
                                }//Fin On Click
                            });
                    AlertDialog dialog = dlgAlert.create();
                    dialog.show();
                } catch (Exception ex) {
                    // Any exception from the steps above ends up here, including parse, database
                    // and printing errors. Whether the voucher row was already inserted depends on
                    // which step threw; the button is re-enabled either way.
                    final AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                    dlgAlert.setMessage("Error."+ex.getMessage());
                    dlgAlert.setTitle("Reporte el error al administrador");
                    dlgAlert.setPositiveButton("OK", null);
                    dlgAlert.setCancelable(true);
                    dlgAlert.create().show();
                    btnGuardar.setEnabled(true);
                    return;
                }
            }
        });
       // fin mandando a Funcion de salvar
        //Analisando nombre de pasajero existente.
        tCedula.addTextChangedListener(new TextWatcher(){
            // Only afterTextChanged does any work; the other two callbacks must exist for
            // TextWatcher and are left empty.
            public void beforeTextChanged(CharSequence s, int start,int count, int after){
            }
            public void onTextChanged(CharSequence s, int start, int before,int count){
            }
            // The name is filled in on every keystroke in the ID field, using the same exact-ID
            // match as the save step; with no match the name is cleared.
            public void afterTextChanged(Editable s){
                //Verificando si el pasajero exite

                SQLiteDatabase bDespa = admin.getWritableDatabase();
                // The lookup reads the field's current text rather than s; both hold the same
                // content at this point.
                Cursor fDespa = bDespa.rawQuery("select panompas from tapasaje where pacodpas = ? ", new String[]{tCedula.getText().toString()});
                if (fDespa.moveToFirst()) {
                    tNombre.setText(fDespa.getString(0));
                 }
                else{
                    // Clearing on a miss means a name typed before the ID is wiped as soon as the
                    // ID changes, so the ID has to be entered first.
                    tNombre.setText("");
                 }
            }
        });

        //Fin revisando pasajero existente
    }


    /**
     * Fills the concept spinner with concepts whose cpcptcet flag is 'S', ordered by name. The
     * save step matches the selected label against cpnomcpt, so each label produced by CargaCombo
     * must equal a concept name for the code lookup to succeed.
     */
    private void loadSpinnerData() {

        String Sql = "select cpcodcpt,cpnomcpt from taconcep where cpcptcet='S' order by cpnomcpt";
        List<String> labels = msincro.CargaCombo(context, Sql);
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String> (this,android.R.layout.simple_spinner_item, labels);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
    }
    /**
     * Picks the layout by mGlobales.sImpresora: "sdk" uses the Printer2 singleton, "InnerPrinter"
     * uses SunmiPrintHelper, and any other value is treated as the address of a Bluetooth printer.
     */
    private void imprimir(String sTiquete){
        if(mGlobales.sImpresora.equals("sdk")){
            // Entities appended to this singleton are printed together when startPrint runs at the
            // end of this branch.
            Printer2 print = Printer2.getInstance();
            SQLiteDatabase bDespa = admin.getWritableDatabase();
            //Texto de encabezado
            //Datos de la eempresa
            String  Sql = "select emcodemp,emnomemp from taempresa where  emdefemp='S' ";
            // The header comes from the first company row flagged emdefemp='S'; with no such row,
            // the header lines are skipped and printing continues.
            Cursor fEmpre = bDespa.rawQuery(Sql, null);
            if (fEmpre.moveToFirst()) {
                print.appendTextEntity2(new TextEntity(fEmpre.getString(1),null,true,null));
                print.appendTextEntity2(new TextEntity("Nit. "+fEmpre.getString(0),null,false,null));
                print.appendTextEntity2(new TextEntity("----------------------------------------------",null,false,null));
                print.appendTextEntity2(new TextEntity(mGlobales.sNomAge,null,false,null));
            }

            print.appendTextEntity2(new TextEntity("----------------------------------------------",null,false,null));
            //De acuerdo el numero de tiqet halamos datos
            String Sql1 = "select ticodtiq,tivaltiq,tinumpue,tinompas,ticedpas,cinomciu,titottiq,tifectiq,ticoddep from tatiquet,taciudad where ticodciu = cicodciu and  ticodtiq ='"+sTiquete+"' ";
            // In this branch sTiquete is matched against ticodtiq in tatiquet, joined to taciudad
            // for the destination name. Column 8 (ticoddep) then drives the dispatch lookup below.
            Cursor fTique = bDespa.rawQuery(Sql1, null);
            if (fTique.moveToFirst()) {
                print.appendTextEntity2(new TextEntity("Tiquete No.     "+fTique.getString(0)+" Despacho."+fTique.getString(8),null,false,null));
                print.appendTextEntity2(new TextEntity("Fecha - Hora    "+fTique.getString(7),null,false,null));
                //Leyendo el despacho del tiquete
                Sql1 = "select dpplaveh,dpcodveh,runomrut from tadespac,taruta where dpcodrut = rucodrut and dpcoddep ='"+fTique.getString(8)+"' ";
                // Vehicle and route lines are printed only when the dispatch joins to a route;
                // otherwise the receipt goes straight to the passenger section.
                Cursor fDespa = bDespa.rawQuery(Sql1, null);
                if (fDespa.moveToFirst()) {
                    print.appendTextEntity2(new TextEntity("Interno.        "+fDespa.getString(1),null,true,null));
                    print.appendTextEntity2(new TextEntity("Placa.          "+fDespa.getString(0),null,false,null));
                    print.appendTextEntity2(new TextEntity("Ruta.           "+fDespa.getString(2),null,false,null));
                }
                print.appendTextEntity2(new TextEntity("----------------------------------------------",null,false,null));
                print.appendTextEntity2(new TextEntity("Cédula.         "+fTique.getString(4),null,false,null));
                print.appendTextEntity2(new TextEntity("Nombre.         ",null,false,null));
                print.appendTextEntity2(new TextEntity(fTique.getString(3),null,false,null));
                print.appendTextEntity2(new TextEntity("----------------------------------------------",null,false,null));
                print.appendTextEntity2(new TextEntity("Destino.        "+ fTique.getString(5),null,true,null));
                print.appendTextEntity2(new TextEntity("----------------------------------------------",null,false,null));
                print.appendTextEntity2(new TextEntity("Cantidad.       "+fTique.getString(2),null,false,null));
                // The stored unit value and total must parse as int, or NumberFormatException is
                // thrown out of this method. Formatting uses the device's default locale, so 15000
                // prints as "15,000" in an English locale and as "15.000" in many others.
                int valor = Integer.parseInt(fTique.getString(1));
                String sValor =NumberFormat.getInstance().format(valor);
                print.appendTextEntity2(new TextEntity("Valor Unitario. "+sValor,null,false,null));
                int total = Integer.parseInt(fTique.getString(6));
                String sTotal =NumberFormat.getInstance().format(total);
                print.appendTextEntity2(new TextEntity("Total.                "+sTotal,null,true,null));
                print.appendTextEntity2(new TextEntity("----------------------------------------------",null,false,null));
                print.appendTextEntity2(new TextEntity("   ",null,true,null));
                print.appendTextEntity2(new TextEntity(mGlobales.sMensaje,null,true,null));
                print.appendTextEntity2(new TextEntity("----------------------------------------------",null,false,null));
                print.appendTextEntity2(new TextEntity("   ",null,true,null));
                print.appendTextEntity2(new TextEntity("Elaborado. ",null,true,null));
                print.appendTextEntity2(new TextEntity(mGlobales.sNombreSys,null,true,null));
                print.appendTextEntity2(new TextEntity("   ",null,true,null));
                print.appendTextEntity2(new TextEntity("   ",null,true,null));
                print.appendTextEntity2(new TextEntity("   ",null,true,null));
            }
            // startPrint runs even when no ticket row was found, in which case only the header and
            // separator are printed.
            print.startPrint();

        }else if(mGlobales.sImpresora.equals("InnerPrinter")){
            // testFont stays null, so the helper's default font is used.
            String testFont = null;
            SQLiteDatabase bDespa = admin.getWritableDatabase();
            //Texto de encabezado
            //Datos de la eempresa
            String  Sql = "select emcodemp,emnomemp from taempresa where  emdefemp='S' ";
            Cursor fEmpre = bDespa.rawQuery(Sql, null);
            // When BluetoothUtil.isBlueToothPrinter is set, the company query still runs but
            // nothing at all is printed in this branch.
            if(!BluetoothUtil.isBlueToothPrinter) {
                //Imprimir encabezado
                if (fEmpre.moveToFirst()) {
                    SunmiPrintHelper.getInstance().printText(fEmpre.getString(1) + "\n", 24, true, false, testFont);
                    SunmiPrintHelper.getInstance().printText("Nit. " + fEmpre.getString(0) + "\n", 24, true, false, testFont);
                    SunmiPrintHelper.getInstance().printText("Agencia." + mGlobales.sNomAge + "\n", 24, true, false, testFont);
                    SunmiPrintHelper.getInstance().printText("--------------------------------\n", 24, false, false, testFont);
                }
                //Dibujando cuerpo del tiquete
                SunmiPrintHelper.getInstance().printText("          COMPROBANTE\n", 24, true, false, testFont);
                SunmiPrintHelper.getInstance().printText("--------------------------------\n", 24, false, false, testFont);
                //De acuerdo el numero de tiqet halamos datos
                String Sql1 = "select   cecodceg,cefecceg,cecodope,cecodage,cecodter,cenomter" +
                        ",cedesceg,ceestceg,ceestexp,cecodtur" +
                        ",dccodcpt,printf('%.0f',dcveldce) as dcveldce,cpnomcpt from tacomegrt,taconcep where dccodcpt = cpcodcpt and  cecodceg ='" + sTiquete + "' ";
                // printf('%.0f') rounds the stored value to a whole number, so 12500.6 prints as
                // "12501" and 12500 as "12500". Because of the join on dccodcpt, a voucher saved
                // with an empty concept code returns no row, and only the header is printed.
                Cursor fTique = bDespa.rawQuery(Sql1, null);
                if (fTique.moveToFirst()) {
                    // Column indexes follow the select list: 0 number, 1 date, 4 ID, 5 name, 6
                    // description, 11 formatted value, 12 concept name.
                    SunmiPrintHelper.getInstance().printText("Comprobante No. " + fTique.getString(0) + "\n", 24, true, false, testFont);
                    SunmiPrintHelper.getInstance().printText("Fecha." + fTique.getString(1) + "\n", 24, true, false, testFont);
                    SunmiPrintHelper.getInstance().printText("--------------------------------\n", 24, false, false, testFont);
                    SunmiPrintHelper.getInstance().printText("Cedula. " + fTique.getString(4) + "\n", 24, true, false, testFont);
                    SunmiPrintHelper.getInstance().printText("Nombre. " + fTique.getString(5) + "\n", 24, true, false, testFont);
                    SunmiPrintHelper.getInstance().printText("--------------------------------\n", 24, false, false, testFont);
                    SunmiPrintHelper.getInstance().printText("Concepto." + fTique.getString(12) + "\n", 24, true, false, testFont);
                    SunmiPrintHelper.getInstance().printText("Valor.       " + fTique.getString(11) + "\n", 24, true, false, testFont);
                    SunmiPrintHelper.getInstance().printText("--------------------------------\n", 24, false, false, testFont);
                    SunmiPrintHelper.getInstance().printText("Observaciones.\n", 24, true, false, testFont);
                    SunmiPrintHelper.getInstance().printText(fTique.getString(6) + "\n", 24, true, false, testFont);
                    SunmiPrintHelper.getInstance().printText("--------------------------------\n", 24, false, false, testFont);
                    SunmiPrintHelper.getInstance().printText(mGlobales.sMensaje + "\n", 24, true, false, testFont);
                    SunmiPrintHelper.getInstance().printText("--------------------------------\n", 24, false, false, testFont);

                    //Nombre del cajero o vendedor
                    SunmiPrintHelper.getInstance().printText("Elaborado.\n", 24, true, false, testFont);
                    SunmiPrintHelper.getInstance().printText(mGlobales.sNombreSys + "\n", 24, true, false, testFont);
                    SunmiPrintHelper.getInstance().printText("   \n", 24, false, false, testFont);
                    SunmiPrintHelper.getInstance().printText("   \n", 24, false, false, testFont);
                    SunmiPrintHelper.getInstance().printText("   \n", 24, false, false, testFont);
                    // The three blank lines and the paper feed push the printed text past the tear
                    // edge.
                    SunmiPrintHelper.getInstance().feedPaper();

                }
            }
        }else{
            // For this branch, mGlobales.sImpresora holds the printer address itself and is passed
            // as-is to connectPrinter.
            BluetoothPrinter bluetoothPrinter = new BluetoothPrinter();
            String printerAddress = mGlobales.sImpresora;
            bluetoothPrinter.connectPrinter(printerAddress);
            SQLiteDatabase bDespa = admin.getWritableDatabase();
            //Texto de encabezado
            //Datos de la eempresa
            String  Sql = "select emcodemp,emnomemp from taempresa where  emdefemp='S' ";
            Cursor fEmpre = bDespa.rawQuery(Sql, null);
            //Imprimir encabezado
            if (fEmpre.moveToFirst()) {
                bluetoothPrinter.printText(fEmpre.getString(1) + "\n");
                bluetoothPrinter.printText("Nit. " + fEmpre.getString(0) + "\n");
                bluetoothPrinter.printText("Agencia." + mGlobales.sNomAge + "\n");
                bluetoothPrinter.printText("--------------------------------\n");
            }
            //Dibujando cuerpo del tiquete
            bluetoothPrinter.printText("          COMPROBANTE\n");
            bluetoothPrinter.printText("--------------------------------\n");
            //De acuerdo el numero de tiqet halamos datos
            String Sql1 = "select   cecodceg,cefecceg,cecodope,cecodage,cecodter,cenomter" +
                    ",cedesceg,ceestceg,ceestexp,cecodtur" +
                    ",dccodcpt,printf('%.0f',dcveldce) as dcveldce,cpnomcpt from tacomegrt,taconcep where dccodcpt = cpcodcpt and  cecodceg ='" + sTiquete + "' ";
            // Same query and columns as the "InnerPrinter" branch, so the same rounding and join
            // rules apply to what gets printed.
            Cursor fTique = bDespa.rawQuery(Sql1, null);
            if (fTique.moveToFirst()) {
                bluetoothPrinter.printText("Comprobante No. "+fTique.getString(0)+"\n");
                bluetoothPrinter.printText("Fecha."+fTique.getString(1)+"\n");
                bluetoothPrinter.printText("--------------------------------\n");
                bluetoothPrinter.printText("Cedula. "+fTique.getString(4)+"\n");
                bluetoothPrinter.printText("Nombre. "+fTique.getString(5)+"\n");
                bluetoothPrinter.printText("--------------------------------\n");
                bluetoothPrinter.printText("Concepto."+fTique.getString(12)+"\n");
                bluetoothPrinter.printText("Valor.       "+fTique.getString(11)+"\n");
                bluetoothPrinter.printText("--------------------------------\n");
                bluetoothPrinter.printText("Observaciones.\n");
                bluetoothPrinter.printText(fTique.getString(6)+"\n");
                bluetoothPrinter.printText("--------------------------------\n");
                bluetoothPrinter.printText(mGlobales.sMensaje+"\n");
                bluetoothPrinter.printText("--------------------------------\n");

                //Nombre del cajero o vendedor
                bluetoothPrinter.printText("Elaborado. \n");
                bluetoothPrinter.printText(mGlobales.sNombreSys+"\n");
                bluetoothPrinter.printText("   \n");
                bluetoothPrinter.printText("   \n");
                bluetoothPrinter.printText("   \n");

            }
            // The connection is closed after the body whether or not a voucher row was found.
            bluetoothPrinter.disconnectPrinter();
        }

    }
}
