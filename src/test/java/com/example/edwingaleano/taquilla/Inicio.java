/*
 * Launches MainActivity under Robolectric on a fixed 360x640 dp xhdpi screen, prints the texts it
 * shows, any dialog that is showing and the last toast, then renders the screen with the dialog
 * over it into target/inicio.png. iniciar drives start-up, printing and drawing; textos walks a
 * view tree recursively and is called once for the window and once for the dialog.
 */
package com.example.edwingaleano.taquilla;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The start: launches MainActivity as Android would, prints what the screen shows and saves it as target/inicio.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Inicio {
    @Test
    public void iniciar() throws Exception {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks that setup posted to the main looper, so dialogs and toasts they raise
        // exist before anything is read.
        shadowOf(Looper.getMainLooper()).idle();
        View pantalla = m.getWindow().getDecorView();
        System.out.println("== Pantalla: " + m.getClass().getSimpleName());
        textos(pantalla);
        Dialog d = ShadowDialog.getLatestDialog();
        // A dialog that was created and then dismissed counts as absent, so it is neither printed
        // nor drawn.
        View dialogo = d != null && d.isShowing() ? d.getWindow().getDecorView() : null;
        if (dialogo != null) {
            System.out.println("== Diálogo");
            textos(dialogo);
        }
        System.out.println("== Último aviso: " + ShadowToast.getTextOfLatestToast());
        // The bitmap takes the decor view's size after layout; at xhdpi the 360x640 dp window
        // gives 720x1280 pixels.
        Bitmap b = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        pantalla.draw(c);
        if (dialogo != null) {
            // Darkens the drawn screen with black at alpha 120 of 255 before the dialog is painted
            // on top.
            c.drawColor(Color.argb(120, 0, 0, 0));
            // Centers the dialog: a 600-pixel-wide dialog on a 720-pixel bitmap starts at x = 60.
            // Math.max keeps a dialog taller than the screen from starting above the top edge.
            c.translate((b.getWidth() - dialogo.getWidth()) / 2f, Math.max(0, (b.getHeight() - dialogo.getHeight()) / 2f));
            dialogo.draw(c);
        }
        File f = new File("target/inicio.png");
        // Creates target/ relative to the working directory if it does not exist yet.
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("== Imagen: " + f.getAbsolutePath());
    }

    static void textos(View v) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Real text wins; empty text falls back to the hint in parentheses, and a view with
            // neither prints nothing.
            String s = t.getText().length() > 0 ? t.getText().toString() : t.getHint() == null ? "" : "(" + t.getHint() + ")";
            if (!s.isEmpty()) System.out.println("  " + s);
        } else if (v instanceof Spinner && ((Spinner) v).getSelectedItem() != null) {
            System.out.println("  [" + ((Spinner) v).getSelectedItem() + "]");
        } else if (v instanceof ViewGroup) {
            // Spinner is itself a ViewGroup, so it is tested first; a Spinner with no selection
            // falls through to here and its children are walked instead.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) textos(((ViewGroup) v).getChildAt(i));
        }
    }
}
