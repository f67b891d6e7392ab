/*
 * Request body: with no annotation, Gson writes the list under the key "expertise", and elements
 * may be null.
 */
package com.torvevex.devcomm.data.network.entity.entity

import com.torvevex.devcomm.data.network.entity.model.ExpertiseModel

data class ExpertiseRequestEntity(
    val expertise: List<ExpertiseModel?>
)
