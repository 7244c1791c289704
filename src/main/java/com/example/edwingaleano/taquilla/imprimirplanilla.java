/*
 * Shows every dispatch of the vehicle in mGlobales.sNumInterno as table rows, newest dispatch code
 * first, with date-time, vehicle, a count cell and route name. Each row's button text is the
 * dispatch code. Tapping it looks that code up again in tadespac and, if a row is found, passes
 * the code with the activity context to clsImprimirReportes.imprimirDespacho.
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

import androidx.appcompat.app.AppCompatActivity;

public class imprimirplanilla extends AppCompatActivity {
    Context context = this;
    impresion imp=new impresion();

    mSincronizar msincro=new mSincronizar();
    AdminSQLiteOpenHelper admin=new AdminSQLiteOpenHelper(context,"administracion" ,null, 1);

    Button btnDespa;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imprimirplanilla);

        //Consulta de Despachos del vehiculo
        SQLiteDatabase bdpara=admin.getWritableDatabase();
        // "0 as dpcandep" makes column 6 a constant zero, so the quantity cell of every row shows
        // "0". The inner join drops any dispatch whose route code has no taruta row.
        String Sql="select dpcoddep,dpfecdep,dphordep,dpplaveh,dpcodveh,runomrut,0 as dpcandep from tadespac,taruta where dpcodrut = rucodrut and  dpcodveh =? order by dpcoddep desc ";
        Cursor fTique=bdpara.rawQuery(Sql,new String[]{String.valueOf(mGlobales.sNumInterno)});

        TableLayout table = (TableLayout)findViewById(R.id.tableLayout);
        if (fTique.moveToFirst()) {
            do {
                TableRow row = (TableRow) LayoutInflater.from(this).inflate(R.layout.activity_filapend, null);

                ((TextView) row.findViewById(R.id.textView1)).setText(fTique.getString(1)+"-"+fTique.getString(2));
                ((TextView) row.findViewById(R.id.tvehicu)).setText(fTique.getString(4));
                ((TextView) row.findViewById(R.id.tcantidad)).setText(fTique.getString(6));
                ((TextView) row.findViewById(R.id.truta)).setText(fTique.getString(5));
                ((Button) row.findViewById(R.id.BtnDespa)).setText(fTique.getString(0));

                btnDespa=  row.findViewById(R.id.BtnDespa);

                btnDespa.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        SQLiteDatabase bdpara=admin.getWritableDatabase();
                        String Sql="select dpcoddep,dpfecdep,dpcodage,dpcodope from tadespac where dpcoddep =?";
                        // The lookup is keyed on the tapped button's own text, not on btnDespa, so
                        // the dispatch printed is the one of the tapped row. This local cursor and
                        // database shadow the outer ones used while building the table.
                        Cursor fTique=bdpara.rawQuery(Sql,new String[]{((Button) v).getText().toString()});
                       if (fTique.moveToFirst()) {

                            clsImprimirReportes ClsImprimir = new clsImprimirReportes();
                            // Only column 0, the dispatch code, is handed on. If no tadespac row
                            // matches the code, nothing is printed and no message is shown.
                            ClsImprimir.imprimirDespacho(fTique.getString(0), 0, context);
                        }


                    }
                });

                table.addView(row);
            } while (fTique.moveToNext());
        }
        table.requestLayout();
    }
}
