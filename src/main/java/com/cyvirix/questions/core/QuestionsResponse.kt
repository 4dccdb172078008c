/*
 * Reply of the questions endpoint. Gson maps each SerializedName key to a field, and every field
 * is nullable, so absent keys stay null.
 */
package com.cyvirix.questions.core

import com.google.gson.annotations.SerializedName

data class QuestionsResponse(
    @SerializedName("Arbolado") val arbolado: Boolean? = null,
    @SerializedName("form_id") val formId: Int? = null,
    @SerializedName("form_title") val formTitle: String? = null,
    @SerializedName("left_forms_to_answer") val leftFormsToAnswer: Int? = null,
    @SerializedName("url") val url: String? = null
)
