/*
 * Gson model whose word limit defaults to 5 and next-in-chain flag to false when keys are absent.
 */
package com.torvevex.devcomm.data.firestore.model

import com.google.gson.annotations.SerializedName

data class WodConfig(
    @SerializedName("word_limit")
    val wordLimit: Int = 5,
    @SerializedName("next_in_chain_enabled")
    val isNextInChainEnabled: Boolean = false
)
