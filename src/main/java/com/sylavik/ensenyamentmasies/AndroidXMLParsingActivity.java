/*
 * Shows a swipe-refreshable list of communiqués fetched as XML from a server for the user id and
 * phone number kept in shared preferences. Each load runs a background task that builds the
 * request URL, parses every comunicat element into a string map, and marks items as seen from a
 * locally stored JSON list of ids. Back on the UI thread it rebuilds the RecyclerView adapter,
 * clears the launcher badge and stops the refresh spinner. Tapping a row reads its values back
 * from the row's TextViews and passes them to SingleMenuItemActivity under the same keys used for
 * the XML nodes.
 */
package com.sylavik.ensenyamentmasies;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AndroidXMLParsingActivity extends AppCompatActivity
implements MyRecyclerViewAdapter.ItemClickListener {
	
	// XML node keys
	static final String KEY_ITEM = "comunicat"; // parent node
	/**
	 * Each key names an XML child element and is also the map key and the Intent extra under which
	 * that value travels.
	 */
	static final String KEY_PK = "id";
	static final String KEY_DATA = "data";
	static final String KEY_DESC = "desc";
	static final String KEY_URLIMG = "img";
	static final String KEY_LLEGIT = "llegit";
    static final String KEY_VIST = "vist";
    /**
     * Not read from the XML: set only when the item has a non-empty image URL.
     */
    static final String KEY_URLTXT="txt_imatgeadjunta";
    static final String KEY_REMITENT="remitent";
    static final String KEY_DEMANARESPOSTA="demanaresposta";
    static final String KEY_RESPOSTA="resposta";

	/**
	 * Replaced with a new adapter on every completed load.
	 */
	MyRecyclerViewAdapter adapter;
    SwipeRefreshLayout refreshLayout;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        refreshLayout=  findViewById(R.id.swipeLayout);
        // The spinner stays on until the first load reaches onPostExecute.
        refreshLayout.setRefreshing(true);
        new loadmore().execute();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each swipe starts a separate task, so overlapping loads each rebuild the list
                // when they finish.
                new loadmore().execute();
                Toast.makeText(getApplicationContext(), R.string.miss_carregant, Toast.LENGTH_SHORT).show();

            }
        });


    }

	@Override
	public void onItemClick(View view, int position) {
		Log.i("TAG", "You clicked number " + adapter.getItem(position)+
				", which is at cell position " + position);
		// Values come from the clicked row's views rather than the adapter's data, so the row
		// layout must contain a TextView for each of these ids.
		String desc= ((TextView) view.findViewById(R.id.descripcio)).getText().toString();
		String data=((TextView) view.findViewById(R.id.data)).getText().toString();
		String urlImg=((TextView) view.findViewById(R.id.url_img)).getText().toString();
		String pk=((TextView) view.findViewById(R.id.com_PK)).getText().toString();
		String llegit=((TextView) view.findViewById(R.id.llegit)).getText().toString();
		String vist=((TextView) view.findViewById(R.id.vist)).getText().toString();
		String remitent=((TextView) view.findViewById(R.id.remitent)).getText().toString();
		String demanaresposta=((TextView) view.findViewById(R.id.demanaresposta)).getText().toString();
		String resposta=((TextView) view.findViewById(R.id.resposta)).getText().toString();
                
		Intent i = new Intent(getApplicationContext(), SingleMenuItemActivity.class);
		i.putExtra(KEY_DATA, data);
		
		// sending DESC to another activity
		i.putExtra(KEY_DESC, desc);
		i.putExtra(KEY_PK,pk);
		i.putExtra(KEY_URLIMG,urlImg);
		i.putExtra(KEY_LLEGIT,llegit);
		i.putExtra(KEY_VIST,vist);
		i.putExtra(KEY_REMITENT,remitent);
		i.putExtra(KEY_DEMANARESPOSTA,demanaresposta);
		i.putExtra(KEY_RESPOSTA,resposta);
		// starting new activity
		startActivity(i);

	}

	public void actualitzaLlistat(ArrayList<HashMap<String, String>> comunicatsList){
		// Builds a fresh layout manager and adapter on every call instead of updating the existing
		// adapter's data.
		RecyclerView recyclerView = findViewById(R.id.rvNumbers);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));

		// set up the RecyclerView

		adapter = new MyRecyclerViewAdapter(this, comunicatsList);
		adapter.setClickListener(this);
		adapter.notifyDataSetChanged();
		recyclerView.setAdapter(adapter);



	}
	
    /**
     * Runs the network fetch and parsing off the UI thread and hands the finished list to
     * onPostExecute.
     */
    private class loadmore extends AsyncTask<Void, Integer, ArrayList<HashMap<String, String>>>{
    	@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
            ArrayList<HashMap<String, String>> comunicatsList = new ArrayList<HashMap<String, String>>();
            XMLParser parser = new XMLParser();
            SharedPreferences prefs =PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // A missing phone becomes an empty string, while a missing usu_PK is concatenated into
            // the URL as the text "null".
            String tel = prefs.getString("telefon", "");
            String usu_pk= prefs.getString("usu_PK", null);
            String xml = parser.getXmlFromUrl(CommonUtilities.XML_URL+
					"?"+ "usu_pk="+usu_pk+"&tel="+tel); // getting XML from URL
            Log.i("XML", CommonUtilities.XML_URL+"?"+ "usu_pk="+usu_pk+"&tel="+tel);

					String xml2="";
					try {
						// Re-encodes the response as ISO-8859-1 bytes and decodes them again with
						// the platform default charset before parsing.
						xml2 = new String(xml.getBytes("ISO-8859-1"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
            Document doc = parser.getDomElement(xml2); // getting DOM element
	        NodeList nl = doc.getElementsByTagName(KEY_ITEM);
	        // looping through all item nodes <item>
	        for (int i = 0; i < nl.getLength(); i++) {
	            // creating new HashMap
	            HashMap<String, String> map = new HashMap<String, String>();
	            Element e = (Element) nl.item(i);
	            // adding each child node to HashMap key => value
	            map.put(KEY_DATA, parser.getValue(e, KEY_DATA));
	            map.put(KEY_DESC, parser.getValue(e, KEY_DESC));
	            map.put(KEY_LLEGIT, parser.getValue(e, KEY_LLEGIT));
	            // Every item starts unseen and is switched to "1" only by the checks below.
	            map.put(KEY_VIST, "0");
	            map.put(KEY_REMITENT, parser.getValue(e, KEY_REMITENT));
	            map.put(KEY_PK,parser.getValue(e, KEY_PK));
	            map.put(KEY_DEMANARESPOSTA, parser.getValue(e, KEY_DEMANARESPOSTA));
	            map.put(KEY_RESPOSTA,parser.getValue(e, KEY_RESPOSTA));
	            // An image counts as attached only when the img value is non-empty, and only then
	            // are the image URL and the "(imatge adjunta)" label stored.
	            if (parser.getValue(e, KEY_URLIMG).length()>0) {
	            	map.put(KEY_URLTXT, "(imatge adjunta)"); //mostrem text si hi ha imatge
	            	map.put(KEY_URLIMG, parser.getValue(e, KEY_URLIMG));
	            }

				// With no stored seen list, only the id threshold applies: id 382090 is marked
				// "1", while 382091 stays "0". Ids must parse as integers here.
				if (getArrayList("arr_vistos")==null && parser.getValue(e, KEY_PK) != null)
				{if (Integer.parseInt(parser.getValue(e, KEY_PK))<382091) map.put(KEY_VIST, "1");} //ids below 382091 are always marked as seen
	            if (getArrayList("arr_vistos")!= null && parser.getValue(e, KEY_PK) != null) {
					for (String idVist : getArrayList("arr_vistos")) {
						// An item is seen if its id is in the stored list or is below the
						// threshold. The list is read and parsed again for each item.
						if (idVist.equals(parser.getValue(e, KEY_PK)) || (Integer.parseInt(parser.getValue(e, KEY_PK)) < 382091)) {
							map.put(KEY_VIST, "1");
							break;
						}
					}
				}
	            Log.i("DADES", "Demana resposta:" + parser.getValue(e, KEY_DEMANARESPOSTA) + " " + parser.getValue(e, KEY_DATA) + " " + parser.getValue(e, KEY_DESC)+ " "+parser.getValue(e, KEY_URLIMG));
				// adding HashList to ArrayList
	            comunicatsList.add(map);
	        }

            return comunicatsList;
    	}
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> comunicatsList) {
            super.onPostExecute(comunicatsList);
            // Runs on the UI thread, so touching views is allowed here.
            actualitzaLlistat(comunicatsList);
                    // The badge count is cleared after every completed load, including loads from
                    // onResume and swipes.
                    ShortcutBadger.removeCount(getApplicationContext());
                   refreshLayout.setRefreshing(false);

		}
    }

	@Override
	public void onResume(){
		super.onResume();
		// Because onResume follows onCreate, a fresh start begins two loads.
		new loadmore().execute();


	}
	/**
	 * Returns the JSON string list saved under the key, or null when nothing is stored, since Gson
	 * returns null for null input.
	 */
	public ArrayList<String> getArrayList(String key){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		Gson gson = new Gson();
		String json = prefs.getString(key, null);
		Type type = new TypeToken<ArrayList<String>>() {}.getType();
		return gson.fromJson(json, type);
	}


}
