/*
 * Keeps notifications in a SQLite table through a one-shot AsyncTask. execute passes an operation
 * code and an optional argument. doInBackground opens the database, runs that operation and closes
 * the helper, and onPostExecute passes the result to the listener if one is set by then. The
 * private SQLiteOpenHelper creates the table, and the companion holds the table and column names
 * that both the task and the helper use.
 */
package ro.brirerio.app.database.loader

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.AsyncTask

import ro.brirerio.app.database.helpers.DbLoaderInterface
import ro.brirerio.app.model.NotificationModel

/**
 * Runs one operation on the notification table off the main thread:
 * 1 inserts a NotificationModel, 3 marks the notification with the given autoId read,
 * 7 returns all notifications newest first, 10 returns up to 10 unread ones.
 * The listener may be set after execute; the result is delivered on the main thread.
 */
class NotificationItemLoader(context: Context) : AsyncTask<Any, Void, Any>() {

    /**
     * Using applicationContext keeps the helper from holding on to an Activity that may finish
     * before the task does.
     */
    private val dbHelper = NotificationDbHelper(context.applicationContext)
    /**
     * This is read only in onPostExecute, so it can still be set after execute, as long as that
     * happens on the main thread before the result is posted there.
     */
    private var dbLoaderInterface: DbLoaderInterface? = null

    fun setDbLoaderInterface(listener: DbLoaderInterface) {
        dbLoaderInterface = listener
    }

    /**
     * The result depends on the code: op 1 returns the new row id, or -1 if the insert fails; op 3
     * returns the number of rows updated; ops 7 and 10 return a list; any other code returns Unit.
     * Ops 1 and 3 read params[1], so calling them without an argument throws.
     */
    override fun doInBackground(vararg params: Any?): Any {
        val db = dbHelper.writableDatabase
        try {
            // Codes are matched by equality with boxed Ints, so a code passed as a Long or a
            // String falls into else and the result is Unit.
            return when (params[0]) {
                1 -> {
                    val model = params[1] as NotificationModel
                    val values = ContentValues().apply {
                        put(COLUMN_TITLE, model.title)
                        put(COLUMN_MESSAGE, model.message)
                        put(COLUMN_IMAGE, model.image)
                        put(COLUMN_WEB_URL, model.webUrl)
                        put(COLUMN_TYPE, model.type)
                        // The flag is stored as 0 or 1, and getNotifications maps any nonzero
                        // value back to true.
                        put(COLUMN_IS_READ, if (model.isRead) 1 else 0)
                    }
                    // Every column is NOT NULL, so a null field makes the insert fail and return
                    // -1 instead of throwing.
                    db.insert(TABLE_NAME, null, values)
                }
                3 -> {
                    val values = ContentValues().apply { put(COLUMN_IS_READ, 1) }
                    // The autoId is bound as a string argument. An id that matches no row changes
                    // nothing, and the result is 0.
                    db.update(TABLE_NAME, values, "$COLUMN_AUTO_ID = ?", arrayOf(params[1].toString()))
                }
                7 -> getNotifications(db, false)
                10 -> getNotifications(db, true)
                else -> Unit
            }
        } finally {
            // Closing runs in finally, even when an operation throws. The helper is reopened by
            // each new task, and the returned list holds plain values, so closing does not affect
            // it.
            dbHelper.close()
        }
    }

    override fun onPostExecute(result: Any) {
        dbLoaderInterface?.onFinished(result)
    }

    private fun getNotifications(db: SQLiteDatabase, unreadOnly: Boolean): ArrayList<NotificationModel> {
        val notificationList = ArrayList<NotificationModel>()
        val selection = if (unreadOnly) "$COLUMN_IS_READ = ?" else null
        val selectionArgs = if (unreadOnly) arrayOf("0") else null
        val limit = if (unreadOnly) "10" else null
        // Rows are ordered by the autoincrement id, descending, so the newest comes first.
        // Example: with ids 1 to 12 all unread, the unread query with limit 10 returns ids 12 down
        // to 3.
        db.query(TABLE_NAME, null, selection, selectionArgs, null, null, "$COLUMN_AUTO_ID DESC", limit).use { cursor ->
            while (cursor.moveToNext()) {
                val notificationModel = NotificationModel(
                    cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TITLE)),
                    cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_MESSAGE)),
                    cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_IMAGE)),
                    cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_WEB_URL)),
                    cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TYPE)),
                    cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_IS_READ)) != 0
                )
                // autoId is not a constructor argument, so it is set here. Op 3 needs this value
                // to mark the row read.
                notificationModel.autoId = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_AUTO_ID))
                notificationList.add(notificationModel)
            }
        }
        return notificationList
    }

    private class NotificationDbHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {

        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE $TABLE_NAME ($COLUMN_AUTO_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "$COLUMN_TITLE TEXT NOT NULL, $COLUMN_MESSAGE TEXT NOT NULL, $COLUMN_IMAGE TEXT NOT NULL, " +
                    "$COLUMN_WEB_URL TEXT NOT NULL, $COLUMN_TYPE TEXT NOT NULL, $COLUMN_IS_READ INTEGER NOT NULL)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    companion object {
        private const val DATABASE_NAME = "notification.db"
        private const val TABLE_NAME = "notification"
        private const val COLUMN_AUTO_ID = "auto_id"
        private const val COLUMN_TITLE = "title"
        private const val COLUMN_MESSAGE = "message"
        private const val COLUMN_IMAGE = "image"
        private const val COLUMN_WEB_URL = "web_url"
        private const val COLUMN_TYPE = "type"
        private const val COLUMN_IS_READ = "is_read"
    }
}
