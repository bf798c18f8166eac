/*
 * Runs a caller-supplied computation on an Android AsyncTask and wires preparation, progress and
 * result callbacks around it. Each startAsyncTask builds an anonymous task: onPreExecute calls the
 * prepare callback, doInBackground calls BackgroundCall with a listener that turns percent values
 * into publishProgress calls, and onPostExecute passes the result to PostCall. The first overload
 * forwards progress to an optional OnProgressUpdate, while the second drives an optional
 * ProgressDialog and dismisses it at the end. Both start the task immediately and return it.
 */
package com.quanetia.android.framework.async.thread;

import android.app.ProgressDialog;
import android.os.AsyncTask;

public class AsyncTaskEmulate {

    public interface IProgressListener {
        /**
         * Call to indicate that the progress of this task has changed
         */
        void onProgressChanged(int percent);
    }

    /**
     * The listener passed to call is how progress flows back, so reporting 40 through it ends up
     * as updateProgress(40) or dialog.setProgress(40) on the UI side.
     */
    public interface BackgroundCall<V> {
        V call(IProgressListener progressListener);
    }

    public interface PostCall<V> {
        void handle(V result);
    }

    public interface PrepareCall<V> {
        V call();
    }
    
    public interface OnProgressUpdate {
    	void updateProgress(int percent);
    }

    public static <Params, Progress, Result> AsyncTask<Params, Progress, Result>
            startAsyncTask(final PrepareCall<Void> prepareCall,
                    final BackgroundCall<Result> backgroundCall,final OnProgressUpdate onProgressUpdate,
                    final PostCall<Result> postCall) {
    	
        AsyncTask<Params, Progress, Result> task = new AsyncTask<Params, Progress, Result>() {

            @Override
            protected Result doInBackground(Params... params) {
                try {
                    return backgroundCall.call(new IProgressListener() {

                        @Override
                        public void onProgressChanged(final int percent) {
                            // publishProgress hands the value to onProgressUpdate on the UI thread
                            publishProgress((Progress) Integer.valueOf(percent));
                        }
                    });
                } catch (Exception e) {
                    // An exception from the background call is printed and swallowed, so execution
                    // falls through to return null and postCall.handle then receives null.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Result result) {
                super.onPostExecute(result);
                postCall.handle(result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // prepareCall has no null check, so it must be supplied, and its return value is
                // ignored.
                prepareCall.call();
            }
            
            @Override
            protected void onProgressUpdate(Progress... values) {
                if (onProgressUpdate != null){
                	// Only the first published value is read, and the Integer cast matches the
                	// Integer.valueOf boxing done in the listener.
                	onProgressUpdate.updateProgress((Integer) values[0]);
                }
            }
        };
        // Passing a null varargs array is harmless because doInBackground never reads params, and
        // execute returns without waiting for the background work.
        task.execute((Params[])null);
        
        return task;
    }
    
    public static <Params, Progress, Result> AsyncTask<Params, Progress, Result>
    startAsyncTask(final PrepareCall<Void> prepareCall,
            final BackgroundCall<Result> backgroundCall, final PostCall<Result> postCall, final ProgressDialog dialog) {
        
        AsyncTask<Params, Progress, Result> task = new AsyncTask<Params, Progress, Result>() {

            @Override
            protected Result doInBackground(Params... params) {
                try {
                    return backgroundCall.call(new IProgressListener() {

                        @Override
                        public void onProgressChanged(final int percent) {
                            // publishProgress hands the value to onProgressUpdate on the UI thread
                            publishProgress((Progress) Integer.valueOf(percent));
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Result result) {
                super.onPostExecute(result);
                // The dialog is dismissed before postCall runs, so the result handler already sees
                // it closed.
                if (dialog != null) {
                	dialog.dismiss();
                }
                postCall.handle(result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                prepareCall.call();
            }
            
            @Override
            protected void onProgressUpdate(Progress... values) {
                if (dialog != null){
                	dialog.setProgress((Integer) values[0]);
                }
            }
        };
        task.execute((Params[])null);
        
        return task;
    }
}
