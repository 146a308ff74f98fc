/*
 * Runs a firmware update in three network phases, started from the dialog that updateDialog
 * builds. UpdateCheck sends a GET to a fixed URL, and its task stores the reply's downloadurl and
 * filesize in fields, then starts the Update task. That task posts a seturl request carrying those
 * values. When the reply says success, a Handler starts an UpdateStatus query every second and
 * updates or closes a progress dialog according to each reply's status. Network methods run in
 * doInBackground, while dialogs, toasts and the fields read by later phases are handled in
 * onPostExecute on the main thread, so each phase starts only after the previous one has filled
 * what it needs.
 */
package garveza.lintech.de.garveza.apis;

import garveza.lintech.de.garveza.MainActivity;
import garveza.lintech.de.garveza.R;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateFunction {


    /**
     * Static, so every instance uses the host and API values passed to the most recently
     * constructed one.
     */
    static String mApi;
    static String mHost;
    ProgressDialog progressBar;
    Handler progressHandler;
    Runnable progressRunnable;
    Context mContext;
    Activity mActivity;
    String newVersion = null;
    String newVersionSize = null;
    String newVersionLink = null;
    /**
     * Holds the last parsed download percentage. When a reply's downprogress does not parse, the
     * bar is set to this earlier value again.
     */
    int updateProgress = 0;
    /**
     * Holds the raw status string from the latest status reply handled in
     * UpdateStatus.onPostExecute.
     */
    String Statuscode = null;
    /**
     * Once true, the polling runnable stops rescheduling itself. Only status "2" sets it, and the
     * constructor starts it at false.
     */
    boolean updatesucessful = false;

    public UpdateFunction(Context mContext,Activity mActivity, String mApi, String mHost) {
        this.mContext = mContext;
        this.mActivity = mActivity;
        this.mHost =mHost;
        this.mApi = mApi;
        this.updatesucessful = false;
    }

    /**
     * Called from the UpdateCheck task's background thread. Returns the body as one string;
     * readLine drops line breaks, so the lines are joined without separators. Returns
     * "unsucessfull" for any non-200 code and null after an exception. "unsucessfull" is not JSON,
     * so parsing fails and the user sees the same failure toast as for null.
     */
    public String UpdateCheck() {

        HttpURLConnection connection = null;
        try {
            // The request URL is fixed. Nothing from mHost, mApi or the fields is added to it.
            URL url = new URL("https://dl.vendor.example/api/v10/upgrate.php?model=HBM10&swver=4.4.3");
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");

            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String inputLine;
                InputStream in = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder response = new StringBuilder();
                while ((inputLine = reader.readLine()) != null) {
                    response.append(inputLine);
                }

                return response.toString();
            } else {
                return "unsucessfull";
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including both returns, so the connection is always released.
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reached only after an exception; the caller then tells the user the update failed.
        return null;
    }

    /**
     * First phase. It shares its name with the outer method, and doInBackground calls the outer
     * method because this class declares no method with that name.
     */
    class UpdateCheck extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            this.progressDialog = new ProgressDialog(mContext,R.style.ProgressDialog);
            this.progressDialog.setMessage(mContext.getResources().getString(R.string.checking_update));
            // Cancelling only closes the dialog. The task keeps running, and onPostExecute still
            // parses the result and may start the Update task.
            this.progressDialog.setCancelable(true);
            // Skips showing the dialog while the activity is finishing. The dismiss call in
            // onPostExecute then acts on a dialog that never appeared.
            if (!mActivity.isFinishing()) {
                this.progressDialog.show();
            }

        }

        @Override
        protected String doInBackground(String... strings) {
            return UpdateCheck();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            if(s != null){
                Log.d("UPDATE" , s);

                try {
                    // getString throws when a key is missing. A reply lacking any of the three
                    // keys therefore ends in the failure toast, and no Update task starts.
                    JSONObject json = new JSONObject(s);
                    newVersion = json.getString("destversion");
                    newVersionLink = json.getString("downloadurl");
                    newVersionSize = json.getString("filesize");
                    // The fields are set on the main thread before execute, so Update() on the
                    // background thread reads the new link and size.
                    new Update().execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.failureoccured),Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.failureoccured),Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Second phase. It posts {"action":"seturl","otaaddress":link,"filesize":size} and returns the
     * joined reply body, or null if an exception occurred.
     */
    public String Update(){
        ConnectionGarveza con = new ConnectionGarveza(mContext);
        HttpURLConnection connection = con.startNormalConnection(mHost,mApi,"otaupgrade.action");
        String result = null;

        try {
            // The request body is written and closed before getInputStream, which sends the
            // request and waits for the reply.
            DataOutputStream output2 = new DataOutputStream(connection.getOutputStream());

            JSONObject obj = new JSONObject();
            obj.put("action","seturl");
            obj.put("otaaddress",newVersionLink);
            obj.put("filesize",newVersionSize);

            output2.writeBytes(obj.toString());
            output2.flush();
            output2.close();

            StringBuilder output = new StringBuilder();
            BufferedReader reader=new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;

            try {
                while((line=reader.readLine())!=null){
                    output.append(line);
                }

                result = output.toString();
            } finally {
                reader.close();
                connection.disconnect();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return result;

    }


    /**
     * Runs Update() in the background and, if the device accepts, opens the download progress
     * dialog and starts polling.
     */
    class Update extends  AsyncTask<String,String,String> {

        ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            this.progressDialog = new ProgressDialog(mContext,R.style.ProgressDialog);
            this.progressDialog.setMessage(mContext.getResources().getString(R.string.checking_update));
            this.progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return Update();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            // A null result shows the failure toast. A reply without returncode only logs the
            // stack trace, and any returncode other than success shows nothing.
            if(s != null){
                try {
                    JSONObject json = new JSONObject(s);
                    String returncode = json.getString("returncode");
                    if(returncode != null){ Log.d("UPDATE RETURNCODE" , returncode);}
                    if(returncode != null && returncode.equals("success")){
                         progressBar = new ProgressDialog(mContext);
                        progressBar.setMessage(mContext.getResources().getString(R.string.downloading_update));
                        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressBar.setIndeterminate(false);
                        // Hides the "x/y" count text. With the default maximum of 100, a
                        // downprogress of 42 appears as 42%.
                        progressBar.setProgressNumberFormat(null);
                        // Cancelable by Back, so the user can stop polling; the status handlers
                        // below also close this dialog.
                        progressBar.setCancelable(true);
                        progressBar.setCanceledOnTouchOutside(false);
                        // Removing the pending callback stops new queries. A query already running
                        // still finishes, but its result is ignored because the dialog is no
                        // longer showing.
                        progressBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                progressHandler.removeCallbacks(progressRunnable);
                            }
                        });
                        progressBar.show();

                        // Created inside onPostExecute, so it is bound to the main thread. The
                        // runnable therefore calls execute on the main thread, as AsyncTask
                        // requires.
                        progressHandler = new Handler();
                        // The runnable reschedules itself every 1000 ms and starts a new status
                        // query on each tick without waiting for the previous one. It stops when
                        // updatesucessful is true, a status handler removes the pending callback,
                        // or the dialog is cancelled.
                        progressRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if(!updatesucessful){
                                    new UpdateStatus().execute();
                                    progressHandler.postDelayed(this,1000);
                                }
                            }
                        };

                        // The first status query starts one second after the progress dialog
                        // opens.
                        progressHandler.postDelayed(progressRunnable,1000);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.failureoccured),Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Same exchange as Update(), but the body is only {"action":"querystatus"}. It returns the
     * joined reply or null.
     */
    public String UpdateStatus(){
        ConnectionGarveza con = new ConnectionGarveza(mContext);
        HttpURLConnection connection = con.startNormalConnection(mHost,mApi,"otaupgrade.action");
        String result = null;

        try {
            DataOutputStream output2 = new DataOutputStream(connection.getOutputStream());

            JSONObject obj = new JSONObject();
            obj.put("action","querystatus");

            output2.writeBytes(obj.toString());
            output2.flush();
            output2.close();

            StringBuilder output = new StringBuilder();
            BufferedReader reader=new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;

            try {
                while((line=reader.readLine())!=null){
                    output.append(line);
                }

                result = output.toString();
            } finally {
                reader.close();
                connection.disconnect();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return result;

    }



    /**
     * One instance is started per polling tick. Several can be running at once if replies take
     * longer than a second.
     */
    class UpdateStatus extends AsyncTask<String,String,String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... strings) {
            return UpdateStatus();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Replies that arrive after the dialog has closed through cancel or a terminal status
            // are dropped. progressBar is always set here, because polling starts only after the
            // Update task creates it.
            if(s != null && progressBar.isShowing()){
                try {

                    JSONObject obj = new JSONObject(s);
                    String statuscode = obj.getString("status");
                    Statuscode = statuscode;

                    // The status checks are independent ifs on the string value. Statuses other
                    // than those listed here leave the bar unchanged and polling continues.
                    if(statuscode.equals("1")) {
                        String downloadprogress = obj.getString("downprogress");
                        Log.d("PROGRESS", downloadprogress);

                        try {
                            // For example, "42" sets the bar to 42, while "42.5" or "" throws
                            // NumberFormatException and the bar keeps its previous value.
                            int progress = Integer.parseInt(downloadprogress);
                            updateProgress = progress;
                        }catch (NumberFormatException e) {
                            Log.d("NUMBERFORMAT EX", "" + e);
                        }

                        progressBar.setProgress(updateProgress);
                    }

                    // Statuses "-1", "5" and "6" each close the dialog and cancel the next tick,
                    // each with a different toast.
                    if(statuscode.equals("-1")){
                        progressBar.dismiss();
                        progressHandler.removeCallbacks(progressRunnable);
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.updatenotrunning),Toast.LENGTH_LONG).show();

                    }

                    // Besides removing the pending tick, setting updatesucessful makes any tick
                    // that still runs skip its query. The finished dialog then leads back to
                    // MainActivity.
                    if(statuscode.equals("2")){
                        progressBar.dismiss();
                        progressHandler.removeCallbacks(progressRunnable);
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.downloadfinished),Toast.LENGTH_LONG).show();
                        updatesucessful= true;
                        createUpdateFinishedDialog().show();
                    }
                    // Only shows a toast. The dialog stays open and polling continues.
                    if(statuscode.equals("4")){
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.checksumverification),Toast.LENGTH_LONG).show();
                    }
                    if(statuscode.equals("5")){
                        progressBar.dismiss();
                        progressHandler.removeCallbacks(progressRunnable);
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.failureoccured),Toast.LENGTH_LONG).show();
                    }

                    if(statuscode.equals("6")){
                        progressBar.dismiss();
                        progressHandler.removeCallbacks(progressRunnable);
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.updatesucessfull),Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Not cancelable, so the user must press OK. That starts MainActivity and finishes the current
     * activity.
     */
    public Dialog createUpdateFinishedDialog(){
        AlertDialog.Builder popUp = new AlertDialog.Builder(mContext,R.style.ProgressDialog3);
        popUp.setTitle(mContext.getResources().getString(R.string.updatesucessfull));
        popUp.setCancelable(false);
        popUp.setMessage(mContext.getResources().getString(R.string.successful_dialog_message));
        popUp.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

                Intent intent = new Intent(mContext,MainActivity.class);

                mActivity.startActivity(intent);
                mActivity.finish();

            }
        });



        return popUp.create();

    }

    /**
     * Entry point of the flow. The caller must show the returned dialog. Pressing either button
     * closes it, and Update starts the check task.
     */
    public Dialog updateDialog(){
        AlertDialog.Builder popUp = new AlertDialog.Builder(mContext,R.style.ProgressDialog3);
        popUp.setCancelable(false);
        popUp.setTitle(mContext.getResources().getString(R.string.firmwareupdate));
        popUp.setMessage(mContext.getResources().getString(R.string.pleaseupdate));
        popUp.setPositiveButton("Update",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                new UpdateCheck().execute();


            }
        }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        return popUp.create();
    }

}
