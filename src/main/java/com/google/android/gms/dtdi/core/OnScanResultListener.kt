/*
 * A single-method callback that receives each ScanResult, and it can be written as a lambda.
 */
package com.google.android.gms.dtdi.core

fun interface OnScanResultListener {
    fun onScanResult(result: ScanResult)
}
