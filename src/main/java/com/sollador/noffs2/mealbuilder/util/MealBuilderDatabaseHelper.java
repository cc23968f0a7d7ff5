package com.sollador.noffs2.mealbuilder.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.sollador.noffs2.R;
import com.sollador.noffs2.builder.Builder;
import com.sollador.noffs2.builder.QueryArgBuilder;
import com.sollador.noffs2.domain.DisplayRow;
import com.sollador.noffs2.util.Logger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.List;

/**
 * Ships a prebuilt SQLite file in the assets folder and copies it into the app's databases folder
 * on first use. Each query, insert, update or delete opens the file, does one operation, then
 * closes it.
 */
public class MealBuilderDatabaseHelper extends SQLiteOpenHelper {
	 
    //The Android's default system path of your application database.
    private final String dbPath;
    private final String DB_NAME;
 
    private SQLiteDatabase myDataBase;
 
    private final Context context;
 
    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context
     */
    public MealBuilderDatabaseHelper(Context context) {
    	
		this(context, context.getString(R.string.meal_builder_database));
    	
    }
    
    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context
     */
    public MealBuilderDatabaseHelper(Context context, String database) {
    	
    	// Version 1 is passed and onCreate/onUpgrade do nothing, so the schema comes only from the
    	// copied asset file.
    	super(context, database, null, 1);
    	DB_NAME = database;
        this.context = context;

    	// Must match where getReadableDatabase creates the file, because copyDataBase writes over
    	// the file at this path.
    	this.dbPath = "/data/data/" + this.context.getPackageName() + "/databases/";
    	
    }	
 
    /**
     * Creates a empty database on the system and rewrites it with your own database.
     * */
    public void createDatabase(boolean recreate) throws IOException{
 
    	// An open that throws SQLiteException is taken to mean the database file does not exist
    	// yet.
    	boolean dbExist = checkDatabase();
    	
    	// recreate only matters when a copy already exists. The copy is deleted so the asset is
    	// copied again below.
    	if (dbExist && recreate) {
    		
    		String myPath = dbPath + DB_NAME;
    		
    		context.deleteDatabase(myPath);
    		
    		dbExist = false;
    		
    	}
 
    	// Opening through the helper first creates the databases folder and an empty file, so the
    	// FileOutputStream in copyDataBase has a directory to write into.
    	if(!dbExist){
 
        	//By calling this method and empty database will be created into the default system path
               //of your application so we are gonna be able to overwrite that database with our database.
        	SQLiteDatabase db = this.getReadableDatabase();
        	db.close();
 
        	try {
 
    			copyDataBase();
 
    		} catch (IOException e) {
        		// A copy failure surfaces as an Error, not an IOException, so callers catching
        		// IOException or Exception will not see it.
        		throw new Error("Error copying database");
        	}
    	}
 
    }
 
    /**
     * Checks if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDatabase(){
 
    	SQLiteDatabase checkDB = null;
 
    	try{
    		String myPath = dbPath + DB_NAME;
    		// NO_LOCALIZED_COLLATORS opens the file without needing the android_metadata locale
    		// table, so the asset file does not have to contain one.
    		checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
 
    	}catch(SQLiteException e){
 
    		//database does't exist yet.
 
    	}
    	
    	if (checkDB != null) {
    		
    		checkDB.close();
    		
    	}
    	
		return checkDB != null;
 
    }
    
    /**
     * Closes the directly opened handle as well as any handle held by the helper.
     */
    @Override
    public synchronized void close() {
    
    	    if(myDataBase != null) {
    		    myDataBase.close();
    	    }
    	    super.close();
    }
    
    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transfering bytestream.
     */
    private void copyDataBase() throws IOException{
 
    	//Open your local db as the input stream
    	InputStream myInput = context.getAssets().open(DB_NAME);
 
    	// Path to the just created empty db
    	String outFileName = dbPath + DB_NAME;
 
    	//Open the empty db as the output stream
    	OutputStream myOutput = new FileOutputStream(outFileName);
 
    	//transfer bytes from the inputfile to the outputfile
    	byte[] buffer = new byte[1024];
    	int length;
    	// read returns -1 at the end of the asset, which ends the loop.
    	while ((length = myInput.read(buffer))>0){
    		myOutput.write(buffer, 0, length);
    	}
 
    	//Close the streams
    	myOutput.flush();
    	myOutput.close();
    	myInput.close();
 
    }
 
    /**
     * Left empty because the tables come from the copied asset, not from SQL run here.
     */
    public void onCreate(SQLiteDatabase db) {
    	
    }
 
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	
    }
    
    private void openDataBase() throws SQLException {
 
        //Open the database
        String myPath = dbPath + DB_NAME;
    	myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
 
    }
 
        public List<DisplayRow> query(String queryName, String builderClassName) throws IOException, SQLException {
        	
        	return query(queryName, builderClassName, null);
        	
        }
        
        /**
         * The row's extras drive the query. "argBuilder" names a QueryArgBuilder class that
         * computes the arguments; without it the "args" string array is used as is and may be
         * null. "query" and "builder" then select the SQL and the result builder.
         */
        public List<DisplayRow> query(DisplayRow displayRow) throws IOException, SQLException {
        	
        	String[] args = null;
        	
        	if (displayRow.getExtras().getString("argBuilder") != null) {
        		
        		try {
					
					Class<?> queryArgBuilderClass = context.getClassLoader().loadClass(displayRow.getExtras().getString("argBuilder"));
		        	// The named class needs a public no-argument constructor.
		        	QueryArgBuilder argBuilder = (QueryArgBuilder) queryArgBuilderClass.newInstance();
					args = argBuilder.getQueryArguments(context, displayRow);
					
				} catch (ClassNotFoundException e) {
					Logger.e("", e.getMessage(), e);
					throw new RuntimeException(e);
				} catch (InstantiationException e) {
					Logger.e("", e.getMessage(), e);
					throw new RuntimeException(e);
				} catch (IllegalAccessException e) {
					Logger.e("", e.getMessage(), e);
					throw new RuntimeException(e);
				}
        		
        	} else {
        		args = displayRow.getExtras().getStringArray("args");
        	}
        	
        	return query(displayRow.getExtras().getString("query"), displayRow.getExtras().getString("builder"), args);
        	
        }
        
        /**
         * queryName is the name of a string resource holding the SQL, and builderClassName names a
         * Builder with a public no-argument constructor. If no string resource has that name,
         * getIdentifier returns 0 and getString throws.
         */
        public List<DisplayRow> query(String queryName, String builderClassName, String[] args) throws IOException, SQLException {
                int resID;
                String sql;
                Class<?> builderClass;
                Builder builder;
                Cursor cursor = null;
                
                try {
                        // The first call also copies the asset file, then opens it.
                        if (this.myDataBase == null || !this.myDataBase.isOpen()) {
                                this.createDatabase(false);                             
                                this.openDataBase();
                        }
                        
                        builderClass = context.getClassLoader().loadClass(builderClassName);

                        builder = (Builder) builderClass.newInstance();                         
                        
                        resID = context.getResources().getIdentifier(queryName, "string", context.getPackageName());
                        
                        sql = context.getString(resID);
                        
                        cursor = this.myDataBase.rawQuery(sql, args);
                        
                        // The builder must finish reading the cursor here, because the cursor is
                        // closed right after.
                        List<DisplayRow> results = builder.build(this.context, cursor, queryName, args);
                        
                        cursor.close();
                        
                        if (this.myDataBase.isOpen()) {
            			    this.myDataBase.close();
            		    }      	
                        
                        return results;
                        
                } catch (ClassNotFoundException e) {
        			Logger.e("", e.getMessage(), e);
        			throw new RuntimeException(e);
        		} catch (InstantiationException e) {
        			Logger.e("", e.getMessage(), e);
        			throw new RuntimeException(e);
        		} catch (IllegalAccessException e) {
        			Logger.e("", e.getMessage(), e);
        			throw new RuntimeException(e);
        		} finally {
        			
        			// Runs on success and on every exception. The isOpen and isClosed checks skip
        			// anything already closed above.
        			if (this.myDataBase != null && this.myDataBase.isOpen()) {
        				this.myDataBase.close();                
        			}
        			
        			if (cursor != null && !cursor.isClosed()) {
        				cursor.close();
        			}
        			
        		}
        }

		/**
		 * Same pattern as query: the file is opened on demand and closed after the one operation.
		 * Returns the number of rows deleted.
		 */
		public int delete(String table, String where, String[] args) throws IOException, SQLException {
			
			if (this.myDataBase == null || !this.myDataBase.isOpen()) {
                this.createDatabase(false);
                this.openDataBase();
			}		
			
			int rowsDeleted = this.myDataBase.delete(table, where, args);
			
			if (this.myDataBase.isOpen()) {
			   this.myDataBase.close();
		    }
			
			return rowsDeleted;
			
		}
		
		public long insert(String table, ContentValues values) throws IOException, SQLException {
			
			if (this.myDataBase == null || !this.myDataBase.isOpen()) {
                this.createDatabase(false);
                this.openDataBase();
			}		
		
			// SQLiteDatabase.insert returns -1 when the row could not be inserted.
			long rowId = this.myDataBase.insert(table, null, values);
			
            if (myDataBase.isOpen()) {
			   myDataBase.close();
		    }
            
            return rowId;
			
		}
		
		public long update(String table, String where, String[] args, ContentValues values) throws IOException, SQLException {
		
			if (this.myDataBase == null || !this.myDataBase.isOpen()) {
                this.createDatabase(false);
                this.openDataBase();
			}		
		
			int rowsUpdated = this.myDataBase.update(table, values, where, args);
			
            if (myDataBase.isOpen()) {
			   myDataBase.close();
		    }
            
            return rowsUpdated;
			
			
		}
        


}
