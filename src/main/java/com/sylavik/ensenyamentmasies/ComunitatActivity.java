/*
 * Lets the user choose a centre from a JSON list and stores its id as usu_PK before moving to
 * MainActivity. When onCreate finds no network, it only shows an alert and never sets up the
 * spinner or the button. Otherwise GetCategories shows a progress dialog, fetches the list using
 * the stored phone and usu_PK, and fills categoriesList in the background. onPostExecute then
 * closes the dialog and fills the spinner in the same order, so a spinner position is also an
 * index into categoriesList.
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
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComunitatActivity  extends AppCompatActivity {

	private Spinner spinnerCategories;
	/**
	 * The query string with tel and id is added to this URL in doInBackground.
	 */
	private String URL_CATEGORIES = "http://www.comunicats.example/app/get_centres_usu.php";
	ProgressDialog pDialog;
	Button btnRegister;

	/**
	 * Filled on the background thread and read only after onPostExecute. The spinner's labels
	 * follow its order.
	 */
	private ArrayList<Category> categoriesList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comunitat);
		if (!isOnline())
		{	final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(getString(R.string.err_internet));
			alertDialog.setMessage(getString(R.string.err_activainternet));
			// The button only closes the alert. The screen then stays without a spinner adapter or
			// a click handler.
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});

			alertDialog.show();}
		
		else{

		spinnerCategories = (Spinner) findViewById(R.id.spinCategories);
		btnRegister = (Button) findViewById(R.id.btnRegister);

		categoriesList = new ArrayList<Category>();

		new GetCategories().execute();
		
		btnRegister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			Integer position = spinnerCategories.getSelectedItemPosition();
				// The spinner returns -1 when nothing is selected, for example when the fetched
				// list was empty, and then the click does nothing.
				if (position < 0) return;

				Integer category_Pk=categoriesList.get(position).getId();

				SharedPreferences prefs =PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor edit= prefs.edit();
				edit.putString("usu_PK",category_Pk.toString());
				Log.e("Guardant dades", "usu_PK:"+category_Pk.toString());
				// commit writes the value synchronously, so MainActivity can already read usu_PK
				// when it starts.
				edit.commit();
				Intent i = new Intent(getApplicationContext(), MainActivity.class);
				startActivity(i);
				finish();
			}
		});}
	}

	public void MostraAvisLegal(View v){
		Intent i = new Intent(ComunitatActivity.this, WebViewDialogActivity.class);
		i.putExtra("URL", "http://www.comunicats.example/app/avis_legal.php");
		startActivity(i);
	}

	public boolean isOnline() {
		ConnectivityManager cm =
				(ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, and that counts as offline.
		if (netInfo != null && netInfo.isConnectedOrConnecting())
		{
			return true;}
		return false;}

	private class GetCategories extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			pDialog = new ProgressDialog(ComunitatActivity.this);
			pDialog.setMessage(getString(R.string.car_centres));
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// On the first run both values default to empty, so the request sends tel= and id=
			// with no values.
			String usu_PK= prefs.getString("usu_PK", "");
			String telefon=prefs.getString("telefon","");
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();

			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(URL_CATEGORIES+"?tel="+telefon+"&id="+usu_PK, ServiceHandler.GET);

			Log.e("Response: ", "> " + jsonStr);

			if (jsonStr != null) {
				try {
					// The expected shape is {"categories":[{"id":3,"name":"A"}]}. That example
					// adds a Category(3, "A").
					JSONObject jsonObj = new JSONObject(jsonStr);

					// Getting JSON Array node
					JSONArray categories = jsonObj.getJSONArray("categories");

					// looping through all categories
					for (int i = 0; i < categories.length(); i++) {
						JSONObject c = (JSONObject) categories.get(i);

						int id = c.getInt("id");
						String name = c.getString("name");

						//logica para crear el objeto "categoria" y añadirlo al array
						Category categoria = new Category(id, name);
						categoriesList.add(categoria);
					}
				} catch (JSONException e) {
					// If parsing fails partway, the categories added so far stay in the list and
					// are still shown.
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
	private void populateSpinner() {
		// The labels are added in the same order as categoriesList, so spinner position i is
		// category i.
		List<String> lables = new ArrayList<String>();

		for (int i = 0; i < categoriesList.size(); i++) {
			lables.add(categoriesList.get(i).getName());
		}

		// Creating adapter for spinner
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, lables);

		// Drop down layout style - list view with radio button
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		spinnerCategories.setAdapter(spinnerAdapter);

	}

}
