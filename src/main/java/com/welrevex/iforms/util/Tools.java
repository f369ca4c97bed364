/*
 * Static helpers used across the app: form-encoding ContentValues, reading a stream as text, a
 * per-install device UUID, Base64 of rotated photos, file copying, accent stripping, date text and
 * a timestamp that never repeats. The only state is ultimoTimeStamp, guarded by the synchronized
 * getTimeStamp, plus the UUID kept through SharedPreferencesManager. Date text uses Locale.US, so
 * digits are ASCII whatever the device language.
 */
package com.welrevex.iforms.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.welrevex.iforms.BaseActivity;
import com.welrevex.iforms.service.DownloadImagenes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URLEncoder;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * General utilities: dates, encoding, files and the device's identity.
 */
public class Tools {
    private static final String TAG = "Tools";
    private static final String FORMATO_FECHA_HORA = "dd/MM/yyyy HH:mm:ss";
    /**
     * Last millisecond value handed out by getTimeStamp; it is only read and written inside that
     * synchronized method.
     */
    private static long ultimoTimeStamp = 0;

    /**
     * Builds "k=v&k2=v2" with keys and values encoded in UTF-8, without a leading "?".
     */
    public static String URLEncode(ContentValues valores) {
        StringBuilder resultado = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entrada : valores.valueSet()) {
                // The separator goes before every entry but the first, so the result has no
                // leading or trailing "&".
                if (resultado.length() > 0)
                    resultado.append("&");
                // A null value is sent as empty, so {a=null} gives "a=".
                Object valor = entrada.getValue();
                resultado.append(URLEncoder.encode(entrada.getKey(), "UTF-8")).append("=")
                        .append(URLEncoder.encode(valor != null ? valor.toString() : "", "UTF-8"));
            }
        } catch (IOException e) {
            // If encoding throws, the pairs appended before the failure are what gets returned.
            Log.e(TAG, e.toString());
        }
        return resultado.toString();
    }

    public static String streamToString(InputStream inputStream) throws IOException {
        StringBuilder resultado = new StringBuilder();
        // Decodes as UTF-8 whatever the platform charset is, reading 4096 chars at a time until
        // read returns -1.
        Reader reader = new InputStreamReader(inputStream, "UTF-8");
        char[] buffer = new char[4096];
        int leidos;
        while ((leidos = reader.read(buffer)) != -1) {
            resultado.append(buffer, 0, leidos);
        }
        reader.close();
        return resultado.toString();
    }

    /**
     * Device identifier: a UUID created once and kept stored.
     */
    public static synchronized String getIMEI(Context context) {
        String uuid = SharedPreferencesManager.getDispositivoUuid(context);
        // Being synchronized keeps two threads from each creating and storing a different UUID on
        // first use; later calls return the stored one.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            SharedPreferencesManager.setDispositivoUuid(context, uuid);
        }
        return uuid;
    }

    public static String getMarca() {
        return Build.MANUFACTURER;
    }

    public static String getModelo() {
        return Build.MODEL;
    }

    /**
     * Reads the JPEG, rotates it by the given degrees, returns Base64; an unreadable file gives "".
     */
    public static String codificarBase64(String path, float rotacion) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null)
            return "";
        // A rotation of 0 skips the extra bitmap copy; 90 turns a 4000x3000 photo into 3000x4000
        // before it is compressed.
        if (rotacion != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotacion);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        // The image is re-encoded at JPEG quality 90 even when not rotated; NO_WRAP gives one line
        // with no line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, salida);
        return Base64.encodeToString(salida.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Copies origen to destino; with sobreescribir false an existing destino is left as it is.
     */
    public static boolean copyFile(File origen, File destino, boolean sobreescribir) {
        // Returns false without writing anything when there is no source, or when the target
        // exists and must be kept.
        if (!origen.exists() || (destino.exists() && !sobreescribir))
            return false;
        // try-with-resources closes both streams on success and on error; FileOutputStream
        // truncates an existing destino before writing.
        try (InputStream in = new FileInputStream(origen); OutputStream out = new FileOutputStream(destino)) {
            byte[] buffer = new byte[4096];
            int leidos;
            while ((leidos = in.read(buffer)) > 0) {
                out.write(buffer, 0, leidos);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            return false;
        }
    }

    public static void refreshGalery(Context context, File file) {
        // Asks the media scanner to index the file so it appears in gallery apps.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(file));
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * Strips the accents from letters ("á" becomes "a", "ñ" becomes "n"); the JSON's quotes and
     * slashes are left alone.
     */
    public static String reemplazaCaracteresEspeciales(String texto) {
        if (texto == null)
            return null;
        // NFD splits an accented letter into a base letter plus a combining mark, and the regex
        // drops the marks, so "Año" becomes "Ano"; all other characters are kept.
        return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /**
     * Current date and time in UTC, as text.
     */
    public static String getFechaHoraUtc(Context context) {
        SimpleDateFormat formato = new SimpleDateFormat(FORMATO_FECHA_HORA, Locale.US);
        // Setting the zone to UTC makes the text independent of the device zone;
        // getFechaHoraDevice parses exactly this pattern back.
        formato.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formato.format(new Date());
    }

    /**
     * Converts a date from getFechaHoraUtc to the device's time zone. A text that is not a date is
     * returned unchanged.
     */
    public static String getFechaHoraDevice(Context context, String fechaUtc) {
        SimpleDateFormat utc = new SimpleDateFormat(FORMATO_FECHA_HORA, Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // The input is read as UTC and printed in the default zone, so 12:00:00 UTC prints as
            // 09:00:00 on a device at UTC-3.
            return new SimpleDateFormat(FORMATO_FECHA_HORA, Locale.US).format(utc.parse(fechaUtc));
        } catch (Exception e) {
            // Any parse failure, including a null argument, returns the argument as it is.
            return fechaUtc;
        }
    }

    public static long getFechaHoraMilisegundos() {
        return System.currentTimeMillis();
    }

    public static long getFechaMilisegundos() {
        return System.currentTimeMillis();
    }

    public static String getFecha() {
        // Uses minute precision in the device's default zone, with no seconds.
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(new Date());
    }

    /**
     * Unique timestamp (two calls never repeat one), safe in file names.
     */
    public static synchronized String getTimeStamp() {
        // If the clock has not moved since the last call, or has gone back, the last value plus
        // one millisecond is used, so each result is distinct.
        long ahora = Math.max(System.currentTimeMillis(), ultimoTimeStamp + 1);
        ultimoTimeStamp = ahora;
        // The suffix is the millisecond part and is not zero-padded: a value ending in 123 gives
        // "_123", and one ending in 005 gives "_5".
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(ahora)) + "_" + (ahora % 1000);
    }

    public static boolean isEmailValid(String email, Context context) {
        // Null is rejected before the platform email pattern is matched against the whole string.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isPackageInstalled(String paquete, PackageManager packageManager) {
        try {
            // Flags 0 asks only for basic info; the thrown exception is how an absent package is
            // detected.
            packageManager.getPackageInfo(paquete, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Shows the image of the server's file; the download is kept in the files directory under the
     * prefix and the id.
     */
    public static String loadImage(long archivoId, String prefijo, ImageView imageView, ProgressBar progress, BaseActivity activity) {
        // The path is built before the download starts: prefix "foto_" and id 42 give
        // <filesDir>/foto_42.jpg.
        String path = activity.getFilesDir().getAbsolutePath() + "/" + prefijo + archivoId + ".jpg";
        // THREAD_POOL_EXECUTOR lets several images download in parallel rather than queueing on
        // AsyncTask's serial default; the path is returned without waiting for the task.
        new DownloadImagenes(activity, imageView, progress, archivoId, path).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return path;
    }
}
