/*
 * A team member's id and name, Serializable for Java serialization.
 */
package com.torvevex.devcomm.data.firestore.model

import java.io.Serializable

data class DevCommTeamMemberModel(
    val id: Long = 0L,
    val name: String
) : Serializable
