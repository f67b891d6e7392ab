/*
 * Defines the app's Room database: its entity tables, schema version 11, its DAOs and how older
 * database files are upgraded. getInstance builds it once under a lock and caches it in a volatile
 * field, so callers share one object until destroyInstance clears it. Upgrades from versions 8, 9
 * and 10 run Migration objects that call upgradeDBv9, upgradeDBv10 and upgradeDBv11 in version
 * order.
 */
package com.torvevex.devcomm.data.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.torvevex.devcomm.data.database.dao.AlbumDao
import com.torvevex.devcomm.data.database.dao.CalendarDao
import com.torvevex.devcomm.data.database.dao.CalendarEventDao
import com.torvevex.devcomm.data.database.dao.ContactDao
import com.torvevex.devcomm.data.database.dao.DevTrackerEventDao
import com.torvevex.devcomm.data.database.dao.FCMNotificationDao
import com.torvevex.devcomm.data.database.converter.MeetingMemberStatusConverter
import com.torvevex.devcomm.data.database.dao.MeetingDao
import com.torvevex.devcomm.data.database.dao.MeetingDao_Impl
import com.torvevex.devcomm.data.database.dao.MeetingMemberDao
import com.torvevex.devcomm.data.database.dao.NotificationDao
import com.torvevex.devcomm.data.database.dao.ProjectDao
import com.torvevex.devcomm.data.database.dao.TimeCardDao
import com.torvevex.devcomm.data.database.dao.TimeCardDao_Impl
import com.torvevex.devcomm.data.database.entity.Album
import com.torvevex.devcomm.data.database.entity.CalendarEvent
import com.torvevex.devcomm.data.database.entity.Contact
import com.torvevex.devcomm.data.database.entity.DevTrackerEvent
import com.torvevex.devcomm.data.database.entity.FCMNotification
import com.torvevex.devcomm.data.database.entity.GoogleCalendar
import com.torvevex.devcomm.data.database.entity.Meeting
import com.torvevex.devcomm.data.database.entity.MeetingMember
import com.torvevex.devcomm.data.database.entity.NotificationEntity
import com.torvevex.devcomm.data.database.entity.Project
import com.torvevex.devcomm.data.database.entity.TimeCard

/**
 * Raising version needs a migration chain from each older version to the new number, or the
 * fallback wipes the data; exportSchema false means Room writes no schema file.
 */
@Database(
    entities = [TimeCard::class, NotificationEntity::class, FCMNotification::class, Contact::class, Project::class, DevTrackerEvent::class,
        Meeting::class, MeetingMember::class, GoogleCalendar::class, CalendarEvent::class,
        Album::class],
    version = 11,
    exportSchema = false
)
/**
 * Lets Room read and write MeetingMemberStatus fields as their enum name strings through the
 * converter class.
 */
@TypeConverters(MeetingMemberStatusConverter::class)
abstract class AppDatabase : RoomDatabase() {

    // The given TimeCardDao_Impl and MeetingDao_Impl are built by hand, not by Room.
    fun timeCardDao(): TimeCardDao = TimeCardDao_Impl(this)
    abstract fun notificationDao(): NotificationDao
    abstract fun fcmNotificationDao(): FCMNotificationDao
    abstract fun contactDao(): ContactDao
    abstract fun projectDao(): ProjectDao
    abstract fun devTrackerEventDao(): DevTrackerEventDao
    /**
     * Each call constructs a new MeetingDao_Impl bound to this database, as timeCardDao does for
     * TimeCardDao_Impl.
     */
    fun meetingDAO(): MeetingDao = MeetingDao_Impl(this)
    abstract fun meetingMemberDao(): MeetingMemberDao
    abstract fun albumDao(): AlbumDao
    abstract fun calendarDao(): CalendarDao
    abstract fun calendarEventDao(): CalendarEventDao


    companion object {
        /**
         * Volatile makes the building thread's write visible to threads that read INSTANCE outside
         * the lock.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase? {
            // The unlocked check skips locking once the database is built; the recheck inside the
            // lock stops two threads that both saw null from each building a database. INSTANCE is
            // read again on return.
            INSTANCE ?: synchronized(AppDatabase::class) {

                // allowMainThreadQueries stops Room from throwing on main-thread DAO calls;
                // fallbackToDestructiveMigration drops and recreates every table when no
                // registered chain leads to 11, such as from version 7.
                if (INSTANCE == null) INSTANCE = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "devcomm.db"
                )
                    .allowMainThreadQueries()

                    .addMigrations(
                        MIGRATION_8_9,
                        MIGRATION_9_10,
                        MIGRATION_10_11,
                        MIGRATION_8_10,
                        MIGRATION_8_11,
                        MIGRATION_9_11
                    )
                    .fallbackToDestructiveMigration()
                    .build()

            }
            return INSTANCE
        }

        /**
         * Only clears the reference, so the next getInstance call builds a new database object.
         */
        fun destroyInstance() {
            INSTANCE = null
        }

        /**
         * Room takes the migration that reaches furthest toward the target from the current
         * version, so a version 8 file going to 11 runs MIGRATION_8_11 alone, and 8 to 10 runs
         * MIGRATION_8_10.
         */
        private val MIGRATION_8_9: Migration = object : Migration(8, 9) {
            override fun migrate(database: SupportSQLiteDatabase) {
                upgradeDBv9(database)
            }
        }

        private val MIGRATION_9_10: Migration = object : Migration(9, 10) {
            override fun migrate(database: SupportSQLiteDatabase) {
                upgradeDBv10(database)
            }
        }

        private val MIGRATION_10_11: Migration = object : Migration(10, 11) {
            override fun migrate(database: SupportSQLiteDatabase) {
                upgradeDBv11(database)
            }
        }

        /**
         * Calls the single-step helpers in order, so the jump leaves the same schema as chaining 8
         * to 9 and then 9 to 10.
         */
        private val MIGRATION_8_10: Migration = object : Migration(8, 10) {
            override fun migrate(database: SupportSQLiteDatabase) {
                upgradeDBv9(database)
                upgradeDBv10(database)
            }
        }

        private val MIGRATION_8_11: Migration = object : Migration(8, 11) {
            override fun migrate(database: SupportSQLiteDatabase) {
                upgradeDBv9(database)
                upgradeDBv10(database)
                upgradeDBv11(database)
            }
        }

        private val MIGRATION_9_11: Migration = object : Migration(9, 11) {
            override fun migrate(database: SupportSQLiteDatabase) {
                upgradeDBv10(database)
                upgradeDBv11(database)
            }
        }

        /**
         * IF NOT EXISTS avoids an error when a table is already there; the columns, types and NOT
         * NULL flags must match the CalendarEvent and GoogleCalendar entities, or Room's
         * post-migration check fails.
         */
        private fun upgradeDBv9(database: SupportSQLiteDatabase) {

            // create table Calendar Event
            database.execSQL("CREATE TABLE IF NOT EXISTS `CalendarEvent` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    " `calendarId` TEXT NOT NULL, " +
                    "`eventId` TEXT NOT NULL, " +
                    "`created` INTEGER NOT NULL," +
                    " `summary` TEXT, `endtime` INTEGER NOT NULL, `description` TEXT)");

            // create table for google calendar
            database.execSQL("CREATE TABLE IF NOT EXISTS `GoogleCalendar` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    " `calendarId` TEXT NOT NULL, " +
                    "`summary` TEXT NOT NULL, " +
                    "`backgroundColor` TEXT NOT NULL, " +
                    "`isChecked` INTEGER NOT NULL)");

        }

        /**
         * Adds three nullable emergency columns to Contact, and existing rows get NULL in each.
         */
        private fun upgradeDBv10(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE `Contact` ADD COLUMN `emergency_name` TEXT");
            database.execSQL("ALTER TABLE `Contact` ADD COLUMN `emergency_relation` TEXT");
            database.execSQL("ALTER TABLE `Contact` ADD COLUMN `emergency_phone` TEXT");

        }

        private fun upgradeDBv11(database: SupportSQLiteDatabase) {
            // INT gets integer affinity in SQLite; the new columns are nullable, so old Contact
            // rows hold NULL until they are written.
            database.execSQL("ALTER TABLE `Contact` ADD COLUMN `employee_type` INT");
            database.execSQL("ALTER TABLE `Contact` ADD COLUMN `daily_work_hours` TEXT");
            database.execSQL("ALTER TABLE `Contact` ADD COLUMN `expertise_last_update` TEXT");

        }
    }
}
