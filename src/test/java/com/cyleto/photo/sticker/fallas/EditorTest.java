/*
 * Tests the editor along the user's own path. Each test launches Menu, picks a generated two-tone
 * JPEG and gets a running Imagen. It then taps controls or sends touch events, and checks the
 * DrawView's rendered pixels, saved files, started intents, logs and ad state. Colours are
 * compared loosely because JPEG encoding shifts them.
 */
package com.cyleto.photo.sticker.fallas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teltetro.humornavidad.IntelecAds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import adsserver.AdsServer;

/** The editor's jobs, from Menu's start with a picked photo. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
	/**
	 * The two greys differ by 140 per channel, far beyond the 40 that parecido tolerates, so a
	 * light pixel can't pass for a dark one.
	 */
	private static final int CLARO = Color.rgb(200, 200, 200), OSCURO = Color.rgb(60, 60, 60);

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	/** A photo whose first half along its long side is light grey and the rest dark grey. */
	private String foto(int ancho, int alto) throws IOException {
		Bitmap foto = Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(foto);
		canvas.drawColor(CLARO);
		Paint oscuro = new Paint();
		oscuro.setColor(OSCURO);
		// A 300x400 photo is portrait, so its dark part fills rows 200 to 400. A 400x300 photo
		// gets a dark right half from x = 200.
		if (ancho > alto) {
			canvas.drawRect(ancho / 2, 0, ancho, alto, oscuro);
		} else {
			canvas.drawRect(0, alto / 2, ancho, alto, oscuro);
		}
		File archivo = carpeta.newFile();
		try (FileOutputStream jpeg = new FileOutputStream(archivo)) {
			foto.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
		}
		return archivo.getPath();
	}

	private ActivityController<Imagen> editor(int ancho, int alto) throws Exception {
		return Arranque.elegirFoto(Arranque.lanzar(), foto(ancho, alto));
	}

	private static DrawView vista(Activity imagen) {
		return (DrawView) ((ViewGroup) imagen.findViewById(R.id.contenido)).getChildAt(0);
	}

	private static int pixel(View vista, int x, int y) {
		// Each call draws the whole view again, so the pixel reflects the state after the latest
		// change.
		return Arranque.dibujar(vista).getPixel(x, y);
	}

	private static boolean parecido(int esperado, int color) {
		return Math.abs(Color.red(esperado) - Color.red(color)) < 40
				&& Math.abs(Color.green(esperado) - Color.green(color)) < 40
				&& Math.abs(Color.blue(esperado) - Color.blue(color)) < 40;
	}

	/** Taps sticker icon n of the submenu; returns the colour of its sticker. */
	private static int pegar(Activity imagen, int n) {
		// Icons sit in three rows of 15. For example, n = 20 gives row (19 / 15) = 1, the second
		// row, and child 19 % 15 = 4.
		int[] filas = { R.id.smenuPegatinaInner1, R.id.smenuPegatinaInner2, R.id.smenuPegatinaInner3 };
		((ViewGroup) imagen.findViewById(filas[(n - 1) / 15])).getChildAt((n - 1) % 15).performClick();
		Bitmap sticker = BitmapFactory.decodeResource(imagen.getResources(),
				imagen.getResources().getIdentifier("sticker" + n, "drawable", imagen.getPackageName()));
		// The colour comes from the drawable's bottom-left pixel, the spot the tests look for on
		// screen.
		return sticker.getPixel(0, sticker.getHeight() - 1);
	}

	private static MotionEvent toque(int accion, float... xy) {
		// Values come in x, y pairs, one pair per finger, with ids 0, 1 and so on: four values
		// make a two-pointer event.
		PointerProperties[] dedos = new PointerProperties[xy.length / 2];
		PointerCoords[] puntos = new PointerCoords[xy.length / 2];
		for (int i = 0; i < dedos.length; i++) {
			dedos[i] = new PointerProperties();
			dedos[i].id = i;
			puntos[i] = new PointerCoords();
			puntos[i].x = xy[2 * i];
			puntos[i].y = xy[2 * i + 1];
		}
		// Both times are 0, meta and button state are 0, precision is 1 on both axes, and device,
		// edge flags, source and flags are 0.
		return MotionEvent.obtain(0, 0, accion, dedos.length, dedos, puntos, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void menuAbreElEditorConLaFotoElegida() throws Exception {
		Activity menu = Arranque.lanzar();
		assertTrue(menu instanceof Menu);
		((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0).performClick();
		Intent galeria = shadowOf(menu).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, galeria.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, galeria.getData());
		// A cancelled pick starts nothing after the gallery
		shadowOf(menu).receiveResult(galeria, Activity.RESULT_CANCELED, null);
		// The gallery intent is still first in the started-activity queue, so the null after it
		// shows that the cancel started nothing.
		assertEquals(Intent.ACTION_PICK, shadowOf(menu).getNextStartedActivity().getAction());
		assertNull(shadowOf(menu).getNextStartedActivity());

		String foto = foto(300, 400);
		Imagen imagen = Arranque.elegirFoto(menu, foto).get();
		assertEquals(foto, imagen.getIntent().getStringExtra("imagen"));
		// The top left of a portrait photo is its light half, so this pixel shows the photo is
		// drawn.
		assertTrue(parecido(CLARO, pixel(vista(imagen), 10, 10)));
	}

	@Test
	public void laFotoQuedaVerticalYAl70PorCientoDeLaPantalla() throws Exception {
		// Both a portrait and a landscape photo must come out portrait, with the light half on
		// top.
		for (int[] medidas : new int[][] { { 300, 400 }, { 400, 300 } }) {
			Imagen imagen = editor(medidas[0], medidas[1]).get();
			DrawView vista = vista(imagen);
			assertEquals((int) (imagen.getResources().getDisplayMetrics().heightPixels * 0.7f), vista.getHeight());
			// A landscape photo turns a quarter clockwise: its left half ends on top
			assertTrue(parecido(CLARO, pixel(vista, 10, 10)));
			assertTrue(parecido(OSCURO, pixel(vista, 10, vista.getHeight() - 10)));
		}
	}

	@Test
	public void pegatinasAbreYCierraElSubmenuConSus45Iconos() throws Exception {
		Imagen imagen = editor(300, 400).get();
		View submenu = imagen.findViewById(R.id.submenuPegatina);
		// A real tap on the control's word
		View palabra = ((ViewGroup) imagen.findViewById(R.id.pegatinas).getParent()).getChildAt(1);
		// The word is the second child of the control's parent. Sending events through the decor
		// view lets the view hierarchy's hit-testing find it.
		int[] xy = new int[2];
		palabra.getLocationInWindow(xy);
		// This is its centre in window coordinates, the frame in which the decor view receives
		// events.
		float x = xy[0] + palabra.getWidth() / 2f, y = xy[1] + palabra.getHeight() / 2f;
		assertEquals(View.GONE, submenu.getVisibility());
		for (int visible : new int[] { View.VISIBLE, View.GONE }) {
			imagen.getWindow().getDecorView().dispatchTouchEvent(toque(MotionEvent.ACTION_DOWN, x, y));
			imagen.getWindow().getDecorView().dispatchTouchEvent(toque(MotionEvent.ACTION_UP, x, y));
			// A touch-driven click is posted to the main looper, so idle runs it before the
			// visibility check.
			shadowOf(imagen.getMainLooper()).idle();
			assertEquals(visible, submenu.getVisibility());
		}
		for (int fila : new int[] { R.id.smenuPegatinaInner1, R.id.smenuPegatinaInner2, R.id.smenuPegatinaInner3 }) {
			ViewGroup iconos = imagen.findViewById(fila);
			assertEquals(15, iconos.getChildCount());
			// Three rows of 15 give the 45 icons, and a drawable on each row's last icon shows
			// that none was left empty.
			assertNotNull(((ImageView) iconos.getChildAt(14)).getDrawable());
		}
	}

	@Test
	public void unIconoPoneSuPegatinaTanAnchaComoLaVista() throws Exception {
		Imagen imagen = editor(300, 400).get();
		// Tapping the control first opens the submenu, which the pick must close again.
		imagen.findViewById(R.id.pegatinas).performClick();
		int color = pegar(imagen, 20);
		assertEquals(View.GONE, imagen.findViewById(R.id.submenuPegatina).getVisibility());
		DrawView vista = vista(imagen);
		// The sticker is a square of side ancho at the view's top left. Points at x = 2 and x =
		// ancho - 3, at height ancho - 3, are just inside its bottom corners. The point (ancho -
		// 3, 2) near its top right shows the photo.
		int ancho = vista.getWidth();
		// Its lower left half is coloured, from edge to edge
		assertTrue(parecido(color, pixel(vista, 2, ancho - 3)));
		assertTrue(parecido(color, pixel(vista, ancho - 3, ancho - 3)));
		assertTrue(parecido(CLARO, pixel(vista, ancho - 3, 2)));
	}

	@Test
	public void unDedoMueveLaPegatinaYDosLaEscalanYGiran() throws Exception {
		Imagen imagen = editor(300, 400).get();
		int color = pegar(imagen, 1);
		DrawView vista = vista(imagen);
		float ancho = vista.getWidth();
		vista.dispatchTouchEvent(toque(MotionEvent.ACTION_DOWN, 100, 100));
		// One finger moving by (30, 50) takes the sticker from the origin to (30, 50).
		vista.dispatchTouchEvent(toque(MotionEvent.ACTION_MOVE, 130, 150));
		// The second finger 150 px to the right, then 100 px above the first: the fingers come
		// closer by 50 px and turn a quarter anticlockwise
		vista.dispatchTouchEvent(toque(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 200, 300, 200));
		vista.dispatchTouchEvent(toque(MotionEvent.ACTION_MOVE, 150, 200, 300, 200));
		vista.dispatchTouchEvent(toque(MotionEvent.ACTION_MOVE, 150, 200, 150, 100));
		// Neither this one-finger move nor the first finger's jump when the second went down
		// changes the position from (30, 50), as the assertion below requires.
		vista.dispatchTouchEvent(toque(MotionEvent.ACTION_MOVE, 140, 210));
		// The DrawView's private sticker field is read by reflection, so the model is checked as
		// well as the pixels.
		Sticker sticker = (Sticker) campo(vista, "sticker");
		assertArrayEquals(new float[] { 30, 50, ancho - 50, ancho - 50 },
				new float[] { sticker.getX(), sticker.getY(), sticker.getTamanyoX(), sticker.getTamanyoY() }, 0.01f);
		assertEquals(90, sticker.getAngulo(), 0.01);
		// Turned anticlockwise, the empty upper right half of the sticker is now its upper left half
		float lado = ancho - 50;
		// At 0.8 along the sticker's diagonal the pixel must show the sticker colour, and at 0.2
		// it must show the photo.
		assertTrue(parecido(color, pixel(vista, (int) (30 + lado * 0.8f), (int) (50 + lado * 0.8f))));
		assertTrue(parecido(CLARO, pixel(vista, (int) (30 + lado * 0.2f), (int) (50 + lado * 0.2f))));
	}

	private static Object campo(Object objeto, String nombre) throws ReflectiveOperationException {
		// getDeclaredField looks only at the object's own class, so a field inherited from a
		// superclass throws NoSuchFieldException.
		java.lang.reflect.Field campo = objeto.getClass().getDeclaredField(nombre);
		campo.setAccessible(true);
		return campo.get(objeto);
	}

	@Test
	public void voltearEspejaLaPegatinaYOtraVezLaDevuelve() throws Exception {
		Imagen imagen = editor(300, 400).get();
		int color = pegar(imagen, 33);
		DrawView vista = vista(imagen);
		// Points at one fifth and four fifths of the width, half the width down, lie inside the
		// sticker square on either side of its middle.
		int izquierda = vista.getWidth() / 5, derecha = vista.getWidth() * 4 / 5, y = vista.getWidth() / 2;
		// Voltear toggles, so the coloured side moves right on the first tap and back left on the
		// second.
		for (boolean volteada : new boolean[] { true, false }) {
			imagen.findViewById(R.id.voltear).performClick();
			assertEquals(volteada, parecido(color, pixel(vista, derecha, y)));
			assertEquals(!volteada, parecido(color, pixel(vista, izquierda, y)));
		}
	}

	@Test
	public void atrasQuitaLaUltimaPegatina() throws Exception {
		Imagen imagen = editor(300, 400).get();
		int primera = pegar(imagen, 1), segunda = pegar(imagen, 2);
		DrawView vista = vista(imagen);
		// At (10, 100) the second sticker covers the first. Each atras removes the latest sticker,
		// revealing first the first sticker and then the photo.
		assertTrue(parecido(segunda, pixel(vista, 10, 100)));
		imagen.findViewById(R.id.atras).performClick();
		assertTrue(parecido(primera, pixel(vista, 10, 100)));
		imagen.findViewById(R.id.atras).performClick();
		assertTrue(parecido(CLARO, pixel(vista, 10, 100)));
	}

	@Test
	public void papeleraQuitaTodasLasPegatinas() throws Exception {
		Imagen imagen = editor(300, 400).get();
		pegar(imagen, 1);
		pegar(imagen, 2);
		imagen.findViewById(R.id.papelera).performClick();
		assertTrue(parecido(CLARO, pixel(vista(imagen), 10, 100)));
	}

	@Test
	public void guardarEscribeElJpegYLoRegistraEnLaGaleria() throws Exception {
		Imagen imagen = editor(300, 400).get();
		int color = pegar(imagen, 5);
		File ruta = new File(Environment.getExternalStorageDirectory(), imagen.getString(R.string.slug_app));
		// Where a file stands in the folder's place, nothing can be written
		ruta.getParentFile().mkdirs();
		assertTrue(ruta.createNewFile());
		imagen.findViewById(R.id.guardar).performClick();
		assertEquals(imagen.getString(R.string.error_sd), ShadowToast.getTextOfLatestToast());

		// With the blocking file gone, the same tap succeeds and writes exactly one JPEG.
		assertTrue(ruta.delete());
		imagen.findViewById(R.id.guardar).performClick();
		assertEquals(imagen.getString(R.string.ok_sd), ShadowToast.getTextOfLatestToast());
		File[] guardadas = ruta.listFiles();
		assertEquals(1, guardadas.length);
		Bitmap guardada = BitmapFactory.decodeFile(guardadas[0].getPath());
		DrawView vista = vista(imagen);
		// The JPEG has the view's size and keeps the sticker over the photo. Its path is the DATA
		// value of the first MediaStore insert.
		assertEquals(vista.getWidth(), guardada.getWidth());
		assertEquals(vista.getHeight(), guardada.getHeight());
		assertTrue(parecido(color, guardada.getPixel(10, 100)));
		assertTrue(parecido(OSCURO, guardada.getPixel(10, guardada.getHeight() - 2)));
		assertEquals(guardadas[0].getPath(), shadowOf(imagen.getContentResolver()).getInsertStatements().get(0)
				.getContentValues().getAsString(MediaStore.Images.Media.DATA));
	}

	@Test
	public void compartirEnviaLaImagenGuardada() throws Exception {
		Imagen imagen = editor(300, 400).get();
		imagen.findViewById(R.id.compartir).performClick();
		Intent envio = shadowOf(imagen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_SEND, envio.getAction());
		assertEquals("image/jpeg", envio.getType());
		assertEquals(imagen.getString(R.string.app_name), envio.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(imagen.getString(R.string.texto_compartir), envio.getStringExtra(Intent.EXTRA_TEXT));
		String archivo = envio.getStringExtra("archivo");
		assertEquals(Uri.parse("file://" + archivo), envio.getParcelableExtra(Intent.EXTRA_STREAM));
		// The file must already decode, so the image is written before the intent goes out.
		assertNotNull(BitmapFactory.decodeFile(archivo));
	}

	@Test
	public void atrasDelSistemaCierraElEditorYAbreMenu() throws Exception {
		Imagen imagen = editor(300, 400).get();
		imagen.onBackPressed();
		assertTrue(imagen.isFinishing());
		assertEquals(Menu.class.getName(), shadowOf(imagen).getNextStartedActivity().getComponent().getClassName());
	}

	private static List<String> analytics() {
		// Collects the messages logged under the EasyTracker tag, in logging order.
		return ShadowLog.getLogsForTag("EasyTracker").stream().map(log -> log.msg).collect(Collectors.toList());
	}

	@Test
	public void easyTrackerRegistraElInicioYElFinDelEditor() throws Exception {
		ActivityController<Imagen> editor = editor(300, 400);
		assertEquals(List.of("activityStart Imagen"), analytics());
		// Pausing and stopping the controller adds only the stop entry.
		editor.pause().stop();
		assertEquals(List.of("activityStart Imagen", "activityStop Imagen"), analytics());
	}

	@Test
	public void elEditorMuestraElBannerYElPrimerInterstitialDeAdmob() throws Exception {
		// The ad library keeps static state, so these fields are reset to keep another test's ads
		// from deciding what this one shows.
		IntelecAds.primerBanner = false;
		IntelecAds.interstitial = null;
		AdsServer servidor = new AdsServer(new File("stubs/ads-server"));
		try {
			Imagen imagen = editor(300, 400).get();
			ViewGroup raiz = imagen.findViewById(android.R.id.content);
			ImageView banner = (ImageView) raiz.getChildAt(raiz.getChildCount() - 1);
			// The banner is the content view's last child. It counts as shown once its drawable is
			// set, within 5 s.
			assertTrue(Arranque.esperar(() -> banner.getDrawable() != null));
			assertNotNull(IntelecAds.interstitial);
		} finally {
			servidor.stop();
		}
	}
}
