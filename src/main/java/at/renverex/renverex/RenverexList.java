package at.renverex.renverex;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * <b>List of attractions or gastronomic places </b><br/>
 * The List shows either the attractions or the gastronomic list, depending on the boolean parameter "Gastro"
 * 
 * 
 */
public class RenverexList extends ListActivity {

	/**
	 * These alias the lists held by RenverexApp and are the same objects, not copies.
	 */
	private static ArrayList<HashMap<String, Object>> listAttraktionen = null;
	private static ArrayList<HashMap<String, Object>> listGastro = null;

	protected SimpleAdapter adapter;

	protected ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.praterlist);

		// Fill our static lists, if they have not been filled yet
		// (if the list activity gets destroyed / rebuilt due to rotation for
		// instance)
		listAttraktionen = RenverexApp.getListattraktionen();
		// The references are taken before filling, which still works because filling adds to these
		// same list objects.
		listGastro = RenverexApp.getListgastro();
		try {
			// Only JSONException is caught here; a missing resource still throws. After an error,
			// the lists may be empty or partly filled.
			RenverexApp.fillListsFromJSON();
		} catch (JSONException e1) {
			Toast.makeText(this, getString(R.string.error_json), Toast.LENGTH_LONG).show();
			e1.printStackTrace();
		}

		listView = getListView();

		// Assign the on item click listener which opens the detail view
		// for a particular item
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Get the associated hash map from the clicked item and show it
				// in the detail view
				HashMap<String, Object> item = (HashMap<String, Object>) adapter.getItem(position);
				Intent intent = new Intent(RenverexList.this, RenverexDetail.class);
				intent.putExtra(RenverexDetail.X, (Float) item.get("X"));
				intent.putExtra(RenverexDetail.Y, (Float) item.get("Y"));
				intent.putExtra(RenverexDetail.BEZEICHNUNG, (String) item.get("Bezeichnung"));
				intent.putExtra(RenverexDetail.KURZBESCHREIBUNG, (String) item.get("Kurzbeschreibung"));
				intent.putExtra(RenverexDetail.FOTO, (String) item.get("Foto"));
				intent.putExtra(RenverexDetail.LINK, (String) item.get("Link"));
				intent.putExtra(RenverexDetail.VIDEO, (String) item.get("Video"));
				RenverexList.this.startActivity(intent);
			}
		});

		// Without the "Gastro" extra, the attractions list is shown.
		boolean isGastro = getIntent().getBooleanExtra("at.renverex.renverex.Gastro", false);
		if (isGastro) {
			activateList(listGastro);
		} else {
			activateList(listAttraktionen);
		}
	}

	/**
	 * Shows the list of Gastronomic facilities
	 * 
	 * @param v
	 */
	public void onClickGastro(View v) {
		// Every switch builds a fresh adapter over the chosen list.
		activateList(listGastro);
	}

	/**
	 * Shows the list of Attractions
	 * 
	 * @param v
	 */
	public void onClickAttraktionen(View v) {
		activateList(listAttraktionen);
	}

	/**
	 * Shows the map
	 * 
	 * @param v
	 */
	public void onClickMap(View v) {
		Intent intent = new Intent(this, RenverexMap.class);
		startActivity(intent);
	}

	/**
	 * Activates the list list with the data given as a parameter. Possible parameters would be {@link RenverexList#listAttraktionen} or {@link RenverexList#listGastro}
	 * 
	 * @param listData
	 *            Data to be inserted into the list
	 */
	private void activateList(ArrayList<HashMap<String, Object>> listData) {
		// The RenverexApp lists are never null, so an adapter is always built. "Foto" goes through
		// setViewImage and becomes a thumbnail, while "Bezeichnung" becomes the row text.
		if (listData != null) {
			// Create a new customized list adapter with the correct list data
			adapter = new RenverexListAdapter(this, listData, R.layout.placeitem, new String[] { "Foto", "Bezeichnung" }, new int[] { R.id.placeThumbnail, R.id.placeName });
			// Assign the retrieved list adapter to our custom ListView
			// instance
			listView.setAdapter(adapter);
		}
	}
}
