package com.google.android.gms.internal.dtdi;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Completes the task with true and makes no call on the client.
 */
public final class SetResultRemoteCall
    implements RemoteCall<DevicePickerClient, TaskCompletionSource<Boolean>> {
  @Override
  public final void accept(DevicePickerClient client, TaskCompletionSource<Boolean> taskCompletionSource) {
    taskCompletionSource.setResult(true);
  }
}
