/*
 * Drives the app end to end under Robolectric and saves screenshots. Its static helpers are reused
 * by EditorTest and the ad tests: launch, photo pick, looper wait and view drawing.
 */
package com.cyleto.photo.sticker.fallas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;

import adsserver.AdsServer;

/**
 * Starts the app under Robolectric, its host here, as a user would: the stand-in ad server, Menu
 * through its launcher intent, the photo named by -Dfoto as the gallery's answer, and a PNG of each
 * screen in target/. Not one of the tests: mvn -B test -Dtest=Arranque -Dfoto=photo.jpg
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

	@Test
	public void arrancar() throws Exception {
		// The ad server runs before any activity starts, so the banner request finds it. The
		// finally block stops it even when a step fails.
		AdsServer servidor = new AdsServer(new File("stubs/ads-server"));
		try {
			Activity menu = lanzar();
			pantalla(menu, "menu.png");
			// Without -Dfoto, getProperty returns null and the File constructor throws
			// NullPointerException.
			Imagen imagen = elegirFoto(menu, new File(System.getProperty("foto")).getAbsolutePath()).get();
			ViewGroup raiz = imagen.findViewById(android.R.id.content);
			// The banner is the content view's last child. Waiting for its drawable makes the
			// second screenshot include the loaded ad.
			ImageView banner = (ImageView) raiz.getChildAt(raiz.getChildCount() - 1);
			esperar(() -> banner.getDrawable() != null);
			pantalla(imagen, "imagen.png");
		} finally {
			servidor.stop();
		}
	}

	/** The launcher's activity, started through the launcher intent of the manifest. */
	static Activity lanzar() throws ClassNotFoundException {
		Context app = RuntimeEnvironment.getApplication();
		Intent lanzar = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Reading the class from the manifest's launcher intent keeps the run on whichever
		// activity is declared as the entry point.
		Class<? extends Activity> clase = Class.forName(lanzar.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(clase, lanzar).setup().get();
	}

	/** Taps Menu's button and answers the gallery with the picked row, whose DATA column holds foto. */
	static ActivityController<Imagen> elegirFoto(Activity menu, String foto) {
		((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0).performClick();
		Intent galeria = shadowOf(menu).getNextStartedActivityForResult().intent;
		// Row 1 under the gallery's URI becomes the picked item, and the cursor below answers any
		// query on that URI.
		Uri fila = Uri.withAppendedPath(galeria.getData(), "1");
		shadowOf(menu.getContentResolver()).setCursor(fila, new BaseCursor() {
			private String[] columnas;

			@Override
			public void setQuery(Uri uri, String[] projection, String selection, String[] selectionArgs,
					String sortOrder) {
				// The projection is kept so getString can tell which column an index names. Any
				// other column reads as null.
				columnas = projection;
			}

			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public String getString(int columna) {
				return MediaStore.Images.Media.DATA.equals(columnas[columna]) ? foto : null;
			}

			@Override
			public void close() {
			}
		});
		// Delivering the result runs Menu.onActivityResult, which queries this cursor and starts
		// Imagen. That start is then taken from the queue.
		shadowOf(menu).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(fila));
		Intent editor = shadowOf(menu).getNextStartedActivity();
		return Robolectric.buildActivity(Imagen.class, editor).setup();
	}

	/** Runs the main looper until hecho holds, for background threads that post to it; at most 5 s. */
	public static boolean esperar(BooleanSupplier hecho) throws InterruptedException {
		// The loop runs up to 200 rounds of 25 ms, 5 s in all. Each sleep lets background threads
		// work, then idle runs what they posted to the main looper.
		for (int i = 0; i < 200 && !hecho.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return hecho.getAsBoolean();
	}

	/** The screen as a bitmap. */
	static Bitmap dibujar(View vista) {
		// The view must already be laid out: a zero width or height makes createBitmap throw
		// IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(vista.getWidth(), vista.getHeight(), Bitmap.Config.ARGB_8888);
		vista.draw(new Canvas(bitmap));
		return bitmap;
	}

	static void pantalla(Activity activity, String nombre) throws IOException {
		// The path is relative to the working directory, so target/ must exist or FileOutputStream
		// throws FileNotFoundException.
		try (FileOutputStream png = new FileOutputStream("target/" + nombre)) {
			dibujar(activity.getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, png);
		}
	}
}
