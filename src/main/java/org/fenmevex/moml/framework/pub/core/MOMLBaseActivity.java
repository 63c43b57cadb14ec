/*
 * Wraps the lifecycle calls of an Activity that delegates to it: each method calls the matching
 * super method through the proxy and adds MOML work around a single, lazily created MOMLView
 * registered with MOMLContextManager. On pause, the view is deactivated, the context lifecycle is
 * paused and registered callbacks are notified. On resume, the view is reactivated at once unless
 * the keyguard is up; in that case an UnLockReceiver reactivates it once the user unlocks. The
 * back key may open a quit dialog. Results from startActivityForResult go to a one-shot handler
 * before the proxy sees them.
 */
package org.fenmevex.moml.framework.pub.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.fenmevex.moml.core.framework.Logger;
import org.fenmevex.moml.core.framework.MomlContextLifecycle;
import org.fenmevex.moml.core.framework.QuitDialogListener;

/**
 * 프록시 Activity의 생명주기 처리를 대신 구현하는 클래스이다.
 */
public class MOMLBaseActivity {

  /**
   * Raw list of ActivityLifecycleCallbacks guarded by its own monitor; dispatch iterates a copy,
   * so callbacks can register or unregister while being notified.
   */
  private ArrayList lifecycleCallbacks;
  /**
   * Null until getMomlView or setMomlView runs; while it is null, pause and resume only call
   * super.
   */
  MOMLView momlView;
  private Activity activity;
  private IMOMLBaseActivityProxy proxy;

  /**
   * Non-null only while registered; onPause, onResume and the receiver itself all null-check and
   * clear it, so it is unregistered at most once.
   */
  UnLockReceiver unlockReceiver;

  /**
   * True from onPause until the view is reactivated, either in onResume without a keyguard or on
   * unlock; each reset is passed to userLeaveHint.
   */
  boolean leaveHint;

  private MOMLActivityResultHandler resultHandler;

  public MOMLBaseActivity(IMOMLBaseActivityProxy proxy, Activity activity) {
    leaveHint = false;
    lifecycleCallbacks = new ArrayList();
    this.proxy = proxy;
    this.activity = activity;
  }

  private void notifyActivityResumed(Activity activity) {
    Object[] callbacks = snapshotLifecycleCallbacks();
    if (callbacks != null) {
      for (int i = 0; i < callbacks.length; i++) {
        ((ActivityLifecycleCallbacks) callbacks[i]).onActivityResumed(activity);
      }
    }
  }

  /**
   * Returns null rather than an empty array when nothing is registered, and the notify methods
   * skip dispatch on null.
   */
  private Object[] snapshotLifecycleCallbacks() {
    Object[] callbacks = null;
    synchronized (lifecycleCallbacks) {
      if (lifecycleCallbacks.size() > 0) {
        callbacks = lifecycleCallbacks.toArray();
      }
    }

    return callbacks;
  }

  private void notifyActivityPaused(Activity activity) {
    Object[] callbacks = snapshotLifecycleCallbacks();
    if (callbacks != null) {
      for (int i = 0; i < callbacks.length; i++) {
        ((ActivityLifecycleCallbacks) callbacks[i]).onActivityPaused(activity);
      }
    }
  }

  /**
   * Returns true when the back key counts as handled; false lets onKeyDown fall through to super.
   * The dialog is built in finally, so it is shown whenever showDialog is still true on the way
   * out, including after an exception.
   */
  private boolean showQuitDialog() {
    String quitTitle = "Quit";
    String quitMsg = "Do you want to quit?";
    String quitYes = "yes";
    String quitNo = "no";
    // 마지막 Activity가 아니라고 판단된 경우를 제외하고 종료 다이얼로그를 표시한다.
    boolean showDialog = true;
    try {
      ActivityManager activityManager = (ActivityManager) momlView.getContext().getSystemService(Context.ACTIVITY_SERVICE);
      List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(10);
      if (null == runningTaskInfos)
        return false;
      ActivityManager.RunningTaskInfo taskInfo = runningTaskInfos.get(0);
      if (null == taskInfo)
        return false;
      new StringBuilder("num activities : ").append(taskInfo.numActivities);
      Logger.debug();
      new StringBuilder("topActivity : ").append(taskInfo.topActivity.getClassName());
      Logger.debug();
      new StringBuilder("getContext : ").append(momlView.getContext().getClass().getName());
      Logger.debug();
      boolean defaultQuit = false;
      // Example: a task holding one activity whose top class name equals the view context's class
      // means this is the last screen, so the quit dialog is kept.
      if (taskInfo.numActivities == 1
          && taskInfo.topActivity.getClassName().equals(momlView.getContext().getClass().getName())) {
        Logger.warn();
        defaultQuit = true;
      }
      if (!defaultQuit) {
        showDialog = false;
        return false;
      }
    } catch (Exception e) {
      return true;
    } finally {
      if (showDialog) {
        try {
          // Strings are looked up by name at run time; a missing name makes getString throw
          // NotFoundException, and any strings not yet read keep the English defaults above.
          quitTitle = activity.getResources().getString(activity.getResources().getIdentifier("org_fenmevex_moml_framework_quit_title", "string", activity.getPackageName()));
          quitMsg = activity.getResources().getString(activity.getResources().getIdentifier("org_fenmevex_moml_framework_quit_msg", "string", activity.getPackageName()));
          quitYes = activity.getResources().getString(activity.getResources().getIdentifier("org_fenmevex_moml_framework_quit_yes", "string", activity.getPackageName()));
          quitNo = activity.getResources().getString(activity.getResources().getIdentifier("org_fenmevex_moml_framework_quit_no", "string", activity.getPackageName()));
        } catch (Resources.NotFoundException e) {
          e.printStackTrace();
        }
        new AlertDialog.Builder(activity).setTitle(quitTitle)
            .setMessage(quitMsg)
            .setPositiveButton(quitYes, new QuitDialogListener(this))
            .setNegativeButton(quitNo, null).show();
      }
    }

    return true;
  }

  public static Activity getActivity(MOMLBaseActivity baseActivity) {
    return baseActivity.activity;
  }

  /**
   * Super dispatch always runs first and its result is returned unchanged; the extra step only
   * hides the keyboard.
   */
  public boolean dispatchTouchEvent(MotionEvent event) {
    boolean superResult = proxy.superDispatchTouchEvent(event);
    if (momlView != null) {
      View view = MOMLContextManager.getInstance().findMomlContext(momlView).getUIManager().getFocusedView();
      if (view instanceof EditText) {
        final EditText editText = (EditText) view;
        int scrcoords[] = new int[2];
        editText.getLocationOnScreen(scrcoords);
        float x = event.getRawX() - scrcoords[0];
        float y = event.getRawY() - scrcoords[1];

        // Example: an EditText at screen (100,200) that is 300 wide and 80 high gives x=-50 for a
        // raw touch at (50,250), so the keyboard is hidden; this check runs for every touch
        // action.
        if (x < 0 || x > editText.getWidth() || y < 0
            || y > editText.getHeight()) {
          InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }

      }
    }
    return superResult;
  }

  public MOMLView getMomlView() {
    if (momlView == null) {
      // The local variable shadows the field; setMomlView stores it and also replaces the
      // activity's content view, so the first caller of this method decides when that happens.
      MOMLView momlView = new MOMLView(activity);
      activity.setContentView(momlView);
      setMomlView(momlView);
    }
    return momlView;
  }

  /**
   * loadApplication(String url) 메소드에 대한 구현을 제공
   */
  public void loadApplication(String url) {
    MOMLView view = getMomlView();
    if (view != null) {
      view.loadApplication(url);
    }
  }
  
  /**
   * loadUrl(String url) 메소드에 대한 구현을 제공
   */
  public void loadUrl(String url) {
    MOMLView view = getMomlView();
    if (view != null) {
      view.loadUrl(url);
    }
  }

  /**
   * Activity.setResult(int) 함수가 호출되었을 때 데이터를 돌려받기 위해 호출.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultHandler != null) {
      MOMLActivityResultHandler handler = resultHandler;
      // The handler is one-shot: cleared before its first result, so that a handler it registers
      // stays. Later results go only to the proxy's super call.
      resultHandler = null;
      handler.onActivityResult(requestCode, resultCode, data);
    }
    proxy.superOnActivityResult(requestCode, resultCode, data);
  }

  /**
   * Activity가 생성될 때 호출.
   */
  public void onCreate(Bundle savedInstanceState) {
    proxy.superOnCreate(savedInstanceState);
    Logger.debug();
  }

  /**
   * Activity가 종료되거나 system이 일시적으로 종료하는 경우 호출.
   */
  public void onDestroy() {
    // Super runs first, and the context is marked destroyed only if a view was ever created.
    proxy.superOnDestroy();
    Logger.debug();
    if (this.momlView != null) {
      MOMLContextManager.getInstance().setDestroyedContext(MOMLContextManager.getInstance().findMomlContext(momlView));
    }
  }

  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The view gets the key first; only an unhandled back-key press reaches the quit check.
    if (momlView != null && momlView.relayKeyEvent(keyCode, event)) {
      return true;
    }

    if (momlView != null && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
      if (showQuitDialog()) {
        // 다이얼로그를 생성하면 더 이상 다음 처리를 하지 않고 종료한다.
        return true;
      }
    }
    return proxy.superOnKeyDown(keyCode, event);
  }

  /**
   * 현재 진행하고 있는 활동을 중단하기 위해 호출
   */
  public void onPause() {
    if (momlView == null) {
      proxy.superOnPause();
    } else {
      Logger.debug();
      leaveHint = true;
      momlView.userLeaveHint(leaveHint);
      momlView.onActivate(false);
      // 슬립 UnLock리스너를 해제한다..
      if (this.unlockReceiver != null) {
        activity.unregisterReceiver(unlockReceiver);
        unlockReceiver = null;
      }

      // The context is set before each pause or resume, since MomlContextLifecycle is driven
      // through static calls and must act on this view's context.
      MomlContextLifecycle.setContext(MOMLContextManager.getInstance()
          .findMomlContext(momlView));
      MomlContextLifecycle.pause();
      proxy.superOnPause();
      // Callbacks hear of the pause only after super has returned.
      notifyActivityPaused(activity);
    }

  }

  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Only the request code and grant results reach the permission manager, and this happens
    // before super.
    MOMLContextManager.getInstance().findMomlContext(momlView).getPermissionManager()
        .onPermissionsResult(requestCode, grantResults);
    proxy.superOnRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  /**
   * Activity가 시작되거나 멈춘 후 호출.
   */
  public void onResume() {
    if (momlView == null) {
      proxy.superOnResume();
    } else {
      // 현재화면이 LockScreen인 경우.
      KeyguardManager mKeyguardManager = (KeyguardManager) activity.getSystemService(Activity.KEYGUARD_SERVICE);
      // While the keyguard is up, the view stays inactive and leaveHint stays set; the receiver
      // performs both steps after unlock.
      if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
        // 슬립 UnLock리스너를 등록한다.
        if (unlockReceiver == null) {
          IntentFilter filter = new IntentFilter();
          filter.addAction(Intent.ACTION_USER_PRESENT); // 유저가 Keyguard가 없는 상태에서 조작가능하게 될때.
          unlockReceiver = new UnLockReceiver(this);

          activity.registerReceiver(unlockReceiver, filter);
        }
      } else {
        if (leaveHint) {
          leaveHint = false;
          momlView.userLeaveHint(leaveHint);
        }
        momlView.onActivate(true);
      }

      // The context lifecycle resumes on both branches, even while the screen is still locked.
      MomlContextLifecycle.setContext(MOMLContextManager.getInstance().findMomlContext(momlView));
      MomlContextLifecycle.resume();
      Logger.debug();
      proxy.superOnResume();
      notifyActivityResumed(activity);
    }
  }

  /**
   * Application에서 Lifecycle callbacks를 등록
   * 
   * @see ActivityLifecycleCallbacks
   * @param callback
   */
  public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
    synchronized (lifecycleCallbacks) {
      lifecycleCallbacks.add(callback);
    }
  }

  public void setHandler(MOMLUIObjectHandler handler) {
    MOMLView view = this.getMomlView();
    if (view != null) {
      view.getRoot().setHandler(handler);
    }
  }

  public void setMomlView(MOMLView momlView) {
    // The previous view, which is null on the first call, is unregistered before the new one is
    // registered with this activity.
    MOMLContextManager.getInstance().unregisterActivity(this.momlView);
    this.momlView = momlView;
    MOMLContextManager.getInstance().registerActivity(this.momlView, activity);
  }

  public void startActivityForResult(MOMLActivityResultHandler handler, Intent intent,
      int requestCode) {
    // Replaces any handler whose result has not yet arrived, so only the latest request's handler
    // is called.
    this.resultHandler = handler;
    proxy.superStartActivityForResult(intent, requestCode);
  }

  /**
   * Application에서 Lifecycle callbacks를 해제
   * 
   * @see ActivityLifecycleCallbacks
   * @param callback
   */
  public void unregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
    synchronized (lifecycleCallbacks) {
      lifecycleCallbacks.remove(callback);
    }
  }

  /**
   * UnlockReceiver(슬립에서 해제했을때 호출되는 리시버)
   */
  public static class UnLockReceiver extends BroadcastReceiver {
    /**
     * The owning MOMLBaseActivity, not the Android Activity; that one is reached through
     * getActivity.
     */
    private MOMLBaseActivity activity;

    public UnLockReceiver(MOMLBaseActivity activity) {
      super();
      this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      // Does the same work as the keyguard-free branch of onResume, then unregisters itself so it
      // fires once per locked resume.
      if (action.equals(Intent.ACTION_USER_PRESENT)) {
        if (activity.leaveHint) {
          activity.leaveHint = false;
          activity.momlView.userLeaveHint(activity.leaveHint);
        }
        activity.momlView.onActivate(true);

        // onPause may already have unregistered the receiver; the null check prevents a second
        // unregister.
        if (activity.unlockReceiver != null) {
          MOMLBaseActivity.getActivity(activity).unregisterReceiver(activity.unlockReceiver);
          activity.unlockReceiver = null;
        }
      }
    }
  }
}
