package api

import api.client.ApiClients
import api.client.RequestSigner
import app.network.AppApi
import com.google.gson.Gson

// The api.client helpers under the names t/RecordLoader imports.

val clientApi: AppApi
    get() = ApiClients.clientApi

val gson: Gson
    get() = RequestSigner.gson

fun toEncryptedJson(params: Map<String, *>): String = RequestSigner.toEncryptedJson(params)

fun buildSignedPayload(params: Map<String, *>): String = RequestSigner.buildSignedPayload(params)
