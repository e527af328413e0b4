/*
 * Keeps game progress in an SQLite database and mirrors it in memory. loadUserData fills the
 * m_stage flags from the puzzle table, indexed by stage ID minus one. saveStage sets a flag and
 * inserts a row, and hasFinishedStage reads the flags. Rankings are appended with addRanking, and
 * a SAX handler fills m_name and m_score from player elements. Any schema version change drops and
 * recreates every table.
 */
package com.galridex.moepuzzle4;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GameData extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "moepuzzle4.db";  
    private static final int DATABASE_VERSION = 6;  
    
    private static final String RANKING_TABLE_NAME = "ranking";  
    private static final String USER_TABLE_NAME = "user"; 
    private static final String PUZZLE_TABLE_NAME = "puzzle";
    
    public int m_vibration = 1;
	public int m_count = 0;
	public String[] m_name = new String[10];
	public int[] m_score = new int[10];
	public static int STAGE_COUNT = 5;
	public int[] m_stage = new int[STAGE_COUNT];
	public SharedPreferences preference;
	public SharedPreferences.Editor edit;
    		
	GameData(Context context) {  
        super(context, DATABASE_NAME, null, DATABASE_VERSION);  
    }
	
	@Override
	public void close() {
		SQLiteDatabase db = this.getWritableDatabase();
		if(db != null)
			db.close();
	}
  
    @Override  
    public void onCreate(SQLiteDatabase db) {  
        //ranking 
    	db.execSQL("CREATE TABLE "+RANKING_TABLE_NAME + " ( " +  
                "NAME TEXT, " + 
                "DIFFICULTY INTEGER, " + 
                "TYPE INTEGER, " +
                "TIME INTEGER, " +
        		"MODE INTEGER" +
                ");"); 
    	//user
    	db.execSQL("CREATE TABLE "+USER_TABLE_NAME + " ( " +  
                "MODE INTEGER, " +
        		"DIFFICULTY INTEGER, " +
        		"VIBRATION INTEGER, " +
        		"SOUND INTEGER" +
                ");");
        //puzzle
    	db.execSQL("CREATE TABLE "+PUZZLE_TABLE_NAME + " ( " +  
                "ID INTEGER" + 
                ");");
    }
   

	@Override  
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {  
        // Every upgrade drops all three tables, so stored rankings and cleared stages are lost.
        // onCreate then rebuilds the version 6 schema.
        db.execSQL("DROP TABLE IF EXISTS " + RANKING_TABLE_NAME);  
        db.execSQL("DROP TABLE IF EXISTS " + USER_TABLE_NAME); 
        db.execSQL("DROP TABLE IF EXISTS " + PUZZLE_TABLE_NAME);
        
        onCreate(db);  
    }  
	
    public void addRanking(String name, long time) {
        ContentValues values = new ContentValues();
        values.put("NAME", name);
        values.put("TIME", time);
        
        // Only NAME and TIME are written, so DIFFICULTY, TYPE and MODE stay null. insert reports
        // failure as -1, and the check below turns that into an SQLException.
        long nID = getWritableDatabase().insert(RANKING_TABLE_NAME, "", values);  
        if (nID <= 0)
            throw new SQLException("Failed to insert row");
    }
    
    /**
     * A players start resets m_count. The end of a name or score element stores the last captured
     * text at index m_count, and each player end advances it, so the second player fills index 1.
     */
    private class MyXMLHandler extends DefaultHandler {
    	Boolean currentElement = false;
    	String currentValue = null;
    	
    	@Override
    	public void startElement(String namespaceURI, String localName,
    			String qName, Attributes attr) throws SAXException {
    		currentElement = true;
    		if (localName.equalsIgnoreCase("players"))
    			m_count = 0;
    		else if (localName.equalsIgnoreCase("player"))
    			;
    		else if (localName.equalsIgnoreCase("name"))
    			;
    	}

    	@Override
    	public void endElement(String namespaceURI, String localName, String qName)
    			throws SAXException {
    		currentElement = false;
    		if (localName.equalsIgnoreCase("name")) {
    			m_name[m_count] = currentValue;
    		}
    		else if (localName.equalsIgnoreCase("score")) {
    			m_score[m_count] = Integer.parseInt(currentValue);
    		}
    		else if (localName.equalsIgnoreCase("player"))
    			m_count++; 
    	}

    	@Override
    	public void characters(char[] ch, int start, int length)
    		throws SAXException {
    		// Only the first text chunk after a start tag is kept. The flag is cleared here and at
    		// each end tag, so text between elements is ignored.
    		if (currentElement) {
    			currentValue = new String(ch, start, length);
    			currentElement = false;
    		}
    	}
    }
    
    public void saveUserData() {
    }
    
    public void loadUserData() {
    	SQLiteDatabase db = getReadableDatabase();
    	Cursor cursor = db.query(PUZZLE_TABLE_NAME, null, "", null, "", "", "", "");
    	cursor.moveToFirst();
    	for (int i=0; i<cursor.getCount(); i++) {
    		int id = cursor.getInt(0);
    		// IDs above STAGE_COUNT stay in the table but are not flagged in memory; for example,
    		// ID 3 sets m_stage[2].
    		if (id <= STAGE_COUNT)
    			m_stage[id-1] = 1;
    		cursor.moveToNext();
    	}    	
    	cursor.close();
    }
    
    public void saveStage(int id) {
    	SQLiteDatabase db = getReadableDatabase();
    	getWritableDatabase();
    	// The in-memory flag is set before the insert. A row is added even if the ID was already
    	// saved, so the table can hold duplicates.
    	if (id <= STAGE_COUNT)
    		m_stage[id-1] = 1;    	
    	ContentValues values = new ContentValues();
        values.put("ID", id);
        
        db.insert(PUZZLE_TABLE_NAME, "", values);  
    }
    
    public boolean hasFinishedStage() {
    	// Returns true as soon as any one of the STAGE_COUNT flags is set.
    	for (int i=0; i<STAGE_COUNT; i++) {
    		if (m_stage[i] == 1)
    			return true;
    	}
    	return false;
    }
}
