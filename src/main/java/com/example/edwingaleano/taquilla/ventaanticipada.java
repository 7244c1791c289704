/*
 * Runs the advance-sale ticket screen: it checks that the operator's open shift is dated today,
 * fills the agency, route, tariff-type, destination and document-type spinners from the local
 * SQLite database, and records a sold ticket in tatiquet. Each spinner selection is turned back
 * into a code held in a field (CodRut, CodTti, Codciu, CodClaDoc). The route and tariff-type codes
 * together decide which destinations are listed, and the chosen destination puts its fare into the
 * value field. When the document-number field loses focus, the passenger is filled from the local
 * table or, failing that, from a remote query whose rows are cached locally. Saving validates the
 * form, inserts the passenger if new, writes one ticket row or two for a round-trip type, prints
 * when a printer is configured and closes the screen.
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
 * State lives in fields that the listeners registered in onCreate read and write; the code fields
 * start null and are set only when a spinner listener finds a matching row.
 */
public class ventaanticipada extends AppCompatActivity
{

    Spinner sRuta,sTipDoc;
    TextView tFecha,tTiquete,tVenta,tTotal;
    EditText tCantidad,tValor,tCedula,tNombre,tDV,tCorreo;
    Button btnGuardar,bCancelar,bCorreo;
    /**
     * Held at construction so the database helper below, the dialogs and the anonymous listeners
     * can all use the activity as their Context.
     */
    Context context = this;
    Spinner spinnerTar,spinnerDes,sAgencia;
    /**
     * Supplies the spinner label lists through CargaCombo and the text-length measure used by the
     * save checks.
     */
    mSincronizar msincro = new mSincronizar();
    /**
     * Opens the local database named administracion at version 1; every local query in this class
     * goes through this helper, and each handler asks it for a writable database again.
     */
    AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);
    impresion imp = new impresion();
    /**
     * CodTti and Codciu hold the tariff-type and destination-city codes resolved from the selected
     * spinner items; loadDestino, loadTarifa and the save handler read them as they stand at that
     * moment.
     */
    String CodTti,Codciu;
    /**
     * sTarifaIni receives the fare each time loadTarifa finds a tariff row.
     */
    int sVendidos,sTarifaIni;
    /**
     * CodRut is the route code set by the route listener; CodClaDoc is the document-class code
     * written on a newly inserted passenger row.
     */
    String CodRut,CodClaDoc;
    private ImageView mImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ventaanticipada);
        bCorreo    = (Button) findViewById(R.id.bCorreo);
        btnGuardar  = (Button) findViewById(R.id.bRegistrar);
        bCancelar  = (Button) findViewById(R.id.bCancelar);
        spinnerTar = (Spinner)findViewById(R.id.sTipTiq);
        spinnerDes = (Spinner)findViewById(R.id.sDestino);
        tFecha     = (TextView) findViewById(R.id.tFecha);
        tTiquete   = (TextView) findViewById(R.id.tTiquete);
        sAgencia   = (Spinner)findViewById(R.id.sAgencia);
        sRuta      = (Spinner)findViewById(R.id.sRuta);
        tVenta     = (TextView) findViewById(R.id.tVenta);
        tCantidad  = (EditText) findViewById(R.id.tCantidad);
        tValor     = (EditText) findViewById(R.id.tValor);
        tTotal     = (TextView) findViewById(R.id.tTotal);
        tCedula    = (EditText) findViewById(R.id.tCedula);
        tNombre    = (EditText) findViewById(R.id.tNombre);
        mImageView = (ImageView) findViewById(R.id.bc_image);
        sTipDoc    = (Spinner)findViewById(R.id.sTipDoc);
        tDV        = (EditText) findViewById(R.id.tDV);
        tCorreo    = (EditText) findViewById(R.id.tCorreo);
        // Quantity starts at 1, so as soon as a fare is loaded the total equals that fare.
        tCantidad.setText("1");
        // The shift check compares plain strings, so tufectur must be stored in this same
        // yyyy-MM-dd form; the saved tickets use the same pattern for tifectiq.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        String fecha =dateFormat.format(date);
        String FechaTurno="";
        SQLiteDatabase bd = admin.getWritableDatabase();
        // Reads the date of the operator's open shift (tuesttur 'A'). With no open shift
        // FechaTurno stays empty, which never equals today's date, so the screen is blocked
        // exactly as for a shift from another day.
        Cursor filaNomCaj = bd.rawQuery("select tufectur from taturnos where tuesttur ='A' and tucodope ='"+mGlobales.sUsuarioSys+"' " , null);
        if (filaNomCaj.moveToFirst())
        {
            FechaTurno = filaNomCaj.getString(0);
        }
        filaNomCaj.close();
        bd.close();
        // Sales are blocked while the open shift belongs to another day
        if (!fecha.equals(FechaTurno))
        {
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
            dlgAlert.setMessage("La fecha del turno es diferente a la fecha del sistema, cierre turno para continuar");
            dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
            dlgAlert.setPositiveButton("OK",null);
            dlgAlert.setCancelable(true);
            dlgAlert.create().show();
            // The early return skips everything below, so the spinners are never filled, no
            // listeners are attached and the save button stays disabled.
            btnGuardar.setEnabled(false);
            return;
        }
        // Date, ticket number, sale and total are display-only: code sets their text and the user
        // cannot focus or type into them.
        tFecha.setFocusable(false);tFecha.setClickable(false);
        tFecha.setFocusableInTouchMode(false);tFecha.setEnabled(false);tFecha.setKeyListener(null);
        tTiquete.setFocusable(false);tTiquete.setClickable(false);
        tTiquete.setFocusableInTouchMode(false);tTiquete.setEnabled(false);tTiquete.setKeyListener(null);
        tVenta.setFocusable(false);tVenta.setClickable(false);
        tVenta.setFocusableInTouchMode(false);tVenta.setEnabled(false);tVenta.setKeyListener(null);
        tTotal.setFocusable(false);tTotal.setClickable(false);
        tTotal.setFocusableInTouchMode(false);tTotal.setEnabled(false);tTotal.setKeyListener(null);
        SQLiteDatabase bdpara = admin.getWritableDatabase();
        // Proposes the next ticket number for this agency by taking the first row of the
        // descending order and adding one, e.g. 1045 becomes 1046. A stored number that does not
        // parse as an int throws here. With no tickets for the agency yet, the configured starting
        // number mGlobales.sNumIniTiq is shown.
        Cursor fParam = bdpara.rawQuery("select ticodtiq from tatiquet where ticodage ='"+ mGlobales.sAgencia+"' order by ticodtiq desc " , null);
        if (fParam.moveToFirst())
        {
            int myNum = Integer.parseInt(fParam.getString(0));
            String valor = Integer.toString(myNum + 1);
            tTiquete.setText(valor);
        }
        else
        {
            tTiquete.setText(mGlobales.sNumIniTiq);
        }
        SQLiteDatabase bDespa = admin.getWritableDatabase();
        spinnerTar.setFocusable(true);
        spinnerTar.setFocusableInTouchMode(true);
        // The spinners are filled before the initial tariff-type selection below, because getIndex
        // searches only the items the adapter holds at that moment.
        loadSpinnerAgencia();
        loadSpinnerData();
        loadSpinnerDctos();
        // Preselects the tariff type of the vehicle assigned to the current dispatch
        // mGlobales.sNumeroDespa; when no vehicle row joins to that dispatch, the default
        // mGlobales.stipoTiq is looked up instead. A value not found among the items leaves
        // position 0 selected.
        Cursor ftti = bDespa.rawQuery("select vecodtti from tadespac,tavehicu where dpplaveh = veplaveh and dpcoddep ='"+ mGlobales.sNumeroDespa+"'  " , null);
        if (ftti.moveToFirst())
        {
            spinnerTar.setSelection(getIndex(spinnerTar, ftti.getString(0)));
        }
        else
        {
            spinnerTar.setSelection(getIndex(spinnerTar, mGlobales.stipoTiq));
        }
        // The agency item is mapped back to its agcodage code; loadRutas then decides whether the
        // route spinner is refilled.
        sAgencia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent, View view, int pos,long id)
            {
                SQLiteDatabase bDespa = admin.getWritableDatabase();
                Cursor fDespa = bDespa.rawQuery("select agcodage from taagenci where agnomage ='"+parent.getItemAtPosition(pos).toString()+"' ", null);
                if (fDespa.moveToFirst())
                {
                    loadRutas(fDespa.getString(0));
                }
            }
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
        // Route selection stores CodRut and reloads the destinations using whatever CodTti holds
        // at that moment.
        sRuta.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent, View view, int pos,long id)
            {
                SQLiteDatabase bDespa = admin.getWritableDatabase();
                Cursor fDespa = bDespa.rawQuery("select rucodrut from taruta where runomrut ='"+parent.getItemAtPosition(pos).toString()+"' ", null);
                if (fDespa.moveToFirst())
                {
                    CodRut = fDespa.getString(0);
                    loadDestino(CodTti);
                }
            }
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
        // Tariff-type selection stores CodTti and reloads the destinations for that type together
        // with the current route code.
        spinnerTar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent, View view, int pos,long id)
            {
                SQLiteDatabase bDespa = admin.getWritableDatabase();
                Cursor fDespa = bDespa.rawQuery("select ttcodtti from tatiptiq where ttnomtti ='"+parent.getItemAtPosition(pos).toString()+"' ", null);
                if (fDespa.moveToFirst())
                {
                    CodTti = fDespa.getString(0);
                    loadDestino(fDespa.getString(0));
                }
            }
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
        // Destination selection stores the city code and calls loadTarifa, whose change to the
        // value field also recomputes the total through the value watcher.
        spinnerDes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent, View view, int pos,long id)
            {
                SQLiteDatabase bDespa = admin.getWritableDatabase();
                Cursor fDespa = bDespa.rawQuery("select cicodciu from taciudad where cinomciu ='"+parent.getItemAtPosition(pos).toString()+"' ", null);
                if (fDespa.moveToFirst())
                {
                    Codciu = fDespa.getString(0);
                    loadTarifa();
                }
            }
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
        // Choosing a document type recomputes the check digit from the current document number and
        // stores the class code used when a new passenger row is inserted.
        sTipDoc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent, View view, int pos,long id)
            {
                int sDv=calcularDigitoVerificacion(tCedula.getText().toString());
                tDV.setText(String.valueOf(sDv));
                SQLiteDatabase bDespa = admin.getWritableDatabase();
                Cursor fDespa = bDespa.rawQuery("select cdcoddco from tacladoc where cdnomdco ='"+parent.getItemAtPosition(pos).toString()+"' ", null);
                if (fDespa.moveToFirst())
                {
                    CodClaDoc = fDespa.getString(0);
                }
            }
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
        // Fills the e-mail field with the preset address held in mGlobales.sTCE.
        bCorreo.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                System.out.println(mGlobales.sTCE);
                tCorreo.setText(mGlobales.sTCE);
            }
        });
        // Save runs its checks in a fixed order and stops at the first failure with a dialog;
        // after that it inserts the passenger if needed, writes the ticket rows, prints and
        // finishes, all on the UI thread.
        btnGuardar.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                try
                {
                    // Disabled before any check so a repeated tap cannot start a second save;
                    // every early return and the catch block turn it back on.
                    btnGuardar.setEnabled(false);
                    // The pattern test comes before the emptiness test further down, so an empty
                    // e-mail field is reported here as an invalid address.
                    if (!isEmailValid(tCorreo.getText().toString()))
                    {
                        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                        dlgAlert.setMessage("Correo Invalido");
                        dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                        dlgAlert.setPositiveButton("OK", null);
                        dlgAlert.setCancelable(true);
                        dlgAlert.create().show();
                        btnGuardar.setEnabled(true);
                        return;
                    }
                    // Printer availability matters only when a printer name is configured; with an
                    // empty name the sale goes on without printing.
                    if (mGlobales.sImpresora.length() > 0)
                    {
                        if (!mGlobales.bluetoothPrinter.isBluetoothPrinterAvailable(mGlobales.sImpresora))
                        {
                            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                            dlgAlert.setMessage("Impresora no Disponible");
                            dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                            dlgAlert.setPositiveButton("OK", null);
                            dlgAlert.setCancelable(true);
                            dlgAlert.create().show();
                            btnGuardar.setEnabled(true);
                            return;
                        }
                    }
                    // A document number whose measured length is below 6 is rejected with the same
                    // message as a missing name.
                    int x = msincro.longitudTexto(tCedula);
                    if (x < 6)
                    {
                        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                        dlgAlert.setMessage("No se ha digitado pasajero");
                        dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                        dlgAlert.setPositiveButton("OK", null);
                        dlgAlert.setCancelable(true);
                        dlgAlert.create().show();
                        btnGuardar.setEnabled(true);
                        return;
                    }
                    // The check digit is recomputed from the final document number so that a new
                    // passenger row stores the digit matching it.
                    int sDv=calcularDigitoVerificacion(tCedula.getText().toString());
                    tDV.setText(String.valueOf(sDv));
                    // A name measured under 6 characters also counts as no passenger entered.
                    if (msincro.longitudTexto(tNombre) < 6)
                    {
                        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                        dlgAlert.setMessage("No se ha digitado pasajero");
                        dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                        dlgAlert.setPositiveButton("OK", null);
                        dlgAlert.setCancelable(true);
                        dlgAlert.create().show();
                        btnGuardar.setEnabled(true);
                        return;
                    }
                    x = msincro.longitudTexto(tCorreo);
                    if (x == 0)
                    {
                        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                        dlgAlert.setMessage("No se ha digitado el Correo");
                        dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                        dlgAlert.setPositiveButton("OK", null);
                        dlgAlert.setCancelable(true);
                        dlgAlert.create().show();
                        btnGuardar.setEnabled(true);
                        return;
                    }
                    // The ticket number is checked for presence only; a non-numeric value would
                    // still be written to the row.
                    x = tTiquete.length();
                    if (x == 0)
                    {
                        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                        dlgAlert.setMessage("No se encuentra numero de Tiquete");
                        dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                        dlgAlert.setPositiveButton("OK", null);
                        dlgAlert.setCancelable(true);
                        dlgAlert.create().show();
                        btnGuardar.setEnabled(true);
                        return;
                    }
                    x = msincro.longitudTexto(tCantidad);
                    if (x == 0)
                    {
                        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                        dlgAlert.setMessage("No se ha digitado la Cantidad");
                        dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                        dlgAlert.setPositiveButton("OK", null);
                        dlgAlert.setCancelable(true);
                        dlgAlert.create().show();
                        btnGuardar.setEnabled(true);
                        return;
                    }
                    x = msincro.longitudTexto(tValor);
                    if (x == 0)
                    {
                        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                        dlgAlert.setMessage("No se ha digitado el Valor");
                        dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                        dlgAlert.setPositiveButton("OK", null);
                        dlgAlert.setCancelable(true);
                        dlgAlert.create().show();
                        btnGuardar.setEnabled(true);
                        return;
                    }
                    // A null CodTti or Codciu makes trim() throw, and the catch block below shows
                    // that error instead of these messages.
                    x = CodTti.trim().length();
                    if (x == 0)
                    {
                        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                        dlgAlert.setMessage("No se ha Seleccionado Tarifa");
                        dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                        dlgAlert.setPositiveButton("OK", null);
                        dlgAlert.setCancelable(true);
                        dlgAlert.create().show();
                        btnGuardar.setEnabled(true);
                        return;
                    }
                    x = Codciu.trim().length();
                    if (x == 0)
                    {
                        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                        dlgAlert.setMessage("No se ha Seleccionado la Ciudad");
                        dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                        dlgAlert.setPositiveButton("OK", null);
                        dlgAlert.setCancelable(true);
                        dlgAlert.create().show();
                        btnGuardar.setEnabled(true);
                        return;
                    }
                    // Entered value must lie between the minimum fare and 200% of the fare
                    SQLiteDatabase bDespa = admin.getWritableDatabase();
                    String Sql = "select tavaltar,taeditar,tamintar from tatarifa,taciudad where tacodciu = cicodciu and tacodrut ='" + CodRut + "' and tacodtti ='" + CodTti + "' and tacodciu ='" + Codciu + "' and tacodage ='" + mGlobales.sAgencia + "' ";
                    Cursor fDespaD = bDespa.rawQuery(Sql,null);
                    if(fDespaD.moveToFirst())
                    {
                        // Worked check with tamintar 15000 and tavaltar 20000: 14000 is below the
                        // minimum and rejected; 40000 gives 40000*100/20000 = 200 and passes;
                        // 41000 gives 205 and is rejected. Integer division truncates, so 40019
                        // still yields 200. When no tariff row matches, both checks are skipped.
                        int mValorMin = Integer.parseInt(fDespaD.getString(2));
                        int mValorMax =Integer.parseInt(fDespaD.getString(0));
                        int mValor = Integer.parseInt(tValor.getText().toString());
                        int mCantidad = Integer.parseInt(tCantidad.getText().toString());
                        if(mValorMin > mValor)
                        {
                            // On rejection the total is reset to the listed fare times the
                            // quantity, e.g. 20000 * 2 = 40000, while the value field keeps the
                            // rejected entry.
                            tTotal.setText(Integer.toString(mValorMax * mCantidad));
                            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                            dlgAlert.setMessage("El Valor Digitado es inferior a la tarifa minima");
                            dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                            dlgAlert.setPositiveButton("OK", null);
                            dlgAlert.setCancelable(true);
                            dlgAlert.create().show();
                            btnGuardar.setEnabled(true);
                            return;
                        }
                        // A zero or negative value skips the percentage check; a tavaltar of 0
                        // would make the division throw, and the catch block would report it.
                        if(mValor>0)
                        {
                            int Porcentaje = (mValor * 100 / mValorMax);
                            System.out.println(Porcentaje+"");
                            if(Porcentaje>200)
                            {
                                tTotal.setText(Integer.toString(mValorMax * mCantidad));
                                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                                dlgAlert.setMessage("El Valor Digitado supera el 200% de la tarifa");
                                dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                                dlgAlert.setPositiveButton("OK", null);
                                dlgAlert.setCancelable(true);
                                dlgAlert.create().show();
                                btnGuardar.setEnabled(true);
                                return;
                            }
                        }
                    }
                    // This one handle serves the rest of the save and is closed only where the
                    // screen is finished.
                    SQLiteDatabase bd = admin.getWritableDatabase();
                    // Takes the open shift of the current operator and stores its code globally.
                    // The ticket row then records that code as its shift.
                    Cursor filaNomCaj = bd.rawQuery("select tucodtur,tucodope from taturnos where tuesttur ='A' and tucodope = ? " , new String[]{mGlobales.sUsuarioSys});
                    // If no open shift is found, mGlobales.sNumTurno keeps the value it already
                    // held, and that value is written on the ticket.
                    if (filaNomCaj.moveToFirst())
                    {
                        mGlobales.sNumTurno = filaNomCaj.getString(0);
                    }
                    filaNomCaj.close();
                    // A passenger stored with exactly this document number counts as existing. In
                    // that case no new passenger row is inserted.
                    Cursor fDespa = bd.rawQuery("select panompas from tapasaje where pacodpas = ?", new String[]{tCedula.getText().toString()});
                    // A new passenger row takes its document class from CodClaDoc, its check digit
                    // from tDV and its city from mGlobales.sCodCiuOri, the same value written as
                    // the ticket's origin.
                    if (!fDespa.moveToFirst())
                    {
                        ContentValues registrop = new ContentValues();
                        registrop.put("pacodpas", tCedula.getText().toString());
                        registrop.put("panompas", tNombre.getText().toString());
                        registrop.put("pacoddco",CodClaDoc);
                        registrop.put("pacodciu",mGlobales.sCodCiuOri);
                        registrop.put("padigver",tDV.getText().toString());
                        registrop.put("paemapas",tCorreo.getText().toString());
                        bd.insert("tapasaje", null, registrop);
                    }
                    // Round-trip ticket types are sold as two tickets at half value each
                    String Retorno ="N";
                    Cursor fretorno = bd.rawQuery("select ttrettti from tatiptiq where ttcodtti ='"+CodTti+"' " , null);
                    if (fretorno.moveToFirst())
                    {
                        // Worked case: value 20000, quantity 1. Setting tValor to 10000 fires the
                        // value watcher, which sets the total to 10000 * 1. The total is then
                        // parsed and written back unchanged, so both rows carry 10000 as value and
                        // total.
                        if(fretorno.getString(0).equals("S"))
                        {
                            Retorno ="S";
                            int myNum = Integer.parseInt(tValor.getText().toString());
                            myNum=myNum/2;
                            String valor = Integer.toString(myNum);
                            tValor.setText(valor);
                            myNum = Integer.parseInt(tTotal.getText().toString());
                            valor = Integer.toString(myNum);
                            tTotal.setText(valor);
                        }
                    }
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Calendar calendar = Calendar.getInstance();
                    // Fixed fields on every new row: status A, tiestexp N, ticoddep 0 and tifacele
                    // S; the shift number comes from the lookup above and the date uses the same
                    // yyyy-MM-dd pattern as the shift check.
                    ContentValues registro = new ContentValues();
                    registro.put("ticodtiq", tTiquete.getText().toString());
                    registro.put("tivaltiq", tValor.getText().toString());
                    registro.put("tinumpue", tCantidad.getText().toString());
                    registro.put("tiesttiq", "A");
                    registro.put("tinompas", tNombre.getText().toString());
                    registro.put("ticedpas", tCedula.getText().toString());
                    registro.put("ticodciu", Codciu);
                    registro.put("titottiq", tTotal.getText().toString());
                    registro.put("ticodope", mGlobales.sUsuarioSys);
                    registro.put("ticodage", mGlobales.sAgencia);
                    registro.put("tifectiq", simpleDateFormat.format(calendar.getTime()));
                    registro.put("ticodtti", CodTti);
                    registro.put("tinumtur", mGlobales.sNumTurno);
                    registro.put("tiestexp", "N");
                    registro.put("ticoddep","0");
                    registro.put("ticiuori", mGlobales.sCodCiuOri);
                    registro.put("tifacele","S");
                    bd.insert("tatiquet", null, registro);
                    // The first ticket is printed right after its row is inserted, with an empty
                    // extra message.
                    if (mGlobales.sImpresora.length() > 0)
                    {
                        clsImprimirReportes ClsImprimir = new clsImprimirReportes();
                        ClsImprimir.imprimirTiquete(tTiquete.getText().toString(),mGlobales.sAgencia,context,"");
                    }
                    // One-way sales close the handle and finish here; finish() does not leave the
                    // method, so the check below is what keeps the return branch from running.
                    if(!Retorno.equals("S"))
                    {
                        bd.close();
                        finish();
                    }
                    if(Retorno.equals("S"))
                    {
                        // Return ticket: next number, with origin and destination swapped
                        Cursor fParam = bd.rawQuery("select ticodtiq from tatiquet where ticodage ='"+ mGlobales.sAgencia+"' order by ticodtiq desc " , null);
                        // Repeats the numbering query after the first insert, so the return ticket
                        // takes the number after the outbound one, e.g. 1046 then 1047.
                        if (fParam.moveToFirst())
                        {
                            int myNum = Integer.parseInt(fParam.getString(0));
                            String valor = Integer.toString(myNum + 1);
                            tTiquete.setText(valor);
                        }
                        else
                        {
                            tTiquete.setText(mGlobales.sNumIniTiq);
                        }
                        ContentValues registro2 = new ContentValues();
                        registro2.put("ticodtiq", tTiquete.getText().toString());
                        registro2.put("tivaltiq", tValor.getText().toString());
                        registro2.put("tinumpue", tCantidad.getText().toString());
                        registro2.put("tiesttiq", "A");
                        registro2.put("tinompas", tNombre.getText().toString());
                        registro2.put("ticedpas", tCedula.getText().toString());
                        // Origin and city are swapped relative to the first row: this row's city
                        // is sCodCiuOri and its origin is the chosen destination Codciu.
                        registro2.put("ticodciu", mGlobales.sCodCiuOri);
                        registro2.put("titottiq", tTotal.getText().toString());
                        registro2.put("ticodope", mGlobales.sUsuarioSys);
                        registro2.put("ticodage", mGlobales.sAgencia);
                        registro2.put("tifectiq", simpleDateFormat.format(calendar.getTime()));
                        registro2.put("ticodtti", CodTti);
                        registro2.put("tinumtur", mGlobales.sNumTurno);
                        registro2.put("tiestexp", "N");
                        registro2.put("ticoddep","0");
                        registro2.put("ticiuori", Codciu);
                        registro2.put("tifacele","S");
                        bd.insert("tatiquet", null, registro2);
                        // The second ticket is printed only after the operator confirms the
                        // dialog, and that confirmation also closes the database and finishes the
                        // screen.
                        if (mGlobales.sImpresora.length() > 0)
                        {
                            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                            dlgAlert.setMessage("Presione OK para  continuar");
                            dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                            dlgAlert.setCancelable(true);
                            dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    String sMensaje="";
                                    // The footer printed on the return ticket is chosen by the
                                    // client code in mGlobales.scodCli.
                                    if (mGlobales.scodCli.equals("COI")) sMensaje="ATENCION !\nESTE TIQUETE ES EL UNICO DOCUMENTO VALIDO PARA REALIZAR SU RETORNO. PRESENTALO JUNTO CON TU CEDULA";
                                    else sMensaje="TIQUETE RETORNO VALIDO 30 DIAS";
                                    clsImprimirReportes ClsImprimir = new clsImprimirReportes();
                                    ClsImprimir.imprimirTiquete(tTiquete.getText().toString(),mGlobales.sAgencia,context,sMensaje);
                                    bd.close();
                                    finish();
                                }
                            });
                            AlertDialog dialog = dlgAlert.create();
                            dialog.show();
                        }
                    }
                }
                catch(Exception ex)
                {
                    // Any exception ends here with its message and re-enables the button; rows
                    // inserted before the failure are not rolled back.
                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                    dlgAlert.setMessage("Error." + ex.getMessage());
                    dlgAlert.setTitle("Reporte el error al administrador");
                    dlgAlert.setPositiveButton("OK", null);
                    dlgAlert.setCancelable(true);
                    dlgAlert.create().show();
                    btnGuardar.setEnabled(true);
                }
            }
        });
        bCancelar.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Leaves the screen without saving anything.
                finish();
            }
        });
        // Both watchers keep total = value × quantity, e.g. 15000 and 2 give 30000; if either
        // field is empty or not an integer the total shows 0.
        tCantidad.addTextChangedListener(new TextWatcher()
        {
            public void  beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s)
            {
                String Cantidad =tCantidad.getText().toString();
                String Valor =tValor.getText().toString();
                try
                {
                    int mValor = Integer.parseInt(Valor);
                    int mCantidad = Integer.parseInt(Cantidad);
                    Valor=Integer.toString(mValor * mCantidad);
                    tTotal.setText(Valor);
                }
                catch (NumberFormatException e)
                {
                    tTotal.setText("0");
                }
            }
        });
        // Same calculation as the quantity watcher; it also runs when code sets the value, as
        // loadTarifa and the round-trip halving do.
        tValor.addTextChangedListener(new TextWatcher()
        {
            public void  beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s)
            {
                String Cantidad =tCantidad.getText().toString();
                String Valor =tValor.getText().toString();
                try
                {
                    int mValor = Integer.parseInt(Valor);
                    int mCantidad = Integer.parseInt(Cantidad);
                    Valor=Integer.toString(mValor * mCantidad);
                    tTotal.setText(Valor);
                }
                catch (NumberFormatException e)
                {
                    tTotal.setText("0");
                }
            }
        });
        // The fields are re-enabled on every focus change, so the lock for the default customer
        // lasts only until the document field is focused again.
        tCedula.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            public void onFocusChange(View v, boolean hasFocus)
            {
                tNombre.setEnabled(true);
                tDV.setEnabled(true);
                tCorreo.setEnabled(true);
                sTipDoc.setEnabled(true);
                if (!hasFocus)
                {
                    SQLiteDatabase bDespa = admin.getWritableDatabase();
                    // A local match on the exact document number fills name, check digit and
                    // e-mail, and selects the document type by its cdnomdco name.
                    Cursor fDespa = bDespa.rawQuery("select pacodpas,panompas,cdnomdco,pacodciu,padigver,paemapas from tapasaje,tacladoc where pacoddco = cdcoddco and pacodpas = ?", new String[]{tCedula.getText().toString()});
                    if (fDespa.moveToFirst())
                    {
                        tNombre.setText(fDespa.getString(1));
                        tDV.setText(fDespa.getString(4));
                        tCorreo.setText(fDespa.getString(5));
                        sTipDoc.setSelection(getIndex(sTipDoc,fDespa.getString(2)));
                    }
                    else
                    {
                        // With no local match, the fields are cleared and the check digit computed
                        // before the server is queried.
                        tNombre.setText("");
                        tDV.setText("");
                        tCorreo.setText("");
                        int sDv=calcularDigitoVerificacion(tCedula.getText().toString());
                        tDV.setText(String.valueOf(sDv));
                        // Passenger not stored locally: look it up on the server and cache it
                        String []datos = new String[6];
                        String user=mGlobales.login;
                        String password=mGlobales.password;
                        String puerto="3306";
                        String ip=mGlobales.Ip;
                        String baseDatos=mGlobales.bd;
                        // The typed number passes through escaparLiteralSql before it is placed
                        // inside the quoted literal.
                        String Sql="select pacodpas,panompas,pacoddco,pacodciu,padigver,paemapas,cdnomdco from tapasaje,tacladoc where pacoddco = cdcoddco and pacodpas ='"+escaparLiteralSql(tCedula.getText().toString())+"'";
                        System.out.println(Sql);
                        // The connection settings and query go to DbConsulta in this slot order:
                        // address, port, database, user, password, query.
                        datos[0]=ip;
                        datos[1]=puerto;
                        datos[2]=baseDatos;
                        datos[3]=user;
                        datos[4]=password;
                        datos[5]=Sql;
                        try
                        {
                            // get() makes the UI thread wait until the background query finishes;
                            // on success the rows are read from the shared mGlobales.resultSet.
                            // Any failure is ignored, leaving the cleared fields and the computed
                            // check digit.
                            boolean Respuesta = new DbConsulta().execute(datos).get();
                            if (Respuesta)
                            {
                                // A separate helper and handle are opened for the cache inserts
                                // and closed after the loop.
                                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);
                                SQLiteDatabase bd = admin.getWritableDatabase();
                                // Each returned row is cached in tapasaje and shown in the form,
                                // so with several rows the last one stays on screen.
                                while (mGlobales.resultSet.next())
                                {
                                    String pacodpas=mGlobales.resultSet.getObject("pacodpas").toString();
                                    String panompas=mGlobales.resultSet.getObject("panompas").toString();
                                    String pacoddco=mGlobales.resultSet.getObject("pacoddco").toString();
                                    String pacodciu=mGlobales.resultSet.getObject("pacodciu").toString();
                                    String padigver=mGlobales.resultSet.getObject("padigver").toString();
                                    String paemapas=mGlobales.resultSet.getObject("paemapas").toString();
                                    ContentValues registro = new ContentValues();
                                    registro.put("pacodpas", pacodpas);
                                    registro.put("panompas", panompas);
                                    registro.put("pacoddco", pacoddco);
                                    registro.put("pacodciu", pacodciu);
                                    registro.put("padigver", padigver);
                                    registro.put("paemapas", paemapas);
                                    bd.insert("tapasaje", null, registro);
                                    tNombre.setText(mGlobales.resultSet.getObject("panompas").toString());
                                    tDV.setText(mGlobales.resultSet.getObject("padigver").toString());
                                    tCorreo.setText(mGlobales.resultSet.getObject("paemapas").toString());
                                    sTipDoc.setSelection(getIndex(sTipDoc,mGlobales.resultSet.getObject("cdnomdco").toString()));
                                }
                                bd.close();
                            }
                        }
                        catch (Exception e)
                        {
                        }
                    }
                    // The default customer's data cannot be edited
                    if (tCedula.getText().toString().equals(mGlobales.sClienteDefecto))
                    {
                        tNombre.setEnabled(false);
                        tDV.setEnabled(false);
                        tCorreo.setEnabled(false);
                        sTipDoc.setEnabled(false);
                    }
                }
            }
        });
        // Setting the default customer, then taking and dropping focus, runs the listener's
        // lost-focus path, which fills the form for that customer and locks its fields.
        tCedula.setText(mGlobales.sClienteDefecto);
        tCedula.requestFocus();
        tCedula.clearFocus();
    }

    /**
     * Fills the agency spinner with the labels msincro.CargaCombo builds from this query; the
     * agency listener maps the chosen item back to agcodage.
     */
    private void loadSpinnerAgencia()
    {
        String Sql ="select agcodage,agnomage from taagenci order by agnomage";
        List<String> labels = msincro.CargaCombo(context, Sql);
        ArrayAdapter<String> dataAdapter;
        dataAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, labels);
        // Drop down layout style
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        // attaching data adapter to spinner
        sAgencia.setAdapter(dataAdapter);
    }

    /**
     * Routes are loaded only when the chosen agency code equals the operator's agency
     * mGlobales.sAgencia; for any other agency the route spinner keeps the items it had.
     */
    private void loadRutas(String sAngenciaSelec)
    {
        if (sAngenciaSelec.equals(mGlobales.sAgencia))
        {
            String Sql = "select rucodrut,runomrut from taruta order by runomrut";
            List<String> labels = msincro.CargaCombo(context, Sql);
            ArrayAdapter<String> dataAdapter;
            dataAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, labels);
            // Drop down layout style
            dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            // attaching data adapter to spinner
            sRuta.setAdapter(dataAdapter);
        }
    }

    /**
     * Tariff-type items ordered by name; the tariff listener turns the chosen one into ttcodtti.
     */
    private void loadSpinnerData()
    {
        String Sql ="select ttcodtti,ttnomtti from tatiptiq order by ttnomtti";
        List<String> labels = msincro.CargaCombo(context, Sql);
        ArrayAdapter<String> dataAdapter;
        dataAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, labels);
        // Drop down layout style
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        // attaching data adapter to spinner
        spinnerTar.setAdapter(dataAdapter);
    }

    /**
     * Document-type items; getIndex later selects one by the cdnomdco text of a stored passenger.
     */
    private void loadSpinnerDctos()
    {
        String Sql ="select cdcoddco,cdnomdco from tacladoc order by cdnomdco";
        List<String> labels = msincro.CargaCombo(context, Sql);
        ArrayAdapter<String> dataAdapter;
        dataAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, labels);
        // Drop down layout style
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        // attaching data adapter to spinner
        sTipDoc.setAdapter(dataAdapter);
    }

    /**
     * Lists only cities that have a fare row for the current route, the given tariff type and the
     * operator's agency.
     */
    private void loadDestino(String Valor)
    {
        String Sql = "select cicodciu,cinomciu from tatarifa,taciudad where tacodciu = cicodciu and tacodrut ='"+CodRut+"' and tacodtti ='"+Valor+"' and tacodage ='"+ mGlobales.sAgencia+"'order by cinomciu";
        List<String> labels = msincro.CargaCombo(context, Sql);
        ArrayAdapter<String> dataAdapter;
        dataAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, labels);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerDes.setAdapter(dataAdapter);
    }

    /**
     * Reads tavaltar and taeditar for the current route, tariff type, city and agency; with no
     * matching row the value field and its editability stay as they were.
     */
    private void loadTarifa()
    {
        String Sql = "select tavaltar,taeditar from tatarifa,taciudad where tacodciu = cicodciu and tacodrut ='"+CodRut+"' and tacodtti ='"+CodTti+"' and tacodciu ='"+Codciu+"' and tacodage ='"+ mGlobales.sAgencia+"' ";
        SQLiteDatabase bDespa = admin.getWritableDatabase();
        Cursor fDespa = bDespa.rawQuery(Sql,null);
        if(fDespa.moveToFirst())
        {
            // The value field is editable only when the fare allows it
            if (fDespa.getString(1).equals("N"))
            {
                tValor.setFocusable(false);tValor.setClickable(false);
                tValor.setFocusableInTouchMode(false);tValor.setEnabled(false);
            }
            else
            {
                tValor.setFocusable(true);tValor.setClickable(true);
                tValor.setFocusableInTouchMode(true);tValor.setEnabled(true);
            }
            // A non-numeric fare throws NumberFormatException here; the setText that follows fires
            // the value watcher and recomputes the total.
            sTarifaIni=Integer.parseInt(fDespa.getString(0));
            tValor.setText(fDespa.getString(0));
        }
    }

    /**
     * Doubles backslashes first, then single quotes, so the text can sit inside a quoted SQL
     * literal: ab'c becomes ab''c.
     */
    private static String escaparLiteralSql(String valor)
    {
        return valor.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Returns the position of the last item equal to myString, or 0 when none matches, so a
     * missing name quietly selects the first item. Example: items [A, B, A] and A give 2.
     */
    private int getIndex(Spinner spinner, String myString)
    {
        int index = 0;
        for (int i=0;i<spinner.getCount();i++)
        {
            if (spinner.getItemAtPosition(i).equals(myString))
            {
                index = i;
            }
        }
        return index;
    }

    /**
     * Weighted modulo-11 check digit over at most the last 15 characters of nit. Example '123':
     * 3*3 + 2*7 + 1*13 = 36, 36 % 11 = 3, 11 - 3 = 8. An empty string sums to 0 and returns 0.
     */
    public int calcularDigitoVerificacion(String nit)
    {
        int[] pesos = {3, 7, 13, 17, 19, 23, 29, 37, 41, 43, 47, 53, 59, 67, 71};
        int suma = 0;
        int longitud = nit.length();
        for (int i = 0; i < longitud && i < pesos.length; i++)
        {
            // Reads characters from the end, so the weight at index 0 always goes with the last
            // character; characters beyond the last weight are left out. Character.getNumericValue
            // returns -1 for characters with no numeric value, and that -1 enters the sum.
            int digito = Character.getNumericValue(nit.charAt(longitud - 1 - i));
            suma += digito * pesos[i];
        }
        // A remainder of 0 gives 11 and maps to 0, a remainder of 1 gives 10 and maps to 1, and
        // any other remainder r returns 11 - r.
        int residuo = suma % 11;
        int digitoVerificacion = 11 - residuo;
        if (digitoVerificacion == 11)
        {
            return 0;
        }
        else if (digitoVerificacion == 10)
        {
            return 1;
        }
        else
        {
            return digitoVerificacion;
        }
    }

    public static boolean isEmailValid(String email)
    {
        String emailRegex = "^[A-Za-z](.*)([@])(.+)(\\.)(.+)";
        Pattern pattern = Pattern.compile(emailRegex);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }
}
