/*
 * Lists every dispatch with state A, together with its route and driver, and opens the edit screen
 * for the one tapped. onCreate copies the cursor rows into the datosLista array, and the inner
 * adapter reads that array by position. The adapter and click listener are attached only when at
 * least one row exists. A tap stores the row's code in mGlobales.sNumeroDespa and starts
 * feditadespaDat, which reads that value.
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

public class feditadespac extends AppCompatActivity  {
    private despacho[] datosLista;
    // Contexto
    Context context = this;
    mSincronizar msincro = new mSincronizar();
    AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feditadespac);

        SQLiteDatabase bdnomAge = admin.getWritableDatabase();
        // Inner joins drop any dispatch whose route or driver code has no match in taruta or
        // taconduc.
        Cursor filaNomAge = bdnomAge.rawQuery(
                "select dpcoddep,dpcodveh,dpplaveh,runomrut,conomcon,coapecon from tadespac,taruta,taconduc where dpcodrut = rucodrut and dpcodcon = cocodcon and dpestdep ='A'  ", null);

        ListView lvItems = (ListView) findViewById(R.id.listView);
        if (filaNomAge.moveToFirst())
        {
            // The array is sized to the cursor count and filled in cursor order; interno is set to
            // "route-first last" and placa to "code-plate".
            datosLista = new despacho[filaNomAge.getCount()];
            int i = 0;
            do {
                datosLista[i] = new despacho();
                datosLista[i].setCodigo(filaNomAge.getString(0));
                datosLista[i].setInterno(filaNomAge.getString(3)+"-"+filaNomAge.getString(4)+" "+filaNomAge.getString(5));
                datosLista[i].setPlaca(filaNomAge.getString(1)+"-"+filaNomAge.getString(2));
                i++;
            } while (filaNomAge.moveToNext());
            AdaptadorDespachos adaptador = new AdaptadorDespachos(this);
            lvItems.setAdapter(adaptador);
            lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int position,
                                        long arg) {

                    // The code comes from the tapped row's LblCodigo label, which getView filled
                    // from datosLista for that position.
                    TextView v=(TextView)view.findViewById(R.id.LblCodigo);
                    mGlobales.sNumeroDespa=v.getText().toString();
                    Intent intent = new Intent(getApplicationContext(),feditadespaDat.class);
                    startActivity(intent);


                }

            });
        }
        // The list keeps working after closing because every value was already copied into
        // datosLista.
        filaNomAge.close();
        bdnomAge.close();


    }

    // Adaptador de la lista de despachos
    class AdaptadorDespachos extends ArrayAdapter {
        Activity context;

        AdaptadorDespachos(Activity context) {

            // datosLista is the adapter's backing array, so the row count follows its length; it
            // has to be filled before the adapter is built.
            super(context, R.layout.listitem_usuario, datosLista);
            this.context = context;

        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View item = convertView;
            tiquetes.ViewHolder holder;


            // Rows are recycled: a view is inflated and its three labels cached in the tag only
            // when convertView is null, otherwise the cached holder is reused.
            if(item == null)
            {
                LayoutInflater inflater = context.getLayoutInflater();
                item = inflater.inflate(R.layout.listitem_usuario, null);

                holder = new tiquetes.ViewHolder();
                holder.codigo = (TextView)item.findViewById(R.id.LblCodigo);
                holder.interno = (TextView)item.findViewById(R.id.LblInterno);
                holder.placa = (TextView)item.findViewById(R.id.LblPlaca);
                item.setTag(holder);
            }
            else
            {
                holder = (tiquetes.ViewHolder)item.getTag();
            }
            holder.codigo.setText(datosLista[position].getCodigo());
            holder.interno.setText(datosLista[position].getInterno());
            holder.placa.setText(datosLista[position].getPlaca());
            return(item);
        }


    }

    /**
     * Holds the same three row labels as the tiquetes holder that getView uses.
     */
    static class ViewHolder {
        TextView codigo;
        TextView interno;
        TextView placa;
    }
}
