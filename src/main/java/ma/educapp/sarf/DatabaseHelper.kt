package ma.educapp.sarf

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import java.io.File

/**
 * The verb database, bundled in the assets and copied once into the app's database folder. The context is
 * touched only from the calls on, as the helper is built before the activity has one.
 */
class DatabaseHelper(private val context: Context) {
    private lateinit var database: SQLiteDatabase

    private fun databaseFile(): File = context.getDatabasePath(DB_NAME)

    fun checkDatabase(): Boolean = databaseFile().exists()

    fun checkAndCopy() {
        if (checkDatabase()) return
        val file = databaseFile()
        file.parentFile?.mkdirs()
        // Written beside the database and renamed once whole, so a failed copy never passes checkDatabase.
        val partial = File(file.path + ".part")
        context.assets.open(DB_NAME).use { input ->
            partial.outputStream().use { input.copyTo(it) }
        }
        partial.renameTo(file)
    }

    fun openDataBase() {
        database = SQLiteDatabase.openDatabase(databaseFile().path, null, SQLiteDatabase.OPEN_READONLY)
    }

    fun query(sql: String): Cursor = database.rawQuery(sql, null)

    companion object {
        private const val DB_NAME = "sarf.db"
    }
}
