/*
 * Creates, upgrades, backs up and restores the app's SQLite database. The schema comes from SQL
 * asset files run line by line. onCreate runs db_create.sql followed by every update script up to
 * DATABASE_VERSION, while onUpgrade runs only the scripts between the old and new versions. backup
 * gzips the database file onto external storage and writes a one-byte version file beside it.
 * restore copies that archive back over the internal file, then reopens the database so
 * SQLiteOpenHelper can apply any needed upgrades.
 */
package net.brisavia.codemon.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class CodeMonDatabaseHelper extends SQLiteOpenHelper {
	//--- Database constants
	private static final String  DATABASE_NAME    = "codemon.db";
	private static final String  VERSION_FILE    = "version";
	
	private static final File    SDCARD_BASE_DIR = new File(Environment.getExternalStorageDirectory(), "codemon/backup/");
	
	/**
	 * Raising this to N makes the next open of an older database run each update script up to
	 * update_N.sql.
	 */
	private static final int     DATABASE_VERSION = 42;
	
	private Context	mContext;	
	
	public CodeMonDatabaseHelper(Context context) { 
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

    @Override
    public void onCreate(SQLiteDatabase db) {
        executeSqlFile(db, "db_create.sql");

        // Apply all updates if created from scratch
        for (int i = 1; i <= DATABASE_VERSION; i++) {
            executeSqlFile(db, "update_"+i+".sql");
        }
    }
    
    /**
     * Each non-empty line is executed as one complete statement. A missing or unreadable asset
     * throws IOException, which is caught, so that file is skipped silently. SQL errors are not
     * IOException and do propagate.
     */
    private void executeSqlFile(SQLiteDatabase db, String filename) {
        try {
        	InputStream is = mContext.getAssets().open(filename);
        	BufferedReader br = new BufferedReader(new InputStreamReader(is));
        	try {
        	String line = br.readLine();
        	while (line != null) {
        		if(line.length() > 0)
		        	db.execSQL(line);
	        	line = br.readLine();
        	}
        	} finally {
        		br.close();
        	}
        } catch (IOException e) {
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        // For example, going from 40 to 42 runs update_41.sql and then update_42.sql.
        for (int nextVersion = oldVer + 1; nextVersion <= newVer; nextVersion++) {
            executeSqlFile(db, "update_"+nextVersion+".sql");
        }
    }
    
    
    //--- Backup and restore
	
	public void backup() {
		SDCARD_BASE_DIR.mkdirs();
        File outFile = new File(SDCARD_BASE_DIR, DATABASE_NAME);
        try {
			// Open compressed output stream on the SD card
			GZIPOutputStream myOutput = new GZIPOutputStream(new FileOutputStream(outFile));
			InputStream myInput = null;
			try {

			// Open input stream on the internal database
			String internalDatabaseFilename = mContext.getDatabasePath(DATABASE_NAME).getAbsolutePath();
			myInput = new FileInputStream(internalDatabaseFilename);

			// Copy in 1 KB chunks
			byte[] buffer = new byte[1024];
			int length;
			while ((length = myInput.read(buffer)) > 0)
				myOutput.write(buffer, 0, length);
			
			myOutput.flush();
			} finally {
				myOutput.close();
				if (myInput != null)
					myInput.close();
			}
			
	        File versionFile = new File(SDCARD_BASE_DIR, VERSION_FILE);
	        FileOutputStream fos = new FileOutputStream(versionFile);
	        // write(int) stores only the low byte, which holds 42, and restore reads a single byte
	        // back.
	        fos.write(DATABASE_VERSION);
	        fos.flush();
	        fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean restore() {
		boolean restored = false;
		try {
			// Open and close the database
			this.getReadableDatabase().close();
			
			// Read file, and write it over existing database file
			copyDataBase();
			// Closing the helper drops the connection to the old file, so the next open reads the
			// copied file.
			this.close();
			
			// Read in saved version, and run DB upgrades
			File versionFile = new File(SDCARD_BASE_DIR, VERSION_FILE);
			FileInputStream fis = new FileInputStream(versionFile);
			int savedVersion = fis.read();
			fis.close();

			// Now reopen database (gets upgrades applied as needed)
			restored = true;
			// Reopening compares the restored file's stored version with DATABASE_VERSION and runs
			// onUpgrade if it is lower. If this throws, the catch resets restored to false.
			getWritableDatabase();
		} catch (Exception e) {
			restored = false;
			e.printStackTrace();
		}

		return restored;
	}

    /**
     * Decompresses the backup archive over the internal database file in 1 KB chunks, replacing
     * its contents.
     */
    private void copyDataBase() throws IOException{
    	// Read from backup
		File externalDatabase = new File(SDCARD_BASE_DIR, DATABASE_NAME);
    	GZIPInputStream myInput = new GZIPInputStream(new FileInputStream(externalDatabase));
    	OutputStream myOutput = null;
    	try {

        // Output stream is the internal database file
		String internalDatabaseFilename = mContext.getDatabasePath(DATABASE_NAME).getAbsolutePath();
	    myOutput = new FileOutputStream(internalDatabaseFilename);

    	// Copy in 1 KB chunks
        byte[] buffer = new byte[1024];
        int length;
    	while ((length = myInput.read(buffer)) > 0)
    		myOutput.write(buffer, 0, length);

    	// Close streams
    	myOutput.flush();
    	} finally {
    		myInput.close();
    		if (myOutput != null)
    			myOutput.close();
    	}
    }
}
