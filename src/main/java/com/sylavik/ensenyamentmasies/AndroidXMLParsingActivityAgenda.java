/*
 * Shows agenda entries fetched as XML from the agenda endpoint and lets the user filter them with
 * search text. onCreate starts a first load with an empty search, and both the keyboard Done
 * action and Buscador start a new load with the typed text. Each load is a loadmore task: it reads
 * the stored phone and usu_PK, downloads and parses the XML off the UI thread, and onPostExecute
 * replaces the list adapter with the new rows. Tapping a row reads its values back from the row's
 * views and passes them to SingleMenuItemActivityAgenda as extras.
 */
package com.sylavik.ensenyamentmasies;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AndroidXMLParsingActivityAgenda extends AppCompatActivity {
	
	// XML node keys
	static final String KEY_ITEM = "agenda"; // parent node
	static final String KEY_DATA = "data";
	static final String KEY_DESC = "desc";
	static final String KEY_URLIMG = "img";
	static final String KEY_DATAFI = "datafi";
        /**
         * Key for a label that exists only in the row map, set when the entry has an image; it
         * never comes from the XML.
         */
        static final String KEY_URLTXT="txt_imatgeadjunta";
	EditText txtSearch;
	public ListView lv;
	private String txt_search;
	

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
          setContentView(R.layout.main2);
	
         // The empty string makes the first request send an empty txt_search, so the server
         // receives no filter text.
         new loadmore().execute("");

		 ListView listView = findViewById(android.R.id.list);

		// on selecting an agenda item
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getting values from selected ListItem
				String desc= ((TextView) view.findViewById(R.id.descripcio)).getText().toString();
				// Values are read from the row's TextViews rather than from the data list, so
				// every value passed on must also be bound to a view by the adapter.
				String data=((TextView) view.findViewById(R.id.data)).getText().toString();
				String datafi=((TextView) view.findViewById(R.id.datafi)).getText().toString();
				// The image URL reaches the detail screen only because the adapter binds it into
				// the url_img view.
				String urlImg=((TextView) view.findViewById(R.id.url_img)).getText().toString();
					
				// Starting new intent
				Intent i = new Intent(getApplicationContext(), SingleMenuItemActivityAgenda.class);
				i.putExtra(KEY_DATA, data);
				
				// sending DESC to another activity
				i.putExtra(KEY_DESC, desc);
				i.putExtra(KEY_DATAFI, datafi);
				i.putExtra(KEY_URLIMG, urlImg);

				// starting new activity
				startActivity(i);
			}
		});
		txtSearch = findViewById(R.id.txtSearch);

		txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the Done action triggers a search; any other action returns false so the
				// system handles it.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String search = txtSearch.getText().toString();
					new loadmore().execute(search);

					InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					mgr.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);
					handled = true;
				}
				return handled;
			}


		});
		
    }

    public String gettxtSearch(){
        return txt_search;
               
    }

    /**
     * Does the same as the Done action; it looks the field up again, so it still works before
     * txtSearch has been assigned.
     */
    public void Buscador(View v){
		txtSearch = findViewById(R.id.txtSearch);
		String search = txtSearch.getText().toString();
		Log.i("txt_search", search);
		new loadmore().execute(search);
		InputMethodManager mgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);
    }
	
	
    /**
     * Each execute call creates a new task, and the adapter is replaced each time one finishes.
     */
    private class loadmore extends AsyncTask<String, Integer, ArrayList<HashMap<String, String>>>{
		private String parameter;

    	@Override
		protected ArrayList<HashMap<String, String>> doInBackground(String... strings) {
        	parameter=strings[0];
        	Log.i("AQUIIII", parameter);
            

         
            ArrayList<HashMap<String, String>> agendaList = new ArrayList<HashMap<String, String>>();
            XMLParser parser = new XMLParser();
        
            SharedPreferences prefs =PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String tel = prefs.getString("telefon", "");
            // With no stored value, string concatenation puts the literal text "null" into the
            // usu_pk parameter.
            String usu_pk= prefs.getString("usu_PK", null);
			String txt_search2=null;
			try {
				// URLEncoder uses form encoding, so "a b" becomes "a+b" and "é" becomes "%E9" in
				// ISO-8859-1. If the charset is rejected, txt_search2 stays null and the text
				// "null" is sent.
				txt_search2= URLEncoder.encode(parameter, "ISO-8859-1"); // URL-encode the search text
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
            String xml = parser.getXmlFromUrl(CommonUtilities.XML_AGENDA_URL+
					"?"+ "usu_pk="+usu_pk+"&tel="+tel+"&txt_search="+txt_search2); // getting XML from URL
			Log.i("CRIDA", CommonUtilities.XML_AGENDA_URL+
					"?"+ "usu_pk="+usu_pk+"&tel="+tel+txt_search2);
            
        			String xml2=xml;
        			
        			try{
        			    // Turns the string back into its ISO-8859-1 bytes and decodes them with
        			    // the platform default charset. If that fails, the unchanged response is
        			    // parsed.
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
	            map.put(KEY_DATAFI, parser.getValue(e, KEY_DATAFI));
	            map.put(KEY_DESC, parser.getValue(e, KEY_DESC));
	            
	            // Entries without an image get neither the image URL nor the label, so their row
	            // maps lack both keys.
	            if (parser.getValue(e, KEY_URLIMG).length()>0) {
	            	map.put(KEY_URLTXT, "(imagen adjunta)"); //mostrem text si hi ha imatge
	            	map.put(KEY_URLIMG, parser.getValue(e, KEY_URLIMG));
	            }

	            Log.i("DADES", parser.getValue(e, KEY_DATA) + " "+ parser.getValue(e, KEY_DATAFI)+ " " + parser.getValue(e, KEY_DESC)+ " "+parser.getValue(e, KEY_URLIMG));
	            // adding HashList to ArrayList
	            agendaList.add(map);
	        }
	        
            return agendaList;
    	}
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> agendaList) {
            super.onPostExecute(agendaList);
            
            // Adding menuItems to ListView
            SimpleAdapter adapter=null;
			try {
				// The key and view-id arrays pair by position, so a key added to one array needs
				// its view id at the same index in the other.
				adapter = new SimpleAdapter(AndroidXMLParsingActivityAgenda.this, agendaList,
						R.layout.list_item2, new String[] { KEY_DESC, KEY_DATA, KEY_DATAFI, KEY_URLIMG, KEY_URLTXT}, new int[] {
						R.id.descripcio, R.id.data, R.id.datafi, R.id.url_img, R.id.txt_imatgeadjunta});
				ListView listView = findViewById(android.R.id.list);
				listView.setAdapter(adapter);
			}catch (NullPointerException e){
				e.printStackTrace();
			}


		}
		
    }
	
}
