/*
 * Turns Android gesture callbacks into script runs on a controller: every press fires onTouchIn,
 * the release of a double tap's second press fires onDoubleClick, and a fast swipe fires one of
 * four flick scripts. The consumed flag records whether a double-click or flick script ran during
 * the current gesture, and the owner reads it through isConsumed. onDown clears that flag at the
 * start of each gesture. It keeps the flag only when doubleTapPending shows that the press belongs
 * to a double tap.
 */
package org.fenmevex.moml.core.framework;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {
  /**
   * Source of the attribute scripts and the object that runs them.
   */
  private ContainerUtils controller;
  private boolean doubleTapPending;
  /**
   * Only onDown clears this flag; the double-tap and flick paths only ever set it.
   */
  private boolean consumed;

  TouchGestureListener(ContainerUtils controller) {
    super();
    this.controller = controller;
  }

  final boolean isConsumed() {
    return consumed;
  }

  @Override
  public final boolean onDoubleTap(MotionEvent ev) {
    Logger.debug();
    // Set even when no onDoubleClick script exists, so the next onDown keeps consumed as it
    // stands.
    doubleTapPending = true;
    return true;
  }

  @Override
  public final boolean onDoubleTapEvent(MotionEvent ev) {
    Logger.debug();
    // Only the DOWN and UP of the second press are acted on; other actions fall through untouched.
    String script = controller.getAttrValue("onDoubleClick");
    if (script != null && script.length() > 0) {
      // ACTION_DOWN 발생시
      if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
        consumed = true;
        doubleTapPending = true;
      }
      // ACTION_UP 발생시
      if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
        consumed = true;
        controller.fireEventWithScript("onDoubleClick", script);
        doubleTapPending = false;
      }
    }

    // The base result is returned whether or not the script ran; consumption is reported through
    // isConsumed instead.
    return super.onDoubleTapEvent(ev);
  }

  @Override
  public final boolean onDown(MotionEvent ev) {
    Logger.debug();
    // GestureDetector calls onDown after onDoubleTap and onDoubleTapEvent for the second press, so
    // the flag they just set must not be cleared here; the pending mark lasts this press only.
    if (!doubleTapPending) {
      consumed = false;
    }
    doubleTapPending = false;

    // Fires on every press, including the second press of a double tap.
    String script = controller.getAttrValue("onTouchIn");
    if (script != null && script.length() > 0) {
      controller.fireEventWithScript("onTouchIn", script);
    }
    return true;
  }

  @Override
  public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    StringBuilder builder = new StringBuilder("onFling e1:(");
    builder.append(e1.getX()).append(", ").append(e1.getY()).append(") e2:(").append(e2.getX())
        .append(", ").append(e2.getY()).append("velocity:(").append(velocityX).append(", ")
        .append(velocityY).append(")");
    Logger.debug();
    try {
      String event = null;
      // Horizontal is tested first: with e1.x=300, e2.x=100 and velocityX=-500, the distance 200
      // exceeds 120 and 500 exceeds 200, so the result is onFlickLeft even on a diagonal swipe.
      if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
        Logger.debug();
        event = "onFlickLeft";
      } else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) {
        Logger.debug();
        event = "onFlickRight";
      } else if (e1.getY() - e2.getY() > 120 && Math.abs(velocityY) > 200) {
        Logger.debug();
        event = "onFlickUp";
      } else if (e2.getY() - e1.getY() > 120 && Math.abs(velocityY) > 200) {
        Logger.debug();
        event = "onFlickDown";
      }

      // Any exception from the lookup or the script run is dropped by the empty catch, leaving
      // consumed unchanged.
      String script = controller.getAttrValue(event);
      if (script != null && script.length() > 0) {
        consumed = true;
        // Flicks go through runAction, unlike the other gestures, which use fireEventWithScript.
        controller.runAction(script);
      }
    } catch (Exception ex) {}

    return super.onFling(e1, e2, velocityX, velocityY);
  }
}
