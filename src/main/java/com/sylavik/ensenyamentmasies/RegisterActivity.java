/*
 * Registers the user by name and by a centre picked from a spinner, then moves on to
 * SMSTelefonActivity. The spinner is filled from a JSON list fetched from the server in the
 * background. onCreate first checks connectivity, loads the saved name and centre id, and starts
 * GetCategories. That task prepends a placeholder entry, parses the centres into categoriesList,
 * and then calls populateSpinner, which preselects the saved centre. The register button needs the
 * legal-notice checkbox ticked, a non-blank name and a centre other than the placeholder. It then
 * saves "nom" and "usu_PK" to the default shared preferences.
 */
package com.sylavik.ensenyamentmasies;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {

    Button btnRegister;
    private ArrayList<Category> categoriesList;
    private Spinner spinnerCategories;
    ProgressDialog pDialog;
    EditText txtNom;
    /**
     * Saved name and centre id, read in onCreate and used by populateSpinner to choose the initial
     * selection.
     */
    public static String x_nom,x_usu_PK;

    /**
     * Server endpoint that returns the centre list parsed in GetCategories.
     */
    private String URL_CATEGORIES = "http://portal.example/app/get_centres.php";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // When offline, only the dialog is shown: no views are looked up, no list is fetched and
        // the button gets no listener.
        if (!isOnline())
        {
            final AlertDialog mensatge = new AlertDialog.Builder(RegisterActivity.this).create();
            mensatge.setTitle(getString(R.string.err_internet));
            mensatge.setMessage(getString(R.string.err_activainternet));
            mensatge.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            mensatge.show();
        }
        else {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // Both default to "", which populateSpinner treats as no saved centre.
            x_nom = settings.getString("nom","");
            x_usu_PK = settings.getString("usu_PK", "");

            txtNom = (EditText) findViewById(R.id.txtNom);
            txtNom.setText(x_nom, TextView.BufferType.EDITABLE);
            spinnerCategories = (Spinner) findViewById(R.id.spinCategories);
            btnRegister = (Button) findViewById(R.id.btnRegister);


            // Must exist before the task runs, because doInBackground adds to it from the
            // background thread.
            categoriesList = new ArrayList<Category>();
            new GetCategories().execute();



            btnRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String nom = txtNom.getText().toString();
                    CheckBox xchk_avis = (CheckBox) findViewById(R.id.chk_avis);
                    // Position 0 is always the placeholder entry, so it counts as no centre
                    // chosen.
                    Integer position = spinnerCategories.getSelectedItemPosition();


                    if (!xchk_avis.isChecked()) {
                        //no fa res, li has de dir al bon home que ha d'acceptar el avis legal
                        final AlertDialog mensatge = new AlertDialog.Builder(RegisterActivity.this).create();
                        mensatge.setTitle("Atenció");
                        mensatge.setMessage(getString(R.string.avis_legal));
                        mensatge.setButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        mensatge.show();
                    } else {
                        // The spinner labels were built from categoriesList in the same order, so
                        // the selected position indexes the matching Category.
                        if (nom.trim().length() > 0 && position > 0) {
                            Category category = categoriesList.get(position);
                            Integer usu_PK = category.getId();


                            // Launch SMS phone activity
                            Intent i = new Intent(getApplicationContext(), SMSTelefonActivity.class);

                            // Registering user in shared preferences
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                            editor.putString("nom", nom);
                            // The stored value is the id of the chosen centre, not its list
                            // position.
                            editor.putString("usu_PK", usu_PK.toString());
                            editor.commit();

                            // Start next activity
                            startActivity(i);
                            // Finishing removes registration from the back stack, so Back does not
                            // return here.
                            finish();
                        } else if (nom.trim().length() == 0) {
                            final AlertDialog mensatge = new AlertDialog.Builder(RegisterActivity.this).create();
                            mensatge.setTitle("Error");
                            mensatge.setMessage(getString(R.string.err_nom));
                            mensatge.setButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            mensatge.show();
                        } else if (position == 0) {
                            final AlertDialog mensatge = new AlertDialog.Builder(RegisterActivity.this).create();
                            mensatge.setTitle("Error");
                            mensatge.setMessage(getString(R.string.err_centre));
                            mensatge.setButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            mensatge.show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Opens the legal notice page in WebViewDialogActivity; the View parameter fits a click
     * handler assigned from a layout.
     */
    public void MostraAvisLegal(View v) {
        Intent url = new Intent(this, WebViewDialogActivity.class);
        url.putExtra("URL", "http://portal.example/app/avis_legal.php");
        startActivity(url);
    }

    /**
     * getActiveNetworkInfo returns null when no network is active, which counts as offline.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Shows a non-cancelable progress dialog, downloads and parses the centres off the main
     * thread, then closes the dialog and fills the spinner on the main thread.
     */
    private class GetCategories extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Showing progress dialog
            pDialog = new ProgressDialog(RegisterActivity.this);
            pDialog.setMessage(getString(R.string.car_centres));
            pDialog.setCancelable(false);
            pDialog.show();

        }


        @Override
        protected Void doInBackground(Void... params) {
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response

            String jsonStr = sh.makeServiceCall(URL_CATEGORIES, ServiceHandler.GET);

            //afegim categoria nula de entrada
            categoriesList.add(new Category(0, getString(R.string.reg_comunitat)));

            Log.e("Response: ", "> " + jsonStr);

            // A null response leaves only the placeholder, so no centre can be chosen and
            // registration cannot finish.
            if(jsonStr != null) {
                try {

                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Expects an object like {"categories":[{"id":3,"name":"..."}]}; a missing key
                    // or field throws JSONException.
                    JSONArray categories = jsonObj.getJSONArray("categories");

                    // looping through all categories
                    for (int i = 0; i < categories.length(); i++) {
                        JSONObject object = (JSONObject) categories.get(i);

                        Category category = new Category(object.getInt("id"), object.getString("name"));
                        categoriesList.add(category);
                    }

                } catch (JSONException e) {
                    // On a parse error, the entries added before the failure stay in the list.
                    e.printStackTrace();
                }
            } else {
                Log.e("JSON Data", "Data error!");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pDialog.isShowing())
                pDialog.dismiss();
            /**
             * Updating parsed JSON data into the spinner
             * */
            populateSpinner();
        }

    }

    /**
     * Adding spinner data
     * */
    private void populateSpinner() {
        // Labels follow categoriesList's order, keeping spinner positions equal to list indexes.
        List<String> lables = new ArrayList<String>();
        int index=0;

        for (int i = 0; i < categoriesList.size(); i++) {
            lables.add(categoriesList.get(i).getName());
            // Example: with x_usu_PK "7" and ids [0, 3, 7], index becomes 2. With no match or an
            // empty x_usu_PK, index stays 0, the placeholder. A non-numeric saved value makes
            // parseInt throw NumberFormatException.
            if ((x_usu_PK.trim().length() > 0) && (categoriesList.get(i).getId() == Integer.parseInt(x_usu_PK)))
                index=i;
        }

        // Creating adapter for spinner
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lables);

        // Drop down layout style - list view with radio button
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_layout);

        // attaching data adapter to spinner
        spinnerCategories.setAdapter(spinnerAdapter);

        // selecciona la categoria guardada a preferencies
        spinnerCategories.setSelection(index);
    }
}
