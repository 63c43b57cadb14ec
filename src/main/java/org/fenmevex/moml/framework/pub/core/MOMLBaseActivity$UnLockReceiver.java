package org.fenmevex.moml.framework.pub.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * UnlockReceiver(슬립에서 해제했을때 호출되는 리시버)
 */
public class MOMLBaseActivity$UnLockReceiver extends BroadcastReceiver {
  private MOMLBaseActivity activity;

  public MOMLBaseActivity$UnLockReceiver(MOMLBaseActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();

    // Repeats onResume's unlocked branch: clears the leave hint and activates the view. It then
    // unregisters itself, so it acts once per lock.
    if (action.equals(Intent.ACTION_USER_PRESENT)) {
      if (activity.leaveHint) {
        activity.leaveHint = false;
        activity.momlView.userLeaveHint(activity.leaveHint);
      }
      activity.momlView.onActivate(true);

      if (activity.unlockReceiver != null) {
        MOMLBaseActivity.getActivity(activity).unregisterReceiver(activity.unlockReceiver);
        activity.unlockReceiver = null;
      }
    }
  }
}
