/*
 * Job run by the system that starts an automatic upload of surveys unless a synchronization is
 * already flagged as running. It sets that flag before starting the upload on the serial executor.
 * When the upload finishes it releases the database helper and calls jobFinished asking for a
 * reschedule.
 */
package com.welrevex.iforms.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.AsyncTask;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.welrevex.iforms.database.DatabaseHelper;
import com.welrevex.iforms.service.model.EnvioRelevamientoResponse;
import com.welrevex.iforms.util.SharedPreferencesManager;

/**
 * Job que lanza el envio automatico de relevamientos si no hay otra sincronizacion en ejecucion
 *
 */

public class NetworkChangeJobService extends JobService {
    private DatabaseHelper databaseHelper = null;

    @Override
    public boolean onStartJob(final JobParameters jobsParams) {
        if (!SharedPreferencesManager.isSincronizacionEjecutandose(this.getApplicationContext())) {

            SharedPreferencesManager.setSincronizacionEjecutandose(this.getApplicationContext(), true);
            PostEnvioRelevamientosService task = new PostEnvioRelevamientosService(this.getApplicationContext(), getHelper(this.getApplicationContext()), null, false) {
                @Override
                protected void onPostExecute(EnvioRelevamientoResponse result) {
                    super.onPostExecute(result);
                    // The helper is released and the field cleared, so a later run of the job gets
                    // a new helper from getHelper.
                    OpenHelperManager.releaseHelper();
                    databaseHelper = null;
                    jobFinished(jobsParams, true);
                }
            };
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            // The send goes on in the background: the job ends when it calls jobFinished.
            return true;
        }
        // Returning false tells the system the job has already finished and no work is pending.
        return false;
    }

    private DatabaseHelper getHelper(Context context) {
        if (databaseHelper == null) {
            databaseHelper =
                    OpenHelperManager.getHelper(context, DatabaseHelper.class);
        }
        return databaseHelper;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning true asks the system to reschedule the job if it is stopped early.
        return true;
    }
}
