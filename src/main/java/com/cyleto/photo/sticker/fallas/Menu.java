/*
 * First screen: a single button opens the system gallery. The picked image's file path is looked
 * up through the content resolver and handed to Imagen.
 */
package com.cyleto.photo.sticker.fallas;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;

/**
 * Inicio: se elige una foto de la galeria y se abre en Imagen
 * 
 */
public class Menu extends Activity {
	private static final int ELEGIR_FOTO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button elegir = new Button(this);
		elegir.setText(R.string.elegir_foto);
		elegir.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI), ELEGIR_FOTO);
			}
		});
		setContentView(elegir, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or foreign result starts nothing, so the user stays on this screen.
		if (requestCode == ELEGIR_FOTO && resultCode == RESULT_OK) {
			// La ruta del fichero elegido
			Cursor cursor = getContentResolver().query(data.getData(),
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			cursor.moveToFirst();
			// Column 0 is DATA because the projection asks for that column alone.
			String imagen = cursor.getString(0);
			cursor.close();

			Intent i = new Intent(this, Imagen.class);
			// Imagen reads the path back under this exact key.
			i.putExtra("imagen", imagen);
			startActivity(i);
		}
	}
}
