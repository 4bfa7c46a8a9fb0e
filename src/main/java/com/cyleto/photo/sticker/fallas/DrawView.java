package com.cyleto.photo.sticker.fallas;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Gestiona el bitmap de la imagen actual y maneja todos los eventos de dibujo
 * 
 */
public class DrawView extends View {

	private String RUTA_FOTOS = Environment.getExternalStorageDirectory()
			.getPath() + "/img";
	private int pilaCount = 0; // Contador pa la pila
	private ArrayList<Integer> pila = new ArrayList<Integer>(); // Pila con las
																// acciones
																// hechitas
	private float bmpX = 0, bmpY = 0;
	private Paint brush = new Paint();
	private Path path = new Path();
	private ArrayList<Path> graphics = new ArrayList<Path>();
	private ArrayList<Paint> paintList = new ArrayList<Paint>();
	private ArrayList<Integer> colores = new ArrayList<Integer>();
	private ArrayList<Sticker> stickerList = new ArrayList<Sticker>();
	float strokewidth = 12;

	// Variables touch stickers
	private float px, py; // Posicion inicial del primer finger
	private float dtam, dtamy, tamini; // Tamanyo inicial
	private double anguloOriginal;
	private float tamX, tamY, // Tamanyo en x e y
			xini, yini;// Origen del sticker
	private double distanciaInicial = 0; // Tamanyo inicial (diagonal)
	private double distancia = 0;
	private boolean nuevoSticker = false;
	private Sticker sticker = null;
	private Integer IndexSticker = 0;
	private boolean stickerBloqueado = false;
	private float pos_x_rel, pos_y_rel;
	private boolean paridad = false;
	private int touchesAnterior;
	// Angulos varios
	private double anguloInicial;
	private double anguloTexto; // Angulo del texto
	private double anguloMarco; // Angulo del sticker
	double inRads = 0;

	private Typeface typeface;
	private String frase;
	private String[] partes;
	int test = 0;

	private Bitmap bmp, original;

	private BitmapShader bitmapShader;
	private Imagen ctx;
	private int wfinal;
	private int hfinal;
	private int offset;

	/**
	 * Parametros constructor....
	 * 
	 * @param context
	 * @param attrs
	 */
	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Parametros constructor....
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public DrawView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Constructor custom... con main context y el bitmap que se va a procesar
	 * 
	 * @param context
	 * @param w
	 * @param h
	 * @param bmpSrc
	 * @param px
	 * @param offset
	 */
	public DrawView(Imagen context, int w, int h, Bitmap bmpSrc, int px,
			int offset) {

		super(context);
		ctx = context;
		this.offset = offset;
		RUTA_FOTOS = Environment.getExternalStorageDirectory().getPath() + "/"
				+ ctx.getString(R.string.slug_app);
		setDrawingCacheEnabled(true);
		wfinal = w;
		hfinal = h;

		context.getResources();

		bmp = Bitmap.createScaledBitmap(bmpSrc, w, h, false);
		// original keeps an unaltered copy so that resizing always starts from it.
		original = Bitmap.createBitmap(bmp);

		Bitmap fuelSticker = BitmapFactory.decodeResource(getResources(),
				R.drawable.sticker1);

		fuelSticker = Bitmap.createScaledBitmap(fuelSticker, 20, 20, false);

	}

	/**
	 * Realiza los dibujos de los elementos en la vista. Va por capas, primero
	 * el bitmap, luego los paths de las cosas que se han dibujao y luego los
	 * stickers
	 * 
	 * @param canvas
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		int iIndex = 0;
		System.gc();

		// The photo is drawn shifted up by offset, so its top offset pixels are left out of view.
		canvas.drawBitmap(bmp, 0, -offset, null);
		for (Path path : graphics) {
			// paintList is parallel to graphics: the path at each index is drawn with the paint at
			// the same index.
			Paint currentPaintObject = paintList.get(iIndex);
			canvas.drawPath(path, currentPaintObject);
			iIndex++;
		}

		if (!stickerList.isEmpty()) {
			Iterator<Sticker> itStickerList = stickerList.iterator();
			while (itStickerList.hasNext()) {
				// When drawing ends, sticker points at the last element of the list, so touches,
				// flips and rotations act on the most recently added sticker.
				sticker = itStickerList.next();
				canvas.drawBitmap(sticker.getBitmap(), sticker.getX(),
						sticker.getY(), null);
			}
			nuevoSticker = false;
		}
		canvas.drawPath(path, brush);
		setDrawingCacheEnabled(true);
		canvas.save();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x_final, y_final;
		x_final = event.getX(0);
		y_final = event.getY(0);
		// Once two fingers have touched, single-finger dragging stays blocked until the next
		// ACTION_DOWN with one pointer. This stops the sticker jumping when one finger of a pinch
		// lifts.
		if (event.getPointerCount() > 1)
			stickerBloqueado = true;
		// Touches are consumed only while there is an active sticker; otherwise false lets them
		// pass on.
		if (sticker != null) { 
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				px = event.getX(0);
				py = event.getY(0);

				xini = sticker.getX();
				yini = sticker.getY();

				pos_x_rel = px - xini;
				pos_y_rel = py - yini;

				tamY = sticker.getTamanyoY();
				tamX = sticker.getTamanyoX();
				anguloMarco = sticker.getAngulo();
				if (event.getPointerCount() < 2)
					stickerBloqueado = false;

				return true;

			case MotionEvent.ACTION_UP:
				touchesAnterior = event.getPointerCount();
				invalidate();
				return true;

			case MotionEvent.ACTION_MOVE:
				// Cuando pasamos de 1 a 2 puntos hay que reestablecer para que
				// no brinque
				if (touchesAnterior == 1 && event.getPointerCount() == 2) {
					float x = event.getX(0) - event.getX(1);
					float y = event.getY(0) - event.getY(1);
					dtam = sticker.getTamanyoX();
					dtamy = sticker.getTamanyoY();
					// These baselines are taken once, when a second finger arrives. Later moves
					// scale and rotate relative to them, so the sticker does not jump.
					distanciaInicial = distancia(event.getX(0), event.getY(0),
							event.getX(1), event.getY(1));
					double inRads = Math.atan2(x, y);
					anguloInicial = Math.toDegrees(inRads);

					anguloOriginal = sticker.getAngulo();

				}

				if (event.getPointerCount() < 2) {
					// Si no esta bloqueao, mover el sticker
					if (!stickerBloqueado) {
						// The sticker moves by the finger's delta from its down point, which keeps
						// the grab offset. For example, xini 100, px 150, finger now at 170 gives
						// x 120.
						x_final = xini + event.getX() - px;
						y_final = yini + event.getY() - py;
						sticker.setPosition(x_final, y_final);
					}
				}

				else {
					float x = event.getX(0) - event.getX(1);
					float y = event.getY(0) - event.getY(1);

					float h2 = FloatMath.sqrt(x * x);
					distancia = distancia(event.getX(0), event.getY(0),
							event.getX(1), event.getY(1));
					double diferenciaDistancia = distancia - distanciaInicial;
					// Ancho limitado entre 20 y 1000
					double temp_ancho = (Math.max(Math.min(dtam
							+ diferenciaDistancia, 1000), 20));

					// Width is the start width plus how much the fingers spread, clamped to
					// 20..1000. For example, 300 + (350 - 200) = 450. Height is that width divided
					// by getProporcion(), so the aspect stays fixed.
					sticker.setTamanyo((float) temp_ancho,
							(float) (temp_ancho / sticker.getProporcion()));

					x = event.getX(0) - event.getX(1);
					y = event.getY(0) - event.getY(1);
					inRads = Math.atan2(x, y);
					double anguloActual = Math.toDegrees(inRads);
					double diferencia = anguloActual - anguloInicial;
					sticker.setAngulo(anguloOriginal + diferencia);
				}
				touchesAnterior = event.getPointerCount();
				invalidate();
				return true;

			}
		}
		return false;

	}

	/**
	 * Deshacer... si la pila no esta vacia borra el ultimo sticker de la
	 * lista
	 */
	public void deshacer() {
		try {
			if (pilaCount > 0) {
				// This removes the newest sticker, in step with the single entry pushed by
				// setSticker.
				stickerList.remove(stickerList.size() - 1);
				if (stickerList.isEmpty())
					sticker = null;
				IndexSticker--;
				postInvalidate();

				pila.remove(pilaCount - 1);
				pilaCount--;
				if (pilaCount < 0)
					pilaCount = 0;
				postInvalidate();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Tira pa bingo... elimina los stickers que haya
	 */
	public void borrar() {
		sticker = null;
		stickerList.clear();
		IndexSticker = 0;
		pila.clear();
		pilaCount = 0;
		postInvalidate();
	}

	/**
	 * Se guarda la imagen con el dibujo final en la carpeta que haya indicada
	 * en la variable RUTA_FOTOS
	 * 
	 * @param calidad
	 *            de la imagen de 0 a 100
	 */
	@SuppressLint("SimpleDateFormat")
	public String guardar(int calidad, boolean mostrar) {
		String nombreArchivo = "";
		try {
			SimpleDateFormat formato = new SimpleDateFormat("yyyyMMddHHmmss");
			String datetime = formato.format(new Date());
			nombreArchivo = datetime + ".jpg";
			File carpeta = new File(RUTA_FOTOS);
			if (!carpeta.exists())
				carpeta.mkdir();
			// The drawing cache holds the composed view (photo, paths and stickers), so the saved
			// JPEG is what is on screen.
			FileOutputStream salida = new FileOutputStream(new File(RUTA_FOTOS, nombreArchivo));
			getDrawingCache().compress(Bitmap.CompressFormat.JPEG, calidad,
					salida);
			salida.close();
			// Disabling the cache drops the captured bitmap; onDraw enables it again so the next
			// save captures fresh content.
			setDrawingCacheEnabled(false);
			postInvalidate();
			addImageToGallery(RUTA_FOTOS + "/" + nombreArchivo, ctx);

			if (mostrar)
				Toast.makeText(ctx, R.string.ok_sd, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			nombreArchivo = "";
			if (mostrar)
				Toast.makeText(ctx, R.string.error_sd, Toast.LENGTH_SHORT)
						.show();
		}

		// Empty if the save failed.
		return nombreArchivo;
	}

	/**
	 * Se libera la imagen para minimizar el uso de memoria
	 */
	public void vaciarBMP() {
		// After recycle bmp can no longer be drawn, so the view must not be redrawn afterwards.
		bmp.recycle();
	}

	/**
	 * Setter del ancho del pincel para el dibujo
	 * 
	 * @param ws
	 *            ancho del pincel
	 */
	public void setStrokewidth(float ws) {
		strokewidth = ws;
		brush.setStrokeWidth(strokewidth);
	}

	public float getStrokewidth() {
		return strokewidth;
	}

	/**
	 * Se cambia la fuente de la estampación del texto
	 * 
	 * @param tf
	 */
	public void cambiarFuente(Typeface tf) {
		typeface = tf;
		invalidate();
	}

	/**
	 * Se redibuja la vista
	 */
	public void redibujar() {
		invalidate();
	}

	/**
	 * Se pone un sticker
	 * 
	 * @param stickerbmp
	 */
	public void setSticker(Bitmap stickerbmp) {
		sticker = new Sticker(0, 0, stickerbmp);
		paridad = false;

		stickerList.add(sticker);

		nuevoSticker = true;
		IndexSticker++;
		// A new sticker starts as wide as the view, with its height following its proportion.
		sticker.setTamanyo(wfinal, wfinal / sticker.getProporcion());

		// Forzar el primer toque al crear nuevo sticker
		// Guardar las propiedades del ultimo toque...

		MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
				0.0f, 0.0f, 1, 1, 0, 0, 0, 0, 0);
		// This synthetic one-pointer ACTION_UP sets touchesAnterior to 1. The first two-finger
		// move on the new sticker then records a fresh pinch baseline instead of reusing the
		// previous sticker's.
		onTouchEvent(event);
		postInvalidate();

		// Every added sticker pushes exactly one entry, so pilaCount matches stickerList.size().
		// deshacer relies on this to remove the matching last sticker.
		pila.add(4);
		pilaCount++;

	}

	/**
	 * Se ajusta el bmp al tamaño indicado a partir del original
	 * 
	 * @param X
	 * @param Y
	 */
	private void setTamanyoBmp(float X, float Y) {

		// Scaling from original rather than bmp avoids stacking quality loss over repeated
		// resizes.
		bmp = Bitmap.createScaledBitmap(original, (int) X, (int) Y, true);
	}

	/**
	 * Se voltea el sticker activo horizontal
	 */
	public void voltear() {
		if (sticker != null) {
			sticker.voltear();
			postInvalidate();
		}
	}

	/**
	 * Se voltea el sticker activo vertical
	 */
	public void voltear_vert() {
		if (sticker != null) {
			sticker.voltear_vert();
			postInvalidate();
		}
	}

	/**
	 * Distancia entre dos puntos
	 * 
	 * @param x1
	 *            coord x del 1ro
	 * @param y1
	 *            coord y del 1ro
	 * @param x2
	 *            coord x del 2do
	 * @param y2
	 *            coord y del 2do
	 * @return distancia entre ambos
	 */
	public double distancia(float x1, float y1, float x2, float y2) {

		return Math.hypot((x2 - x1), (y2 - y1));

	}

	/**
	 * Girar el sticker activo con un determinado angulo
	 * 
	 * @param grados
	 *            angulo
	 */
	public void rotar(float grados) {

		if (sticker != null) {
			sticker.rotar(grados);
			postInvalidate();
		}
	}
	
	/**
	 * Registra la imagen en la galeria
	 * 
	 * @param filePath
	 * @param context
	 */
	
	public static void addImageToGallery(final String filePath, final Context context) {

	    ContentValues values = new ContentValues();

	    values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
	    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
	    // The gallery entry points at the file by its absolute path.
	    values.put(MediaStore.MediaColumns.DATA, filePath);

	    context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

}
