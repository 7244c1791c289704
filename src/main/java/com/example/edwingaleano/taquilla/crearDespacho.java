/*
 * Builds and saves one dispatch row in tadespac from a screen of route, vehicle and driver
 * choices. onCreate first checks that the user's open shift in taturnos is dated today; only then
 * does it lock the date, time and number fields, compute the next dispatch number for the agency,
 * fill the route list and attach the listeners. Picking a route reloads the vehicle suggestions,
 * and picking a vehicle reloads the drivers linked to its plate. The extra button instead loads
 * one driver by ID. The save button turns the shown labels back into codes through lookups,
 * inserts the row and closes the screen.
 */
package com.example.edwingaleano.taquilla;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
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

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class crearDespacho extends AppCompatActivity {

    /**
     * Set during construction so the database helper below and the dialogs built inside listeners
     * can use the activity as their context.
     */
    Context context = this;
    mSincronizar msincro = new mSincronizar();
    Spinner spinner;
    AutoCompleteTextView spinnerint;
    Spinner spinnerCon;
    Button btnGuardar, btn_Abrir_Popup, btn_Cerrar;
    Button tMas;
    TextView tDespacho,tFecha,tHora,tDescrip;
    EditText  tNombre,tCedula;
    LayoutInflater layoutInflater;
    PopupWindow popupWindow;
    View popupView;
    /**
     * One helper for the local database named administracion at version 1; every query and the
     * insert on this screen open their connection through it.
     */
    AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crear_despacho);
        // Date and time are taken once, when the screen opens, and those are the values the saved
        // row records, not the moment Save is pressed.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dateFormath = new SimpleDateFormat("HH:mm:ss");
        Date date = new Date();
        String fecha = dateFormat.format(date);
        String hora = dateFormath.format(date);
        // Stays empty when the user has no shift row with tuesttur 'A', so the date check below
        // fails and saving is blocked.
        String FechaTurno = "";
        //Obtener Fecha de Turno
        SQLiteDatabase bd = admin.getWritableDatabase();
        // If several open shifts match the user, only the first returned row is read.
        Cursor filaNomCaj = bd.rawQuery(
                "select tufectur from taturnos where tuesttur ='A' and tucodope = ? ", new String[]{String.valueOf(mGlobales.sUsuarioSys)});
        if (filaNomCaj.moveToFirst()) {
            FechaTurno = filaNomCaj.getString(0);
        }
        filaNomCaj.close();
        bd.close();
        btnGuardar = (Button)findViewById(R.id.bRegistrar);
        spinner = (Spinner) findViewById(R.id.sRutas);
        spinnerint = (AutoCompleteTextView) findViewById(R.id.sInterno);
        spinnerCon = (Spinner) findViewById(R.id.sConductor);
        tDespacho = (TextView)findViewById(R.id.tDespacho);
        tDescrip = (TextView)findViewById(R.id.tObserva);
        tFecha = (TextView)findViewById(R.id.tFecha);
        tHora = (TextView)findViewById(R.id.tHora);
        tMas= (Button) findViewById(R.id.tmascond);

        //Imprimir FEcha del sistemas
        tFecha.setText(fecha);
        tHora.setText(hora);
        // Validar Dia correcto
        if  (!(fecha.equals(FechaTurno))){
            AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
            dlgAlert .setMessage("La fecha del turno es diferente a la fecha del sistema, cierre turno para continuar");
            dlgAlert .setTitle("ArcosTec. Modulo de Taquillas");
            dlgAlert .setPositiveButton("OK",null);
            dlgAlert .setCancelable(true);
            dlgAlert .create().show();
            btnGuardar.setEnabled(false);
            return;

        }
        // Date, time and number are filled by code only. Removing focus, clicks and the key
        // listener stops the user from editing values that go straight into the saved row.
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
        // Lets the user load a single driver by ID, replacing the list that a vehicle choice would
        // fill.
        tMas.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                AlertDialog.Builder alert = new AlertDialog.Builder(
                        context);

                alert.setTitle("Buscador");
                alert.setMessage("Digite la cédula del Conductor");

                final EditText input = new EditText(context);
                alert.setView(input);

                alert.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Quotes are doubled so the typed text stays inside the SQL literal
                         String Sql = "select cocodcon, conomcon || ' ' || coapecon AS nombre from taconduc where cocodcon = '"
                                     +input.getText().toString().replace("'", "''")+"' order by conomcon" ;
                        // The typed ID must equal cocodcon exactly. With no match, the driver
                        // spinner holds whatever CargaCombo returns for no rows.
                        List<String> labels = msincro.CargaCombo(context, Sql);
                        // Creating adapter for spinner
                       ArrayAdapter<String> dataAdapter = new ArrayAdapter<String> (context,  android.R.layout.simple_spinner_item, labels);
                         // Drop down layout style - list view with radio button
                         dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        // attaching data adapter to spinner
                        spinnerCon.setAdapter(dataAdapter);
                    }

                });


                alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Do nothing
                    }
                });
                alert.show();
            }
        });
        // CargarDespacho
        SQLiteDatabase bdpara = admin.getWritableDatabase();
        // The next number for this agency is the top dpcoddep by descending sort plus one; for
        // example, a top value of 1041 shows 1042. That value must parse as a long. If the agency
        // has no dispatch yet, the starting number in mGlobales.sNumIniDes is shown instead.
        Cursor fParam = bdpara.rawQuery(
                "select dpcoddep from tadespac where dpcodage = ? order by dpcoddep desc ", new String[]{String.valueOf(mGlobales.sAgencia)});

        if (fParam.moveToFirst()) {
            Long myNum = Long.parseLong(fParam.getString(0));
            myNum = myNum + 1;
            String valor = Long.toString(myNum);
            tDespacho.setText(valor);
        } else
        {
            tDespacho.setText(mGlobales.sNumIniDes);
       }
        fParam.close();

        spinner.setFocusable(true);
        spinner.setFocusableInTouchMode(true);
        // loading spinner with data from SQLite database
        loadSpinnerData();
            // Spinner click listener
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                loadVehiculo();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // A chosen suggestion is split at its first dash, so 12-ABC123 gives the plate ABC123.
        // Only drivers linked to that plate are then loaded.
        spinnerint.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {

                String Texto =  parent.getItemAtPosition(position).toString();
                String InternoN = Texto.substring(0, Texto.indexOf("-"));
                String Valor = Texto.substring(Texto.indexOf("-")+ 1) ;
                loadConductor(Valor);
            }
        });
        spinnerint.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                String Texto =parent.getItemAtPosition(pos).toString();
                String InternoN = Texto.substring(0, Texto.indexOf("-"));
                String Valor = Texto.substring(Texto.indexOf("-")+ 1) ;
                // Skips the reload when nothing follows the dash, so the driver list keeps its
                // current contents.
                if (Valor.trim().length()>0){
                    loadConductor(Valor);
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });




        btnGuardar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String conductor="";
                try {
                    // Disabled first so repeated taps cannot insert twice while this runs; each
                    // early return below turns it back on.
                    btnGuardar.setEnabled(false);
                    SQLiteDatabase bd = admin.getWritableDatabase();
                    String ruta="";
                    //validar vacios
                    if (tDespacho.length()==0){
                        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                        dlgAlert .setMessage("No se encuentra numero de despachos");
                        dlgAlert .setTitle("ArcosTec. Modulo de Taquillas");
                        dlgAlert .setPositiveButton("OK",null);
                        dlgAlert .setCancelable(true);
                        dlgAlert .create().show();
                        btnGuardar.setEnabled(true);
                        return;
                    }
                    if (mGlobales.sAgencia.length()==0){
                        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                        dlgAlert .setMessage("No se encuentra Código de agencia Reinicie el sistema");
                        dlgAlert .setTitle("ArcosTec. Modulo de Taquillas");
                        dlgAlert .setPositiveButton("OK",null);
                        dlgAlert .setCancelable(true);
                        dlgAlert .create().show();
                        btnGuardar.setEnabled(true);
                        return;
                    }
                    // INVALID_POSITION means the spinner has no selected item, which happens when
                    // its adapter is empty.
                    if (spinner.getSelectedItemPosition()==Spinner.INVALID_POSITION){
                        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                        dlgAlert .setMessage("No se ha Seleccionado la Ruta");
                        dlgAlert .setTitle("ArcosTec. Modulo de Taquillas");
                        dlgAlert .setPositiveButton("OK",null);
                        dlgAlert .setCancelable(true);
                        dlgAlert .create().show();
                        btnGuardar.setEnabled(true);
                        return;
                    }
                    if (spinnerCon.getSelectedItemPosition()==Spinner.INVALID_POSITION){
                        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                        dlgAlert .setMessage("No se ha Seleccionado el Conductor");
                        dlgAlert .setTitle("ArcosTec. Modulo de Taquillas");
                        dlgAlert .setPositiveButton("OK",null);
                        dlgAlert .setCancelable(true);
                        dlgAlert .create().show();
                        btnGuardar.setEnabled(true);
                        return;
                    }
                    // Uses the typed text rather than a list selection, so free text must still
                    // have the "code-plate" form; a missing dash leaves the plate empty, which the
                    // vehicle check below rejects.
                    String Texto =  spinnerint.getText().toString();
                    String interno = Texto.indexOf("-") < 0 ? "" : Texto.substring(0, Texto.indexOf("-"));
                    String placa = Texto.indexOf("-") < 0 ? "" : Texto.substring(Texto.indexOf("-")+ 1) ;
                    // Only the plate is checked against tavehicu. The part before the dash goes
                    // into dpcodveh exactly as typed.
                    Cursor filav = bd.rawQuery(
                            "select veplaveh from tavehicu where veplaveh = ? ", new String[]{placa});
                    if (filav.moveToFirst()){
                           placa =filav.getString(0);
                    }else
                    {
                        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                        dlgAlert .setMessage("No se ha Seleccionado el Vehículo");
                        dlgAlert .setTitle("ArcosTec. Modulo de Taquillas");
                        dlgAlert .setPositiveButton("OK",null);
                        dlgAlert .setCancelable(true);
                        dlgAlert .create().show();
                        btnGuardar.setEnabled(true);
                        return;
                    }
                    // The route label is matched back to rucodrut by name, so it must equal
                    // runomrut. With no match, ruta stays empty and the insert still runs.
                    Texto = spinner.getItemAtPosition(spinner.getSelectedItemPosition()).toString();
                    Cursor fila = bd.rawQuery(
                            "select rucodrut from taruta where runomrut = ? ", new String[]{Texto});
                    if (fila.moveToFirst()){
                        ruta =fila.getString(0);
                    }

                    Texto = spinnerCon.getItemAtPosition(spinnerCon.getSelectedItemPosition()).toString();
                    // Drivers are matched on the same name-space-surname text the driver lists
                    // build, so conomcon Ana with coapecon Ruiz matches the label Ana Ruiz. If
                    // several drivers share that text, the first code is used; if none match, an
                    // empty string is saved.
                    fila = bd.rawQuery(
                            "select cocodcon from taconduc where conomcon || ' ' || coapecon = ? ", new String[]{Texto});
                    if (fila.moveToFirst()){
                        conductor=fila.getString(0);
                    }
                    // Values come from the screen fields, the mGlobales values and the codes found
                    // above; dpestdep, dpestexp and dptipdep get fixed letters.
                    ContentValues registro = new ContentValues();
                    registro.put("dpcoddep",tDespacho.getText().toString());
                    registro.put("dpfecdep",tFecha.getText().toString());
                    registro.put("dphordep",tHora.getText().toString());
                    registro.put("dpcodveh",interno);
                    registro.put("dpcodrut",ruta);
                    registro.put("dpcodage",mGlobales.sAgencia);
                    registro.put("dpdesdep",tDescrip.getText().toString());
                    registro.put("dpcodcaj",mGlobales.sCaja);
                    registro.put("dpestdep","A");
                    registro.put("dpcodope",mGlobales.sUsuarioSys);
                    registro.put("dpcodcon",conductor);
                    registro.put("dpestexp","N");
                    registro.put("dpplaveh",placa);
                    //taturnos
                    registro.put("dpnumtur",mGlobales.sNumTurno);
                    registro.put("dptipdep","N");
                    // A failed insert throws into the catch below, which shows the error and keeps
                    // the screen open.
                    bd.insertOrThrow("tadespac", null, registro);
                    // The connection is closed before finish, once the row is stored.
                    bd.close();
                    finish();
                } catch (Exception ex) {
                    AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                    dlgAlert .setMessage("Error."+ ex.getMessage());
                    dlgAlert .setTitle("Reporte el error al administrador");
                    dlgAlert .setPositiveButton("OK",null);
                    dlgAlert .setCancelable(true);
                    dlgAlert .create().show();
                    btnGuardar.setEnabled(true);
                    return;
                }

            }
        });

    }
    /**
     * Fills the route spinner from taruta sorted by name. Its labels must equal runomrut for the
     * save handler's route lookup to find rucodrut.
     */
    private void loadSpinnerData() {
        String Sql = "select rucodrut,runomrut from taruta order by runomrut" ;
        List<String> labels = msincro.CargaCombo(context, Sql);
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,R.layout.spinner_item, labels);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);
    }
    private void loadVehiculo() {
        // Vehicle text is built as vecodveh-veplaveh, the form that the listeners and the save
        // handler split at the dash.
        String Sql = "select veplaveh,vecodveh || '-' || veplaveh as interno from tavehicu order by vecodveh" ;
        List<String> labels = msincro.CargaCombo(context, Sql);
        System.out.println(labels.toString());
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,R.layout.activity_dropdown, labels);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        // attaching data adapter to spinner
        spinnerint.setAdapter(dataAdapter);

    }
    /**
     * Lists the drivers joined to the given plate through tadecove on cvcodcon. For a plate with
     * no links, the driver spinner holds whatever CargaCombo returns for no rows.
     */
    private void loadConductor(String Placa) {
        // Quotes are doubled so the plate text stays inside the SQL literal
        String Sql = "select cocodcon, conomcon || ' ' || coapecon AS nombre from taconduc,tadecove where cocodcon = cvcodcon and cvplaveh ='"+Placa.replace("'", "''")+"' order by conomcon" ;
        List<String> labels = msincro.CargaCombo(context, Sql);
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,R.layout.spinner_item, labels);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        // attaching data adapter to spinner
         spinnerCon.setAdapter(dataAdapter);

    }

}
