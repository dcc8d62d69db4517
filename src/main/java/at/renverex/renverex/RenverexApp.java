/*
 * Holds state shared by the whole process. onCreate captures the application context and the
 * default shared preferences in static fields. Static lists of place records are filled from a raw
 * JSON resource. The getters hand out the list objects themselves, so every screen reads and
 * shares the same entries.
 */
package at.renverex.renverex;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import at.renverex.renverex.data.DataUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class RenverexApp extends Application
{

	private static final ArrayList<HashMap<String, Object>>	listAttraktionen	= new ArrayList<HashMap<String, Object>>();
	private static final ArrayList<HashMap<String, Object>>	listGastro			= new ArrayList<HashMap<String, Object>>();
	private static final ArrayList<HashMap<String, Object>>	listCardStores		= new ArrayList<HashMap<String, Object>>();
	private static final ArrayList<HashMap<String, Object>>	tamtList			= new ArrayList<HashMap<String, Object>>();

	private static Context									ctx;
	private static SharedPreferences						preferences;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// The application context is stored rather than an activity, so the static reference stays
		// valid for the lifetime of the process.
		ctx = getApplicationContext();
		preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	/**
	 * Needs onCreate to have run first, because ctx is only set there. If either the attraction or
	 * the gastro list already has entries, the call does nothing, so repeated calls from recreated
	 * screens do not parse again. listCardStores is filled by the same DataUtil call but is not
	 * part of the check.
	 */
	public static void fillListsFromJSON() throws Resources.NotFoundException, JSONException
	{
		if ((RenverexApp.listAttraktionen.isEmpty()) && (RenverexApp.listGastro.isEmpty()))
		{
			DataUtil.fillListsFromJSON(ctx.getResources().openRawResource(R.raw.attractions), listAttraktionen, listGastro, listCardStores);
		}
	}

	public static ArrayList<HashMap<String, Object>> getListattraktionen()
	{
		return listAttraktionen;
	}

	public static ArrayList<HashMap<String, Object>> getListgastro()
	{
		return listGastro;
	}

	public static ArrayList<HashMap<String, Object>> getListcardstores()
	{
		return listCardStores;
	}

	public static SharedPreferences getPreferences()
	{
		return preferences;
	}

	public static ArrayList<HashMap<String, Object>> getTamtList()
	{
		return tamtList;
	}

}
