/*
 * Lists parcels in the local SQLite database that are not yet attached to a dispatch (encoddep =
 * 0). Tapping one assigns it to the current dispatch held in mGlobales.sNumeroDespa. onCreate
 * copies the rows, joined with their city, into datosLista, which the nested adapter renders with
 * one recycled ViewHolder per row. A click reads the parcel code back from the row's LblCodigo
 * label, updates that parcel's encoddep and closes the screen when exactly one row changed.
 * Exceptions during the update are shown in a dialog.
 */
package com.example.edwingaleano.taquilla;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class Encomiendas_a_Asignar extends AppCompatActivity {

    Button bBuscar;
    EditText tFecini;
    Spinner spinner;
    /**
     * Filled once in onCreate and read by the adapter by position; it stays null when the query
     * finds no rows, and then no adapter is attached.
     */
    private despacho[] datosLista;
    DatePickerDialog picker;
    Context context = this;
    mSincronizar msincro = new mSincronizar();
    /**
     * Opens the local database file "administracion" at version 1, built at field initialization
     * with this activity as context.
     */
    AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encomiendas_a__asignar);
        SQLiteDatabase BDauxiliar = admin.getWritableDatabase();
        // Column 0 is the parcel code, column 1 encodage and column 2 the city name taken through
        // the city-code join.
        Cursor filaNomAge = BDauxiliar.rawQuery("select encodenc,encodage,cinomciu from taencom,taciudad where encodciu = cicodciu and encoddep=0  ", null);
        ListView lvItems = (ListView)findViewById(R.id.listView);
        if (filaNomAge.moveToFirst())
        {
            // Sized from the cursor count, so the index i advanced once per row never exceeds the
            // array.
            datosLista=new despacho[filaNomAge.getCount()];
            int i = 0;
            do {
                datosLista[i] = new despacho();
                datosLista[i].setCodigo(filaNomAge.getString(0));
                // With column 1 "X" and column 2 "Y", interno becomes "X-Y Y" and placa "X-Y".
                datosLista[i].setInterno(filaNomAge.getString(1)+"-"+filaNomAge.getString(2)+" " +filaNomAge.getString(2));
                datosLista[i].setPlaca(filaNomAge.getString(1)+"-"+filaNomAge.getString(2));
                i=i+1;
            }while (filaNomAge.moveToNext());

            // The adapter reads datosLista directly, so it has to be created after the array is
            // filled.
            AdaptadorEncomiendas adaptador = new AdaptadorEncomiendas((Activity) context);
            lvItems.setAdapter(adaptador);

            lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                    try
                    {
                        SQLiteDatabase bd = admin.getWritableDatabase();

                        ContentValues registrop = new ContentValues();
                        // Writing the dispatch number into encoddep moves the parcel out of the
                        // encoddep = 0 set this screen lists.
                        registrop.put("encoddep", mGlobales.sNumeroDespa);

                        // The code comes from the rendered row, which getView filled from
                        // datosLista[position].getCodigo().
                        TextView v = (TextView)view.findViewById(R.id.LblCodigo);
                        String NumEnco =v.getText().toString();
                        System.out.println(mGlobales.sNumeroDespa);
                        System.out.println(NumEnco);

                        // update returns the number of changed rows; only exactly 1 counts as
                        // success, and 0 shows the failure message and keeps the screen open.
                        if(bd.update("taencom", registrop, "encodenc=?", new String[]{NumEnco})==1) {
                            Toast.makeText(context, "Encomienda asignada satisfactoriamente", Toast.LENGTH_SHORT).show();
                            // finish only schedules the activity to close, so bd.close below still
                            // runs.
                            finish();
                        }else {
                            Toast.makeText(context, "No se ha Podido asignar la encomienda", Toast.LENGTH_SHORT).show();
                        }

                        bd.close();

                    }catch (Exception ex)
                    {
                        AlertDialog.Builder dlgAlert  =  new AlertDialog.Builder(context);
                        dlgAlert.setMessage("Error."+ex.getMessage());
                        dlgAlert.setTitle("Reporte el error al administrador");
                        dlgAlert.setPositiveButton("OK", null);
                        dlgAlert.setCancelable(true);
                        dlgAlert.create().show();
                    }
                }
            });

        }


    }

    class AdaptadorEncomiendas extends ArrayAdapter {
        Activity context;

        AdaptadorEncomiendas(Activity context) {
            // Passing datosLista gives the adapter its item count, which is why the array must
            // exist before construction.
            super(context, R.layout.activity_lista__encomi, datosLista);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View item = convertView;
            ViewHolder holder;

            // New rows are inflated and their three labels looked up once; recycled rows reuse the
            // holder stored in their tag.
            if (item == null) {
                LayoutInflater inflater = context.getLayoutInflater();
                item = inflater.inflate(R.layout.activity_lista__encomi, null);

                holder = new ViewHolder();
                holder.codigo = (TextView)item.findViewById(R.id.LblCodigo);
                holder.interno = (TextView)item.findViewById(R.id.LblInterno);
                holder.placa = (TextView)item.findViewById(R.id.LblPlaca);

                item.setTag(holder);
            }
            else {
                holder = (ViewHolder)item.getTag();
            }
            holder.codigo.setText(datosLista[position].getCodigo());
            holder.interno.setText(datosLista[position].getInterno());
            holder.placa.setText(datosLista[position].getPlaca());
            return(item);
        }
    }

    /**
     * Caches one row's three labels so rebinding a recycled row needs no findViewById calls.
     */
    static class ViewHolder {
        TextView codigo;
        TextView interno;
        TextView placa;
    }
    /**
     * Pads single-digit values, so 7 becomes "07" while 12 stays "12".
     */
    private String twoDigits(int n) {
        return (n<=9) ? ("0"+n) : String.valueOf(n);
    }
}
