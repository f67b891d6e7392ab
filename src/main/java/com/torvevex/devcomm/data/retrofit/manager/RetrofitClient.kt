/*
 * Exposes API service proxies that all come from one Retrofit instance using the private OkHttp
 * client. Each property getter calls Retrofit.create again, so every read returns a new proxy over
 * the same client.
 */
package com.torvevex.devcomm.data.retrofit.manager

import com.torvevex.devcomm.data.retrofit.services.CalendarService
import com.torvevex.devcomm.data.retrofit.services.ContactService
import com.torvevex.devcomm.data.retrofit.services.DeviceInfoService
import com.torvevex.devcomm.data.retrofit.services.EOMService
import com.torvevex.devcomm.data.retrofit.services.MeetingService
import com.torvevex.devcomm.data.retrofit.services.ProfileService
import com.torvevex.devcomm.data.retrofit.services.TimeOffService

object RetrofitClient {

    /**
     * Read once when the object is first used, which fixes one instance, although the factory
     * getter builds a new Retrofit on each access.
     */
    private val retrofit = RetrofitFactory.privateClient

    private fun <T> createService(serviceClass: Class<T>): T {
        return retrofit.create(serviceClass)
    }

    /**
     * A fresh proxy on every read; callers may keep the result instead of reading this property
     * repeatedly.
     */
    val calendarService: CalendarService
        get() = createService(CalendarService::class.java)

    val eOMService: EOMService
        get() = createService(EOMService::class.java)

    val meetingService: MeetingService
        get() = createService(MeetingService::class.java)

    val contactService: ContactService
        get() = createService(ContactService::class.java)

    val timeOffService: TimeOffService
        get() = createService(TimeOffService::class.java)

    val deviceInfoService: DeviceInfoService
        get() = createService(DeviceInfoService::class.java)

    val profileService: ProfileService
        get() = createService(ProfileService::class.java)

    // Callers also ask for these services by call; the JVM names keep clear of the getters.
    @JvmName("eOMServiceOf")
    fun getEOMService(): EOMService = eOMService

    @JvmName("timeOffServiceOf")
    fun getTimeOffService(): TimeOffService = timeOffService

    @JvmName("contactServiceOf")
    fun getContactService(): ContactService = contactService

    /**
     * Like the other get functions, this delegates to the property and also returns a new proxy.
     */
    @JvmName("profileServiceOf")
    fun getProfileService(): ProfileService = profileService
}
