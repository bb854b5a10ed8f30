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

public class ComunitatActivity extends AppCompatActivity {

	ProgressDialog pDialog;


	private String URL_CATEGORIES = "http://www.school-portal.example/app_centre_comunicapp/get_centres_usu.php";

	private Spinner spinnerCategories;

	Button btnRegister;

	private ArrayList<Comunitats> categoriesList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comunitat);

		if (!isOnline()) {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(getString(R.string.err_internet));
			alertDialog.setMessage(getString(R.string.err_activainternet));
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertDialog.show();
			return;
		}

		spinnerCategories = (Spinner) findViewById(R.id.spinCategories);
		btnRegister = (Button) findViewById(R.id.btnRegister);

		categoriesList = new ArrayList<>();

		new GetCategories().execute();

		btnRegister.setOnClickListener( new View.OnClickListener()
		{
			public void onClick( View v )
			{
				Integer position =spinnerCategories.getSelectedItemPosition();
				Integer usu_PK = categoriesList.get(position).getId();

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("usu_PK", usu_PK.toString());
				Log.e("Guardant dades", "usu_PK:"+usu_PK.toString());
				editor.commit();


				Intent menu_inici = new Intent(getApplicationContext(), MainActivity.class);
				startActivity(menu_inici);
				finish();
			}
		});
	}

	public void MostraAvisLegal(View view) {
		Intent myIntent = new Intent(ComunitatActivity.this,
				WebViewDialogActivity.class);
		myIntent.putExtra("URL","http://www.school-portal.example/app_centre_comunicapp/avis_legal.php");
		ComunitatActivity.this.startActivity(myIntent);
	}

	public boolean isOnline() {
		ConnectivityManager cm =
				(ConnectivityManager) getSystemService(getApplicationContext().CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	private void populateSpinner() {
		List<String> lables = new ArrayList<String>();

		for (int i = 0; i < categoriesList.size(); i++) {
			lables.add(categoriesList.get(i).getName());
		}

		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, lables);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerCategories.setAdapter(spinnerAdapter);
	}

	private class GetCategories extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ComunitatActivity.this);
			pDialog.setMessage(getString(R.string.car_centres));
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected Void doInBackground(Void... arg0) {
			SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			String usu_PK = defaultSharedPreferences.getString("usu_PK", "");
			String telefon = defaultSharedPreferences.getString("telefon", "");
			ServiceHandler sh = new ServiceHandler();

			String jsonStr = sh.makeServiceCall(URL_CATEGORIES + "?tel="+telefon+"&id="+usu_PK,
					1);

			Log.e("Response: ", "> " + jsonStr);

			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);

					JSONArray categories = jsonObj.getJSONArray("categories");

					for (int i = 0; i < categories.length(); i++) {
						JSONObject catObj = (JSONObject) categories.get(i);
						Comunitats cat = new Comunitats(catObj.getInt("id"),
								catObj.getString("name"));
						categoriesList.add(cat);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				Log.e("JSON Data", "Data error!");
			}

			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pDialog.isShowing())
				pDialog.dismiss();

			populateSpinner();
		}

	}
}
