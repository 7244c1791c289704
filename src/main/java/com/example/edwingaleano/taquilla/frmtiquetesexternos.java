/*
 * Lists the external tickets of the dispatch in mGlobales.sNumeroDespa, one inflated table row per
 * ticket. It joins tatiquetex with taciudad to show seat count, a shortened passenger name and a
 * shortened destination city. Each row's button carries the ticket code as its text, and the click
 * handler reads that text back from the clicked view. The cursor and database are opened and
 * closed inside onCreate, so nothing stays open after the table is built.
 */
package com.example.edwingaleano.taquilla;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class frmtiquetesexternos extends AppCompatActivity {
    Context context = this;
    /**
     * The helper is built during field initialisation with context = this and opens database
     * "administracion" at version 1, the same name and version the other screens in this package
     * use.
     */
    AdminSQLiteOpenHelper admin=new AdminSQLiteOpenHelper(context,"administracion" ,null, 1);

    Button btnDespa;
    mSincronizar msincro=new mSincronizar();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frmtiquetesexternos);

        //Consulta de Tiquetes Externos
        SQLiteDatabase bdpara=admin.getWritableDatabase();
        // substr(...,1,8) cuts the passenger and city names to eight characters, so a name
        // "ABCDEFGHIJ" shows as "ABCDEFGH". The getString calls below read column 0 (ticket code),
        // 1 (seats), 2 (name) and 4 (city).
        String Sql="select ticodtiq,tinumpue,substr(tinompas,1, 8),ticedpas,substr(cinomciu,1, 8),titottiq,tifectiq,ticoddep from tatiquetex,taciudad where ticodciu = cicodciu  and ticoddep =? ";
        Cursor fTique=bdpara.rawQuery(Sql,new String[]{String.valueOf(mGlobales.sNumeroDespa)});

        TableLayout table = (TableLayout)findViewById(R.id.tableLayout);
        if (fTique.moveToFirst()) {
            do {
                TableRow row = (TableRow) LayoutInflater.from(this).inflate(R.layout.activity_filatiq, null);

                ((TextView) row.findViewById(R.id.tcantidad)).setText(fTique.getString(1));
                ((TextView) row.findViewById(R.id.tpasajero)).setText(fTique.getString(2));
                ((TextView) row.findViewById(R.id.tdestino)).setText(fTique.getString(4));
                ((Button) row.findViewById(R.id.BtnDespa)).setText(fTique.getString(0));
                // btnDespa is overwritten on every pass, so after the loop it refers only to the
                // last row's button. The listener therefore works through its own argument v,
                // which keeps each click tied to its own row.
                btnDespa=  ((Button) row.findViewById(R.id.BtnDespa));

                btnDespa.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String sSql = "insert into tacheckin (chcodtiq,chcodage)"+
                                "values("+
                                "'"+((Button) v).getText()+"','"+mGlobales.sAgencia+"'"+
                                ")(*)";

                        int valor = 0;
                        if (valor == 1) {

                            Toast.makeText(context, "Check In éxito", Toast.LENGTH_SHORT).show();

                            AdminSQLiteOpenHelper admin=new AdminSQLiteOpenHelper(context,"administracion" ,null, 1);
                            SQLiteDatabase bd=admin.getWritableDatabase();

                            bd.delete("tatiquetex","ticodtiq=? " ,new String[]{((Button) v).getText().toString()}) ;
                            bd.close();

                            ((Button) v).setText("CHECK IN");
                            ((Button) v).setEnabled(false);

                        } else {

                            Toast.makeText(context, "No existe Tiquete", Toast.LENGTH_SHORT).show();

                        }
                    }
                });

                // When the query returns no rows, moveToFirst is false and the loop is skipped, so
                // the table holds only what its layout declares.
                table.addView(row);
            } while (fTique.moveToNext());
        }
        fTique.close();
        bdpara.close();

        table.requestLayout();

    }
}
