package com.torvevex.devcomm.data.database

import android.content.Context
import com.torvevex.devcomm.data.database.repo.AlbumRepo
import com.torvevex.devcomm.data.database.repo.CalendarEventRepo
import com.torvevex.devcomm.data.database.repo.CalendarRepo
import com.torvevex.devcomm.data.database.repo.ContactRepo
import com.torvevex.devcomm.data.database.repo.DevTrackerEventRepo
import com.torvevex.devcomm.data.database.repo.FCMNotificationRepo
import com.torvevex.devcomm.data.database.repo.MeetingRepo
import com.torvevex.devcomm.data.database.repo.NotificationRepo
import com.torvevex.devcomm.data.database.repo.ProjectRepo
import com.torvevex.devcomm.data.database.repo.TimeCardRepo
import com.torvevex.devcomm.data.database.repoimpl.AlbumRepoImpl
import com.torvevex.devcomm.data.database.repoimpl.CalendarEventRepoImpl
import com.torvevex.devcomm.data.database.repoimpl.CalendarRepoImpl
import com.torvevex.devcomm.data.database.repoimpl.ContactRepoImpl
import com.torvevex.devcomm.data.database.repoimpl.DevTrackerEventRepoImpl
import com.torvevex.devcomm.data.database.repoimpl.FCMNotificationRepoImpl
import com.torvevex.devcomm.data.database.repoimpl.MeetingRepoImpl
import com.torvevex.devcomm.data.database.repoimpl.NotificationRepoImpl
import com.torvevex.devcomm.data.database.repoimpl.ProjectRepoImpl
import com.torvevex.devcomm.data.database.repoimpl.TimeCardRepoImpl

/**
 * Factory class for creating and providing various repository instances.
 * This factory is responsible for creating instances of different repository
 * implementations using the provided context.
 */
object RepositoryFactory {

    /**
     * Provides an instance of [ContactRepo] implementation.
     * @param context The context used to initialize the repository.
     * @return An instance of [ContactRepo] implementation.
     */
    fun getContactRepository(context: Context): ContactRepo {
        // Nothing here is cached: every call builds a fresh ContactRepoImpl from the given
        // context. Callers that use a repository repeatedly should keep the returned object rather
        // than call again.
        return ContactRepoImpl(context)
    }

    /**
     * Provides an instance of [ProjectRepo] implementation.
     * @param context The context used to initialize the repository.
     * @return An instance of [ProjectRepo] implementation.
     */
    fun getProjectRepository(context: Context): ProjectRepo {
        // New ProjectRepoImpl on every call, like the other getters in this factory.
        return ProjectRepoImpl(context)
    }

    /**
     * Provides an instance of [TimeCardRepo] implementation.
     * @param context The context used to initialize the repository.
     * @return An instance of [TimeCardRepo] implementation.
     */
    fun getTimeCardRepository(context: Context): TimeCardRepo {
        // Each call returns a separate TimeCardRepoImpl; two callers never share the same
        // instance.
        return TimeCardRepoImpl(context)
    }

    /**
     * Provides an instance of [NotificationRepo] implementation.
     * @param context The context used to initialize the repository.
     * @return An instance of [NotificationRepo] implementation.
     */
    fun getNotificationRepository(context: Context): NotificationRepo {
        // Fresh NotificationRepoImpl per call, built from the passed context.
        return NotificationRepoImpl(context)
    }

    /**
     * Provides an instance of [FCMNotificationRepo] implementation.
     * @param context The context used to initialize the repository.
     * @return An instance of [FCMNotificationRepo] implementation.
     */
    fun getFCMNotificationRepository(context: Context): FCMNotificationRepo {
        // Fresh FCMNotificationRepoImpl per call.
        return FCMNotificationRepoImpl(context)
    }

    /**
     * Provides an instance of [MeetingRepo] implementation.
     * @param context The context used to initialize the repository.
     * @return An instance of [MeetingRepo] implementation.
     */
    fun getMeetingRepository(context: Context): MeetingRepo {
        // Fresh MeetingRepoImpl per call.
        return MeetingRepoImpl(context)
    }

    /**
     * Provides an instance of [DevTrackerEventRepo] implementation.
     * @param context The context used to initialize the repository.
     * @return An instance of [DevTrackerEventRepo] implementation.
     */
    fun getDevTracerEventRepository(context: Context): DevTrackerEventRepo {
        // Fresh DevTrackerEventRepoImpl per call, despite the method name spelling.
        return DevTrackerEventRepoImpl(context)
    }

    /**
     * Provides an instance of [AlbumRepo] implementation.
     * @param context The context used to initialize the repository.
     * @return An instance of [AlbumRepo] implementation.
     */
    fun getAlbumRepository(context: Context): AlbumRepo {
        // Fresh AlbumRepoImpl per call.
        return AlbumRepoImpl(context)
    }

    /**
     * Provides an instance of [CalendarRepo] implementation.
     * @param context The context used to initialize the repository.
     * @return An instance of [CalendarRepo] implementation.
     */
    fun getCalendarRepository(context: Context): CalendarRepo {
        // Fresh CalendarRepoImpl per call; the calendar tables it reads exist only from schema
        // version 9 on.
        return CalendarRepoImpl(context)
    }

    /**
     * Provides an instance of [CalendarEventRepo] implementation.
     * @param context The context used to initialize the repository.
     * @return An instance of [CalendarEventRepo] implementation.
     */
    fun getCalendarEventRepo(context: Context): CalendarEventRepo {
        // Fresh CalendarEventRepoImpl per call.
        return CalendarEventRepoImpl(context)
    }

}
