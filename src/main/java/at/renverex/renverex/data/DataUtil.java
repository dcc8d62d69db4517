package at.renverex.renverex.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description DataUtil contains functional blocks for json and caching images
 */
public class DataUtil {
    /*
     * The folder where all cached images will go
     */
    private static final String APPCACHE = "Renverex"; 
    
    /*
     * Used to create the RectF for each landmark
     * based on point value
     */
    private static final int BOX_RADIUS = 20;
    		
    /*
     * URL to the images on the server
     */
    private static final String SERVER_IMG_URL =
        "http://media.example/app/images/{file}_480.jpg";
    
    /*
     * How many bitmaps we will cache on the application level
     */
    private static final int MAX_BITMAPS = 15;	
    
    /**
     * The Bitmap cache
     */
    private final static LinkedHashMap<String, Bitmap> bitmaps =
    	new LinkedHashMap<String, Bitmap>();
	
    /**
     * Reads the whole JSON array from the input stream and splits it up into lists:
     * entries marked as Gastro go to listGastro, all others to listAttraktionen,
     * and entries marked as Pratercard are additionally added to listCardStores.
     * @param json - the stream from where to read the JSON data, gets closed after reading
     * @param listAttraktionen - receives all entries not marked as Gastro
     * @param listGastro - receives all entries marked as Gastro
     * @param listCardStores - receives all entries marked as Pratercard
     * @throws JSONException - if the data is not a valid JSON array
     */
	public static void fillListsFromJSON(InputStream json, ArrayList<HashMap<String, Object>> listAttraktionen, 
			ArrayList<HashMap<String, Object>> listGastro, ArrayList<HashMap<String, Object>> listCardStores) 
	throws JSONException{
		
        JSONArray jsonArray = DataUtil.readJSON(json);
        for (int i = 0; i < jsonArray.length(); i++) {
        	float scaleX, scaleY;
            HashMap<String, Object> map = new HashMap<String, Object>();
        	JSONObject jsonObject = jsonArray.getJSONObject(i);
            Iterator<String> iterator = jsonObject.keys();
            // Reset for each entry, so a missing X or Y gives 0 instead of the previous entry's
            // value.
            scaleX = 0;
            scaleY = 0;
            while (iterator.hasNext()) {
              String key = iterator.next();
              String value = jsonObject.getString(key);
              /* Scale the mapping to the output */
              if (key.equals("X")) {
            	  scaleX = Float.parseFloat(value);
            	  // Example: X = 100 is stored as the Float 75.0.
            	  scaleX = scaleX * 0.75f;
                  map.put(key, scaleX);
              } else if (key.equals("Y")) {
            	  scaleY = Float.parseFloat(value);
            	  /* the y axis is scaled by 0.75f and flipped within the fixed map height */
            	  float containerOnly = 1410f - 353f;
            	  // Example: Y = 100 gives 1057 - 75 = 982. A missing Y leaves scaleY at 0, not at
            	  // the flipped bottom edge.
            	  scaleY = containerOnly - (scaleY * 0.75f);
                  map.put(key, scaleY);
              } else {
            	  map.put(key, value);	
              }
            }
            /*
             * Add rect 
             */
            float left = scaleX - BOX_RADIUS;
            // The box is 40 units square around the scaled point; for X = 100 it spans 55 to 95
            // horizontally.
            float top = scaleY - BOX_RADIUS;
            float right = scaleX + BOX_RADIUS;
            float bottom = scaleY + BOX_RADIUS;
 		    map.put("Rect", new RectF(left, top, right, bottom));
            // Every entry must carry Gastro and Pratercard keys, otherwise the equals call throws
            // a NullPointerException. All values except X and Y are stored as strings, so the test
            // compares against the string "X".
            if (map.get("Gastro").equals("X")) {
            	listGastro.add(map);
            } else 
                listAttraktionen.add(map);
                	// Not part of the else: this check runs for every entry, so a Gastro entry
                	// marked Pratercard is added to both listGastro and listCardStores.
                	if (map.get("Pratercard").equals("X"))
                		listCardStores.add(map);
        }		
	}

    /**
     * Reads the inputstream and returns a JSONArray. The stream is closed afterwards.
     */
    private static JSONArray readJSON(InputStream json) throws JSONException {
            return new JSONArray(convertStreamToString(json));
    }

    /**
     * Return a string based on an Inputstream
     * The inputstream will be closed!
     * @param is the input stream to read
     * @return The string that represents the input stream
     */
    private static String convertStreamToString(InputStream is) {
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	    String line = null;

	    try {
	        while ((line = reader.readLine()) != null) {
	            // Line breaks are normalised to \n, which the JSON parser ignores.
	            sb.append(line + "\n");
	        }
	    } catch (IOException e) {
	        // On a read error the text read so far is returned, and parsing it as JSON will then
	        // usually fail.
	        e.printStackTrace();
	    } finally {
	        try {
	            is.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    return sb.toString();
    }
    
    /**
     * Returns a remote URL address (http://....) to the image with the given name
     * @param fname - the name of the image
     * @return URL to the image on the server
     */
    public static String getBitmapUrl(String fname) {
        return SERVER_IMG_URL.replace("{file}", fname);
    }
    
    /**
     * Get local image from cache or sdcard
     * @param url - the url of the image
     * @return the bitmap, or null if not available locally
     */
    public static Bitmap getLocalBitmap(String url) {
		Bitmap bitmap = getCachedBitmap(url);
		if (bitmap == null) {
			bitmap = getSDCardBitmap(url);
		}
		return bitmap;
	}
		
    /*
     * Retrieves the bitmap from the cache, may be null
     */
	private static Bitmap getCachedBitmap(String url) {
		return bitmaps.get(url);
	}
	
    /*
     * Reads a local bitmap, or returns null if file is not available
     */
	private static Bitmap getSDCardBitmap(String url) {
		File file = new File(DataUtil.getLocalFile(url));
		Bitmap bitmap = null;
		if (file.exists()) {
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			addBitmap(url, bitmap);
		}
		return bitmap;
	}
	
	/**
	 * Fetch a bitmap from remote URI and cache it in application cache also locally
	 * @param surl - the url string
	 * @return the Bitmap
	 */
    public static Bitmap getBitmap(String surl) {
		Bitmap bitmap = getCachedBitmap(surl);
		if (bitmap == null) {
			try {
				File file = new File(DataUtil.getLocalFile(surl));
				if (file.exists()) {
					// The disk copy is removed before downloading, so a memory-cache miss always
					// fetches from the network again.
					file.delete();
				}
			    URL url = new URL(surl);
			    URLConnection connection = url.openConnection();
			    connection.setUseCaches(true);
			    InputStream is = (InputStream) connection.getContent();
			    File outputFile = new File(DataUtil.getLocalFile(surl));
			    Bitmap origbitmap;
			    // Normally true, because the file was just deleted above; the else branch only
			    // decodes a file that could not be deleted.
			    if (!outputFile.exists()) {
			    	File dir = new File(DataUtil.getExternalDir());
			    	if (!dir.exists()) {
			    		dir.mkdirs();
			    	}
			    	OutputStream os = new BufferedOutputStream(new FileOutputStream(outputFile));
			    	try {
			    		DataUtil.copy(is, os);
			    	} finally {
			    		os.close();
			    		is.close();
			    	}
					// Decodes the written file rather than the stream, because the copy has
					// already consumed the stream.
					origbitmap = BitmapFactory.decodeFile(DataUtil.getLocalFile(surl));
			    } else {
			    	is.close();
			    	origbitmap = BitmapFactory.decodeFile(DataUtil.getLocalFile(surl));
			    }
			    // A file that fails to decode stays on disk but is not cached, and null is
			    // returned.
			    if (origbitmap != null) {
			    	bitmap = origbitmap;
			    	addBitmap(surl, bitmap);
			    }
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
    
    /**
     * Determine the files that need to be downloaded
     * @param urls - the urls of the images
     * @return the files not present on the SD card
     */
	public static String[] getBitmapsToDownload(ArrayList<String> urls) {
		ArrayList<String> ret = new ArrayList<String>();
		for (String surl : urls) {
			// Each local hit is decoded and put into the memory cache, which can evict other
			// entries.
			Bitmap bitmap = getLocalBitmap(surl);
			if (bitmap == null)
				ret.add(surl);
		}
		return ret.toArray(new String[]{});
	}
	
    /**
     * Return a hex string of a hash digest bytes
     */
    public static String toHexString(byte[] digest) {
    	String hexStr = "";
    	for (int i = 0; i < digest.length; i++) {
    		// Adding 0x100 forces three hex digits, and dropping the first keeps two with a
    		// leading zero: 0x0a becomes 266, then "10a", then "0a". An MD5 digest yields 32
    		// characters.
    		hexStr += Integer.toString(( digest[i] & 0xff ) + 0x100, 16).substring( 1 );
    	}
    	return hexStr;
    }
    
    /*
     * Calculate the md5 filename from the url
     */
    private static String getMD5Filename(String urlString) {
    	String s = "";
    	try {
	    	MessageDigest md5 = MessageDigest.getInstance("MD5");
	    	// getBytes uses the platform default charset, so non-ASCII URLs are hashed according
	    	// to it.
	    	s = toHexString(md5.digest(urlString.getBytes()));
    	} catch (NoSuchAlgorithmException e) {
    		e.printStackTrace();
    	}
    	return s;
    }
    
	private static String getLocalFile(String filename) {
		// Maps a URL to <external storage>/Renverex/<md5 hex of the URL>, so every URL gets a
		// fixed-length name without path separators.
		return getExternalDir() + getMD5Filename(filename);
	}
	
	private static String getExternalDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + DataUtil.APPCACHE + "/"; 
	}
    
	/*
	 * Copy an inputstream to an outputstream
	 * Does not close the outputstream!
	 */
	private static void copy(InputStream is, OutputStream os) throws IOException {
		byte buffer[] = new byte[4096];
		int count = 0;
		// Copies until end of stream; neither stream is closed here.
		while ((count = is.read(buffer)) != -1) {
			os.write(buffer, 0, count);
		}
	}
		
	/*
	 * Add a bitmap to the cache
	 */
	private static void addBitmap(String url, Bitmap bitmap) {
		// Eviction happens before the insert once the size exceeds MAX_BITMAPS, so up to 16
		// entries are held. The map keeps insertion order and reads do not reorder it, so the
		// oldest insert is removed, not the least recently used.
		if (bitmaps.size() > MAX_BITMAPS) {
			bitmaps.remove(bitmaps.keySet().iterator().next());
		}
		// Replacing an existing key keeps its original position. A null bitmap can be stored here
		// and reads as a cache miss.
		bitmaps.put(url, bitmap);
	}
	
    /**
     * Return the bitmap from web
     * @param urlString - the url of the image
     * @return Bitmap
     */
	public static Bitmap getRemoteBitmap(String urlString) {
		InputStream is;
		Bitmap bitmap = null;
		// Goes straight to the network; neither the memory cache nor the disk copy is read or
		// written.
		try {
			is = (InputStream) DataUtil.fetch(urlString);
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

    /*
     * Fetch an Object
     */
    private static Object fetch(String address) throws MalformedURLException,IOException {
            URL url = new URL(address);
            return url.getContent();
    }

}
