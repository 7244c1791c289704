/*
 * Lists the active dispatches (dpestdep 'A') from the local SQLite database, joined with their
 * route and driver, and shows each one as code, route-driver text and vehicle-plate text. onCreate
 * copies the cursor rows into the datosLista array, and AdaptadorDespachos reads that array by
 * position to fill each row. Tapping a row puts its code in mGlobales.sNumeroDespa, closes this
 * screen and opens cerrardespa.
 */
package com.example.edwingaleano.taquilla;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class cerrdeslista extends AppCompatActivity {

    private despacho[] datosLista;
    Context context = this;
    mSincronizar msincro = new mSincronizar();
    AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context,
            "administracion", null, 1);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cerrdeslista);

        SQLiteDatabase db = admin.getWritableDatabase();
        // The inner joins drop any dispatch whose route or driver code has no match. The cursor
        // columns by index are 0 dpcoddep, 1 dpcodveh, 2 dpplaveh, 3 runomrut, 4 conomcon and 5
        // coapecon.
        String datadis = "select dpcoddep,dpcodveh,dpplaveh,runomrut,conomcon,coapecon from tadespac,taruta,taconduc where dpcodrut = rucodrut and dpcodcon = cocodcon and dpestdep ='A'  ";
        Cursor fila = db.rawQuery(datadis,null);
        ListView lvItems = (ListView) findViewById(R.id.listView);
        // With no rows, datosLista stays null and no adapter or click listener is set, so the list
        // stays empty.
        if (fila.moveToFirst()) {
            // The array is sized from getCount, so i never passes its last index.
            datosLista = new despacho[fila.getCount()];
            int i = 0;
            do {
                datosLista[i] = new despacho();
                //Agregamos el elemento a la lista
                datosLista[i].setCodigo(fila.getString(0));
                // Route R1 with driver names N and A gives "R1-N A".
                datosLista[i].setInterno(fila.getString(3) + "-" + fila.getString(4) + " " + fila.getString(5));
                // Vehicle code 12 with plate P gives "12-P".
                datosLista[i].setPlaca(fila.getString(1) +"-" +fila.getString(2));
                i++;
            } while (fila.moveToNext());
            AdaptadorDespachos adaptador = new AdaptadorDespachos(this);
            lvItems.setAdapter(adaptador);
            lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    // The code is read back from the row's LblCodigo text, so it relies on getView
                    // having filled that view.
                    TextView v = (TextView) view.findViewById(R.id.LblCodigo);
                    mGlobales.sNumeroDespa = v.getText().toString();
                    // finish comes first, so going back from cerrardespa does not return to this
                    // list.
                    Intent intent = new Intent(getApplicationContext(), cerrardespa.class);
                    //Cerramos la vista anterior
                    finish();
                    //Pasamos a la nueva vista
                    startActivity(intent);
                }
            }
            );
        }
        // The cursor is closed whether or not any row was found.
        fila.close();
    }

    class AdaptadorDespachos extends ArrayAdapter {
        Activity context;

        AdaptadorDespachos(Activity context) {
            // datosLista is handed over already filled, so the adapter's item count equals the
            // array length.
            super(context, R.layout.listitem_usuario, datosLista);
            this.context = context;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View item = convertView;
            // The holder is tiquetes.ViewHolder, and any recycled row's tag must be of that same
            // type.
            tiquetes.ViewHolder holder;

            if (item == null) {
                // Inflamos la vista con nuestro propio layout
                LayoutInflater inflater = context.getLayoutInflater();
                item = inflater.inflate(R.layout.listitem_usuario, null);

                holder = new tiquetes.ViewHolder();
                holder.codigo = (TextView) item.findViewById(R.id.LblCodigo);
                holder.interno = (TextView) item.findViewById(R.id.LblInterno);
                holder.placa = (TextView) item.findViewById(R.id.LblPlaca);

                // The tag keeps the holder, so reused rows skip the findViewById lookups.
                item.setTag(holder);
            } else {
                // Reutilizamos vistas
                holder = (tiquetes.ViewHolder)item.getTag();
            }
            // Rellenamos la vista con los datos
            holder.codigo.setText(datosLista[position].getCodigo());
            holder.interno.setText(datosLista[position].getInterno());
            holder.placa.setText(datosLista[position].getPlaca());

            return item;
        }
    }

    // Utilizamos este bloque estático para reutilizar las views
    // y no hacer el findViewById, cada vez que se rellena un item
    static class ViewHolder {
        TextView codigo;
        TextView interno;
        TextView placa;

    }
}
