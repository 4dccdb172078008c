package com.google.android.gms.internal.dtdi;

import java.util.ArrayList;

/** A repeated field of a channel or session message. */
public final class ProtoFieldList extends ArrayList<Object> {}
