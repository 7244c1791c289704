/*
 * Lists the bus dispatches for a chosen day and opens ticket sales for the one the user taps.
 * onCreate fills the route spinner from the taruta table and puts today's date in the date field,
 * which only a date picker can change. The search button queries active dispatches (dpestdep 'A')
 * on that date and fills the shared datosLista array, which AdaptadorDespachos then draws row by
 * row. Tapping a row copies its code, date, agency and operator into static fields of mGlobales
 * and starts ventatiquet.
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

public class tiquetes extends AppCompatActivity {

     Spinner spinner ;

    Context context = this;
    mSincronizar msincro = new mSincronizar();
    /**
     * The search button opens its database through this helper, built on the "administracion"
     * database at version 1.
     */
    AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);

    Button bBuscar ;

    /**
     * Rebuilt on every search that finds rows and read by position in AdaptadorDespachos, so it
     * must be filled before the adapter is built.
     */
    private despacho[] datosLista;

    DatePickerDialog picker;
    /**
     * Holds the date as yyyy-MM-dd text, which is bound straight into the query, so it must match
     * the format stored in dpfecdep.
     */
    EditText tFecini ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tiquetes);

        spinner = (Spinner) findViewById(R.id.sRuta);
        spinner.setFocusable(true);
        spinner.setFocusableInTouchMode(true);
        loadSpinnerData();

        // agregar eventos al los objetos
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        bBuscar=(Button)findViewById(R.id.bBuscar);


        // Date

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        java.util.Date date = new Date();
        String fecha = dateFormat.format(date);

        tFecini = (EditText) findViewById(R.id.tFecini);

        tFecini.setText(fecha);

        // Calendario

        tFecini.setInputType(InputType.TYPE_NULL);
        // The field's input type is null, so no keyboard opens and the text changes only through
        // this picker.
        tFecini.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The current moment serves both as the picker's first selection and as its
                // earliest allowed day.
                final Calendar cldr = Calendar.getInstance();
                int day = cldr.get(Calendar.DAY_OF_MONTH);
                int month = cldr.get(Calendar.MONTH);
                int year = cldr.get(Calendar.YEAR);
                // date picker dialog
                picker = new DatePickerDialog(context,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // DatePicker months are zero-based, so one is added before
                                // padding: monthOfYear 2 with dayOfMonth 5 gives "-03-05".
                                tFecini.setText(year + "-" + twoDigits(monthOfYear + 1) + "-" + twoDigits(dayOfMonth));
                            }
                        }, year, month, day);
                // Days before today cannot be picked, so only today or later can be searched.
                picker.getDatePicker().setMinDate(cldr.getTimeInMillis());
                picker.show();
            }
        });

        bBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Joins each dispatch to its route and driver and keeps only active dispatches on
                // the chosen date; the date is passed as a bound argument rather than joined into
                // the SQL.
                SQLiteDatabase bdnomAge = admin.getWritableDatabase();
                Cursor filaNomAge = bdnomAge.rawQuery(
                        "select dpcoddep,dpcodveh,dpplaveh,runomrut,conomcon,coapecon," +
                                "dpcodage,dpfecdep,dpcodope from tadespac,taruta,taconduc where " +
                                "dpcodrut = rucodrut and dpcodcon = cocodcon and " +
                                "dpestdep ='A' AND "+
                                "dpfecdep = ? " +
                                " ", new String[]{tFecini.getText().toString()});

                ListView lvItems = (ListView) findViewById(R.id.listView);

                // The results of an earlier search are cleared first, so a date with no dispatch
                // rows leaves the list empty.
                lvItems.setAdapter(null);
                // moveToFirst is false when nothing matches, so the array, the adapter and the
                // click listener are then left as they were and the list stays empty.
                if (filaNomAge.moveToFirst()) {

                    // Sized from the row count, so index i reaches exactly getCount() minus one
                    // when the loop ends.
                    datosLista = new despacho[filaNomAge.getCount()];
                    int i = 0;

                    do {
                        datosLista[i] = new despacho();
                        datosLista[i].setCodigo(filaNomAge.getString(0));
                        // Columns 3, 4 and 5 are route name, driver first name and driver surname,
                        // giving "route-first surname".
                        datosLista[i].setInterno(filaNomAge.getString(3)+"-"+filaNomAge.getString(4)+" "+filaNomAge.getString(5));
                        // Columns 1 and 2 are vehicle code and plate, joined as "code-plate".
                        datosLista[i].setPlaca(filaNomAge.getString(1)+"-"+filaNomAge.getString(2));
                        datosLista[i].setFecha(filaNomAge.getString(7));
                        datosLista[i].setAgencia(filaNomAge.getString(6));
                        datosLista[i].setOperario(filaNomAge.getString(8));
                        i++;

                    } while (filaNomAge.moveToNext());

                    // Built only after the array is filled, because the constructor hands
                    // datosLista to ArrayAdapter, which takes its item count from it.
                    AdaptadorDespachos adaptador = new AdaptadorDespachos((Activity) context);
                    lvItems.setAdapter(adaptador);

                    // Al seleccionar un despacho de la lista abre la venta de tiquetes
                    lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> adapter, final View view, int position, long arg) {

                            // The values are read from the tapped row's own TextViews, so what is
                            // passed on is exactly the text the adapter showed for that position.
                            TextView v = (TextView)view.findViewById(R.id.LblCodigo);
                            mGlobales.sNumeroDespa=v.getText().toString();

                            TextView vF = (TextView)view.findViewById(R.id.LblFecha);
                            mGlobales.sFechaDespa=vF.getText().toString();

                            TextView vA = (TextView)view.findViewById(R.id.LblAgencia);
                            mGlobales.sAgenciDespa=vA.getText().toString();

                            TextView vO = (TextView)view.findViewById(R.id.LblOperario);
                            mGlobales.sOperaDespa=vO.getText().toString();


                            // The four mGlobales fields are set before this start, so they already
                            // hold this dispatch when ventatiquet opens.
                            final Intent intent=new Intent(getApplicationContext(),ventatiquet.class);
                            startActivity(intent);

                        }
                    });


                }
                // Runs whether or not rows were found.
                filaNomAge.close();

            }
        });


    }

    /**
     * Pads to two digits: 7 becomes "07" and 12 stays "12". It is only called with months 1 to 12
     * and days 1 to 31.
     */
    private String twoDigits(int n) {

        return (n<=9) ? ("0"+n) : String.valueOf(n);

    }

  // Carga datos al combo de rutas.

    private void loadSpinnerData() {

        String Sql;

            Sql="select rucodrut,runomrut from taruta order by runomrut";
            // CargaCombo runs the query and returns the label list the spinner shows, ordered by
            // route name.
            List<String> labels = msincro.CargaCombo(context, Sql);

            // Creating adapter for spinner
            ArrayAdapter<String> dataAdapterR = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, labels);

            // Drop down layout style - list view with radio button
            dataAdapterR.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // attaching data adapter to spinner
            spinner.setAdapter(dataAdapterR);

            }

    // Inner Class
    static class ViewHolder {
        TextView codigo;
        TextView interno;
        TextView placa;
        TextView Fecha;
        TextView Agencia;
        TextView Operario;
        TextView Ruta;
    }

    // Creamos sub clase
    class AdaptadorDespachos extends ArrayAdapter {
        Activity context;

        /**
         * Passing datosLista to the superclass makes the list show one row for each element of the
         * array.
         */
        AdaptadorDespachos(Activity context) {
            super(context, R.layout.listitem_usuario, datosLista);
            this.context = context;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View item = convertView;
            ViewHolder holder;

            // A new row is inflated only when the ListView offers no recycled view; otherwise the
            // holder saved in its tag is reused.
            if(item == null) {

                LayoutInflater inflater = context.getLayoutInflater();
                item = inflater.inflate(R.layout.listitem_usuario, null);

                holder = new ViewHolder();
                holder.codigo = (TextView)item.findViewById(R.id.LblCodigo);
                holder.interno = (TextView)item.findViewById(R.id.LblInterno);
                holder.placa = (TextView)item.findViewById(R.id.LblPlaca);
                holder.Fecha = (TextView)item.findViewById(R.id.LblFecha);
                holder.Agencia = (TextView)item.findViewById(R.id.LblAgencia);
                holder.Operario = (TextView)item.findViewById(R.id.LblOperario);
                holder.Ruta= (TextView)item.findViewById(R.id.LblRuta);

                item.setTag(holder);
            }
            else {

                holder = (ViewHolder)item.getTag();
            }

            // Every field is set again on each call, so a recycled row never keeps text from the
            // dispatch it showed before.
            holder.codigo.setText(datosLista[position].getCodigo());
            holder.interno.setText(datosLista[position].getInterno());
            holder.placa.setText(datosLista[position].getPlaca());
            holder.Fecha.setText(datosLista[position].getFecha());
            holder.Agencia.setText(datosLista[position].getAgencia());
            holder.Operario.setText(datosLista[position].getOperario());
            holder.Ruta.setText(datosLista[position].getRuta());
            return(item);
        }
    }



}
