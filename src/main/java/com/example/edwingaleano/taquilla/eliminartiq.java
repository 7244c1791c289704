/*
 * Lists dispatches with dpestdep 'A', joined with their route and driver, in a ListView. A tap
 * stores the tapped dispatch code in mGlobales.sNumeroDespa and starts frmeliminatiq. onCreate
 * fills datosLista first, and the inner adapter then reads it by position, so the adapter is
 * created only after the array is complete.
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

public class eliminartiq extends AppCompatActivity {
    /**
     * Remains null when the query returns no rows; the adapter that reads it is created only in
     * the non-empty branch.
     */
    private despacho[] datosLista;
    Context context = this;
    mSincronizar msincro = new mSincronizar();
    AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eliminartiq);
        SQLiteDatabase bdnomAge = admin.getWritableDatabase();
        // Indexes: 0 dispatch code, 1 vehicle code, 2 plate, 3 route name, 4 and 5 driver names;
        // the inner joins leave out dispatches with no matching route or driver.
        Cursor filaNomAge = bdnomAge.rawQuery("select dpcoddep,dpcodveh,dpplaveh,runomrut,conomcon,coapecon from tadespac,taruta,taconduc where dpcodrut = rucodrut and dpcodcon = cocodcon and dpestdep ='A'  ", null);
        ListView lvItems = (ListView) findViewById(R.id.listView);
        if (filaNomAge.moveToFirst()) {
            // Sized by getCount, so i stays within bounds for each moveToNext step.
            datosLista = new despacho[filaNomAge.getCount()];
            int i = 0;
            do {
                datosLista[i] = new despacho();
                datosLista[i].setCodigo(filaNomAge.getString(0));
                // Route name, a hyphen, then both driver names: route "R" with driver "A" "B"
                // gives "R-A B".
                datosLista[i].setInterno(filaNomAge.getString(3) + "-" + filaNomAge.getString(4) + " " + filaNomAge.getString(5));
                datosLista[i].setPlaca(filaNomAge.getString(1) + "-" + filaNomAge.getString(2));
                i++;
            } while (filaNomAge.moveToNext());

            AdaptadorDespachos adaptador = new AdaptadorDespachos(this);
            lvItems.setAdapter(adaptador);
            lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int position, long arg) {
                    TextView v = (TextView) view.findViewById(R.id.LblCodigo);
                    mGlobales.sNumeroDespa = v.getText().toString();
                    Intent intent = new Intent(getApplicationContext(), frmeliminatiq.class);
                    startActivity(intent);
                }
            });

        }
        // Runs whether or not any rows were found.
        filaNomAge.close();
        bdnomAge.close();
    }

    /**
     * Array adapter over datosLista that reuses recycled row views through a holder stored in the
     * view's tag.
     */
    class AdaptadorDespachos extends ArrayAdapter {
        Activity context;

        AdaptadorDespachos(Activity context) {
            super(context, R.layout.listitem_usuario, datosLista);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View item = convertView;
            // tiquetes.ViewHolder is used both when the tag is set and when it is read, so the
            // cast on a recycled view matches.
            tiquetes.ViewHolder holder;
            if (item == null) {
                LayoutInflater inflater = context.getLayoutInflater();
                item = inflater.inflate(R.layout.listitem_usuario, null);
                holder = new tiquetes.ViewHolder();
                holder.codigo = (TextView) item.findViewById(R.id.LblCodigo);
                holder.interno = (TextView) item.findViewById(R.id.LblInterno);
                holder.placa = (TextView) item.findViewById(R.id.LblPlaca);
                item.setTag(holder);
            } else {
                holder = (tiquetes.ViewHolder) item.getTag();
            }
            // All three fields are set on every call, because a recycled view still holds text
            // from an earlier position.
            holder.codigo.setText(datosLista[position].getCodigo());
            holder.interno.setText(datosLista[position].getInterno());
            holder.placa.setText(datosLista[position].getPlaca());
            return (item);
        }
    }

    static class ViewHolder {
        TextView interno;
        TextView placa;
        TextView codigo;
    }
}
