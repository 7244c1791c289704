/*
 * Opens a new turno in the local SQLite table taturnos. The screen shows agency, caja, today's
 * date and operator name read-only from mGlobales, and proposes the next turno number. Aceptar
 * inserts an active row with that number and the current date and time. It then copies an active
 * turno's code into mGlobales.sNumTurno, which other screens read when they record data, and
 * closes. Cancelar closes without writing.
 */
package com.example.edwingaleano.taquilla;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class addturno extends AppCompatActivity {
    Button bAceptar,bCancelar;
    EditText Idagencia,Idturno,Idcaja,Idfecha,Idoperario;
    /**
     * Built with this directly; the helper only needs the activity as its context.
     */
    AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(this, "administracion", null, 1);
    Context context = this;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addturno);

        bAceptar = (Button)findViewById(R.id.bAceptar);
        bCancelar = (Button)findViewById(R.id.bCancelar);
        //Asignar campo para su utilizacion...
        Idagencia = (EditText) findViewById(R.id.Idagencia);
        Idturno = (EditText) findViewById(R.id.Idturno);
        Idcaja = (EditText) findViewById(R.id.Idcaja);
        Idfecha = (EditText) findViewById(R.id.Idfecha);
        Idoperario = (EditText) findViewById(R.id.Idoperario);
        //asignar valores globales
        Idagencia.setText(mGlobales.sNomAge);
        Idcaja.setText(mGlobales.sNomCaj);
        //deshabilitar edittext
        Idagencia.setEnabled(false);
        Idturno.setEnabled(false);
        Idcaja.setEnabled(false);
        Idfecha.setEnabled(false);
        Idoperario.setEnabled(false);
        // Tomar la fecha del sistema
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        Calendar calendar = Calendar.getInstance();
        Idfecha.setText(simpleDateFormat.format(calendar.getTime()));
        //Tomar el nombre del operario
        Idoperario.setText(mGlobales.sNombreSys);
        // Tomar el numero de turno
        final SQLiteDatabase bd = admin.getWritableDatabase();
        // The proposed number is the highest tucodtur plus one, so 41 gives 42; an empty table
        // uses mGlobales.sNumIniTur. parseLong needs the stored code to be numeric.
        Cursor fParam = bd.rawQuery("select tucodtur from taturnos order by tucodtur desc ", null);
        if (fParam.moveToFirst()) {
            Long myNum = Long.parseLong(fParam.getString(0));
            String valor = Long.toString(++myNum);
            Idturno.setText(valor);
        } else {
            Idturno.setText(mGlobales.sNumIniTur);
        }

        bAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SQLiteDatabase bd = admin.getWritableDatabase();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat dateFormath = new SimpleDateFormat("HH:mm:ss");
                Date date = new Date();
                String fecha = dateFormat.format(date);
                String hora = dateFormath.format(date);
                // With no logged user nothing is inserted; the alert shows, and the button stays
                // enabled for another try.
                if (mGlobales.sUsuarioSys.length()==0) {
                    AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                    dlgAlert.setMessage("No se encuentra El Usuario");
                    dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                    dlgAlert.setPositiveButton("OK", null);
                    dlgAlert.setCancelable(true);
                    dlgAlert.create().show();


                    bAceptar.setEnabled(true);
                    return ;
                }

                String tucodage = mGlobales.sAgencia;
                String tucodcaj = mGlobales.sCaja;
                String tucodope = mGlobales.sUsuarioSys;
                String tufectur = fecha;
                // A new turno starts with base "0", state "A" and export flag "N".
                String tubase = "0";
                String tuesttur = "A" ;


                ContentValues registro = new ContentValues();
                registro.put("tucodage", tucodage);
                registro.put("tucodcaj", tucodcaj);
                registro.put("tucodope", tucodope);
                registro.put("tufectur", tufectur);
                registro.put("tuhorini", hora);
                registro.put("tubase", tubase);
                registro.put("tuesttur", tuesttur);
                registro.put("tuestexp", "N");
                // The number is the one computed when the screen opened, taken from the read-only
                // field.
                registro.put("tucodtur", Idturno.getText().toString());
                bd.insert("taturnos", null, registro);

                // No ORDER BY is used, so if several turnos are in state 'A', which one is read
                // first is not fixed.
                Cursor filaNomCaj = bd.rawQuery("select tucodtur,tucodope from taturnos where tuesttur ='A' ", null);

                // Nos aseguramos de que existe al menos un registro
                if (filaNomCaj.moveToFirst()) {
                    // Other screens read this global turno number, for example when they store a
                    // receipt's cecodtur.
                    mGlobales.sNumTurno=filaNomCaj.getString(0);
                }
                filaNomCaj.close();

                bd.close();
                finish();

            }
        });

        bCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }
}
