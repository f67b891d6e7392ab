/*
 * Gson model for the devcomm_team list, left empty when the key is absent.
 */
package com.torvevex.devcomm.data.firestore.model

import com.google.gson.annotations.SerializedName

class DevCommTeamListConfig {
    @SerializedName("devcomm_team")
    val devCommTeam: List<DevCommTeamMemberModel> = emptyList()
}
