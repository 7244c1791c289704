/*
 * Lists the active local despachos for a chosen date and opens Encomiendas_a_Asignar for the one
 * the user taps, passing its code through mGlobales.sNumeroDespa. The date field starts at today
 * and changes only through a picker that blocks past days. Buscar queries tadespac joined with
 * taruta and taconduc and fills the datosLista field. A fresh AdaptadorDespachos then reads that
 * array by position. A route spinner is also filled from taruta through mSincronizar.CargaCombo
 * when the screen opens.
 */
package com.example.edwingaleano.taquilla;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class asigEncom extends AppCompatActivity {
    Spinner spinner;
    Button bBuscar;
    Context context = this;
    mSincronizar msincro = new mSincronizar();
    AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);
    /**
     * Rebuilt on each search; the adapter reads it by index, so it must be filled before the
     * adapter is created.
     */
    private despacho[] datosLista;
    EditText tFecini;
    DatePickerDialog picker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asig_encom);
        spinner = (Spinner)findViewById(R.id.sRuta);//llama el combo para digitilizar
        spinner.setFocusable(true);
        spinner.setFocusableInTouchMode(true);
        // Spinner Drop down elements
        loadSpinnerData();
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            }

            // And the default case has to be handled as well:
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        bBuscar = (Button)findViewById(R.id.bBuscar);
        // Tomar la fecha del sistema
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        // Same yyyy-MM-dd form as the picker output, so the initial value matches dpfecdep without
        // change.
        final String fecha = dateFormat.format(date); //se captura  la fecha del sistema


        tFecini = (EditText)findViewById(R.id.tFecini);
        tFecini.setText(fecha);
        // TYPE_NULL keeps the keyboard from opening, so the date can change only through the
        // picker.
        tFecini.setInputType(InputType.TYPE_NULL);
        tFecini.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // date picker dialog
                final Calendar cldr = Calendar.getInstance();
                int day = cldr.get(Calendar.DAY_OF_MONTH);
                int month = cldr.get(Calendar.MONTH);
                int year = cldr.get(Calendar.YEAR);

                // The picker opens on the current date each time, not on the date already in the
                // field.
                picker = new DatePickerDialog(context,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // monthOfYear is zero-based, so month index 2 with day 5 gives
                                // "-03-05".
                                tFecini.setText(year + "-" + twoDigits(monthOfYear + 1) + "-" + twoDigits(dayOfMonth));
                            }
                        }, year, month, day);
                // Con esta función se deshabilitan los dias anteriores a hoy.
                picker.getDatePicker().setMinDate(cldr.getTimeInMillis());


                picker.show();
            }
        });

        bBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // despachos activos de la fecha seleccionada
                final SQLiteDatabase bdnomAge = admin.getWritableDatabase();
                // The date is bound as a parameter. Inner joins drop any despacho whose route or
                // driver has no matching row, and only state 'A' is listed.
                Cursor filaNomAge = bdnomAge.rawQuery("select dpcoddep,dpcodveh,dpplaveh,runomrut,conomcon,coapecon,dpcodage,dpfecdep,dpcodope from tadespac,taruta,taconduc" +
                    " where dpcodrut = rucodrut and dpcodcon = cocodcon and dpestdep ='A' AND dpfecdep = ?  ", new String[]{tFecini.getText().toString()});
                ListView lvItems = (ListView) findViewById(R.id.listView);
                // Nos aseguramos de que existe al menos un registro
                if (filaNomAge.moveToFirst()) {

                    // The array is sized to the cursor's row count, and i fills it in cursor
                    // order.
                    datosLista = new despacho[filaNomAge.getCount()];
                    int i=0;
                    do {
                        datosLista[i] = new despacho();
                        datosLista[i].setCodigo(filaNomAge.getString(0));

                        // The "interno" text holds the route name, then the driver's name and
                        // surname, for example "RUTA-JUAN PEREZ"; the "placa" text joins dpcodveh
                        // and dpplaveh.
                        datosLista[i].setInterno(filaNomAge.getString(3)+"-"+filaNomAge.getString(4)+" "+filaNomAge.getString(5));
                        datosLista[i].setPlaca(filaNomAge.getString(1)+"-"+filaNomAge.getString(2));
                        i++;
                    } while (filaNomAge.moveToNext());


                    // A new adapter is built on each search, so it picks up the datosLista just
                    // filled.
                    AdaptadorDespachos  adaptador =  new AdaptadorDespachos((Activity) context);

                    lvItems.setAdapter(adaptador);

                    lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapter, View view,
                                                int position, long arg) {

                            // The code is taken from the tapped row's LblCodigo view, which
                            // getView filled from datosLista.
                            TextView v = (TextView) view.findViewById(R.id.LblCodigo);
                            mGlobales.sNumeroDespa = v.getText().toString();

                            Intent intent = new Intent(getApplicationContext(), Encomiendas_a_Asignar.class);
                            startActivity(intent);
                        }

                    });
                } else {
                    // Clears the list when the date has no active despachos, so rows from an
                    // earlier search do not stay on screen.
                    lvItems.setAdapter(null);
                }


            }
        });
    }

    /**
     * Pads to two digits: 7 becomes "07" and 12 stays "12".
     */
    private String twoDigits(int n) {
        return (n<=9) ? ("0"+n) : String.valueOf(n);
    }



    /**
     * CargaCombo receives the SQL and returns the labels shown in the route spinner.
     */
    private void loadSpinnerData() { // selecciona la base y luego hace la consulta
        String Sql= "select rucodrut,runomrut from taruta order by runomrut";
        List<String> labels = msincro.CargaCombo(context,Sql);
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapterR = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, labels);

        // Drop down layout style - list view with radio button
        dataAdapterR
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapterR);

    }

    /**
     * Shows datosLista with the listitem_usuario layout; the array is passed to the superclass
     * when the adapter is constructed.
     */
    class AdaptadorDespachos extends ArrayAdapter {

        Activity context;

        AdaptadorDespachos( Activity context) {
            super(context, R.layout.listitem_usuario, datosLista);
            this.context = context;
        }

        /**
         * Reuses convertView when given, and keeps the three TextView lookups in a ViewHolder
         * stored as the view's tag, so findViewById runs only when a row view is first inflated.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View item = convertView;
            ViewHolder holder;

            if(item == null)
            {
                LayoutInflater inflater = context.getLayoutInflater();
                item = inflater.inflate(R.layout.listitem_usuario, null);

                holder = new ViewHolder();

                holder.codigo = (TextView) item.findViewById(R.id.LblCodigo);
                holder.interno = (TextView) item.findViewById(R.id.LblInterno);
                holder.placa = (TextView)item.findViewById(R.id.LblPlaca);


                item.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)item.getTag();
            }

            // Values always come from datosLista at this position, so a recycled view shows the
            // current row's data.
            holder.codigo.setText(datosLista[position].getCodigo());
            holder.interno.setText(datosLista[position].getInterno());
            holder.placa.setText(datosLista[position].getPlaca());

            return(item);
        }

    }


    /**
     * Caches the three labels of one list row between getView calls.
     */
    static class ViewHolder {
        TextView codigo;
        TextView interno;
        TextView placa;

    }
}
