/*
 * Runs AdAudioTask with a recording listener. It checks that a failed download reports only
 * onAdFailed and leaves no audioads.mp3 in the app's files directory.
 */
package com.evvavo;

import static com.cyleto.photo.sticker.fallas.Arranque.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adsserver.AdsServer;

/** AdAudioTask run as a caller runs it, its result told to the caller's listener by the AdController. */
@RunWith(RobolectricTestRunner.class)
public class AdAudioTaskTest {
	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();
	private final Context context = RuntimeEnvironment.getApplication();
	private final List<String> avisos = new ArrayList<>();
	/**
	 * A dynamic proxy records the name of each listener method called, in order, and returns null
	 * for every call.
	 */
	private final AdAudioListener listener = (AdAudioListener) Proxy.newProxyInstance(
			AdAudioListener.class.getClassLoader(), new Class<?>[] { AdAudioListener.class },
			(proxy, metodo, argumentos) -> avisos.add(metodo.getName()) ? null : null);

	private void descargar(String url) throws InterruptedException {
		// The task reports to this listener through the AdController, and the wait allows up to 5
		// s for the first callback.
		new AdAudioTask(new AdController(listener), context).execute(url);
		assertTrue(esperar(() -> !avisos.isEmpty()));
	}

	@Test
	public void conElServidorElMetodoOcultoNoLlegaAPedirElAudio() throws Exception {
		// A three-byte audio.mp3 sits in the server root, so the request has a file to fetch.
		Files.write(new File(carpeta.getRoot(), "audio.mp3").toPath(), new byte[] { 1, 2, 3 });
		AdsServer servidor = new AdsServer(carpeta.getRoot());
		try {
			// The request method is a hidden string, AdEncryption.J(""): the connection refuses it
			descargar("http://ads-server.example/audio.mp3");
		} finally {
			servidor.stop();
		}
		assertEquals(List.of("onAdFailed"), avisos);
		assertFalse(context.getFileStreamPath("audioads.mp3").exists());
	}

	@Test
	public void unaUrlMalFormadaFalla() throws Exception {
		descargar("sin protocolo");
		assertEquals(List.of("onAdFailed"), avisos);
		assertFalse(context.getFileStreamPath("audioads.mp3").exists());
	}
}
