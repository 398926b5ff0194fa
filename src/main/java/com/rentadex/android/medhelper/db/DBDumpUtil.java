package com.rentadex.android.medhelper.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.FileUtil;
import com.rentadex.android.medhelper.util.PropertyUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Util to create dump of data in database and restore it from that dump
 */
public class DBDumpUtil {
    public Context mContext;

    public String mDatabasePath;
    public String mBackupPath;
    public String mDumpPath;
    public String mDumpPropertyPath;

    public DBDumpUtil(Context context) {
        mContext = context;
        initPaths();
    }

    private void initPaths() {
        // The live database, its .bak copy and the dump files all sit under this package's private
        // data folder.
        String packagePath = Environment.getDataDirectory() + "/data/" + mContext.getPackageName();
        String dbPath = packagePath + "/databases/";
        String dataPath = packagePath + "/files/database_dump/";

        mDatabasePath = dbPath + "medtracker";
        mBackupPath = dbPath + "medtracker.bak";

        mDumpPath = dataPath + "medtracker.dump";
        mDumpPropertyPath = dataPath + "medtracker.dump.properties";
    }

    /**
     * Generates dump with scheme and data in default database and stores it in the {@code mDumpPath} file
     *
     * @return true on success. false on failure
     */
    public boolean createDump() {
        SQLiteDatabase database = null;
        try {
            // The schema script must come first in the dump so that restore creates the tables
            // before running the INSERTs.
            createSchemeDump(mDumpPath);
            // The recorded version is handed back to the open helper on restore.
            PropertyUtil.storeProperty(mDumpPropertyPath, "database_version", String.valueOf(DBAdapter.DATABASE_VERSION), "Database version");
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        try {
            database = DBAdapter.open(mContext, "medtracker");
            // true means append: the INSERTs go after the schema that was just written.
            DBUtils.createDataDump(database, mDumpPath, true);
        } catch (IOException e) {
            e.printStackTrace();
            return  false;
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return true;
    }

    /**
     * Restore database from dump stored in {@code mDumpPath} into the <i>.bak</i> database
     * and copy it over the default db in the filesystem if succeeded.
     *
     * @return true on success. false on failure
     */
    public boolean restoreFromDump() {
        // read the database version stored with the dump
        int oldVersion;
        try {
            oldVersion = Integer.valueOf(PropertyUtil.getProperty(mDumpPropertyPath, "database_version"));
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
            oldVersion = 0;
        }
        // A missing, unreadable or non-numeric version becomes 0 and then falls back to 26.
        if (oldVersion == 0) {
            oldVersion = DBAdapter.DATABASE_VERSION;
        }
        // try restore, from dump
        File oldBackup = mContext.getDatabasePath("medtracker.bak");
        // Any existing .bak must be gone so that the helper sees a new file and loads the dump in
        // onCreate.
        if (oldBackup.exists()) {
            if (!oldBackup.delete()) {
                new RuntimeException("Cannot remove the database:" + oldBackup.getPath()).printStackTrace();
                return false;
            }
        }
        try {
            // Closed before copying, so the copy reads a finished file.
            DBBackupAdapter.createDatabaseFromDump(mContext, "medtracker.bak", mDumpPath, oldVersion).close();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
        // try set restored database as actual if imported
        try {
            // The live database is overwritten only after the dump has loaded fully into .bak.
            FileUtil.copyFile(new File(mBackupPath), new File(mDatabasePath));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * Creates the dump folder if needed, then writes the bundled R.raw.sql script to path.
     */
    protected void createSchemeDump(String path) throws IOException {
        File dataFolder = new File(path).getParentFile();
        if (dataFolder != null && !dataFolder.exists()) {
            dataFolder.mkdirs();
        }

        File dump = new File(path);
        if (!dump.exists()) {
            dump.createNewFile();
        }

        InputStream sql = mContext.getResources().openRawResource(R.raw.sql);
        try {
            FileUtil.writeStream(sql, path);
        } finally {
            sql.close();
        }
    }
}
