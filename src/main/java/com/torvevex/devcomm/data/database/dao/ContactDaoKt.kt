@file:JvmName("ContactDaoKt")

package com.torvevex.devcomm.data.database.dao

/**
 * Contact.roleId values read by the isManager query in ContactDao.
 */
const val ADMIN=1
const val TEAM_MANAGER_DEVELOPER=3
const val BARODA_NETWORK_ADMIN=20
const val BARODA_BUSINESS_DEVELOPMENT_MANAGER=21
const val TEAM_MANAGER_QA=18
const val PROJECT_MANAGER=14
const val TEAM_MANAGER_DESIGNER=13
const val ASS_PROJECT_MANAGER=30
