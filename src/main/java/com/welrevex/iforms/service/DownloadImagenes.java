package com.welrevex.iforms.service;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.squareup.picasso.Picasso;
import com.welrevex.iforms.BaseActivity;
import com.welrevex.iforms.util.Tools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Saves the file for archivoId at path and shows it. The result string is null when cancelled or
 * when the request or the download fails, "" when the response is not an image, and otherwise a
 * content type.
 */
public class DownloadImagenes extends AsyncTask<Void, Void, String> {

    private static final String TAG = "DownloadFilesService";
    private static final String serviceName = "iFormsArchivo?";

    private final BaseActivity activity;

    private final String URL;

    private final long archivoId;
    private final String path;
    private final ProgressBar progress;
    private final ImageView imageView;

    public DownloadImagenes(BaseActivity activity, ImageView imageView, ProgressBar progress,
                            long archivoId, String path) {
        URL = ServiceManager.getURL(activity) + serviceName;
        this.activity = activity;
        this.archivoId = archivoId;
        this.path = path;
        this.imageView = imageView;
        this.progress = progress;
    }

    @Override
    protected String doInBackground(Void... params) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ArchivoId", String.valueOf(archivoId));

        String parameters = Tools.URLEncode(contentValues);
        String encodedUrlString = URL + parameters;

        HttpURLConnection urlConnection = null;
        OutputStream outputStream = null;

        File f = new File(path);
        String content = null;
        // Any file already at path is treated as cached. No request is made, and "image/jpg" is
        // reported whatever the file really holds.
        if (!f.exists()) {
            try {
                URL url = new URL(encodedUrlString);

                urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                ServiceManager.setupCommonsHeaders(urlConnection, activity);
                urlConnection.setUseCaches(false);
                urlConnection.connect();

                String mime = urlConnection.getContentType();
                content = mime;
                // Non-image responses are never written to disk. The empty string, not null, tells
                // them apart from failures.
                if (!mime.toLowerCase().contains("image")) {
                    content = "";
                    return content;
                }

                byte[] data = new byte[4096];

                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                outputStream = new FileOutputStream(path);
                int count;
                while ((count = inputStream.read(data)) != -1) {
                    // Cancellation is checked once per 4096-byte chunk. The partial file is
                    // removed, and the early return still runs the finally block below.
                    if (isCancelled()) {
                        urlConnection.getInputStream().close();
                        f.delete();
                        return null;
                    }
                    outputStream.write(data, 0, count);
                }

                outputStream.flush();

            } catch (Exception e) {
                Log.e(TAG, e.toString());
                // Remove a partially written file; there is no image to show
                if (f.exists()) {
                    f.delete();
                }
                content = null;
            } finally {
                if (outputStream != null)
                    try {
                        outputStream.close();
                    } catch (IOException ignored) {
                    }

                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        } else {
            content = "image/jpg";
        }

        return content;
    }

    @Override
    protected void onPostExecute(String content) {
        // The progress bar is hidden for every outcome. The image view stays visible only if a
        // file was written or cached and Picasso accepts it; a non-image answer hides it.
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }

        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            if (content != null && content.length() > 0) {
                try {
                    Picasso.get().load(new File(path)).into(imageView);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    imageView.setVisibility(View.GONE);
                }
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }

}
