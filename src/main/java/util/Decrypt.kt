package util

import app.util.CryptoUtils

fun String?.decrypt(): String? = CryptoUtils.decrypt(this)
