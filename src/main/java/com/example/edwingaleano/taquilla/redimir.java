/*
 * Validates a ticket for a chosen agency and, once it is valid, hands it to listaredimir. Buscar
 * maps the agency name to its code and asks msincro.Cargatiquete to check the ticket against the
 * server. On result "1" it reads the active ticket from local tatiquet and taciudad into read-only
 * fields and enables Registrar. Registrar then stores the last validated ticket and the current
 * agency code in mGlobales and closes this screen. Result codes 2 to 6 each map to a message shown
 * in a dialog; any other value reports an undefined error.
 */
package com.example.edwingaleano.taquilla;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

public class redimir extends AppCompatActivity {
    Context context=this;
    Button btnBuscar,bRegistrar;
    Spinner sAgencia;
    mSincronizar msincro=new mSincronizar();
    AdminSQLiteOpenHelper admin=new AdminSQLiteOpenHelper(context,"administracion",null,1);
    EditText tDestino,tCantidad,tValor,tTotal,tNombre,tCedula,tTiquete;
    /**
     * Ticket code that last passed the local lookup. Registrar sends this value, not the current
     * text of tTiquete, so edits made after a search are not passed on.
     */
    String sTiqueteValidado="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redimir);

        btnBuscar = (Button) findViewById(R.id.bBuscar);
        bRegistrar = (Button) findViewById(R.id.bRegistrar);
        sAgencia=(Spinner) findViewById(R.id.sAgencia);
        tTiquete=(EditText) findViewById(R.id.tTiquete);
        tDestino=(EditText) findViewById(R.id.tDestino);
        tCantidad=(EditText) findViewById(R.id.tCantidad);
        tValor=(EditText) findViewById(R.id.tValor);
        tTotal=(EditText) findViewById(R.id.tTotal);
        tCedula=(EditText) findViewById(R.id.tCedula);
        tNombre=(EditText) findViewById(R.id.tNombre);

        // Registrar starts disabled and the detail fields are read-only; they are filled only by a
        // successful search.
        bRegistrar.setEnabled(false);
        tDestino.setEnabled(false);
        tCantidad.setEnabled(false);
        tValor.setEnabled(false);
        tTotal.setEnabled(false);
        tNombre.setEnabled(false);
        tCedula.setEnabled(false);


        loadSpinnerData();
        btnBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at the start of each search, so Registrar is only usable after the
                // lookup below succeeds again.
                bRegistrar.setEnabled(false);
                SQLiteDatabase bd = admin.getWritableDatabase();
                if (sAgencia.getSelectedItemPosition()==Spinner.INVALID_POSITION){
                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(redimir.this.context);
                    dlgAlert.setMessage("No se ha Seleccionado la Agencia");
                    dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                    dlgAlert.setPositiveButton("OK", null);
                    dlgAlert.setCancelable(true);
                    dlgAlert.create().show();
                    return;
                }
                tDestino.setText("");
                tCantidad.setText("");
                tValor.setText("");
                tTotal.setText("");
                tNombre.setText("");
                tCedula.setText("");
                Cursor fila;
                String xAgecia = "";
                String Texto = sAgencia.getItemAtPosition(sAgencia.getSelectedItemPosition()).toString();
                // Turns the agency name shown back into agcodage; with no match, xAgecia stays
                // empty and is sent as an empty agencia parameter.
                fila = bd.rawQuery("select agcodage from taagenci where agnomage = ? ", new String[]{Texto});
                if (fila.moveToFirst()) {
                    xAgecia = fila.getString(0);
                }
                // The URL is mGlobales.sServer followed by tiquetesimple.php, with the ticket as
                // id and the agency code as agencia. The same two values are also passed
                // separately, and the returned status string is compared below.
                String sRespServer = msincro.Cargatiquete(context, mGlobales.sServer + "tiquetesimple.php?id=" + tTiquete.getText().toString() + "&agencia="+xAgecia, tTiquete.getText().toString(), xAgecia);
                String sMensaje = "";
                if (sRespServer.equals("1")) {
                    SQLiteDatabase bDespa = admin.getWritableDatabase();
                    // Requires tiesttiq = 'A', a matching ticket code and the same agency; the
                    // join with taciudad supplies the destination name cinomciu in column 4.
                    final Cursor fDespa = bDespa.rawQuery("select tivaltiq,tinumpue,tinompas,ticedpas,cinomciu,titottiq,ticodciu from tatiquet,taciudad where ticodciu = cicodciu and tiesttiq='A' and ticodtiq = ? and ticodage ='"+xAgecia+"' ", new String[]{tTiquete.getText().toString()});
                    if (fDespa.moveToFirst()) {
                        tDestino.setText(fDespa.getString(4));
                        tCantidad.setText(fDespa.getString(1));
                        tValor.setText(fDespa.getString(0));
                        tTotal.setText(fDespa.getString(5));
                        tNombre.setText(fDespa.getString(2));
                        tCedula.setText(fDespa.getString(3));
                        sTiqueteValidado = tTiquete.getText().toString();
                        bRegistrar.setEnabled(true);
                    }else{
                        tDestino.setText("");
                        tCantidad.setText("");
                        tValor.setText("");
                        tTotal.setText("");
                        tNombre.setText("");
                        tCedula.setText("");
                    }

                } else {
                    // Example: a response of "4" reports that the ticket was already used, while
                    // an empty or unexpected string falls through to the default message.
                    switch (sRespServer) {
                        case "2":
                            sMensaje = "El tiquete se encuentra utilizado en la base de datos local";
                            break;
                        case "3":
                            sMensaje = "El tiquete no se encuentra o esta anulado";
                            break;
                        case "4":
                            sMensaje = "El tiquete ya fue utilizado";
                            break;
                        case "5":
                            sMensaje = "No se obtuvo respuesta del servidor";
                            break;
                        case "6":
                            sMensaje = "No se pudo establecer conexión con el servidor";
                            break;
                        default:
                            sMensaje = "Error no definido";
                            break;
                    }
                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(redimir.this.context);
                    dlgAlert.setMessage(sMensaje);
                    dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                    dlgAlert.setPositiveButton("OK", null);
                    dlgAlert.setCancelable(true);
                    dlgAlert.create().show();
                }
            }
        });
        bRegistrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks only that some ticket text is present; the ticket actually sent is
                // sTiqueteValidado from the last successful search.
                if (msincro.longitudTexto(tTiquete) == 0){
                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(redimir.this.context);
                    dlgAlert.setMessage("No se ha digitado el tiquete");
                    dlgAlert.setTitle("ArcosTec. Modulo de SAGET");
                    dlgAlert.setPositiveButton("OK", null);
                    dlgAlert.setCancelable(true);
                    dlgAlert.create().show();
                    bRegistrar.setEnabled(true);
                    return;
                }
                String Texto="";
                String xAgecia="";
                SQLiteDatabase bd = admin.getWritableDatabase();

                // The agency code is read again from the current spinner selection, which may
                // differ from the one used in the search.
                Texto=sAgencia.getItemAtPosition(sAgencia.getSelectedItemPosition()).toString();
                Cursor fila=bd.rawQuery("select agcodage from taagenci where agnomage = ? ", new String[]{Texto});
                if (fila.moveToFirst()) {
                    xAgecia=fila.getString(0);
                }
                mGlobales.sTiqueteRedimir = sTiqueteValidado;
                mGlobales.sAgenciaRedimir=xAgecia;
                // Both values travel through static mGlobales fields. finish() removes this
                // screen, so going back from listaredimir does not return here.
                Intent intent = new Intent(getApplicationContext(), listaredimir.class);
                startActivity(intent);
                finish();
            }
        });
    }
    /**
     * Fills sAgencia with the labels CargaCombo builds from taagenci ordered by name; Buscar and
     * Registrar look these names up as agnomage.
     */
    private void loadSpinnerData() {
        String Sql="select agcodage,agnomage from taagenci order by agnomage";
        List<String> labels = msincro.CargaCombo(context,Sql);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, labels);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sAgencia.setAdapter(dataAdapter);
    }
}
