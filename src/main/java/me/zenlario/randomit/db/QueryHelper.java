package me.zenlario.randomit.db;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

/**
 * Builds and runs CREATE TABLE statements from the column, foreign key and primary key arrays
 * that Database declares.
 */
public class QueryHelper {

    private SQLiteDatabase db;

    public QueryHelper(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * @param cols each entry is {name, type and constraints}
     */
    public void createTable(String name, String[][] cols) {
        createTable(name, cols, null, null);
    }

    /**
     * @param foreignKeys each entry is {column, parent table, parent column, action}
     */
    public void createTable(String name, String[][] cols, String[][] foreignKeys) {
        createTable(name, cols, foreignKeys, null);
    }

    /**
     * @param primaryKey the columns of a composite primary key
     */
    public void createTable(String name, String[][] cols, String[][] foreignKeys, String[] primaryKey) {
        // Names, types and actions go into the SQL text unquoted, exactly as given.
        StringBuilder sql = new StringBuilder("CREATE TABLE " + name + " (");
        for (int i = 0; i < cols.length; ++i) {
            // The first column takes no leading comma, e.g. {{"id", "INTEGER"}, {"nom", "TEXT"}}
            // gives "id INTEGER, nom TEXT".
            sql.append(i == 0 ? "" : ", ").append(cols[i][0]).append(' ').append(cols[i][1]);
        }
        // The key clause comes after every column, as SQLite wants table constraints after the
        // column definitions.
        if (primaryKey != null) {
            sql.append(", PRIMARY KEY (").append(TextUtils.join(", ", primaryKey)).append(')');
        }
        if (foreignKeys != null) {
            for (String[] fk : foreignKeys) {
                // fk[3] is appended as it is, e.g. "ON DELETE CASCADE".
                sql.append(", FOREIGN KEY (").append(fk[0]).append(") REFERENCES ").append(fk[1])
                        .append('(').append(fk[2]).append(") ").append(fk[3]);
            }
        }
        // execSQL throws SQLException when the statement is invalid or the table already exists.
        db.execSQL(sql.append(')').toString());
    }
}
