/*
 * Round-trips each core type through an android.os.Parcel and its CREATOR. It checks that
 * equality, nested objects and null fields survive, and that extras and bundle entries are read
 * back.
 */
package com.google.android.gms.dtdi.core

import android.os.Binder
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParcelablesTest {
    /**
     * Writes the value and rewinds the parcel to position 0, because reading without the rewind
     * would start at the end. It then reads the value through the creator and recycles the parcel
     * after the read.
     */
    private fun <T : Parcelable> roundTrip(value: T, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        return creator.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun parcelablesWriteAndReadBackThroughTheirCreators() {
        val token = Binder()
        // Uses concrete analytics fields with a null last field, so a nullable field must also
        // survive.
        val analyticsInfo = AnalyticsInfo(42L, byteArrayOf(1, 2), byteArrayOf(3), true, null)
        // The device's scope nests a role scope and a package scope, so its round trip also covers
        // nested parcelables.
        val scope = RemoteAppScope(AndroidRoleScope(AndroidRoleScopes.UNKNOWN), AndroidPackageScope("com.example"))
        val device = SelectedDevice(token, "Sala", scope)

        assertEquals(analyticsInfo, roundTrip(analyticsInfo, AnalyticsInfo.CREATOR))
        assertEquals(device, roundTrip(device, SelectedDevice.CREATOR))
        // A channel written with the raw type 1 must read back equal to one built with
        // OUTGOING_CHANNEL.
        assertEquals(ChannelInfo("marcador", ChannelInfo.OUTGOING_CHANNEL), roundTrip(ChannelInfo("marcador", 1), ChannelInfo.CREATOR))
        assertEquals(TokenWrapper(token), roundTrip(TokenWrapper(token), TokenWrapper.CREATOR))
        assertEquals(DeviceBrandFilter(listOf("Acme"), null), roundTrip(DeviceBrandFilter(listOf("Acme"), null), DeviceBrandFilter.CREATOR))
        assertEquals(true, roundTrip(ApiAvailability(true), ApiAvailability.CREATOR).isCrossDeviceSdkAvailable)

        // A result holding a list of devices plus analytics info must return both intact.
        val result = roundTrip(GetDevicesResult(listOf(device), analyticsInfo), GetDevicesResult.CREATOR)
        assertEquals(listOf(device), result.devices)
        assertEquals(analyticsInfo, result.analyticsInfo)

        val wakeUp = roundTrip(
            WakeUpRequest("abrir", listOf(Extra("minuto", ExtraType.TYPE_INT, intExtra = 90)), "partido"), WakeUpRequest.CREATOR
        )
        assertEquals(listOf("abrir", "partido"), listOf(wakeUp.action, wakeUp.reason))
        assertEquals(90, wakeUp.extras.single().intExtra)
        assertNull(wakeUp.extras.single().stringExtra)
        assertNull(wakeUp.scopes)

        val remote = roundTrip(RemoteDevice(token, "Sala", null, "d1", listOf(1, 2)), RemoteDevice.CREATOR)
        // assertSame expects the very same Binder object back, not an equal copy.
        assertSame(token, remote.token)
        assertEquals(listOf(1, 2), remote.capabilities)
        // The device nested inside a ScanResult must keep its name through a second round trip.
        assertEquals("Sala", roundTrip(ScanResult(listOf(remote)), ScanResult.CREATOR).remoteDevices.single().deviceName)

        // The bundle stores 1 under the string key "7"; after the round trip, zza with the int 7
        // must return 1. A cookie bucket passed as null reads back null.
        val configuration = roundTrip(PackageConfiguration(Bundle().apply { putInt("7", 1) }, false, null), PackageConfiguration.CREATOR)
        assertEquals(1, configuration.zza(7))
        assertNull(configuration.getCookieBucketId())
    }
}
