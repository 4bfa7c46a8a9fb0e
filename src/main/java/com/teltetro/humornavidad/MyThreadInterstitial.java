/*
 * Turns a full-screen, still empty ImageView into an interstitial ad served by the ad server, or
 * delegates to AdMob. On a background thread it fetches the ad JSON, picks the device-language or
 * "all" entry, rolls against its percentage and downloads the image. Then, on the UI thread, it
 * shows the image on black, adds a close button, and wires a tap to open the ad URL and report the
 * click. Failures before parsing go to IntelecAds.cargarInterstitialAdmob.
 */
package com.teltetro.humornavidad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

class MyThreadInterstitial extends Thread {
	private Activity context;
	/**
	 * Already added to the content FrameLayout by IntelecAds.cargarInterstitial. This thread only
	 * fills it and gives it an id.
	 */
	private ImageView interstitial;
    private String idInterstitial;
	private Bitmap mIcon_val;
    private String urlInterstitial;
    
    public MyThreadInterstitial(ImageView interstitial, Activity context, String idInterstitial) {
    	this.interstitial=interstitial;
    	this.context=context;
    	this.idInterstitial = idInterstitial;
    }
    
    public void run(){
    	
		try {
			// DefaultHttpClient
			StringBuilder builder = new StringBuilder();
			HttpClient client = new DefaultHttpClient();

			//GET
			String url_json = "http://ads-server.example/ads/json/"+idInterstitial+".json";
			HttpGet httpGet = new HttpGet(url_json);
			try {
				HttpResponse response = client.execute(httpGet);
				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				if (statusCode == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					InputStream content = entity.getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(content));
					String line;
					while ((line = reader.readLine()) != null) {

						builder.append(line);
					}
					reader.close();
				} else {
					IntelecAds.cargarInterstitialAdmob(context);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();

			} catch (IOException e) {
				e.printStackTrace();
				// Falls back and returns, so nothing is parsed.
				IntelecAds.cargarInterstitialAdmob(context);
				return;
			}

			String jsonAnuncio = builder.toString();
			JSONObject datos = new JSONObject(jsonAnuncio);
			JSONObject json = datos.getJSONObject("lang");

			JSONObject intelect = null;
			try {
				intelect=json.getJSONObject(IntelecAds.loc);
			} catch(Exception e) {
				intelect=json.getJSONObject("all");
			}
			// Reads the same fields as the banner ad: small image, target URL and percentage.
			String img = intelect.getString("imgPequenya");
			urlInterstitial = intelect.getString("url");
			int porcentaje = intelect.getInt("porcentaje");
			// Only values strictly above porcentaje go to AdMob. With porcentaje 40, a dado of
			// 39.9 or exactly 40.0 shows the own ad, while 40.1 falls back.
			double dado = Math.random()*100;
			if(dado>porcentaje)
				IntelecAds.cargarInterstitialAdmob(context);
			else{
				URL url = new URL(img);

				// Downloaded off the UI thread. A stream that cannot be decoded leaves mIcon_val
				// null and the view blank on black.
				InputStream imagen = url.openConnection().getInputStream();
				mIcon_val = BitmapFactory.decodeStream(imagen);
				imagen.close();
				context.runOnUiThread(new Runnable() {
					public void run() {
						interstitial.setBackgroundColor(Color.BLACK); // Para que salga oscuro el fondo (si va a sacar un icono pequenyo el interstitial)
						interstitial.setImageBitmap(mIcon_val);
						// The close listener finds the ad by this id, so the two must match.
						interstitial.setId(99817717);
						interstitial.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlInterstitial));
								context.startActivity(i);

								// Mandar a la url para el contador
								Thread thread = new Thread(){
									@Override
									public void run() {
										// The click report gets its own thread because onClick
										// runs on the UI thread, where network calls are not
										// allowed. Its response is ignored and errors are only
										// logged.
										HttpClient httpclient = new DefaultHttpClient();
										try {
											// The ad id is appended exactly as given, with no URL
											// encoding.
											HttpGet httpGetClick = new HttpGet("http://ads-server.example/ads/rest/click.php?id="+idInterstitial);
											httpclient.execute(httpGetClick);

										}catch (Exception e) {
											Log.d("","aaa: "+e.toString());
										}
									}
								};
								thread.start();
							}
						});


						ImageView cerrar = new ImageView(context);
						cerrar.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
						FrameLayout.LayoutParams lpCerrar = new FrameLayout.LayoutParams(100, 100, Gravity.TOP | Gravity.RIGHT);
						cerrar.setLayoutParams(lpCerrar);
						// Added after the ad view was attached, so it draws above it at the top
						// right as a 100 px square.
						cerrar.setId(99817718);

						FrameLayout fl = (FrameLayout) context.findViewById(android.R.id.content);
						fl.addView(cerrar);

						cerrar.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								FrameLayout flCerrar = (FrameLayout) context.findViewById(android.R.id.content);
								// Removes the close button first, then the ad view, each looked up
								// by its id.
								flCerrar.removeView(context.findViewById(99817718));
								flCerrar = (FrameLayout) context.findViewById(android.R.id.content);
								flCerrar.removeView(context.findViewById(99817717));
							}
						});
					}
				});

			}

		} catch(Exception e) {
			e.printStackTrace();
		}

    	
    	


    }

}
