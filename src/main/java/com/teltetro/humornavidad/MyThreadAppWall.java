/*
 * Fetches an app-wall ad description as JSON on a background thread. It either shows the ad's URL
 * in a full-screen WebView with a close button, or hands the request to the AdMob interstitial
 * fallback. The HTTP read and JSON parsing run on this thread; all view work is posted with
 * runOnUiThread. The JSON needs a "lang" object whose entries, keyed by language or "all", carry
 * "url" and "porcentaje".
 */
package com.teltetro.humornavidad;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

class MyThreadAppWall extends Thread {
	private Activity context;
    private String idAppWall;
    private String urlAppWall;
    
    public MyThreadAppWall(Activity context, String idAppWall) {
    	this.context=context;
    	this.idAppWall = idAppWall;
    }
    
    public void run(){
    	
		// Any JSON or runtime failure below is caught by the outer handler and only printed, so no
		// ad appears in that case.
		try {
			// DefaultHttpClient
			StringBuilder builder = new StringBuilder();
			HttpClient client = new DefaultHttpClient();
			
			//GET
			String url_json = "http://ads-server.example/ads/json/"+idAppWall+".json";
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
					// Lines are joined without separators. This is enough for JSON, where newlines
					// between tokens are only whitespace.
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
				// Network failure goes to AdMob and returns, so no parsing is attempted.
				IntelecAds.cargarInterstitialAdmob(context);
				return;
			}
			
			String jsonAnuncio = builder.toString();
			JSONObject datos = new JSONObject(jsonAnuncio);
			JSONObject json = datos.getJSONObject("lang");
			
			JSONObject intelect = null;
			try {
				// A missing entry for the device language throws, and the catch switches to the
				// "all" entry. If that is missing too, the outer catch ends the thread.
				intelect=json.getJSONObject(IntelecAds.loc);
			} catch(Exception e) {
				intelect=json.getJSONObject("all");
			}
			urlAppWall = intelect.getString("url");
			int porcentaje = intelect.getInt("porcentaje");
			// dado is uniform in [0, 100). With porcentaje 30, values above 30 (about 70% of
			// calls) go to AdMob and the rest show the own app wall. A porcentaje of 100 always
			// shows the own ad.
			double dado = Math.random()*100;
			if(dado>porcentaje)
				IntelecAds.cargarInterstitialAdmob(context);
			else{
				context.runOnUiThread(new Runnable() {
					public void run() {
						FrameLayout fl = (FrameLayout) context.findViewById(android.R.id.content);
						final WebView wv = new WebView(context);
						// Fixed ids let the close listener find both views later without holding
						// references to them.
						wv.setId(99817719);
						
						// Create a LayoutParams for RootView
						DisplayMetrics displaymetrics = new DisplayMetrics();
			        	context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			        	int width = displaymetrics.widthPixels;
			        	int height = displaymetrics.heightPixels;
			        	// Sized to the whole display and added last, so it draws over the existing
			        	// content. The 100 px close button added next sits above it in the top
			        	// right corner.
			        	FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
			        	wv.setLayoutParams(lp);
						wv.loadUrl(urlAppWall);
						fl.addView(wv);
						
						ImageView cerrar = new ImageView(context);
						cerrar.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
						FrameLayout.LayoutParams lpCerrar = new FrameLayout.LayoutParams(100, 100, Gravity.TOP | Gravity.RIGHT);
						cerrar.setLayoutParams(lpCerrar);
						cerrar.setId(99817718);
						fl.addView(cerrar);
						
						cerrar.setOnClickListener(new View.OnClickListener() {
							
							public void onClick(View v) {
								FrameLayout flCerrar = (FrameLayout) context.findViewById(android.R.id.content);
								// Removes the close button and then the WebView, each looked up by
								// the id it was given above.
								flCerrar.removeView(context.findViewById(99817718));
								flCerrar = (FrameLayout) context.findViewById(android.R.id.content);
								flCerrar.removeView(context.findViewById(99817719));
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
