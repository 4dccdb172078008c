package com.google.android.gms.internal.dtdi;

/**
 * The clock a {@link com.google.android.gms.dtdi.analytics.CorrelationData} is created with and
 * hands on to the data derived from it.
 */
public final class zzgi {}
