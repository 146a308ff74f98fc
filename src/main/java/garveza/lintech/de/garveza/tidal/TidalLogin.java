/*
 * Signs a user in to the streaming service and then passes the same credentials, with an audio
 * quality taken from their subscription, to a device at the stored IP address. A manual login runs
 * Login. On success, Login saves the credentials and runs GetSubscription, whose quality result
 * feeds LoginGarveZa. TidalLists opens either after a success reply from the device, or straight
 * from Login when the device already holds the same username. On resume, saved credentials with
 * auto-login on first run GetUserName to ask the device which account it holds, and Login runs
 * only when that username matches or is absent. The static fields carry session data and
 * credentials between these tasks, and each task shows and dismisses the one shared progress
 * dialog.
 */
package garveza.lintech.de.garveza.tidal;

import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.airlinolists.RadioMainPage;
import garveza.lintech.de.garveza.orientationsetting.OrientationSettings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class TidalLogin extends AppCompatActivity {

    WindowManager windowManager;
    TextView tidalforgot, tidalsignup;
    Button tidalloginbtn;
    EditText tidalpass, tidalusername;
    /**
     * Session values parsed from the login reply. They are static so getSubscription and the later
     * tasks can read them, and all three are passed as extras when TidalLists starts.
     */
    static String sessionid=null;
    static String userID=null;
    static String countryCode=null;
    OrientationSettings orientationSettings;
    /**
     * Username the device reports holding, or null when unknown or none. Login.onPostExecute
     * compares it with username to decide whether the subscription and device steps are skipped.
     */
    static String airlinousername=null;
    /**
     * Device address and API path segment, read from preferences in onCreate. getUserName and
     * loginGarveZa both build the device URL from them.
     */
    static String IP = null;
    static String mApi = null;
    /**
     * Credentials of the current attempt. onResume sets them from saved preferences, or
     * Login.doInBackground sets them from the form, and LoginGarveZa reads them afterwards.
     */
    static String username = null;
    static String password = null;
    CheckBox savecreditcheck;
    /**
     * Auto-login flag read in onResume. It defaults to true when saved credentials carry no flag.
     */
    static boolean autologinmain;
    /**
     * One dialog built in onCreate and shared by every task: shown in onPreExecute, dismissed in
     * onPostExecute.
     */
    Dialog progressdialog;
    /**
     * Set in onDestroy so a task starting after the activity is gone does not try to show the
     * dialog.
     */
    boolean activityDestroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tidal_login);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        savecreditcheck = findViewById(R.id.stayloggedcheck);
        // Checked by default, so a login saves auto-login as true unless the user unticks it.
        savecreditcheck.setChecked(true);

        orientationSettings = new OrientationSettings(TidalLogin.this, windowManager);
        orientationSettings.setOrientation();
        // onCreate runs before onResume, so IP and mApi are loaded before GetUserName in onResume
        // builds its URL from them.
        SharedPreferences preferences= getSharedPreferences("PREF_DEV_INFO", MODE_PRIVATE);
        IP = preferences.getString("IP", null);
        SharedPreferences pref= getSharedPreferences("PREF_DYNAMIC_API", MODE_PRIVATE);
        mApi = pref.getString("API", null);
        tidalforgot = findViewById(R.id.tidalforgotpasstxt);
        tidalforgot.setMovementMethod(LinkMovementMethod.getInstance());
        tidalsignup = findViewById(R.id.tidalsignuptext);
        tidalsignup.setMovementMethod(LinkMovementMethod.getInstance());
        tidalloginbtn = findViewById(R.id.tidallogin);

        tidalpass = findViewById(R.id.tidalpasstxt);
        tidalusername = findViewById(R.id.tidalemailtxt);
        // Built once here because every task reuses the same instance.
        progressdialog = createProgressDialog();

        tidalloginbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both fields must be non-empty; a field holding only spaces still counts as
                // filled.
                if (!tidalusername.getText().toString().equals("") && !tidalpass.getText().toString().equals("") ) {
                    // Clearing the device username makes a manual login always take the
                    // subscription and device path in Login.onPostExecute.
                    airlinousername=null;
                    new Login().execute(tidalusername.getText().toString(), tidalpass.getText().toString());
                } else {
                    Toast.makeText(TidalLogin.this, getResources().getString(R.string.entertidalcred), Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so auto-login can start again each time the
        // activity resumes.
        SharedPreferences preferences= getSharedPreferences("PREF_USER_CRED", MODE_PRIVATE);
        username = preferences.getString("username",null );
        if (username != null){
            Log.i("Username","notnull");
            // Auto-login needs both a saved username and a saved password; if either is missing,
            // nothing starts.
            password = preferences.getString("pass",null);
            if (password != null){
                Log.i("pass","notnull");
                autologinmain = preferences.getBoolean("autologin", true);
                if(autologinmain){
                    Log.i("Autologin","true");
                    new GetUserName().execute();
                }else{
                    Log.i("Autologin","false");
                }
            }
        }
    }

    /**
     * First network step: posts the credentials to the service, then picks the next step from the
     * JSON reply.
     */
    class Login extends AsyncTask<String, String , String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (!activityDestroyed) progressdialog.show();
        }

        @Override
        protected String doInBackground(String... credentials) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            // Stored in the static fields so LoginGarveZa can send the same credentials to the
            // device after GetSubscription finishes.
            username = credentials[0];
            password = credentials[1];
            return loginMethod(credentials[0], credentials[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result means an I/O failure, or a non-OK status with no error body; both show
            // the generic failure toast.
            if (result != null){
                try{
                    progressdialog.dismiss();
                } catch (IllegalArgumentException ignored){
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Error replies carry userMessage. Only the exact wrong-credentials text gets
                    // a toast; any other message leaves the screen without feedback.
                    if (jsonObject.has("userMessage")){
                        String s = jsonObject.getString("userMessage");
                        if (s != null && s.equals("Username or password is wrong")){
                            Toast.makeText(TidalLogin.this, getResources().getString(R.string.tidalcredfalse), Toast.LENGTH_LONG).show();
                        }
                    }else{
                        if (jsonObject.has("userId")) {
                            userID = jsonObject.getString("userId");
                        }
                        if(jsonObject.has("sessionId")){
                            sessionid = jsonObject.getString("sessionId");
                        }
                        if(jsonObject.has("countryCode")){
                            countryCode = jsonObject.getString("countryCode");
                        }
                        // All three session values must be present before going on. Otherwise the
                        // dialog is dismissed and nothing else happens.
                        if(userID != null && sessionid != null && countryCode != null){
                            // The checkbox state is saved as the auto-login flag that onResume
                            // reads next time.
                            if(savecreditcheck.isChecked()){
                                saveUserCred(username, password, true);
                            }else{
                                saveUserCred(username, password, false);
                            }
                            // Example: the device reports "b" and the user typed "a", or the
                            // device username is null, so the subscription and device steps run.
                            // If the device already reports "a", TidalLists opens at once, with no
                            // device update.
                            if(airlinousername != null && !airlinousername.equals(username)){
                                new GetSubscription().execute(sessionid,userID);
                            }else if(airlinousername == null){
                                new GetSubscription().execute(sessionid,userID);
                            }else{
                                Toast.makeText(TidalLogin.this, getResources().getString(R.string.loginsuccess), Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(TidalLogin.this, TidalLists.class);
                                intent.putExtra("userId",userID);
                                intent.putExtra("sessionId", sessionid);
                                intent.putExtra("countryCode", countryCode);
                                startActivity(intent);
                            }

                        }else{
                            progressdialog.dismiss();
                        }

                    }




                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                try{
                    progressdialog.dismiss();
                } catch (IllegalArgumentException ignored){
                }
                Toast.makeText(TidalLogin.this, getResources().getString(R.string.loginfailed), Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Posts the username, password and a client version as a form and returns the reply's first
     * line. That is the normal body on 200 and the error body otherwise. It returns null when
     * there is no error stream or an I/O error occurs.
     */
    public String loginMethod(String email, String pass) {
        HttpURLConnection URLConnection = null;
        String t = null;
        try {

            URL urlconnect = new URL("https://api.tidal.com/v1/login/username");
            URLConnection = (HttpURLConnection) urlconnect.openConnection();
            URLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            URLConnection.setRequestProperty("X-Tidal-Token", "YOUR_TIDAL_TOKEN");
            URLConnection.setRequestMethod("POST");
            URLConnection.setDoInput(true);
            URLConnection.setDoOutput(true);

            // URLEncoder escapes reserved characters, for example "@" becomes %40 and a space
            // becomes "+", so credentials containing "&" or "=" do not split the form.
            String urlParameters  = "username="+ URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(pass, "UTF-8") +"&clientVersion=2.4.5--3";



            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(URLConnection.getOutputStream(), "UTF-8"));
            writer.write(urlParameters);
            writer.flush();
            writer.close();

            int HttpResult = URLConnection.getResponseCode();
            Log.d("NORMAL", "" + HttpResult);
            Log.d("NORMAL MSG", URLConnection.getResponseMessage());
            // Returning the error body, not null, lets Login.onPostExecute read userMessage and
            // tell wrong credentials apart from a network failure.
            if(HttpResult != HttpURLConnection.HTTP_OK){
                InputStream errorStream = URLConnection.getErrorStream();
                if (errorStream == null) {
                    return null;
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(errorStream));
                StringBuilder builder = new StringBuilder();
                String aux;

                // only the first line of the response is read
                if ((aux = reader.readLine()) != null) {
                    builder.append(aux);
                }
                reader.close();

                String tokenResponse = builder.toString();
                if(tokenResponse != null){
                    Log.d("ERROR GENERATED",tokenResponse);
                    return tokenResponse;
                }

            }
            else {

                BufferedReader reader = new BufferedReader(new InputStreamReader(URLConnection.getInputStream()));
                StringBuilder builder = new StringBuilder();
                String aux;

                if ((aux = reader.readLine()) != null) {
                    builder.append(aux);
                }
                reader.close();

                String tokenResponse = builder.toString();
                if(tokenResponse != null){
                    Log.d("Response",tokenResponse);
                    t = tokenResponse;
                }

            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (URLConnection != null) {
                URLConnection.disconnect();
            }
        }
        return t;
    }

    /**
     * Second step: fetches the subscription and passes its highest sound quality on to
     * LoginGarveZa.
     */
    class GetSubscription extends AsyncTask<String, String , String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!activityDestroyed) progressdialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            // Argument order matches the execute call in Login: session id first, user id second.
            return getSubscription(strings[0], strings[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try{
                progressdialog.dismiss();
            } catch (IllegalArgumentException ignored){
            }
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The quality string is forwarded unchanged; loginGarveZa maps it to the
                    // device's number.
                    if(jsonObject.has("highestSoundQuality")){
                        String res = jsonObject.getString("highestSoundQuality");
                        if (res != null){
                            Log.d("REsult", res);
                            new LoginGarveZa().execute(res);
                        }
                    } else {
                        Toast.makeText(TidalLogin.this, getResources().getString(R.string.loginfailed), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(TidalLogin.this, getResources().getString(R.string.loginfailed), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(TidalLogin.this, getResources().getString(R.string.loginfailed), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Reads countryCode from the static field set by Login, so it has to run after a successful
     * login. Any non-200 status returns null, which gives the failure toast.
     */
    public String getSubscription(String sessionid, String userid) {

        HttpURLConnection URLConnection = null;
        String t = null;
        try{
            URL urlconnect = new URL("https://api.tidal.com/v1/users/"+userid+"/subscription?sessionid="+sessionid+"&countryCode="+ countryCode);
            URLConnection = (HttpURLConnection) urlconnect.openConnection();
            URLConnection.setRequestProperty("X-Tidal-Token", "YOUR_TIDAL_TOKEN");
            URLConnection.setRequestMethod("GET");
            int HttpResult = URLConnection.getResponseCode();
            Log.d("NORMAL", "" + HttpResult);
            Log.d("NORMAL MSG", URLConnection.getResponseMessage());
            if(HttpResult != HttpURLConnection.HTTP_OK){

                return null;

            }
            else {

                BufferedReader reader = new BufferedReader(new InputStreamReader(URLConnection.getInputStream()));
                StringBuilder builder = new StringBuilder();
                String aux;
                if ((aux = reader.readLine()) != null) {
                    builder.append(aux);
                }
                reader.close();
                String tokenResponse = builder.toString();
                if(tokenResponse != null){
                    Log.d("Subs Response",tokenResponse);
                    t = tokenResponse;
                }

            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (URLConnection != null) {
                URLConnection.disconnect();
            }
        }
        return t;
    }

    /**
     * Not cancelable, so the user cannot dismiss the dialog while a request is running.
     */
    public Dialog createProgressDialog(){

        AlertDialog.Builder progressbuilder = new AlertDialog.Builder(TidalLogin.this, R.style.ProgressDialog);
        progressbuilder.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.progress_dialog_layout, null);
        progressbuilder.setView(dialogView);

        return progressbuilder.create();
    }

    /**
     * apply() writes the preferences in the background. onResume reads these three keys to decide
     * on auto-login.
     */
    public void saveUserCred(String username, String password, boolean autologin){
        if(username != null && password != null){
            Log.d("Values saved", username+" "+autologin);
        }
        SharedPreferences sharedPreferences = getSharedPreferences("PREF_USER_CRED", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("username",username);
        editor.putString("pass", password);
        editor.putBoolean("autologin", autologin);
        editor.apply();

    }

    /**
     * Auto-login check: asks the device which account it holds before logging in again with the
     * saved credentials.
     */
    class GetUserName extends AsyncTask<String, String , String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared before the request, so a failed or empty reply leaves no device username
            // from an earlier run.
            airlinousername = null;
            if (!activityDestroyed) progressdialog.show();
        }

       @Override
        protected String doInBackground(String... strings) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            return getUserName();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try{
                progressdialog.dismiss();
            } catch (IllegalArgumentException ignored){
            }

            // A null or "{}" reply ends the flow silently: the dialog is dismissed and the login
            // form stays.
            if (result != null && !result.equals("{}") ) {
                // The device answers with plain text "Bad request" rather than JSON, so this is
                // checked before parsing; the toast asks for an update.
                if(result.equals("Bad request")){

                    Toast.makeText(TidalLogin.this, getResources().getString(R.string.updatefortidal), Toast.LENGTH_LONG).show();
                }else{
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("credentials")) {
                            JSONObject jsonObjectNew = jsonObject.getJSONObject("credentials");
                            if(jsonObjectNew.has("username")){
                                airlinousername = jsonObjectNew.getString("username");
                                // Example: saved "a", device "b" gives the mismatch toast and no
                                // login. Device "false" clears the value and also stops. Device
                                // "a" runs Login with the saved credentials.
                                if(airlinousername != null && !airlinousername.equals(username)){
                                    Log.d("GARVEZA USERNAME DIFF",airlinousername);
                                    if(!airlinousername.equals("false")) {
                                        Toast.makeText(TidalLogin.this, getResources().getString(R.string.logincredentialsmatch), Toast.LENGTH_LONG).show();
                                    }else{
                                        airlinousername = null;
                                    }
                                }else{
                                    Log.d("GARVEZA USERNAME SAME",airlinousername);
                                    new Login().execute(username, password);
                                }
                            }else{
                                Log.d("GARVEZA USERNAME ","NULL");
                                new Login().execute(username, password);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Posts {"action":"info"} as JSON to the device and returns the first line of the reply. Any
     * I/O or JSON error returns null.
     */
    public String getUserName() {
        HttpURLConnection urlConnection = null;
        String resultused = null;
        try {
            URL url = new URL("http:/"+IP+":8989/api/" + mApi + "/tidal.action");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream ());
            JSONObject player = new JSONObject();
            player.put("action", "info");

            wr.writeBytes(player.toString());
            wr.close();
            wr.flush();
            BufferedReader reader;
            StringBuilder stringBuilder;
            reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            stringBuilder = new StringBuilder();
            String line;
            try {
                if ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                resultused = stringBuilder.toString();
            } finally {
                reader.close();
                urlConnection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }  catch (JSONException e1) {
            e1.printStackTrace();
        }
        if(resultused != null){
            Log.e("User details",resultused);
        }
        return resultused;
    }

    /**
     * Third step: sends the credentials and the mapped quality to the device, and opens TidalLists
     * on a success return code.
     */
    class LoginGarveZa extends AsyncTask<String, String , String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!activityDestroyed) progressdialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            String quality = strings[0];
            // The static credentials are set by Login.doInBackground before this task can start. A
            // null result skips every branch in onPostExecute.
            if(username != null && password != null){
                return loginGarveZa(username,password,quality);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try{
                progressdialog.dismiss();
            } catch (IllegalArgumentException ignored){
            }
            if (result != null) {
                if(result.equals("Bad request")){

                    Toast.makeText(TidalLogin.this, getResources().getString(R.string.updatefortidal), Toast.LENGTH_LONG).show();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // getString throws when returncode is missing. The catch below turns that
                        // into the failure toast.
                        String res = jsonObject.getString("returncode");
                        if (res != null && res.equals("success")) {
                            Toast.makeText(TidalLogin.this, getResources().getString(R.string.loginsuccess), Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(TidalLogin.this, TidalLists.class);
                            intent.putExtra("userId", userID);
                            intent.putExtra("sessionId", sessionid);
                            intent.putExtra("countryCode", countryCode);
                            startActivity(intent);
                        } else {
                            Toast.makeText(TidalLogin.this, getResources().getString(R.string.loginfailed), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(TidalLogin.this, getResources().getString(R.string.loginfailed), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Maps the quality name to a number, posts the credentials to the device as JSON and returns
     * the first reply line. It returns null on any exception.
     */
    public String loginGarveZa(String username1, String password1, String qualitynew) {

        HttpURLConnection urlConnection = null;
        String resultused = null;
        // Every switch branch overwrites this start value. Example: "HI_RES" gives 4, "LOSSLESS"
        // gives 3, and an unknown name such as "MEDIUM" falls to 1.
        int quality = 3;
        switch (qualitynew){
            case "LOW":
                quality = 1;
                break;
            case "HIGH":
                quality = 2;
                break;
            case "LOSSLESS":
                 quality = 3;
                 break;
            case "HI_RES":
                quality = 4;
                break;
            default:
                quality = 1;
                break;
        }

        try {
            URL url = new URL("http:/"+IP+":8989/api/" + mApi + "/tidal.action");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            JSONObject player = new JSONObject();
            player.put("action", "credentials");
            player.put("username",username1);
            player.put("password", password1);
            player.put("audioquality", quality);
            wr.writeBytes(player.toString());
            wr.close();
            wr.flush();
            Log.d("LOGGED IN WITH", username1 + " " + quality);
            BufferedReader reader;
            // getInputStream throws on an error status. This runs on a background thread, so the
            // toast is posted to the UI thread, and the null return makes onPostExecute show
            // nothing more.
            try {
                  reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            } catch (IOException e){
                TidalLogin.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(TidalLogin.this, getResources().getString(R.string.loginfailed), Toast.LENGTH_LONG).show();
                    }
                });
                return null;
            }
            StringBuilder stringBuilder;
            stringBuilder = new StringBuilder();
            String line;
            try {
                if ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                resultused = stringBuilder.toString();
                if (resultused != null){
                    Log.d("result",resultused);
                }
            } finally {
                reader.close();
                urlConnection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return resultused;

    }

    /**
     * Back opens RadioMainPage, and super still handles the key afterwards, which by default also
     * finishes this activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(TidalLogin.this, RadioMainPage.class);
            startActivity(intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The flag is set before dismissing, so task callbacks that arrive later skip showing the
        // dialog.
        activityDestroyed = true;
        if (progressdialog.isShowing()) {
            progressdialog.dismiss();
        }
        super.onDestroy();
    }

}
