/*
 * Searches departures for a chosen agency over a date range and an optional vehicle-code filter,
 * and lists them as table rows. onCreate fills the agency spinner from taagenci, preselects the
 * agency whose code is in mGlobales.sAgenciExt, and wires two read-only date fields to date
 * pickers. Pressing btnGuardar turns the selected agency name back into its code, builds a SQL
 * criterion and hands it to msincro.CargaExterno. Only when that returns true are the table's rows
 * replaced with rows read from taexterno joined with tavehicu on plate. Dates are kept as
 * zero-padded yyyy-MM-dd text so that the string comparisons in the criterion order them
 * correctly.
 */
package com.example.edwingaleano.taquilla;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class paradespaext extends AppCompatActivity {
    Context context=this;
    Button btnGuardar;
    Spinner spinner;
    mSincronizar msincro=new mSincronizar();
    /**
     * Helper for the local database "administracion", version 1; every query in this screen opens
     * it through getWritableDatabase.
     */
    AdminSQLiteOpenHelper admin=new AdminSQLiteOpenHelper(context,"administracion",null,1);
    TableLayout table;
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paradespaext);
        btnGuardar = (Button) findViewById(R.id.btn_cargar);
        spinner = (Spinner) findViewById(R.id.sRutas);
        final EditText tFecini = (EditText) findViewById(R.id.tFecini);
        final EditText tFecFin = (EditText) findViewById(R.id.tFecFin);
        final EditText tBuscaPlaca = (EditText) findViewById(R.id.tBuscaPlaca);
        table = (TableLayout) findViewById(R.id.tableLayout);

        // Both fields start on today's date in the same yyyy-MM-dd form the pickers write, so a
        // search works without touching them.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        String fecha = dateFormat.format(date);
        tFecini.setText(fecha);
        // TYPE_NULL keeps the soft keyboard from opening, so the text only changes through the
        // picker below.
        tFecini.setInputType(InputType.TYPE_NULL);
        tFecini.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar cldr = Calendar.getInstance();
                int day = cldr.get(Calendar.DAY_OF_MONTH);
                int month = cldr.get(Calendar.MONTH);
                int year = cldr.get(Calendar.YEAR);
                // date picker dialog
                DatePickerDialog picker = new DatePickerDialog(paradespaext.this.context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, hence the +1. twoDigits pads the value so
                        // month 3 is written 03 and sorts before 10 in the string comparisons of
                        // the criterion.
                        tFecini.setText(year + "-" + twoDigits((monthOfYear + 1)) + "-" + twoDigits(dayOfMonth));
                    }
                }, year, month, day);
                picker.show();
            }
        });
        tFecFin.setText(fecha);
        tFecFin.setInputType(InputType.TYPE_NULL);
        tFecFin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar cldr = Calendar.getInstance();
                int day = cldr.get(Calendar.DAY_OF_MONTH);
                int month = cldr.get(Calendar.MONTH);
                int year = cldr.get(Calendar.YEAR);
                // date picker dialog
                DatePickerDialog picker = new DatePickerDialog(paradespaext.this.context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Same formatting as the start date; the end date is compared with <=, so
                        // a dpfecdep equal to it is included.
                        tFecFin.setText(year + "-" + twoDigits((monthOfYear + 1)) + "-" + twoDigits(dayOfMonth));
                    }
                }, year, month, day);
                picker.show();
            }
        });
        // The adapter must exist before the preselection below, because obtenerPosicionItem walks
        // the spinner's items.
        loadSpinnerData();
        SQLiteDatabase bd = admin.getWritableDatabase();
        // Looks up the name of the agency whose code is mGlobales.sAgenciExt; the spinner holds
        // names, so the code must be turned into a name to find its position. If no row matches,
        // the spinner keeps its default selection.
        Cursor fila = bd.rawQuery("select agnomage from taagenci where agcodage ='" + mGlobales.sAgenciExt + "' ", null);
        if (fila.moveToFirst()) {
            String bAgencia = fila.getString(0);
            spinner.setSelection(obtenerPosicionItem(spinner,bAgencia));
        }

        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // INVALID_POSITION occurs when the spinner has no items, for example when taagenci
                // returned no agencies.
                if (spinner.getSelectedItemPosition()==Spinner.INVALID_POSITION){
                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(paradespaext.this.context);
                    dlgAlert.setMessage("No se ha Seleccionado la Agencia");
                    dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                    dlgAlert.setPositiveButton("OK", null);
                    dlgAlert.setCancelable(true);
                    dlgAlert.create().show();
                    btnGuardar.setEnabled(true);
                    return;
                }
                String Texto="";
                String xAgencia="";
                SQLiteDatabase bd = admin.getWritableDatabase();
                Texto=spinner.getItemAtPosition(spinner.getSelectedItemPosition()).toString();
                // Turns the name shown in the spinner back into its agcodage; if no row matches,
                // xAgencia stays empty and the criterion filters on dpcodage = ''.
                Cursor fila=bd.rawQuery("select agcodage from taagenci where agnomage = ? ", new String[]{Texto});
                if (fila.moveToFirst()) {
                    xAgencia=fila.getString(0);
                }
                // Dates and agency are concatenated as text, while the plate filter stays a ?
                // placeholder whose value is passed separately to CargaExterno. With an empty
                // plate field the pattern is "%%", which matches any dpcodveh.
                String sCriterio=" and dpfecdep >='"+tFecini.getText()+"' and dpfecdep <='"+tFecFin.getText()+"' and dpcodage ='"+xAgencia+"' and dpcodveh like ? ";
                boolean sResult=msincro.CargaExterno(paradespaext.this.context,sCriterio,"%"+ tBuscaPlaca.getText() +"%");
                if (sResult) {
                    // Clears rows from a previous search so results don't pile up across presses.
                    int childCount = table.getChildCount();
                    if (childCount > 0) {
                        table.removeViews(0, childCount);
                    }
                    SQLiteDatabase bdpara = admin.getWritableDatabase();
                    // This query has no date or agency filter of its own; those conditions reach
                    // only CargaExterno.
                    String Sql = "select dpcoddep,dpfecdep,dphordep,dpplaveh,dpcodveh,dpcodrut,CAST(dpcandep AS UNSIGNED) as dpcandep,CAST(vecapveh AS UNSIGNED) as vecapveh,dpcodcon,CAST(dpcodage AS UNSIGNED) as dpcodage from taexterno,tavehicu where dpplaveh = veplaveh ";
                    final Cursor fTique = bdpara.rawQuery(Sql, null);
                    if (fTique.moveToFirst()){
                        do {
                            // Each result row is inflated from activity_fila. Columns 1 and 2 are
                            // joined as date-hour, 4 is the vehicle code, 7 the capacity, 5 the
                            // route and 0 the departure code. Column 3 is the plate, 6 and 9 go
                            // into the Ven./Disp. text, and 8 (dpcodcon) goes into the last field.
                            TableRow row= (TableRow) LayoutInflater.from(context).inflate(R.layout.activity_fila, null);
                            TextView txtFecha= (TextView) row.findViewById(R.id.lFecha);
                            txtFecha.setText(fTique.getString(1)+"-"+fTique.getString(2));
                            TextView txtVehiculo= (TextView) row.findViewById(R.id.lPlaca);
                            txtVehiculo.setText(fTique.getString(4));
                            TextView txtCantidad= (TextView) row.findViewById(R.id.LCantidad);
                            txtCantidad.setText("Cap."+fTique.getString(7));
                            TextView txtRuta= (TextView) row.findViewById(R.id.lRuta);
                            txtRuta.setText(fTique.getString(5));
                            TextView txtCodigo= (TextView) row.findViewById(R.id.lTasa);
                            txtCodigo.setText(fTique.getString(0));
                            TextView txtPlaca= (TextView) row.findViewById(R.id.lEmpresa);
                            txtPlaca.setText(fTique.getString(3));
                            TextView txtVendidos= (TextView) row.findViewById(R.id.lVendidos);
                            txtVendidos.setText("Ven."+fTique.getString(6)+" Disp."+fTique.getString(9));
                            TextView txtConductor= (TextView) row.findViewById(R.id.lProducido);
                            txtConductor.setText(fTique.getString(8));
                            table.addView(row);
                        }while(fTique.moveToNext());
                    }
                    fTique.close();
                    bdpara.close();
                    table.requestLayout();
                }else{
                    // When CargaExterno returns false, the previous rows stay in the table and
                    // only the button is enabled again.
                    btnGuardar.setEnabled(true);
                }
            }
        });
    }
    /**
     * Fills the spinner with the list CargaCombo builds from agencies ordered by name; the rest of
     * the screen compares the displayed strings with agnomage.
     */
    private void loadSpinnerData() {
        String Sql="select agcodage,agnomage from taagenci order by agnomage";
        List<String> labels = msincro.CargaCombo(context,Sql);

// Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, labels);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
    }
    /**
     * Returns the index of the last item whose text equals texto ignoring case, or 0 when none
     * does, so a missing name selects the first item. Example: items A, B, b with texto "B" give
     * 2.
     */
    public static int obtenerPosicionItem(Spinner spinner, String texto) {
        int posicion = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(texto)) {
                posicion = i;
            }
        }
        return posicion;
    }
    /**
     * Pads one-digit values with a leading zero: 7 gives "07", while 12 stays "12".
     */
    private String twoDigits(int n) {
        return (n<=9) ? ("0"+n) : String.valueOf(n);
    }
}
