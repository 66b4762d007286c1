/*
 * Stores pie chart records in one SQLite table, where a record is found by the pair of user id and
 * chart id. Each query method opens the database through the helper, runs its statement, and
 * closes both cursor and database in a finally block. savePieChartItem looks for an existing row
 * and then either updates it or inserts a new one. The two read methods turn rows into objects
 * through getPieChartItemFromCursor, and getNextPieChartItemID works out the next numeric chart id
 * for a user. Exceptions are caught and turned into false, null, "0" or a partial list.
 */
package com.lordavan.piechart.maker.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lordavan.piechart.maker.utils.Tools;

import java.util.ArrayList;

/**
 * Database classes for Pie Chart Maker.
 */

public class DatabaseHandler extends SQLiteOpenHelper {


    private static final String DATABASE_NAME 		= "DATABASE_PIECHART_MAKER";
    /**
     * SQLiteOpenHelper calls onUpgrade when this number is raised, and onUpgrade is empty, so a
     * higher version leaves the existing table unchanged.
     */
    private static final int DATABASE_VERSION 		= 1;

    private static final String TABLE_PIE_CHARTS 	= "table_pie_charts";


    /**
     * Column order matters: getPieChartItemFromCursor reads idUser through thumb by position, as
     * indexes 1 to 8, after id at index 0. Every other column is TEXT, so numeric ordering of
     * idPieChart needs an explicit cast.
     */
    String CREATE_TABLE_PIE_CHARTS = "CREATE TABLE " + TABLE_PIE_CHARTS + "( "
            + "id" + " INTEGER PRIMARY KEY, "
            + "idUser" + " TEXT, "
            + "idPieChart" + " TEXT, "
            + "creationDate" + " TEXT, "
            + "modificationDate" + " TEXT, "
            + "title" + " TEXT, "
            + "showPercentage" + " TEXT, "
            + "json" + " TEXT, "
            + "thumb" + " TEXT) ";



    public DatabaseHandler(Context context) {
        // The helper only opens or creates the database file on the first getReadableDatabase or
        // getWritableDatabase call. onCreate runs once, when the file does not exist yet.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(CREATE_TABLE_PIE_CHARTS);

    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }





    /**
     * Function to create if not exist or update if exist, one row in the specified table
     *
     * @param pieChartItem
     *
     * @return boolean whether the operation was successful
     */
    public boolean savePieChartItem(PieChartItem pieChartItem) {
        // Works as an upsert. A SELECT on the id pair decides between update and insert, because
        // the table has no unique constraint to do it.
        SQLiteDatabase db = this.getWritableDatabase();

        boolean isSaved = false;

        Cursor cursor = null;


        try {

            String where = "idUser" + " = ? " +
                    " " + "AND" + " " + "idPieChart" + " = ? ";

            String[] whereArgs = {String.valueOf(pieChartItem.getIdUser()), String.valueOf(pieChartItem.getIdPieChart())};

            String selectQuery = "SELECT * FROM "+ TABLE_PIE_CHARTS +" WHERE "+ where;

            cursor = db.rawQuery(selectQuery, whereArgs);

            // Both timestamps come from Tools.getDate. The update branch writes only
            // modificationDate, so an existing row keeps its creationDate.
            String creationDate = Tools.getDate();
            String modificationDate = Tools.getDate();

            if(cursor != null) {

                // With no uniqueness on the id pair, the update changes every row that matches.
                // rowsUpdated can therefore be above 1, and any positive count means success.
                if (cursor.getCount() > 0) {
                    ContentValues cv = new ContentValues();

                    cv.put("modificationDate", modificationDate);
                    cv.put("title", pieChartItem.getTitle());
                    cv.put("showPercentage", pieChartItem.getShowPercentage());
                    cv.put("json", pieChartItem.getJson());
                    cv.put("thumb", pieChartItem.getThumb());

                    // Reuses the same where clause and arguments as the SELECT, so the rows
                    // updated are the ones that were counted.
                    int rowsUpdated = db.update(TABLE_PIE_CHARTS, cv, where, whereArgs);

                    if(rowsUpdated > 0)
                        isSaved = true;

                } else {
                    ContentValues cv = new ContentValues();

                    cv.put("idUser", pieChartItem.getIdUser());
                    cv.put("idPieChart", pieChartItem.getIdPieChart());
                    cv.put("creationDate", creationDate);
                    cv.put("modificationDate", modificationDate);
                    cv.put("title", pieChartItem.getTitle());
                    cv.put("showPercentage", pieChartItem.getShowPercentage());
                    cv.put("json", pieChartItem.getJson());
                    cv.put("thumb", pieChartItem.getThumb());

                    // insert returns -1 on failure, and rowids start at 1. A check for a value
                    // above zero therefore separates success from failure.
                    long _id = db.insert(TABLE_PIE_CHARTS, null, cv);

                    if(_id > 0)
                        isSaved = true;
                }
            }
        } catch (Exception e) {
            // A failure at any step reports false. The finally block still closes the cursor and
            // the database.
            isSaved = false;
        } finally {
            if(cursor != null) {
                cursor.close();
            }

            // Closing the database after each call means the next call reopens it through the
            // helper.
            db.close();
        }

        return isSaved;
    }





    /**
     * Function to get a list with all pie charts by User ID
     *
     * @param idUser
     *
     * @return ArrayList<PieChartItem>
     */
    public ArrayList<PieChartItem> getPieChartItems(String idUser) {

        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<PieChartItem> pieChartItems = new ArrayList<PieChartItem>();

        Cursor cursor = null;

        try {


            // modificationDate is a TEXT column, so the DESC order compares strings.
            String selectQuery = "SELECT * FROM "+ TABLE_PIE_CHARTS +" WHERE "+ "idUser" + " = ? ORDER BY modificationDate DESC";

            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(idUser)});


            if(cursor != null) {

                // An empty result skips the loop and returns an empty list, not null.
                if(cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            // getPieChartItemFromCursor returns null when a row cannot be read,
                            // and that null is still added to the list.
                            PieChartItem item = getPieChartItemFromCursor(cursor);
                            pieChartItems.add(item);

                        } while (cursor.moveToNext());
                    }
                }

            }
        } catch (Exception e) {
            // Items read so far are returned
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            db.close();
        }

        return pieChartItems;
    }







    /**
     * Function to get info of a pie chart by idPieChart
     *
     * @param idUser
     * @param idPieChart
     *
     * @return PieChartItem having idUser and idPieChart matched
     */
    public PieChartItem getPieChartItem(String idUser, String idPieChart) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        PieChartItem item = null;

        try {


            String selectQuery = "SELECT * FROM "+ TABLE_PIE_CHARTS +
                    " WHERE "+ "idUser" + " = ? " +
                    " " + "AND" + " " + "idPieChart" + " = ? ";

            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(idUser), String.valueOf(idPieChart)});


            if(cursor != null) {

                // Only the first matching row is mapped, even when duplicates of the id pair
                // exist.
                if(cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        item = getPieChartItemFromCursor(cursor);
                    }
                }

            }
        } catch (Exception e) {
            // Any exception makes the method return null, the same result as when no row matches.
            item = null;
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            db.close();
        }

        return item;
    }





    /**
     * Function to get the next pie chart ID by User ID
     *
     * @param idUser
     *
     * @return String next ID, "1" if the user has no pie charts, "0" on failure
     */
    public String getNextPieChartItemID(String idUser){

        String rank = "0";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;


        try {

            // The cast gives numeric order, so "10" comes before "9" under DESC. LIMIT 1 keeps
            // only the largest id. Example: ids "2", "9" and "10" give "10", and the method
            // returns "11".
            String selectQuery = "SELECT idPieChart FROM "+ TABLE_PIE_CHARTS +" WHERE "+ "idUser" + " = ? order by cast(idPieChart as integer) desc limit 1 ";

            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(idUser)});

            if(cursor != null) {
                if(cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {

                            // Because of LIMIT 1 the loop runs at most once. A value that
                            // Integer.parseInt cannot read throws, and the catch sets the result
                            // to "0".
                            rank = String.valueOf(Integer.parseInt(Tools.getValue(cursor.getString(0))) + 1);

                        } while (cursor.moveToNext());
                    }

                }else{
                    // A user with no rows starts at "1". The finally block still runs before this
                    // return takes effect.
                    return "1";
                }

            }

            return rank;

        } catch (Exception e) {
            rank = "0";
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            db.close();
        }

        return rank;
    }





    /**
     * Function to delete a pie chart item from database.
     *
     * @param idUser
     * @param idPieChart
     * @return boolean whether the operation was successful
     */
    public boolean deletePieChartItem (String idUser, String idPieChart){

        SQLiteDatabase db = this.getWritableDatabase();

        boolean isDeleted = false;
        Cursor cursor = null;


        try {

            // The "? " before the empty string keeps a space ahead of AND, so the clause reads
            // "idUser = ? AND idPieChart = ? ".
            String where = "idUser" + " = ? " +
                    "" + "AND" + " " + "idPieChart" + " = ? ";

            String[] whereArgs = {String.valueOf(idUser), String.valueOf(idPieChart)};

            String selectQuery = "SELECT * FROM "+ TABLE_PIE_CHARTS +" WHERE "+ where;
            cursor = db.rawQuery(selectQuery, whereArgs);

            // delete runs only when the SELECT finds rows. If no row matches, the method returns
            // true without deleting.
            if (cursor != null && cursor.getCount() > 0) {

                int rowsDeleted = db.delete(TABLE_PIE_CHARTS, where, whereArgs);

                if(rowsDeleted > 0) {
                    isDeleted = true;
                }

            } else {
                // Nothing to delete counts as success
                isDeleted = true;
            }
        } catch (Exception e) {
            // An exception from the query or the delete reports false, while the finally block
            // still closes the cursor and database.
            isDeleted = false;
        } finally {
            if(cursor != null) {
                cursor.close();
            }

            db.close();
        }

        return isDeleted;
    }








    /**
     * Function to get a object Pie chart from database row.
     *
     * @param cursor
     *
     * @return PieChartItem, or null if the row could not be read
     */
    public PieChartItem getPieChartItemFromCursor(Cursor cursor) {

        // Reads the row the cursor points at and does not move the cursor, so the loop in
        // getPieChartItems keeps control of the position.
        PieChartItem pieChartItem = null;

        try {

            pieChartItem = new PieChartItem();


            // Reads by fixed index, which follows the column order of CREATE_TABLE_PIE_CHARTS.
            // Every value goes through Tools.getValue before it is set.
            pieChartItem.setIdUser(Tools.getValue(cursor.getString(1)));
            pieChartItem.setIdPieChart(Tools.getValue(cursor.getString(2)));
            pieChartItem.setCreationDate(Tools.getValue(cursor.getString(3)));
            pieChartItem.setModificationDate(Tools.getValue(cursor.getString(4)));
            pieChartItem.setTitle(Tools.getValue(cursor.getString(5)));
            pieChartItem.setShowPercentage(Tools.getValue(cursor.getString(6)));
            pieChartItem.setJson(Tools.getValue(cursor.getString(7)));
            pieChartItem.setThumb(Tools.getValue(cursor.getString(8)));

            return pieChartItem;

        } catch (Exception e) {
            // An exception from reading any column discards the partly filled item and returns
            // null.
            return null;
        }
    }




}
