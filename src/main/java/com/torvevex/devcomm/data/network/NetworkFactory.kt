/*
 * Single access point that hands out controller interfaces, creating a new implementation bound to
 * the given Context on every call, so callers depend only on the interfaces.
 */
package com.torvevex.devcomm.data.network

import android.content.Context
import com.torvevex.devcomm.data.network.controller.AuthController
import com.torvevex.devcomm.data.network.controller.CalendarController
import com.torvevex.devcomm.data.network.controller.ContactController
import com.torvevex.devcomm.data.network.controller.FirebaseController
import com.torvevex.devcomm.data.network.controller.ProjectController
import com.torvevex.devcomm.data.network.controllerimpl.AuthControllerImpl
import com.torvevex.devcomm.data.network.controllerimpl.CalendarControllerImpl
import com.torvevex.devcomm.data.network.controllerimpl.ContactControllerImpl
import com.torvevex.devcomm.data.network.controllerimpl.FirebaseControllerImpl
import com.torvevex.devcomm.data.network.controllerimpl.ProjectControllerImpl

object NetworkFactory {
    /**
     * There is no caching: each call builds a fresh AuthControllerImpl, so two calls never return
     * the same object.
     */
    fun getAuthController(context: Context): AuthController {
        return AuthControllerImpl(context)
    }

    fun getContactController(context: Context): ContactController {
        return ContactControllerImpl(context)
    }

    fun getProjectController(context: Context): ProjectController {
        return ProjectControllerImpl(context)
    }

    /**
     * Every getter follows this pattern, so changing which implementation class is built here
     * changes it for all code that goes through this factory.
     */
    fun getFirebaseController(context: Context): FirebaseController {
        return FirebaseControllerImpl(context)
    }

    fun getCalendarController(context: Context): CalendarController {
        return CalendarControllerImpl(context)
    }
}
