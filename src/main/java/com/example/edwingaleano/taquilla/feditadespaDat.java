/*
 * Edits an existing dispatch record in tadespac. onCreate reads the dispatch whose code is in
 * mGlobales.sNumeroDespa and fills the route spinner, the "code-plate" vehicle field, the driver
 * spinner and the notes, while date and time get the current moment. Picking a route reloads the
 * vehicle list, and picking a vehicle reloads the driver spinner with the drivers linked to that
 * plate; a dialog can instead load a driver by cédula. The save button checks route, driver and
 * plate, turns the route name and driver name back into codes with lookups, and updates the row in
 * place. The screen closes only when exactly one row changed.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class feditadespaDat extends AppCompatActivity {
    TextView tDespacho,tFecha,tHora,tMas,tDescrip;
    EditText tCedula,tNombre;
    Spinner spinner,spinnerCon;
    AutoCompleteTextView spinnerint;
    Button btnGuardar,btn_Abrir_Popup,btn_Cerrar ;
    // Contexto
    Context context = this;
    /**
     * Every list on this screen is built the same way: a load method passes its SQL text to
     * CargaCombo and wraps the returned strings in an ArrayAdapter.
     */
    mSincronizar msincro = new mSincronizar();
    LayoutInflater layoutInflater;
    View popupView;
    PopupWindow popupWindow;

    /**
     * Opens the local database "administracion" at version 1 from a field initializer whose
     * context is this activity; each block that needs it opens a connection with
     * getWritableDatabase and closes it afterwards.
     */
    AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feditadespa_dat);

        // Formato de fechas
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Date is formatted as yyyy-MM-dd and time as 24-hour HH:mm:ss, both taken once when the
        // screen is created; since save writes these fields into dpfecdep and dphordep, the edited
        // record gets the moment the screen was opened, not its original date and time.
        SimpleDateFormat dateFormath = new SimpleDateFormat("HH:mm:ss");
        Date date = new Date();
        String fecha = dateFormat.format(date);
        String hora = dateFormath.format(date);

        btnGuardar = (Button) findViewById(R.id.bRegistrar);
        spinner = (Spinner)findViewById(R.id.sRutas);
        spinnerint = (AutoCompleteTextView) findViewById(R.id.sInterno);
        spinnerCon = (Spinner)findViewById(R.id.sConductor);
        tDespacho = (TextView) findViewById(R.id.tDespacho);
        tDescrip = (TextView) findViewById(R.id.tObserva);
        tFecha = (TextView) findViewById(R.id.tFecha);
        tHora = (TextView) findViewById(R.id.tHora);
        tMas = (TextView) findViewById(R.id.tmascond);
        tFecha.setText(fecha);
        tHora.setText(hora);
        // Date, time and dispatch code are made read-only (no focus, no clicks, no key listener)
        // because save copies their text straight into the record, and the dispatch code is also
        // the key of the update.
        tFecha.setFocusable(false);
        tFecha.setClickable(false);
        tFecha.setFocusableInTouchMode(false);
        tFecha.setEnabled(false);
        tFecha.setKeyListener(null);
        tHora.setFocusable(false);
        tHora.setClickable(false);
        tHora.setFocusableInTouchMode(false);
        tHora.setEnabled(false);
        tHora.setKeyListener(null);
        tDespacho.setFocusable(false);
        tDespacho.setClickable(false);
        tDespacho.setFocusableInTouchMode(false);
        tDespacho.setEnabled(false);
        tDespacho.setKeyListener(null);

        // This link asks for a driver's cédula and replaces the driver spinner's adapter with the
        // drivers whose cocodcon equals it; Cancel leaves the spinner as it was.
        tMas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AlertDialog.Builder alert = new AlertDialog.Builder(context);

                alert.setTitle("Buscador");
                alert.setMessage("Digite la cédula del Conductor");

                // Set an EditText view to get user input
                final EditText input = new EditText(context);
                alert.setView(input);

                // On Ok the typed text goes through sqlEscapeString, which wraps it in single
                // quotes and doubles any quote inside, so input such as 12'3 stays one literal in
                // the query.
                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cargar los datos al Combo directamente desde la Base de Datos del Dispositivo
                        String Sql="select cocodcon, conomcon || ' ' || coapecon AS nombre from taconduc where cocodcon = " + DatabaseUtils.sqlEscapeString(input.getText().toString()) + " order by conomcon";
                        List<String> labels = msincro.CargaCombo(context,Sql);
                        // Creando adapter para el Spinner
                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,
                                android.R.layout.simple_spinner_item, labels);
                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerCon.setAdapter(dataAdapter);
                    }
                });
                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                alert.show();
            }
        });

        // Routes must be loaded before the saved dispatch is read, because the saved route is then
        // selected by name among them.
        spinner.setFocusable(true);
        spinner.setFocusableInTouchMode(true);
        loadSpinnerData();
        // Joins the dispatch with its route and driver so names can be matched in the spinners; if
        // no row has this code, the route, vehicle, driver and notes stay empty while date and
        // time keep the current values.
        SQLiteDatabase bdpara = admin.getWritableDatabase();
        Cursor fParam= bdpara.rawQuery(
                "select dpcoddep,dpfecdep,dphordep,dpcodveh,dpcodrut,runomrut,dpcodage,dpdesdep,dpcodcon,dpplaveh,conomcon,coapecon from tadespac,taruta,taconduc  where dpcodcon = cocodcon and dpcodrut = rucodrut and dpcoddep = ? order by dpcoddep desc ", new String[]{String.valueOf(mGlobales.sNumeroDespa)});
        if (fParam.moveToFirst()) {
            tDespacho.setText(fParam.getString(0));
            // Column 5 is runomrut; the route spinner is matched by name, and a name not in the
            // list falls back to position 0.
            spinner.setSelection(obtenerPosicionItem(spinner, fParam.getString(5)));
            // Rebuilds the "code-plate" text from dpcodveh and dpplaveh, the same shape the save
            // step splits; for example 105 and ABC123 give 105-ABC123.
            spinnerint.setText(fParam.getString(3)+"-"+fParam.getString(9));
            // The driver spinner is matched by "first last" name, the same form the driver queries
            // build with conomcon || ' ' || coapecon, once the vehicle's drivers are loaded. A driver
            // found by id may not be one of them, so the saved driver is added when missing.
            loadConductor(fParam.getString(9));
            // The cast holds because loadConductor has just installed an ArrayAdapter<String> on
            // the driver spinner.
            ArrayAdapter<String> conductores = (ArrayAdapter<String>) spinnerCon.getAdapter();
            if (conductores.getPosition(fParam.getString(10)+" "+fParam.getString(11)) < 0) conductores.add(fParam.getString(10)+" "+fParam.getString(11));
            spinnerCon.setSelection(obtenerPosicionItem(spinnerCon, fParam.getString(10)+" "+fParam.getString(11)));
            tDescrip.setText(fParam.getString(7));
        }
        // Cursor and connection are closed here, before any listener runs; the listeners open
        // their own connections.
        fParam.close();
        bdpara.close();



        // En Onclick Spinner
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                // Each route selection reloads the whole vehicle list into the autocomplete field;
                // the vehicle query does not filter by route.
                loadVehiculo();

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinnerint.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen item is "code-plate", and the text after the first '-' is the plate,
                // so 105-ABC123 gives ABC123; the driver spinner is then rebuilt with that plate's
                // drivers, which drops any earlier driver choice.
                String Texto=parent.getItemAtPosition(position).toString();
                String Nombre = Texto.substring(0,Texto.indexOf("-"));
                String Valor = Texto.substring(Texto.indexOf("-")+1);
                loadConductor(Valor);
            }
        });
        // En Onclick Spinner
        spinnerint.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // A selection in the dropdown is handled like a click, with the same split and the
                // same driver reload, so both paths keep the driver spinner in step with the
                // chosen plate.
                String Texto=parent.getItemAtPosition(pos).toString();
                String Nombre = Texto.substring(0,Texto.indexOf("-"));
                String Valor = Texto.substring(Texto.indexOf("-")+1);
                loadConductor(Valor);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so a second tap can't start another save while this one runs;
                // each validation failure turns it back on before returning.
                btnGuardar.setEnabled(false);
                SQLiteDatabase bd = admin.getWritableDatabase();
                String ruta = "";
                String conductor = "";
                String Texto;
                // Validar Ruta
                if (spinner.getSelectedItemPosition() == Spinner.INVALID_POSITION) {
                    // Reached when the route spinner has no selection (INVALID_POSITION), as
                    // happens with an empty list.
                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                    dlgAlert.setMessage("No se ha Seleccionado la Ruta");
                    dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                    dlgAlert.setPositiveButton("OK", null);
                    dlgAlert.setCancelable(true);
                    dlgAlert.create().show();
                    btnGuardar.setEnabled(true);
                    return;
                }
                // Validar Conductor
                if (spinnerCon.getSelectedItemPosition() == Spinner.INVALID_POSITION) {
                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                    dlgAlert.setMessage("No se ha Seleccionado el Conductor");
                    dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                    dlgAlert.setPositiveButton("OK", null);
                    dlgAlert.setCancelable(true);
                    dlgAlert.create().show();
                    btnGuardar.setEnabled(true);
                    return;
                }
                 Texto=spinnerint.getText().toString();
                 // The field must hold "code-plate"; free text without '-' leaves the plate empty,
                 // which the vehicle check below rejects.
                 String interno = Texto.indexOf("-") < 0 ? "" : Texto.substring(0,Texto.indexOf("-"));
                 String placa = Texto.indexOf("-") < 0 ? "" : Texto.substring(Texto.indexOf("-")+1);
                // Validacmos si la placa existe
                Cursor filav = bd.rawQuery(
                        "select veplaveh from tavehicu where veplaveh = ? ", new String[]{placa});
                // The plate must exist in tavehicu, otherwise the vehicle counts as not chosen;
                // this also rejects text typed without picking from the list.
                if (filav.moveToFirst()) {
                    placa =filav.getString(0);
                    filav.close();
                }else{
                    AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                    dlgAlert.setMessage("No se ha Seleccionado el Vehículo");
                    dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                    dlgAlert.setPositiveButton("OK", null);
                    dlgAlert.setCancelable(true);
                    dlgAlert.create().show();
                    btnGuardar.setEnabled(true);
                    return;
                }

                // Consulta de la Ruta Seleccionada
                Texto=spinner.getItemAtPosition(spinner.getSelectedItemPosition()).toString();
                // The route is stored by code: the displayed name is looked up in taruta, and if
                // no name matches, ruta stays the empty string.
                Cursor fila = bd.rawQuery(
                        "select rucodrut from taruta where runomrut = ? ", new String[]{Texto});
                if (fila.moveToFirst()) {
                    ruta=fila.getString(0);
                }
                // Cerramos el cursor
                fila.close();
                // The driver label is matched against the same "first last" concatenation used to
                // build the lists; conductor stays empty when nothing matches, and when two
                // drivers share a full name the first row returned wins.
                Texto=spinnerCon.getItemAtPosition(spinnerCon.getSelectedItemPosition()).toString();
                Cursor filaco = bd.rawQuery(
                        "select cocodcon from taconduc where conomcon || ' ' || coapecon = ? ", new String[]{Texto});
                if (filaco.moveToFirst()) {
                    conductor=filaco.getString(0);
                }
                filaco.close();

                // Valores para escribir en la bd.
                ContentValues registro = new ContentValues();

                // dpcoddep is written with its current value, so the key is unchanged; agency,
                // cash box, operator and turn come from mGlobales, state goes back to A and the
                // export flag to N.
                registro.put("dpcoddep", tDespacho.getText().toString());
                registro.put("dpfecdep",tFecha.getText().toString());
                registro.put("dphordep", tHora.getText().toString());
                registro.put("dpcodveh",interno);
                registro.put("dpcodrut", ruta);
                registro.put("dpcodage",mGlobales.sAgencia);
                registro.put("dpdesdep",tDescrip.getText().toString());
                registro.put("dpcodcaj",mGlobales.sCaja);
                registro.put("dpestdep","A");
                registro.put("dpcodope",mGlobales.sUsuarioSys);
                registro.put("dpcodcon",conductor);
                registro.put("dpestexp","N");
                registro.put("dpplaveh",placa);
                registro.put("dpnumtur",mGlobales.sNumTurno);
                // The where clause matches on the dispatch code; only a count of exactly one
                // closes the database and ends the screen, and any other count just shows the
                // message.
                int cant = bd.update("tadespac", registro, "dpcoddep=" + tDespacho.getText().toString(), null);
                if (cant == 1) {
                    Toast.makeText(context, "Despacho Modificado con éxito", Toast.LENGTH_SHORT).show();
                    bd.close();
                    finish();
                }else {
                    Toast.makeText(context, "No existe Despacho", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }
    // Cargar las Rutas
    private void loadSpinnerData() {
        // Routes are listed by runomrut in alphabetical order; the save step maps the selected
        // item back to rucodrut through that name.
        String Sql="select rucodrut,runomrut from taruta order by runomrut";
        List<String> labels = msincro.CargaCombo(context,Sql);
        // Creando adapter para el Spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, labels);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
    }

    private void loadVehiculo () {
        // Every vehicle, ordered by vecodveh, with a "code-plate" label built in SQL; the
        // autocomplete suggests from these labels and the save step splits them again.
        String Sql="select veplaveh,vecodveh || '-' || veplaveh as interno from tavehicu order by vecodveh";
        List<String> labels = msincro.CargaCombo(context,Sql);
        // Creando adapter para el Spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, labels);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerint.setAdapter(dataAdapter);

    }

    private void loadConductor (String Placa) {
        // Drivers linked to the plate through tadecove (cvcodcon, cvplaveh), ordered by first name
        // and labelled "first last"; the plate is quoted by sqlEscapeString.
        String Sql="select cocodcon, conomcon || ' ' || coapecon AS nombre from taconduc,tadecove where cocodcon = cvcodcon and cvplaveh = " + DatabaseUtils.sqlEscapeString(Placa) + " order by conomcon";
        List<String> labels = msincro.CargaCombo(context,Sql);
        // Creando adapter para el Spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, labels);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCon.setAdapter(dataAdapter);

    }
    // Método que compara y retorna la posición del ítem buscado
    public static int obtenerPosicionItem(Spinner spinner, String texto) {
        //Crear una variable de tipo int para poner la posición del ítem encontrado.
        int posicion = 0;
        //Crear un ciclo for para recorrer cada una de las posiciones del ArrayAdapter.
        for (int i = 0; i < spinner.getCount(); i++) {
            //Condicional que busca si el ítem del Spinner es igual al valor buscado.
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(texto)) {
                //Obtenemos la posición solicitada.
                posicion = i;
            }
        }
        // The loop does not stop at a hit, so the last case-insensitive match wins, and 0 is
        // returned when nothing matches; with items NORTE, SUR, norte, a search for Norte gives 2
        // and a search for ESTE gives 0.
        return posicion;
    }

}
