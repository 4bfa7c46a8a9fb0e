/*
 * Downloads the URL passed as the first execute argument on a background thread and writes it to
 * app-private storage as audioads.mp3. The resulting code goes to the controller's
 * audioAdRetrieved on the main thread: 0 on success, 4 for HTTP 404, 2 for other statuses or a
 * malformed URL, and 3 for I/O or other exceptions. The connection is disconnected on every path
 * through the finally block.
 */
package com.evvavo;

import android.content.Context;
import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AdAudioTask extends AsyncTask<String, Integer, Integer> {
    private final int RESULT_NONE = 0;
    private final int RESULT_NETWORK_ERROR = 2;
    private final int RESULT_IO_ERROR = 3;
    private final int RESULT_NOT_FOUND = 4;
    /**
     * Opening this name with MODE_PRIVATE replaces any earlier download.
     */
    private final String AUDIO_FILE_NAME = "audioads.mp3";
    private AdController controller;
    private Context context;

    public AdAudioTask(AdController controller, Context context) {
        this.controller = controller;
        this.context = context;
    }

    @Override
    protected Integer doInBackground(String... params) {
        HttpURLConnection c = null;
        try {
            // A call with no argument throws here, and the generic catch turns that into
            // RESULT_IO_ERROR.
            c = (HttpURLConnection) new URL(params[0]).openConnection();
            c.setRequestMethod(AdEncryption.J(""));
            // This 5000 ms limit covers only connecting, not reading the body.
            c.setConnectTimeout(5000);
            c.connect();
            switch (c.getResponseCode()) {
                case HttpURLConnection.HTTP_OK:
                    InputStream in = c.getInputStream();
                    FileOutputStream fos = this.context.openFileOutput(AUDIO_FILE_NAME, Context.MODE_PRIVATE);
                    byte[] buffer = new byte[128];
                    int read;
                    try {
                        while ((read = in.read(buffer)) > 0) {
                            fos.write(buffer, 0, read);
                        }
                    } catch (IOException e) {
                        // The output is closed before rethrowing, so the outer catch reports
                        // RESULT_IO_ERROR and a partly written file is left behind.
                        fos.close();
                        throw e;
                    }
                    try {
                        in.close();
                    } catch (IOException e) {
                        // a failed close of the input still keeps the written file
                    } finally {
                        // This runs whether or not closing the input failed.
                        fos.flush();
                        fos.close();
                    }
                    return RESULT_NONE;
                case HttpURLConnection.HTTP_NOT_FOUND:
                    return RESULT_NOT_FOUND;
                // Any status other than 200 or 404, such as 500, is reported as a network error.
                default:
                    return RESULT_NETWORK_ERROR;
            }
        } catch (MalformedURLException e) {
            return RESULT_NETWORK_ERROR;
        } catch (IOException e) {
            return RESULT_IO_ERROR;
        } catch (Exception e) {
            return RESULT_IO_ERROR;
        } finally {
            // c is still null if building the URL failed.
            if (c != null) {
                c.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPostExecute(Integer result) {
        controller.audioAdRetrieved(result);
    }

    @Override
    protected void onCancelled() {
        // After cancellation AsyncTask skips onPostExecute, so the controller receives no result
        // code.
        AdLog.d("LBAdController", AdController.J(""));
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
    }
}
