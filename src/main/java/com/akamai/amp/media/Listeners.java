package com.akamai.amp.media;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A listener list that may be changed by a listener while it is being notified.
 */
public class Listeners<T> extends CopyOnWriteArrayList<T> {
}
