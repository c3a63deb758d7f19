package it.zenreno.ssidwifimanager;

import android.os.AsyncTask;

/**
 * Base of the update check and download tasks of UpdateAppClass. android.os.AsyncTask does the work:
 * doInBackground runs on a worker thread, the other callbacks on the main thread, and after cancel
 * onCancelled runs instead of onPostExecute.
 */
@SuppressWarnings("deprecation")
public abstract class AdvancedAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
