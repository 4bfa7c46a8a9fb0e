/*
 * Fills an already placed banner ImageView with an ad image from the ad server, or delegates to
 * AdMob. It runs on a background thread: it downloads the ad JSON, picks the entry for the device
 * language or "all", and rolls against that entry's percentage. On a winning roll it downloads the
 * small image, then on the UI thread shows it and makes a tap open the ad URL. Network failures
 * and losing rolls call IntelecAds.cargarBannerAdmob instead.
 */
package com.teltetro.humornavidad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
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

class MyThreadBanner extends Thread {
	private Activity context;
	private ImageView banner;
    private String idBanner;
	/**
	 * Written on this thread before runOnUiThread is called, then read in the UI Runnable.
	 */
	private Bitmap mIcon_val;
    private String urlBanner;
    
    public MyThreadBanner(ImageView banner, Activity context, String idBanner) {
    	this.banner=banner;
    	this.context=context;
    	this.idBanner = idBanner;
    }
    
    public void run(){
    	
		try {
			// DefaultHttpClient
			StringBuilder builder = new StringBuilder();
			HttpClient client = new DefaultHttpClient();
			
			//GET
			String url_json = "http://ads-server.example/ads/json/"+idBanner+".json";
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
					IntelecAds.cargarBannerAdmob(context, IntelecAds.root);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				
			} catch (IOException e) {
				e.printStackTrace();
				// Returns after falling back, so the empty response is not parsed.
				IntelecAds.cargarBannerAdmob(context, IntelecAds.root);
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
			// The banner uses the small image and the URL from the chosen language entry.
			String img = intelect.getString("imgPequenya");
			urlBanner = intelect.getString("url");
			int porcentaje = intelect.getInt("porcentaje");
			// With porcentaje 25, a dado of 60.2 goes to AdMob and 12.7 shows the own banner.
			double dado = Math.random()*100;
			if(dado>porcentaje)
				IntelecAds.cargarBannerAdmob(context, IntelecAds.root);
			else{
				URL url = new URL(img);
	            
				// Downloaded off the UI thread. If decoding fails, decodeStream returns null and
				// the banner stays empty.
				InputStream imagen = url.openConnection().getInputStream();
				mIcon_val = BitmapFactory.decodeStream(imagen);
				imagen.close();
				context.runOnUiThread(new Runnable() {
					public void run() {
						banner.setImageBitmap(mIcon_val);
						banner.setOnClickListener(new View.OnClickListener() {  
				            public void onClick(View v) {  
				               Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlBanner));  
				               context.startActivity(i);  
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
