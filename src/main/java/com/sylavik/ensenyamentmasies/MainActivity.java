/*
 * Routes the app at launch either to the main menu (MenuInici) or to registration
 * (RegisterActivity), using name and phone passed in the launching intent or saved in default
 * shared preferences. Nothing is routed unless Google Play services are available. When the intent
 * carries both name and phone, they are saved and a background task posts them to the server with
 * the stored registration id and user key. The post's outcome is saved as a pending flag, which
 * the next launch reads so that a failed registration is sent again from the stored name and
 * phone.
 */
package com.sylavik.ensenyamentmasies;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;


public class MainActivity extends AppCompatActivity {

    static final String TAG = "PROVADemo GCM";

    private static final String PROPERTY_APP_VERSION = "appVersion";

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * These keys are used both as intent extra names and as preference keys, so one key reads a
     * value from the launching intent and from stored preferences.
     */
    private static final String PROPERTY_TELEFON = "telefon";
    private static final String PROPERTY_USER = "nom";
    private static final String PROPERTY_REG_ID = "registration_id";


    private static final String PROPERTY_CODI = "codi";

    /**
     * Filled from the launching intent in onCreate; each is null when its extra is absent.
     */
    public static String nom;
    public static String codi;
    public static String grup;
    public static String pis;
    public static String telefon;

    /**
     * Filled from default shared preferences in onCreate, and only when Play services are
     * available.
     */
    public static String nom_prefs;
    public static String codi_prefs;
    public static String pis_prefs;
    public static String grup_prefs;
    public static String tel_prefs;
    public static String usu_PK_prefs;
    public static String usu_PK;

    /**
     * Stored registration id, null if none was saved; it is passed unchanged to the server task.
     */
    private String regid;

    private Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getApplicationContext();

        Intent intent = getIntent();
        nom = intent.getStringExtra( PROPERTY_USER );
        pis = intent.getStringExtra( "pis" );
        codi = intent.getStringExtra( PROPERTY_CODI );
        grup = intent.getStringExtra( "grup" );
        telefon = intent.getStringExtra( PROPERTY_TELEFON );

        // Without Play services no screen is started and no content view is set, so this activity
        // stays open.
        if (checkPlayServices())
        {
            SharedPreferences preferencies = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            regid = preferencies.getString(PROPERTY_REG_ID, null);

            nom_prefs = preferencies.getString(PROPERTY_USER, null);
            pis_prefs = preferencies.getString("pis", null);
            codi_prefs = preferencies.getString(PROPERTY_CODI, null);
            tel_prefs = preferencies.getString(PROPERTY_TELEFON, null);
            grup_prefs = preferencies.getString("grup", null);

            usu_PK = preferencies.getString("usu_PK", null);

            // Retries a failed registration: with no phone in the intent and the pending flag set,
            // the stored name and phone take the place of the intent values, so the check below
            // sends them again.
            if (telefon == null && preferencies.getBoolean("registre_pendent", false)) {
                nom = nom_prefs;
                telefon = tel_prefs;
            }

            Log.i("REGID", "REGID: "+regid);
            Log.i("Prefs", "Prefs: "+nom_prefs+" - "+tel_prefs);


            // && binds tighter than ||, so this reads as (both stored values present) or (both
            // intent values present).
            if (nom_prefs != null && tel_prefs != null || telefon != null && nom != null) {
                // For example, with no extras and stored name and phone, only the menu opens; with
                // both extras, the server post runs first.
                if (telefon != null && nom != null) {
                    // The argument order must match the indices read in
                    // GuardaRegistreServidor.doInBackground.
                    new GuardaRegistreServidor().execute(nom, telefon, regid, usu_PK);

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(PROPERTY_USER, nom);
                    editor.putString(PROPERTY_TELEFON, telefon);

                    editor.commit();
                }

                Intent myIntent = new Intent(MainActivity.this, MenuInici.class);
                MainActivity.this.startActivity(myIntent);

                // Finishing keeps this routing screen off the back stack.
                finish();
            } else {
                Intent myIntent = new Intent(MainActivity.this, RegisterActivity.class);
                MainActivity.this.startActivity(myIntent);

                finish();
            }
        } else {
            Log.i(TAG, "No se ha encontrado Google Play Services.");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The result is ignored; the call only shows the resolution dialog again if services
        // became unavailable.
        checkPlayServices();
    }

    /**
     * Returns true only on ConnectionResult.SUCCESS. Any other result returns false, and a
     * resolution dialog is shown only when the user can resolve the error.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Runs on the background thread. It stores the registration id, posts the four values, records
     * whether the post failed, and returns true only when post returned without an IOException.
     */
    private boolean registroServidor( String usuario , String telefon , String regid, String usu_pk )
    {

        Boolean registrado = false;

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("regId", regid);
        paramsMap.put("telefon", telefon);
        paramsMap.put("nom", usuario);
        paramsMap.put("usu_pk", usu_pk);


        SharedPreferences preferencies = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        Log.d(TAG,"Guardem regId2:" + regid);



        SharedPreferences.Editor editor = preferencies.edit();
        // This is saved before the request, so the id is kept whatever the outcome.
        editor.putString("registration_id", regid);

        editor.commit();



        try {
            post(CommonUtilities.SERVER_URL, paramsMap);
            registrado = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A failed post leaves registre_pendent true, which onCreate reads on the next launch.
        editor.putBoolean("registre_pendent", !registrado).commit();
        return registrado;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Sends params as a form-encoded POST body. A malformed endpoint becomes an unchecked
     * IllegalArgumentException, which the IOException catch in the caller does not handle.
     */
    private static void post(String endpoint, Map<String, String> params)
            throws IOException
    {
        URL url;
        try
        {
            url = new URL(endpoint);
        }
        catch (MalformedURLException e)
        {
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }
        // Joins entries as key=value with '&' between them, in HashMap iteration order, and
        // appends values as they are; a null value is appended as the text "null". For example,
        // nom=Ana and telefon=600 give "nom=Ana&telefon=600" or "telefon=600&nom=Ana".
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

        while (iterator.hasNext())
        {
            Map.Entry<String, String> param = iterator.next();
            bodyBuilder.append(param.getKey()).append('=')
                    .append(param.getValue());
            if (iterator.hasNext())
            {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();
        Log.v(TAG, "Posting '" + body + "' to " + url);
        // The byte length found here must equal what is written, because of the fixed-length
        // streaming mode set below.
        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        try
        {
            Log.e("URL", "> " + url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            int status = conn.getResponseCode();
            // Only 200 counts as success; any other status becomes an IOException.
            if (status != 200)
            {
                throw new IOException("Post failed with error code " + status);
            }
        }
        finally
        {
            // conn stays null if openConnection threw, so disconnect only runs on an opened
            // connection.
            if (conn != null)
            {
                conn.disconnect();
            }
        }
    }

    private class GuardaRegistreServidor extends AsyncTask<String, Integer, String> {
        /**
         * Expects exactly four params: name, phone, registration id, user key. The registration
         * result is not returned; "" is returned regardless.
         */
        protected String doInBackground(String... params) {

            String usuario = params[0];
            String telefon = params[1];
            String regid= params[2];
            String usu_pk = params[3];


            registroServidor(usuario, telefon, regid, usu_pk);

            Log.d(TAG, "Guardem dades POST: " + PROPERTY_REG_ID + "=" + MainActivity.this.regid);

            return "";
        }
    }
}
