/*
 * Signs a user in to the streaming service's login API, passes the resulting credentials to a
 * device reached at a stored IP, and then opens QobuzPlaylists. Three AsyncTasks chain through
 * static fields. GetUserName asks the device which account it holds; it runs as auto-login from
 * onResume. Login calls loginMethod and parses the token, account, country and subscription tier,
 * and LoginGarveZa posts those credentials to the device. Each task reads the static values such
 * as username, password, qtoken, audioInt and airlinousername that the task before it wrote, and
 * all of them share one progress dialog.
 */
package garveza.lintech.de.garveza.qobuz;

import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.airlinolists.RadioMainPage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class QobuzLogin extends AppCompatActivity {
    EditText qobuzusername;
    EditText qobuzpass;
    CheckBox stayloggedcheck;
    /**
     * These are static and shared across the three tasks. username is replaced by the account's
     * login from the API reply, password by the value last passed to Login, and qtoken is loaded
     * from preferences in onResume before any login runs.
     */
    static String username, password, qtoken, usernameGot;
    static boolean autologinmain;
    TextView qobuzforget;
    TextView qobuzsignup;
    Button qobuzloginbtn;
    /**
     * Being static, every task shows and dismisses whichever dialog onCreate created most
     * recently.
     */
    static Dialog progressdialog;
    /**
     * airlinousername holds the account name the device reports, and null means none is known,
     * which makes Login forward credentials through LoginGarveZa. IP and mApi are concatenated
     * into the device URL.
     */
    static String airlinousername,IP,mApi;
    /**
     * Tier code derived from short_label in Login. A value of 0 means it has not been determined
     * and blocks the save and hand-off step.
     */
    static int audioInt;
    /**
     * Country from the API's user object, passed to QobuzPlaylists as an extra.
     */
    static String countryCode;
    /**
     * Sent as the app_id query parameter on every login request.
     */
    static final String APPID = "YOUR_QOBUZ_APP_ID";
    static String userID;
    static String sessionid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qobuz_login);

        // Read on each onCreate, and both values are concatenated into the URL used by
        // loginGarveZa and getUserName.
        IP = getSharedPreferences("PREF_DEV_INFO", 0).getString("IP", null);
        mApi = getSharedPreferences("PREF_DYNAMIC_API", 0).getString("API", null);

        qobuzpass=(EditText) findViewById(R.id.qobuzpasstxt);
        qobuzusername=(EditText) findViewById(R.id.qobuzemailtxt);

        stayloggedcheck=(CheckBox) findViewById(R.id.stayloggedcheckqobuz);
        // Checked by default, so a login keeps the password and enables auto-login unless the user
        // clears the box.
        stayloggedcheck.setChecked(true);

        qobuzforget=(TextView) findViewById(R.id.qobuzforgotpasstxt);
        // LinkMovementMethod makes the links in these texts clickable.
        qobuzforget.setMovementMethod(LinkMovementMethod.getInstance());

        qobuzsignup=(TextView) findViewById(R.id.qobuzsignuptext);
        qobuzsignup.setMovementMethod(LinkMovementMethod.getInstance());

        qobuzloginbtn= (Button) findViewById(R.id.qobuzlogin);
        progressdialog = createProgressDialog();

        qobuzloginbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields must be non-empty. Otherwise only a toast is shown and no request is
                // made.
                if ((!qobuzusername.getText().toString().equals("")) && (!qobuzpass.getText().toString().equals(""))) {
                    // Clearing airlinousername makes Login forward the credentials to the device
                    // through LoginGarveZa. Resetting audioInt makes the tier gate in Login depend
                    // on this reply alone.
                    airlinousername = null;audioInt=0;
                    new Login().execute(qobuzusername.getText().toString(), qobuzpass.getText().toString());
                } else {
                    Toast.makeText(QobuzLogin.this, getResources().getString(R.string.entertidalcred), Toast.LENGTH_LONG).show();

                }
            }
        });


    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so auto-login can start again each time the activity
        // resumes.
        SharedPreferences preferences = getSharedPreferences("PREF_USER_CRED_QOBUZ", MODE_PRIVATE);
        username = preferences.getString("username", null);
        qtoken = preferences.getString("token", null);
        // Auto-login needs both a stored username and a stored password, and saveUserCred stores
        // the password only when autologin was on. The flag defaults to true if missing.
        if (username != null) {
            Log.i("Username", "notnull");
            password = preferences.getString("pass", null);
            if (password != null) {
                Log.i("pass", "notnull");
                autologinmain = preferences.getBoolean("autologin", true);
                if (autologinmain) {
                    Log.i("Autologin", "true");
                    new GetUserName().execute();
                } else {
                    Log.i("Autologin", "false");
                }
            }
        }
    }
    /**
     * Builds a non-cancelable dialog from the progress layout, so the user cannot dismiss it and
     * each task must dismiss it itself.
     */
    public Dialog createProgressDialog() {
        AlertDialog.Builder progress = new AlertDialog.Builder(this, R.style.ProgressDialog);
        progress.setCancelable(false);
        progress.setView(getLayoutInflater().inflate(R.layout.progress_dialog_layout, null));
        return progress.create();
    }

    /**
     * Takes a username and password, calls loginMethod off the UI thread, and turns the JSON reply
     * into stored credentials, a tier code and the next step.
     */
    class Login extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressdialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Raises the priority of the pooled worker thread, and the setting stays with that
            // thread after the task ends.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            String result = "";
            // Kept in the static field so onPostExecute can save it and LoginGarveZa can send it
            // to the device.
            password = params[1];
            result = loginMethod(params[0], params[1]);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result means loginMethod hit a network error. An HTTP error body still
            // arrives as text and is parsed below.
            if (result != null) {
                try {

                    // The empty catch absorbs the IllegalArgumentException that dismiss can throw
                    // when the dialog's window is no longer attached.
                    progressdialog.dismiss();
                } catch (IllegalArgumentException ex) {
                }
                try {
                    JSONObject response = new JSONObject(result);
                    // A userMessage key marks a rejected login. Only the exact wrong-credentials
                    // text produces a toast, and any other message ends the flow silently.
                    if (response.has("userMessage")) {
                        String str = response.getString("userMessage");
                        if (str != null && str.equals("Username or password is wrong")) {
                            Toast.makeText(QobuzLogin.this, getResources().getString(R.string.tidalcredfalse), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // If the reply has no token, qtoken keeps its earlier value, which may be
                        // the token loaded from preferences in onResume.
                        if (response.has("user_auth_token")) {

                            String addr = response.getString("user_auth_token");

                            if (addr != null) {
                                qtoken = addr;
                                Log.d("QObuz token", "found");
                            } else {qtoken=null;Log.d("QObuz token","null");}
                        } else {
                            Log.d("QObuz token", "not found");
                        }
                        if (response.has("user")) {
                            JSONObject user = response.getJSONObject("user");
                            if (user.has("login")) {
                                username = user.getString("login");
                            }
                            // Country defaults to "DE" only when a user object lacks it. Without
                            // any user object, countryCode keeps its previous value.
                            if (user.has("country")) {
                                countryCode = user.getString("country");
                            }else {countryCode="DE";}
                            if (user.has("credential")) {
                                JSONObject cred = user.getJSONObject("credential");
                                if(cred.has("parameters")){
                                    try {
                                        JSONObject param=cred.getJSONObject("parameters");
                                        if(param.has("short_label")) {
                                            String short_label=param.getString("short_label");
                                            // Maps the subscription label to a tier code. For
                                            // example, "Hi-Fi" gives 6, "HIFI Sublime plus" gives
                                            // 27, and any unknown label gives 5. If short_label is
                                            // absent, audioInt is left unchanged.
                                            if(short_label!=(null)){switch(short_label){
                                                case "Premium":
                                                    audioInt=5;break;
                                                case "Hi-Fi":
                                                    audioInt=6;break;
                                                case "HIFI Sublime":
                                                    audioInt=7;break;
                                                case"HIFI Sublime plus":
                                                    audioInt=27;break;
                                                default:
                                                    audioInt=5;
                                            }
                                            }
                                        }
                                        Log.d("PlayerAudioformat",""+audioInt);
                                    } catch (Exception e) {
                                        // Any parsing error inside the parameters object falls
                                        // back to tier code 5.
                                        audioInt=5;
                                    }
                                }else {
                                    Log.d("PlayerAudioformat","NOT found");
                                }
                            }

                        }
                        // The hand-off needs a token, a nonzero tier code and a country. If any is
                        // missing, the dialog is dismissed and the flow ends with no message.
                        if(qtoken!=null&&audioInt!=0&&countryCode!=null){
                            if (stayloggedcheck.isChecked()) {
                                // The checkbox decides whether the password is kept and whether
                                // auto-login runs on the next resume.
                                saveUserCred(username, password, true, qtoken);
                            } else {
                                saveUserCred(username, password, false, qtoken);
                            }

                            // Credentials go to the device when it reports no account or a
                            // different one. Only when it already holds this same login does the
                            // activity skip straight to the playlists. After a button login
                            // airlinousername is null, so LoginGarveZa always runs.
                            if ((airlinousername != null) && (!airlinousername.equals(username))) {

                                // The tier code travels as a string, and loginGarveZa parses it
                                // back to an int.
                                new LoginGarveZa().execute(Integer.toString(audioInt));
                            } else if (airlinousername == null) {
                                new LoginGarveZa().execute(Integer.toString(audioInt));
                            } else {
                                Toast.makeText(QobuzLogin.this, getResources().getString(R.string.loginsuccess), Toast.LENGTH_LONG).show();
                                Intent i = new Intent(QobuzLogin.this, QobuzPlaylists.class);
                                i.putExtra("token", qtoken);
                                i.putExtra("username", username);
                                i.putExtra("countryCode", countryCode);
                                startActivity(i);
                            }
                        }else{progressdialog.dismiss();}
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    progressdialog.dismiss();
                } catch (IllegalArgumentException ex) {
                }
                Toast.makeText(QobuzLogin.this, getResources().getString(R.string.loginfailed), Toast.LENGTH_LONG).show();
            }

        }
    }
    /**
     * Posts the stored username, password and tier code to the device, and opens the playlists
     * when the device answers with returncode "success".
     */
    class LoginGarveZa extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressdialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            String result = null;
            // Without both values no request is made and result stays null, so onPostExecute only
            // dismisses the dialog.
            if (username != null && password != null) {
                result = loginGarveZa(username, password, params[0]);}

            return result;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                progressdialog.dismiss();
            } catch (IllegalArgumentException ex) {
            }

            try {
                if (result != null) {
                    // A literal "Bad request" reply gets the update prompt instead of being parsed
                    // as JSON.
                    if (result.equals("Bad request")) {
                        Toast.makeText(QobuzLogin.this, getResources().getString(R.string.updateforqobuz), Toast.LENGTH_LONG).show();

                    } else {
                        JSONObject jsonObject = new JSONObject(result);

                        // getString throws JSONException if returncode is missing. The exception
                        // is caught below and only logged.
                        String msg = jsonObject.getString("returncode");
                        if (msg != null && msg.equals("success")) {
                            Toast.makeText(QobuzLogin.this, getResources().getString(R.string.loginsuccess), Toast.LENGTH_LONG).show();
                            Intent i = new Intent(QobuzLogin.this, QobuzPlaylists.class);
                            i.putExtra("token", qtoken);
                            i.putExtra("username", username);
                            i.putExtra("countryCode", countryCode);
                            startActivity(i);
                        } else {
                            Toast.makeText(QobuzLogin.this, getResources().getString(R.string.loginfailed), Toast.LENGTH_LONG).show();

                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Queries the device for the account it currently holds and decides whether auto-login
     * proceeds.
     */
    class GetUserName extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared first so that a name from an earlier run cannot steer the comparison in
            // Login.
            airlinousername = null;
            progressdialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            String result = getUserName();
            return result;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                progressdialog.dismiss();
            } catch (IllegalArgumentException ex) {
            }

            // A null result (network failure) and an empty object "{}" both end the flow once the
            // dialog is dismissed.
            if (result != null && !result.equals("{}")) {
                if (result.equals("Bad request")) {
                    Toast.makeText(QobuzLogin.this, getResources().getString(R.string.updateforqobuz), Toast.LENGTH_LONG).show();

                } else {
                    try {
                        JSONObject response = new JSONObject(result);
                        // Without a credentials object, nothing further runs and no login is
                        // attempted.
                        if (response.has("credentials")) {

                            JSONObject cred = response.getJSONObject("credentials");
                            if (cred.has("username")) {
                                airlinousername = cred.getString("username");
                                // A different name other than "false" means the device holds
                                // another account, so the user is warned and no login runs.
                                // "false" counts as no account: airlinousername is reset to null
                                // and the flow also stops here.
                                if ((airlinousername != null) && (!airlinousername.equals(username))) {
                                    Log.d("GARVEZA USERNAME DIFF", airlinousername);
                                    if (!airlinousername.equals("false")) {
                                        Toast.makeText(QobuzLogin.this, getResources().getString(R.string.logincredentialsmatch), Toast.LENGTH_LONG).show();
                                    } else {
                                        airlinousername = null;
                                    }
                                } else {
                                    // Same account: Login runs with the stored credentials.
                                    // Because airlinousername then equals username, Login opens
                                    // the playlists without posting to the device again.
                                    Log.d("GARVEZA USERNAME SAME", airlinousername);
                                    new Login().execute(username, password);
                                }

                            } else {
                                // No username on the device: Login runs, and with airlinousername
                                // still null it forwards the credentials through LoginGarveZa.
                                Log.d("GARVEZA USERNAME ", "NULL");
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
     * Writes all four values in one editor and commits them asynchronously with apply(). onResume
     * reads them back from the same preference file under the same keys.
     */
    public void saveUserCred(String username, String pass, boolean autologin, String token) {
        if (username != null && pass != null) {
            Log.d("Values saved", username + " " + autologin);
        }
        SharedPreferences preferences = getSharedPreferences("PREF_USER_CRED_QOBUZ", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("username", username);
        // Only auto-login reads the password back, so it is kept only when that is on.
        editor.putString("pass", autologin ? pass : null);
        editor.putBoolean("autologin", autologin);
        editor.putString("token", token);
        editor.apply();
    }


    /**
     * Sends a JSON body to the device's qobuz.action endpoint with action "credentials", the
     * username, the password and the integer tier. Returns the first line of the reply, or null
     * when the request fails.
     */
    public String loginGarveZa(String username, String password,String audioint) {
        String response = null;
        // audioint must be a decimal integer string such as "6", as produced by Integer.toString
        // in Login.
        int audioInteger= Integer.parseInt(audioint);
        try {
            URL obj = new URL("http:/" + IP + ":8989/api/" + mApi + "/qobuz.action");
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("action","credentials");
            jsonParam.put("username",username);
            jsonParam.put("password",password);
            jsonParam.put("audioquality",audioInteger);
            wr.writeBytes(jsonParam.toString());
            wr.close();
            wr.flush();
            Log.d("LOGGED IN WITH",username + " " + audioInteger);

            BufferedReader in = null;
            try {

                in =
                        new BufferedReader(
                                new InputStreamReader(con.getInputStream()));
            } catch (IOException E) {
                // doInBackground runs on a worker thread, so the failure toast is posted to the UI
                // thread before null is returned.
                QobuzLogin.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(QobuzLogin.this, getResources().getString(R.string.loginfailed), Toast.LENGTH_LONG).show();

                    }
                });
                return null;
            }
            StringBuilder responseS = new StringBuilder();
            String line = null;
            try {
                // only the first line of the reply is used
                line = in.readLine();
                if (line != null) {
                    responseS.append(line);
                }
                response = responseS.toString();
                if (response != null) {
                    Log.d("result", response);
                }

            } finally {
                in.close();
                con.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // Other I/O errors also show the failure toast on the UI thread and leave response
            // null.
            QobuzLogin.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(QobuzLogin.this, getResources().getString(R.string.loginfailed), Toast.LENGTH_LONG).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Posts action "info" to the same device endpoint and returns the first line of the reply. On
     * any I/O or JSON error it returns null and shows no message to the user.
     */
    public String getUserName() {
        String response = null;
        try {
            URL obj = new URL("http:/" + IP + ":8989/api/" + mApi + "/qobuz.action");
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("action","info");
            wr.writeBytes(jsonParam.toString());
            wr.close();
            wr.flush();
            BufferedReader in =
                    new BufferedReader(
                            new InputStreamReader(con.getInputStream()));
            StringBuilder responseS = new StringBuilder();
            String line = null;
            try {
                line = in.readLine();
                if (line != null) {
                    responseS.append(line);
                }
                response = responseS.toString();

            } finally {
                in.close();
                con.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (response != null) {
            Log.e("User details", response);
        }
        return response;
    }
    /**
     * Back starts RadioMainPage and then lets the default back handling run as well.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, RadioMainPage.class));
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Calls the login endpoint with the app id and the URL-encoded credentials as GET query
     * parameters. It returns the first body line, read from the error stream when the status is
     * not 200, or null on a network error.
     */
    public String loginMethod(String username, String pass) {
        String text = null;
        try {
            // URLEncoder keeps characters such as & in a password from splitting the query. For
            // example, "a&b" is sent as "a%26b".
            String link = "https://www.qobuz.com/api.json/0.2/user/login?app_id=" + APPID + "&username=" + URLEncoder.encode(username, "utf-8") + "&password=" + URLEncoder.encode(pass, "utf-8");
            URL url = new URL(link);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            Log.d("NORMAL", "" + conn.getResponseCode());
            Log.d("NORMAL MSG", conn.getResponseMessage());
            // HttpURLConnection caches the status, so this second getResponseCode call does not
            // repeat the request.
            if (conn.getResponseCode() == 200) {

                BufferedReader in =
                        new BufferedReader(
                                new InputStreamReader(conn.getInputStream()));
                StringBuilder responseS = new StringBuilder();
                String line = null;
                try {
                    line = in.readLine();
                } finally {
                    in.close();
                    conn.disconnect();
                }
                if (line != null) {
                    responseS.append(line);
                }
                text = responseS.toString();

                if (text != null) {
                    Log.d("Response", text);

                }

            }else {
                // the error body carries the message shown to the user
                BufferedReader in =
                        new BufferedReader(
                                new InputStreamReader(conn.getErrorStream()));
                StringBuilder responseS = new StringBuilder();
                String line = null;
                try {
                    line = in.readLine();
                } finally {
                    in.close();
                    conn.disconnect();
                }
                if (line != null) {
                    responseS.append(line);
                }
                text = responseS.toString();

                if (text != null) {
                    Log.d("ERROR GENERATED", text);

                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // text is null only if an exception occurred before the body was read. Otherwise it holds
        // the first line, or "" for an empty body.
        return text;
    }



}
