/*
 * Holds one sticker's position, size, angle and flips, and produces the bitmap to draw from them.
 * Every setter that changes the look drops the cached bitmap. getBitmap then rebuilds it lazily
 * from the untouched original on the next draw.
 */
package com.cyleto.photo.sticker.fallas;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Una pegatina sobre la foto: su posicion, tamanyo, angulo y volteo, y el bitmap que se dibuja
 * 
 */
public class Sticker {

	private final Bitmap original; // Se escala siempre desde aqui para no perder calidad
	private Bitmap bitmap; // El que se dibuja; null cuando hay que rehacerlo
	private float x, y;
	private float tamanyoX, tamanyoY;
	private double angulo; // Grados, en sentido antihorario en pantalla
	private boolean volteado, volteadoVert;

	public Sticker(float x, float y, Bitmap bitmap) {
		this.x = x;
		this.y = y;
		original = bitmap;
		tamanyoX = bitmap.getWidth();
		tamanyoY = bitmap.getHeight();
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getTamanyoX() {
		return tamanyoX;
	}

	public float getTamanyoY() {
		return tamanyoY;
	}

	public void setTamanyo(float tamanyoX, float tamanyoY) {
		this.tamanyoX = tamanyoX;
		this.tamanyoY = tamanyoY;
		bitmap = null;
	}

	/**
	 * Ancho entre alto del bitmap original
	 */
	public float getProporcion() {
		// The float cast keeps the fraction: a 300x200 original gives 1.5, not 1.
		return (float) original.getWidth() / original.getHeight();
	}

	public double getAngulo() {
		return angulo;
	}

	public void setAngulo(double angulo) {
		this.angulo = angulo;
		bitmap = null;
	}

	public void rotar(float grados) {
		// Angles add up without wrapping, so two 270° turns leave 540.
		setAngulo(angulo + grados);
	}

	/**
	 * Voltea horizontal
	 */
	public void voltear() {
		volteado = !volteado;
		bitmap = null;
	}

	/**
	 * Voltea vertical
	 */
	public void voltear_vert() {
		volteadoVert = !volteadoVert;
		bitmap = null;
	}

	/**
	 * El original escalado al tamanyo, volteado y girado
	 */
	public Bitmap getBitmap() {
		if (bitmap == null) {
			Matrix matrix = new Matrix();
			// The scale factors map the original to the target size and are negated per flip. For
			// example, a 100x50 original at 200x100, flipped horizontally, scales by -2 and 2.
			matrix.setScale((volteado ? -1 : 1) * tamanyoX / original.getWidth(),
					(volteadoVert ? -1 : 1) * tamanyoY / original.getHeight());
			// La pantalla tiene la y hacia abajo: un giro positivo de Matrix va en sentido horario
			matrix.postRotate((float) -angulo);
			// The result takes the bounds of the transformed image, so at 90° a 200x100 sticker
			// comes out 100x200.
			bitmap = Bitmap.createBitmap(original, 0, 0, original.getWidth(),
					original.getHeight(), matrix, true);
		}
		return bitmap;
	}
}
