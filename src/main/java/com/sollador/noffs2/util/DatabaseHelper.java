package com.sollador.noffs2.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.sollador.noffs2.builder.Builder;
import com.sollador.noffs2.builder.QueryArgBuilder;
import com.sollador.noffs2.domain.DisplayRow;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.List;

/**
 * Serves a prebuilt SQLite file that is copied from assets on first use. Every public operation
 * opens the database lazily and closes it again before returning.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private final String DB_NAME;

    //The Android's default system path of your application database.
    private final String dbPath;

    private SQLiteDatabase myDataBase;

    private final Context context;

    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     *
     * @param context that need to have DB access
     */
    public DatabaseHelper(Context context, String DB_NAME) {
        // Version is fixed at 1, and onCreate/onUpgrade are empty because the schema comes from
        // the copied asset file.
        super(context, DB_NAME, null, 1);
        this.DB_NAME = DB_NAME;
        this.context = context;
        // The path is built by hand because the copy and the open both work on this file path
        // directly, not through SQLiteOpenHelper.
        dbPath = "/data/data/" + this.context.getPackageName() + "/databases/";
    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     *
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDatabase() {
        // The file is opened only to test that it exists and is readable. A missing file shows up
        // as SQLiteException and leaves checkDB null.
        SQLiteDatabase checkDB = null;
        try {
            final String myPath = dbPath + DB_NAME;
            checkDB = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (SQLiteException e) {

            //database does't exist yet.

        }

        if (checkDB != null) {

            checkDB.close();

        }

        return checkDB != null;
    }

    @Override
    public synchronized void close() {

        if (myDataBase != null)
            myDataBase.close();

        super.close();

    }

    /**
     * Copies the database from the local assets-folder to the just created empty database in the system folder,
     * from where it can be accessed and handled.
     * This is done by transferring a bytestream.
     */
    private void copyDataBase() throws IOException {
        //Open your local db as the input stream
        final InputStream myInput = context.getAssets().open(DB_NAME);
        //Open the empty db as the output stream
        final String outFileName = dbPath + DB_NAME;
        // This overwrites whatever file the helper created at this path.
        final OutputStream myOutput = new FileOutputStream(outFileName);
        //transfer bytes from the input file to the output file
        byte[] buffer = new byte[1024];
        int length;
        // Copies 1 KB at a time until read returns -1 at end of stream.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    /**
     * Creates an empty database on the system and rewrites it with your own database.
     * By calling this method and empty database will be created into the default system path.
     * --> do only if it doesn't already exist
     */
    public void createDatabase(boolean overwriteIfExists) throws IOException {
        // With overwriteIfExists, the existing file is deleted so the asset copy replaces it.
        boolean dbExist = checkDatabase();
        if (dbExist && overwriteIfExists) {
            String myPath = dbPath + DB_NAME;
            context.deleteDatabase(myPath);
            dbExist = false;
        }

        if (!dbExist) {
            //By calling this method and empty database will be created into the default system path of your application
            //so we are gonna be able to overwrite that database with our database.
            final SQLiteDatabase db = this.getReadableDatabase();
            db.close();
            try {
                copyDataBase();
            } catch (IOException e) {
                // A failed copy is rethrown as Error, not IOException, so callers that only catch
                // IOException will not catch it.
                throw new Error("Error copying database");
            }
        }
    }

    public int delete(String table, String whereClause, String[] whereArgs) throws IOException, SQLException {
        // Opens lazily, copying the asset only if the file is missing.
        if (myDataBase == null || myDataBase.isOpen() == false) {
            createDatabase(false);
            openDataBase();
        }

        // Returns the number of rows deleted.
        int res = myDataBase.delete(table, whereClause, whereArgs);

        // The connection is closed after every call, so each call pays the cost of reopening.
        if (myDataBase.isOpen()) {
            myDataBase.close();
        }

        return res;
    }

    public long insert(String table, ContentValues values) throws IOException, SQLException {
        if (myDataBase == null || myDataBase.isOpen() == false) {
            createDatabase(false);
            openDataBase();
        }

        // Returns the new row id, or -1 on failure.
        long res = myDataBase.insert(table, null, values);

        if (myDataBase.isOpen()) {
            myDataBase.close();
        }

        return res;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private void openDataBase() throws SQLException {
        //Open the database
        final String myPath = dbPath + DB_NAME;
        myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    /**
     * Runs the query with no bound arguments.
     */
    public List<DisplayRow> query(String query, String builderClass) throws IOException, SQLException {
        return this.query(query, builderClass, null);
    }

    /**
     * Takes its settings from the row's extras: "query" names a string resource holding the SQL
     * and "builder" names a Builder class. Bound arguments come from an "argBuilder" class if one
     * is given, otherwise from "args", otherwise none.
     */
    public List<DisplayRow> query(DisplayRow cfgDisplayRow) throws IOException, SQLException {
        String[] whereParams;
        if (cfgDisplayRow.getExtras().getString("argBuilder") != null) {
            try {
                Class<?> argBuilderClass = context.getClassLoader().loadClass(cfgDisplayRow.getExtras().getString("argBuilder"));
                // Reflection needs a public no-arg constructor on the named class.
                QueryArgBuilder argBuilderInstance = (QueryArgBuilder) argBuilderClass.newInstance();
                whereParams = argBuilderInstance.getQueryArguments(context, cfgDisplayRow);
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
        } else if (cfgDisplayRow.getExtras().getStringArray("args") != null) {
            whereParams = cfgDisplayRow.getExtras().getStringArray("args");
        } else {
            whereParams = null;
        }

        return this.query(cfgDisplayRow.getExtras().getString("query"), cfgDisplayRow.getExtras().getString("builder"), whereParams);
    }

    /**
     * queryName is the name of a string resource holding the SQL, not the SQL itself.
     */
    public List<DisplayRow> query(String queryName, String builderClass, String[] whereParameters) throws IOException, SQLException {
        Cursor res = null;

        try {
            if (myDataBase == null || myDataBase.isOpen() == false) {
                createDatabase(false);
                openDataBase();
            }

            Class<?> builderCls = context.getClassLoader().loadClass(builderClass);
            Builder builderInstance = (Builder) builderCls.newInstance();

            // getIdentifier returns 0 for an unknown name, and getString(0) then throws
            // Resources.NotFoundException.
            final int resID = context.getResources().getIdentifier(queryName , "string", context.getPackageName());
            res = myDataBase.rawQuery(context.getString(resID), whereParameters);

            // The builder reads the cursor before it is closed, so it must not keep the cursor.
            List<DisplayRow> displayRows = builderInstance.build(context, res, queryName, whereParameters);

            res.close();

            if (myDataBase.isOpen()) {
                myDataBase.close();
            }

            return displayRows;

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
            if (myDataBase != null && myDataBase.isOpen()) {
                myDataBase.close();
            }
            if (res != null && !res.isClosed()) {
                res.close();
            }
        }
    }

    public long update(String table, String whereClause, String[] whereArgs, ContentValues values) throws IOException, SQLException {
        if (myDataBase == null || myDataBase.isOpen() == false) {
            createDatabase(false);
            openDataBase();
        }

        // Returns the number of rows changed.
        long res = myDataBase.update(table, values, whereClause, whereArgs);

        if (myDataBase.isOpen()) {
            myDataBase.close();
        }

        return res;
    }

}
