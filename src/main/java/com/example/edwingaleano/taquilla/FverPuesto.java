/*
 * Shows the seat layout of the vehicle for the current dispatch. onCreate looks up, in local
 * SQLite, the vehicle assigned to dispatch mGlobales.sNumeroDespa and its design image stored as
 * Base64 text. It decodes that image into a bitmap scaled to the screen width and adds it to the
 * rl layout. A seat icon sized from the same screen measure is added after it. A separate helper
 * swings any view back and forth.
 */
package com.example.edwingaleano.taquilla;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

public class FverPuesto extends AppCompatActivity {

    Context context = this;
    AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);
    Bitmap photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fver_puesto);

        RelativeLayout rl = (RelativeLayout)findViewById(R.id.rl);
        SQLiteDatabase bdpara = admin.getWritableDatabase();

        // Links dispatch to vehicle by plate and vehicle to design by design code; column 0 is
        // vecapveh and column 1 the Base64 image text.
        String Sql = "select vecapveh,difotdis from tadespac,tavehicu,tadiseno where vecoddis = dicoddis and dpplaveh = veplaveh and dpcoddep = ?  ";
        Cursor fTique = bdpara.rawQuery(Sql, new String[]{String.valueOf(mGlobales.sNumeroDespa)});
        if (fTique.moveToFirst())
        {
            Integer.parseInt(fTique.getString(0));

            try
            {
                // Base64.decode throws IllegalArgumentException on malformed text, which lands in
                // the catch below and leaves the screen without the image.
                byte[] byteData = Base64.decode(fTique.getString(1),Base64.DEFAULT);
                photo = BitmapFactory.decodeByteArray(byteData, 0, byteData.length);

                Display display = getWindowManager().getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int width = metrics.widthPixels;
                int height = metrics.heightPixels;

                System.out.println(display.getWidth() +" "+width+" "+height);

                // Integer arithmetic throughout: a width of 1080 gives Wd 2347 and Alto 445.
                int Wd = (width*100)/46;
                int Alto = (Wd*19)/100;

                // The scaled bitmap takes the full display width and Alto as height, with
                // filtering enabled.
                photo = Bitmap.createScaledBitmap(photo, (display.getWidth()), Alto, true);
                ImageView image = new ImageView(getApplicationContext());
                image.setImageBitmap(photo);
                rl.addView(image);

                ImageView iv = new ImageView(getApplicationContext());
                iv.setImageDrawable(getDrawable(R.drawable.sillonverde));
                // The seat icon is a square 2% of Wd on each side, so Wd 2347 gives 46 pixels.
                int ancPuesto = (Wd*2)/100;
                int altPuesto = (Wd*2)/100;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ancPuesto, altPuesto);
                iv.setLayoutParams(layoutParams);
                rl.addView(iv);


            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rotates the view from 0 to 360 degrees around its centre over two seconds. It repeats
     * forever and reverses on each cycle, so it swings back and forth until cleared.
     */
    private void rotarImagen(View view) {
        RotateAnimation animacion =
                new RotateAnimation(
                        0,
                        360,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
        animacion.setDuration(2000);
        animacion.setRepeatCount(Animation.INFINITE);
        animacion.setRepeatMode(Animation.REVERSE);
        view.startAnimation(animacion);
    }
}
