/*
 * Tests each IntelecAds entry point against a local ad server whose root is a temporary folder.
 * Each test writes JSON ad definitions there, calls the library and waits on the main looper for
 * its background work. It then checks the views added to the activity, the URLs opened and the
 * library's static fields. Static state is reset and the library initialised before every test.
 */
package com.teltetro.humornavidad;

import static com.cyleto.photo.sticker.fallas.Arranque.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adsserver.AdsServer;

/** Each IntelecAds call against the stand-in ad server, its threads run as a caller runs them. */
@RunWith(RobolectricTestRunner.class)
public class IntelecAdsTest {
	/**
	 * These are the view ids the tests look up for the server interstitial image, its close button
	 * and the app wall WebView.
	 */
	private static final int INTERSTITIAL = 99817717, CERRAR = 99817718, APP_WALL = 99817719;

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();
	private AdsServer servidor;
	private Activity activity;
	private FrameLayout raiz;

	@Before
	public void preparar() throws IOException {
		File imagen = new File(carpeta.getRoot(), "ads/img/banner.png");
		new File(carpeta.getRoot(), "ads/json").mkdirs();
		imagen.getParentFile().mkdirs();
		// The server serves files from this folder: ads/json holds definitions, and ads/img holds
		// the banner image copied from stubs/ads-server.
		Files.copy(Paths.get("stubs/ads-server/ads/img/banner.png"), imagen.toPath());
		servidor = new AdsServer(carpeta.getRoot());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		raiz = activity.findViewById(android.R.id.content);
		// These statics survive between tests, so they are cleared before initialising with fresh
		// AdMob ids.
		IntelecAds.primerBanner = false;
		IntelecAds.interstitial = null;
		IntelecAds.red = null;
		IntelecAds.inicializar(activity, "banner-admob", "interstitial-admob");
	}

	@After
	public void parar() {
		servidor.stop();
	}

	/** The definition of ad id, with its entries per language. */
	private void anuncio(String id, String idiomas) throws IOException {
		// For example, anuncio("banner", "\"all\": ...") writes {"lang": {"all": {...}}} to
		// ads/json/banner.json. The keys are language codes or all.
		Files.write(new File(carpeta.getRoot(), "ads/json/" + id + ".json").toPath(),
				("{\"lang\": {" + idiomas + "}}").getBytes());
	}

	private static String entrada(String url, int porcentaje) {
		// In these tests, porcentaje 100 always gives the server ad and 0 gives AdMob instead.
		return "{\"imgPequenya\": \"http://ads-server.example/ads/img/banner.png\", \"url\": \"" + url
				+ "\", \"porcentaje\": " + porcentaje + "}";
	}

	private View hijo(Class<?> clase) {
		for (int i = 0; i < raiz.getChildCount(); i++) {
			if (clase.isInstance(raiz.getChildAt(i))) {
				return raiz.getChildAt(i);
			}
		}
		return null;
	}

	/** Loads the banner of id and taps it once shown; returns the url that it opened. */
	private String tocarBanner(String id) throws InterruptedException {
		IntelecAds.cargarBanner(activity, id);
		// The banner view is already the last child right after cargarBanner, before its image
		// arrives, so the wait is for its drawable.
		ImageView banner = (ImageView) raiz.getChildAt(raiz.getChildCount() - 1);
		assertTrue(esperar(() -> banner.getDrawable() != null));
		banner.performClick();
		// The URL comes from the data of the activity that the tap started.
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	@Test
	public void elBannerDelServidorAbreSuUrl() throws Exception {
		anuncio("banner", "\"all\": " + entrada("http://ads-server.example/fallas", 100));
		assertEquals("http://ads-server.example/fallas", tocarBanner("banner"));
		assertNull(hijo(AdView.class));
	}

	@Test
	public void elBannerUsaLaEntradaDelIdiomaDelDispositivoSiLaHay() throws Exception {
		anuncio("banner", "\"es\": " + entrada("http://ads-server.example/es", 100) + ", \"all\": "
				+ entrada("http://ads-server.example/all", 100));
		Locale.setDefault(new Locale("es", "ES"));
		// Initialising again after each locale change makes the new locale count. es picks its own
		// entry, while fr has none and falls back to all.
		IntelecAds.inicializar(activity, "banner-admob", "interstitial-admob");
		assertEquals("http://ads-server.example/es", tocarBanner("banner"));
		Locale.setDefault(Locale.FRANCE);
		IntelecAds.inicializar(activity, "banner-admob", "interstitial-admob");
		assertEquals("http://ads-server.example/all", tocarBanner("banner"));
	}

	@Test
	public void sinAnuncioOPorAzarElBannerEsDeAdmob() throws Exception {
		anuncio("nunca", "\"all\": " + entrada("http://ads-server.example/", 0));
		// "nunca" has a definition at 0 and "falta" has none, and both end in an AdView. The
		// AdView is removed each round, so the next wait needs a fresh one.
		for (String id : new String[] { "nunca", "falta" }) {
			IntelecAds.cargarBanner(activity, id);
			assertTrue(id, esperar(() -> hijo(AdView.class) != null));
			raiz.removeView(hijo(AdView.class));
		}
	}

	@Test
	public void elPrimerInterstitialEsDeAdmobYLosSiguientesDelServidor() throws Exception {
		anuncio("inter", "\"all\": " + entrada("http://ads-server.example/inter", 100));
		IntelecAds.cargarInterstitial(activity, "inter");
		assertTrue(esperar(() -> IntelecAds.interstitial != null));
		// The first interstitial sets the AdMob field and adds no server view.
		assertNull(activity.findViewById(INTERSTITIAL));

		IntelecAds.cargarInterstitial(activity, "inter");
		// The second interstitial shows the server image with a close button, which is waited for
		// because it loads in the background.
		assertTrue(esperar(() -> activity.findViewById(CERRAR) != null));
		ImageView interstitial = activity.findViewById(INTERSTITIAL);
		assertNotNull(interstitial.getDrawable());
		interstitial.performClick();
		assertEquals("http://ads-server.example/inter", shadowOf(activity).getNextStartedActivity().getDataString());
		// The tap opens the ad's URL, and the server counts one click for inter.
		assertTrue(esperar(() -> servidor.clicks("inter") == 1));
		activity.findViewById(CERRAR).performClick();
		assertNull(activity.findViewById(INTERSTITIAL));
		assertNull(activity.findViewById(CERRAR));
	}

	@Test
	public void elInterstitialDeAdmobSinCargarDejaDeReintentarseAlCerrarLaActividad() {
		IntelecAds.cargarInterstitialAdmob(activity);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// After 6 s the unloaded AdMob interstitial still has a retry scheduled. Once the activity
		// finishes and 3 s pass, a zero next-task time means nothing is left scheduled.
		assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
		activity.finish();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void laAppDelDiaEsSiempreDelServidorYNoGastaElPrimeroDeAdmob() throws Exception {
		anuncio("dia", "\"all\": " + entrada("http://ads-server.example/dia", 100));
		IntelecAds.cargarAppDia(activity, "dia");
		assertTrue(esperar(() -> activity.findViewById(CERRAR) != null));
		assertNotNull(((ImageView) activity.findViewById(INTERSTITIAL)).getDrawable());
		// The app of the day uses the server ad and leaves both AdMob statics as they were reset.
		assertNull(IntelecAds.interstitial);
		assertFalse(IntelecAds.primerBanner);
	}

	@Test
	public void elAppWallMuestraLaUrlYSinAnuncioEsDeAdmob() throws Exception {
		anuncio("wall", "\"all\": " + entrada("http://ads-server.example/wall", 100));
		IntelecAds.cargarAppWall(activity, "wall");
		assertTrue(esperar(() -> activity.findViewById(APP_WALL) != null));
		WebView web = activity.findViewById(APP_WALL);
		assertEquals("http://ads-server.example/wall", shadowOf(web).getLastLoadedUrl());
		activity.findViewById(CERRAR).performClick();
		// Close removes the WebView. With no definition for falta, the app wall turns to an AdMob
		// interstitial instead.
		assertNull(activity.findViewById(APP_WALL));

		IntelecAds.cargarAppWall(activity, "falta");
		assertTrue(esperar(() -> IntelecAds.interstitial != null));
	}

	@Test
	public void unaRedPropiaRecibeElBannerYElInterstitial() throws Exception {
		List<String> llamadas = new ArrayList<>();
		// A custom network replaces AdMob: calls with an undefined id reach it in call order, and
		// no AdView is added.
		IntelecAds.inicializar(activity, new IntelectAdsNetwork() {
			@Override
			public void cargarInterstitial(Activity activity) {
				llamadas.add("interstitial");
			}

			@Override
			public void cargarBanner(Activity activity) {
				llamadas.add("banner");
			}
		});
		IntelecAds.cargarInterstitial(activity, "falta");
		IntelecAds.cargarBanner(activity, "falta");
		assertTrue(esperar(() -> llamadas.size() == 2));
		assertEquals(List.of("interstitial", "banner"), llamadas);
		assertNull(hijo(AdView.class));
	}
}
