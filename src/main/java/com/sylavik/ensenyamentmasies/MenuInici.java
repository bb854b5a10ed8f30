/*
 * Shows the main menu. On creation it starts a background task that fetches data for the stored
 * user key, saves the returned title in default shared preferences and shows it, with a progress
 * dialog that cannot be cancelled while the task runs. Most button handlers read the user key,
 * phone, group or name from the same preferences, build a server page address with them as query
 * parameters, and open it either in WebViewDialogActivity through its "URL" extra or in an
 * external app through ACTION_VIEW. Pressing back twice within three seconds closes the screen.
 */
package com.sylavik.ensenyamentmasies;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuInici extends AppCompatActivity {
    /**
     * Created in GetDades.onPreExecute and dismissed in onPostExecute.
     */
    ProgressDialog pDialog;

    /**
     * Base address for GetDades; the query string is appended when the request is made.
     */
    private String URL_GETDADES = "http://www.school-portal.example/app_comunicapp/getDades.php";

    /**
     * True during the three seconds after a first back press; a second press in that time finishes
     * the activity.
     */
    private Boolean exit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The task can start before setContentView because onPostExecute is delivered on the main
        // thread only after onCreate returns, by which time the titol view exists.
        new GetDades().execute();

        setContentView(R.layout.menu);
    }

    /**
     * Handlers here and below ignore their View argument.
     */
    public void MostraComunicats(View view) {
        Intent myIntent = new Intent(this,
                AndroidXMLParsingActivity.class);
        this.startActivity(myIntent);
    }

    public void CanviaComunitat(View view) {
        Intent myIntent = new Intent(this,
                ComunitatActivity.class);
        this.startActivity(myIntent);
    }

    public void MostraAgenda(View view) {
        Intent myIntent = new Intent(this,
                AndroidXMLParsingActivityAgenda.class);
        this.startActivity(myIntent);
    }

    /**
     * A stored value missing from preferences defaults to "", which gives an empty parameter such
     * as "id=".
     */
    public void MostraDocuments(View view) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String usu_PK = prefs.getString("usu_PK","");
        String telefon = prefs.getString("telefon","");

        byte[] data = telefon.getBytes();
        // The phone is Base64-encoded before it goes into the address; for example "600123456"
        // becomes "NjAwMTIzNDU2". Base64.DEFAULT also ends its output with a line break, which is
        // placed into the address as it is.
        String telefonBase64 = Base64.encodeToString(data, Base64.DEFAULT);


        Intent myIntent = new Intent(MenuInici.this,
                WebViewDialogActivity.class);
        myIntent.putExtra("URL","https://www.school-portal.example/app_centre_comunicapp/documents.php?lan=1&id="+usu_PK+"&tel="+telefonBase64);
        MenuInici.this.startActivity(myIntent);
    }

    /**
     * The user key and group are concatenated without encoding.
     */
    public void MostraEmergencies(View view) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String usu_PK = prefs.getString("usu_PK","");
        String grup = prefs.getString("grup","");

        Intent myIntent = new Intent(MenuInici.this,
                WebViewDialogActivity.class);
        myIntent.putExtra("URL","http://www.school-portal.example/app_centre_comunicapp/emergencies.php?lan=1&id="+usu_PK+"&grup="+grup);
        MenuInici.this.startActivity(myIntent);
    }

    /**
     * Opens the page in an external app rather than WebViewDialogActivity, and names the user
     * parameter usu_PK instead of id.
     */
    public void MostraIncidencies(View view) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String usu_PK = prefs.getString("usu_PK","");
        String grup = prefs.getString("grup","");

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                .parse("http://www.school-portal.example/app_centre_comunicapp/incidencies.php?lan=1&usu_PK="+usu_PK+"&grup="+grup));
        startActivity(intent);
    }

    /**
     * Only the name is URL-encoded, as ISO-8859-1, so "José" becomes "Jos%E9"; the phone goes in
     * raw. ISO-8859-1 is a charset every Java platform supports, so the declared exception is not
     * expected here.
     */
    public void MostraNouRegistre(View view) throws UnsupportedEncodingException
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String usu_PK = prefs.getString("usu_PK","");

        String nom = prefs.getString("nom","");
        String telefon = prefs.getString("telefon","");

        String nomISO2 = URLEncoder.encode(nom, "ISO-8859-1");

        Intent myIntent = new Intent(this,
                WebViewDialogActivity.class);
        myIntent.putExtra("URL","http://www.school-portal.example/app_centre_comunicapp/nouregistre.php?lan=1&id="+usu_PK+"&telefon="+telefon+"&nom="+nomISO2);
        this.startActivity(myIntent);
    }

    public void MostraImmobles(View view) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String usu_PK = prefs.getString("usu_PK","");
        String grup = prefs.getString("grup","");

        Intent myIntent = new Intent(this,
                WebViewDialogActivity.class);
        myIntent.putExtra("URL","http://www.school-portal.example/app_centre_comunicapp/immobles.php?lan=1&id="+usu_PK+"&grup="+grup);
        this.startActivity(myIntent);
    }

    /**
     * Same page as MostraInformacio but without the group parameter.
     */
    public void MostraInfo(View view) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String usu_PK = prefs.getString("usu_PK","");

        Intent myIntent = new Intent(this,
                WebViewDialogActivity.class);
        myIntent.putExtra("URL","http://www.school-portal.example/app_centre_comunicapp/informacio.php?lan=1&id="+usu_PK);
        this.startActivity(myIntent);
    }

    public void MostraInformacio(View view) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String usu_PK = prefs.getString("usu_PK","");
        String grup = prefs.getString("grup","");

        Intent myIntent = new Intent(this,
                WebViewDialogActivity.class);
        myIntent.putExtra("URL","http://www.school-portal.example/app_centre_comunicapp/informacio.php?lan=1&id="+usu_PK+"&grup="+grup);
        this.startActivity(myIntent);
    }

    /**
     * The user key goes in a parameter named usu, and the full address is also logged.
     */
    public void MostraBotiga(View view) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String usu_PK = prefs.getString("usu_PK","");
        String telefon = prefs.getString("telefon","");

        byte[] data = telefon.getBytes();
        String telefonBase64 = Base64.encodeToString(data, Base64.DEFAULT);

        Intent myIntent = new Intent(MenuInici.this,
                WebViewDialogActivity.class);
        myIntent.putExtra("URL","http://www.school-portal.example/app_comunicapp/botiga/index.php?tel="+telefonBase64+"&lan=1&usu="+usu_PK);
        Log.e("URL: ","http://www.school-portal.example/app_comunicapp/botiga/index.php?tel="+telefonBase64+"&lan=1&usu="+usu_PK);
        MenuInici.this.startActivity(myIntent);
    }

    /**
     * Unlike MostraDocuments and MostraBotiga, this sends the phone as plain text rather than
     * Base64.
     */
    public void MostraAlumnes(View view) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String usu_PK = prefs.getString("usu_PK","");
        String telefon = prefs.getString("telefon","");

        Intent myIntent = new Intent(this,
                WebViewDialogActivity.class);
        myIntent.putExtra("URL","http://www.school-portal.example/app_centre_comunicapp/alumnes.php?tel="+telefon+"&lan=1&id="+usu_PK);
        this.startActivity(myIntent);
    }

    public void MostraContacta(View view) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String usu_PK = prefs.getString("usu_PK","");

        Intent myIntent = new Intent(MenuInici.this,
                WebViewDialogActivity.class);
        myIntent.putExtra("URL","http://www.school-portal.example/app_centre_comunicapp/contacta.php?lan=1&id="+usu_PK);
        MenuInici.this.startActivity(myIntent);
    }

    /**
     * Uses a fixed address and reads no preferences.
     */
    public void MostraProfessorat(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                .parse("https://www.school-portal.example/index_mobile.php?id=1"));
        startActivity(intent);
    }

    public void MostraTPV(View view) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String usu_PK = prefs.getString("usu_PK","");
        // The default here is null, not "", so a phone must be stored before this runs or getBytes
        // cannot be called on it.
        String telefon = prefs.getString("telefon",null);

        byte[] data = telefon.getBytes();
        String telefonBase64 = Base64.encodeToString(data, Base64.DEFAULT);

        Intent myIntent = new Intent(this,
                WebViewDialogActivity.class);
        myIntent.putExtra("URL","https://www.school-portal.example/app_centre_comunicapp/payment.php?lan=1&id="+usu_PK+"&s="+telefonBase64);
        this.startActivity(myIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * The first press only shows a toast and arms exit; finish runs only on a second press while
     * exit is still true.
     */
    @Override
    public void onBackPressed() {
        if (exit) {
            finish();
        } else {
            Toast.makeText(this, R.string.exit,
                    Toast.LENGTH_SHORT).show();
            exit = true;
            // The no-argument Handler posts to the main thread's looper, so the reset after 3
            // seconds runs on the same thread as onBackPressed.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    exit = false;
                }
            }, 3 * 1000);

        }

    }

    /**
     * Fetches the title for the stored user key off the main thread, then shows it and closes the
     * progress dialog on the main thread.
     */
    private class GetDades extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(MenuInici.this);
            pDialog.setMessage(getString(R.string.cargando));
            // Not cancellable, so the dialog stays up until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();

        }

        protected Void doInBackground(Void... arg0) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String usu_PK = prefs.getString("usu_PK","");

            ServiceHandler sh = new ServiceHandler();

            // Sends an empty id when no user key is stored.
            String jsonStr = sh.makeServiceCall(URL_GETDADES + "?key=YOUR_API_KEY&id="+usu_PK,
                    ServiceHandler.GET);

            Log.e("Response: ", "> " + jsonStr);

            // A null response, or a JSONException from bad JSON or a missing titol field, leaves
            // the stored title unchanged, so a title saved on an earlier run is still shown.
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    String titol = jsonObj.getString("titol");


                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("titol", titol);
                    editor.commit();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Log.e("JSON Data", "Data error!");
            }

            return null;
        }

        /**
         * Reads the title back from preferences instead of from doInBackground, which always
         * returns null.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String titol = prefs.getString("titol","");


            // An empty or missing title clears the view instead of leaving the layout's own text.
            if (titol != null && !titol.isEmpty()) {
                TextView txtTitol = (TextView) findViewById(R.id.titol);
                txtTitol.setText(titol);
            } else {
                TextView txtTitol = (TextView) findViewById(R.id.titol);
                txtTitol.setText("");
            }

            // Checked first so a dialog that is already closed is not dismissed again.
            if (pDialog.isShowing())
                pDialog.dismiss();

        }

    }
}
