package com.google.android.gms.dtdi.core

import android.os.IBinder

/** Receives the payloads that arrive on a channel registered with registerPayloadReceiver. */
interface OnPayloadReceivedCallback {
  /** A payload arrived on [channelName] from the device [token] stands for. */
  fun onPayloadReceived(channelName: String, token: IBinder, payload: ByteArray)

  /** The connection on [channelName] was closed. */
  fun onConnectionClosed(channelName: String?)
}
