package com.google.android.gms.internal.dtdi;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Completes the task with true and makes no call on the client. A client that is not a
 * DevicePickerClient makes the cast throw ClassCastException.
 */
public final class SetResultRemoteCall implements RemoteCall {
  @Override
  public final void accept(Object client, Object taskCompletionSource) {
    DevicePickerClient devicePickerClient = (DevicePickerClient) client;
    ((TaskCompletionSource) taskCompletionSource).setResult(true);
  }
}
