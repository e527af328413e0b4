/*
 * Reports the device and app to a logging server at login and manages an image ad whose settings
 * the server sends back. login restores saved ad state from shared preferences and a private file,
 * then posts package name, version, OS version, language, model and any saved id through
 * WebClient. UserLogin parses the XML reply, saves the returned id and ad settings, and starts a
 * DownloadImageTask when the image address changes. Afterwards showHouseAds displays the ad when
 * enough minutes have passed, processHouseAds hides it after its display time, and detectHouseAds
 * opens its link while shown; login must run first, since it sets the context, preferences and
 * view they use.
 */
package com.galridex.moepuzzle4.loggingsystem;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.galridex.moepuzzle4.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringBufferInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LoggingSystem {
	public Context m_context;
	private SharedPreferences preference;
	private SharedPreferences.Editor edit;
	
	public String device_id = null;
	/**
	 * Minutes between ad showings as sent by the server; 0 turns the ad off.
	 */
	public int m_houseAdsFreq = 0;
	/**
	 * Wall-clock millis of the last showing, saved in preferences so the interval survives
	 * restarts.
	 */
	public long m_houseAdsLastTime = 0;
	public String m_houseAdsLinkURL = "";
	public String m_houseAdsImageURL = "";
	public Bitmap m_houseAdsBitmap = null;
	/**
	 * True while a DownloadImageTask is running; both start sites check and set it, so at most one
	 * download runs at a time.
	 */
	public Boolean m_loadingAdsBitmap = false;
	private static int SHOW_HOUSE_ADS_DURATION = 4000;
	/**
	 * Millis when the ad was shown; nonzero means it is on screen, 0 means hidden.
	 */
	public long m_houseAdsShowTime = 0;
	public ImageView m_houseAdsView = null;
	
	public String m_phoneName;
	public String packagename;
	public String lang;
	public String packageversionname;
	public String OSversion;
	
	public void login(Context context, ImageView houseAdsView) {
		m_houseAdsView = houseAdsView;
		m_context = context;
		preference = context.getSharedPreferences("preference", 0);
		// Saved ad state is loaded before posting, so a cached bitmap can show before the server
		// replies.
		readHouseAdsHistory();
		m_phoneName = getPhoneName();
		packagename = getAppName(context);						//packagename
		lang = getLang();										//language
		packageversionname = getVerName(context,packagename);	//version name
		OSversion = getOS();									//OS version

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("pn",packagename)); //package_name
		nameValuePairs.add(new BasicNameValuePair("pv",packageversionname)); //package_version
		nameValuePairs.add(new BasicNameValuePair("ov", OSversion)); // os_version
		nameValuePairs.add(new BasicNameValuePair("lang",lang)); // language
		nameValuePairs.add(new BasicNameValuePair("model", m_phoneName)); // phone model
        // The id saved from an earlier reply is sent back; on first run none is sent and UserLogin
        // stores the one returned.
        if (preference.contains("id")) {
        	device_id = preference.getString("id", "");
        	nameValuePairs.add(new BasicNameValuePair("id", device_id));
        }

        // If the form cannot be encoded the post is skipped without notice.
        try {
        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
        	WebClient.sendPost("post_android.php", entity, new UserLogin());
		} catch (UnsupportedEncodingException e) {
			
		}
	}

	public String getPhoneName() {
		// Model names are capped at 25 characters; a 30-character name keeps its first 25.
		if( Build.MODEL.length() >= 25)
			return Build.MODEL.substring(0,25);
		else
			return Build.MODEL;
	}

	public static String getLang() {
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		
		// An empty language code falls back to "en"; a locale whose string starts with "ja" yields
		// "ja", others their bare language code, e.g. "fr" for fr_CA.
		if(language.equals(""))
			language = "en";
		else{
			if(locale.toString().startsWith( "ja" )){  
				language="ja";
			} else {
				language = locale.getLanguage();
			}
		}
		return language;
	}

	public static int getVerCode(Context context, String packagename) {
		// Returns -1 when the package is not found.
		int verCode = -1;
		try {
			verCode = context.getPackageManager().getPackageInfo(packagename, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.getMessage();
		}
		return verCode;
	}

	public static String getVerName(Context context, String packagename) {
		// Stays "" when the package is not found.
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(packagename, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.getMessage();
		}
		return verName;
	}

	public static String getOS() {
		return String.valueOf(android.os.Build.VERSION.RELEASE);
	}

	public static String getAppName(Context context) {
		return context.getPackageName();
	}

	/**
	 * Fetches the ad image on a background thread, then on the UI thread keeps it in memory and
	 * saves it as a PNG in the private HOUSE_BITMAP file that readHouseAdsHistory reads on the
	 * next login.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

		public DownloadImageTask() {
		}

		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap bitmap = null;
			try {
				InputStream in = new URL(urldisplay).openStream();
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			// null on any failure, which onPostExecute treats as no image.
			return bitmap;
		}

		protected void onPostExecute(Bitmap result) {
			// Cleared even on failure, so a later login or reply can start another download.
			m_loadingAdsBitmap = false;
			if (result != null) {
				m_houseAdsBitmap = Bitmap.createBitmap(result);
				
				FileOutputStream fos;
				
				try {
					fos = m_context.openFileOutput("HOUSE_BITMAP", Context.MODE_PRIVATE);
					result.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}
	
	/**
	 * Restores link, image address, frequency and last-shown time from preferences, then the
	 * bitmap from the private file; a failure such as no saved file yet leaves the bitmap as it
	 * was.
	 */
	public void readHouseAdsHistory() {
		try {
			m_houseAdsLastTime = preference.getLong("HOUSE_ADS_LAST_TIME", 0);
			m_houseAdsFreq = preference.getInt("HOUSE_ADS_FREQUENCY", 0);
			m_houseAdsLinkURL = preference.getString("HOUSE_ADS_LINK_URL", "");
			m_houseAdsImageURL = preference.getString("HOUSE_ADS_IMG_URL", "");
	        
	        FileInputStream fis = m_context.openFileInput("HOUSE_BITMAP");
	        m_houseAdsBitmap = BitmapFactory.decodeStream(fis);
	        fis.close();
	        
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Downloads only when no bitmap came from the file and no download is already running.
		if (m_houseAdsBitmap == null && m_houseAdsImageURL != "" && !m_loadingAdsBitmap) {
			m_loadingAdsBitmap = true;
			// the stored image address has no scheme
			new DownloadImageTask().execute("http://" + m_houseAdsImageURL);
		}
	}
	
	public void showHouseAds() {
		long currTime = System.currentTimeMillis();
    	// With frequency 5 the ad shows again only once 300000 ms have passed since the last
    	// showing, and only with a bitmap loaded.
    	if (m_houseAdsFreq != 0 && (currTime-m_houseAdsLastTime) >= (m_houseAdsFreq*60000) && m_houseAdsBitmap != null) {
    		m_houseAdsBitmap.setDensity(240);
    		
    		m_houseAdsView.setVisibility(View.VISIBLE);
    		m_houseAdsView.setImageBitmap(m_houseAdsBitmap);
    		m_houseAdsShowTime = currTime;
    		m_houseAdsLastTime = currTime;

    		Animation ani = AnimationUtils.loadAnimation(m_context, R.anim.animfadein);
    		m_houseAdsView.startAnimation(ani);
    		
    		// Only the last-shown time is saved here; UserLogin saves the other ad settings.
    		edit = preference.edit();
        	edit.putLong("HOUSE_ADS_LAST_TIME", m_houseAdsLastTime);
        	edit.commit();
    	}
	}
	
	public void hideHouseAds() {
		// Resetting the show time stops processHouseAds and detectHouseAds from acting on an ad no
		// longer shown.
		m_houseAdsShowTime = 0;
		m_houseAdsView.setVisibility(View.INVISIBLE);
	}
	
	public void processHouseAds() {
		// Hide the house ads once they have been shown long enough
		long currTime = System.currentTimeMillis();
		// With the 4000 ms duration, an ad shown at time t hides on the first call at or after
		// t+4000.
		if (m_houseAdsShowTime != 0 && (currTime-m_houseAdsShowTime) >= SHOW_HOUSE_ADS_DURATION) {
			m_houseAdsShowTime = 0;
			m_houseAdsView.setVisibility(View.INVISIBLE);
		}
	}
	
	public boolean detectHouseAds() {
        if (m_houseAdsShowTime != 0 && m_houseAdsView.getVisibility() != View.INVISIBLE) {
        	try {
            	Uri uriUrl = Uri.parse("http://" + m_houseAdsLinkURL);
    			Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
    			m_context.startActivity(launchBrowser);
    		} catch(Exception e) {

    		}
        	
			m_houseAdsShowTime = 0;
			m_houseAdsView.setVisibility(View.INVISIBLE);
			return true;
		}
		return false;
	}
	
	
	/**
	 * Handles the login reply: on status 200 it parses the body as XML, saves USERID as the id
	 * sent on later logins, and updates and saves ad settings from the first HOUSEAD element.
	 */
	private class UserLogin implements ResponseListener {

		@Override
		public void onResponseReceived(HttpResponse response) {
			if (response.getStatusLine().getStatusCode() == 200) {
	            try {
	            	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	            	dbf.setExpandEntityReferences(false);
	            	try {
	            		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	            	} catch (ParserConfigurationException e) {
	            		// parser lacks this feature; entity expansion stays disabled
	            	}
	            	DocumentBuilder db = dbf.newDocumentBuilder();
	            	
	            	String responseXml = EntityUtils.toString(response.getEntity());
	            	// Wrapping in one ROOT element lets a reply with several top-level elements
	            	// parse as one document.
	            	String wrappedRootXml = "<ROOT>" + responseXml + "</ROOT>";

	            	StringBufferInputStream strInputStream = new StringBufferInputStream(wrappedRootXml);
	            	Document doc = db.parse(strInputStream);
	            	 
	            	doc.getDocumentElement().normalize();
	
	            	NodeList rootList = doc.getChildNodes();
	            	Element root = (Element) rootList.item(0);
	            	NodeList userID = root.getElementsByTagName("USERID");
	            	if (userID != null && userID.getLength() > 0) {
	            		Element nod = (Element)userID.item(0);
	            		String nodeValue = nod.getFirstChild().getNodeValue();
	            		
	            		edit = preference.edit();
	            		edit.putString("id", nodeValue);
	            		edit.commit();
	
	            	}
	
	            	// house ad settings
	            	NodeList ads = root.getElementsByTagName("HOUSEAD");
	            	if (ads != null && ads.getLength() > 0) {
	            		Element nod = (Element)ads.item(0);
	            		
	            		String urlLink = findNodeValue(nod, "LINK_URL");
	            		String imageLink = findNodeValue(nod, "IMG_URL");
	            		String frequency = findNodeValue(nod, "FREQUENCY");
	            		
	            		// A missing child leaves the current link, frequency or image unchanged.
	            		if (urlLink != null) {
	            			m_houseAdsLinkURL = urlLink;
	            		} 
	            		
	            		if (frequency != null) {
	            			// A non-numeric frequency throws here; the outer catch logs it and
	            			// none of the ad settings are saved.
	            			m_houseAdsFreq = Integer.valueOf(frequency);
	            		} 
	            		
	            		// A new image address drops the old bitmap so nothing stale shows, and
	            		// starts a download unless one is already running.
	            		if (imageLink != null && imageLink.compareTo(m_houseAdsImageURL) != 0) {
	            			m_houseAdsImageURL = imageLink;
	            			
	            			m_houseAdsBitmap = null;
	            			if (!m_loadingAdsBitmap) {
	            				m_loadingAdsBitmap = true;
	            				new DownloadImageTask().execute("http://" + m_houseAdsImageURL);
	            			}
	            		}
	            			
	            		edit = preference.edit();
	            		edit.putString("HOUSE_ADS_LINK_URL", m_houseAdsLinkURL);
	            		edit.putString("HOUSE_ADS_IMG_URL", m_houseAdsImageURL);
	            		edit.putInt("HOUSE_ADS_FREQUENCY", m_houseAdsFreq);
	            		edit.commit();
	            	}
	            } catch (Exception e) {
	            	Log.i("ERROR", e.toString());
	            }
			} else {
				// Other status codes go to onError with the reason phrase; onError has an empty
				// body, so nothing further happens.
				onError(response.getStatusLine().getReasonPhrase());
			}
		}

		@Override
		public void onError(String err) {
		}
		 
	 }
	
	/**
	 * Returns the text of the first child of the first descendant element named key, or null when
	 * no such element exists.
	 */
	public String findNodeValue(Element root, String key){
		String nodeValue;
		NodeList nodeList = root.getElementsByTagName(key);
		if (nodeList != null && nodeList.getLength() > 0) {
        	Element nod = (Element)nodeList.item(0);
            nodeValue = nod.getFirstChild().getNodeValue();
        }else{
        	nodeValue = null;
        }
		return nodeValue;	
	}
}
