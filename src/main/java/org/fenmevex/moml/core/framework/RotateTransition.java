/*
 * Animates the owner's view through an orientation change on top of the inherited transition.
 * startRotation first runs the inherited step and then, if the owner is still pending, marks it
 * running and attaches a decelerating rotation to the view. finishTransition does nothing here.
 * The inherited finish is reached through finishBase, which RotateAnimationEndRunnable calls with
 * the listener's owner.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;

final class RotateTransition extends BaseTransition
{

    private OrientationHandler owner;

    RotateTransition(OrientationHandler orientationhandler)
    {
        super(orientationhandler);
        owner = orientationhandler;
    }

    // Runs the inherited finish step, which this class overrides with a no-op, once the animation has ended.
    static void finishBase(RotateTransition transition)
    {
        transition.superFinishTransition();
    }

    private void animateRotation(int orientation)
    {
        if (owner.pending)
        {
            owner.running = true;
            int pivotX;
            int pivotY;
            int fromDegrees;
            int toDegrees;
            // Each known pair picks a pivot and a start angle and ends at 0 degrees. For example,
            // going from 0 to 3 pivots at half the height on both axes and turns from 90 to 0.
            if (owner.orientation == 0 && orientation == 1)
            {
                pivotX = owner.getView().getWidth() / 2;
                // owner.offset moves the pivot up from the centre for the change from 0 to 1.
                pivotY = owner.getView().getWidth() / 2 - owner.offset;
                fromDegrees = -90;
                toDegrees = 0;
            } else
            if (owner.orientation == 0 && orientation == 3)
            {
                pivotX = owner.getView().getHeight() / 2;
                pivotY = owner.getView().getHeight() / 2;
                fromDegrees = 90;
                toDegrees = 0;
            } else
            if (owner.orientation == 1 && orientation == 0)
            {
                // Uses integer division: with a height of 800 and an offset of 40, pivotX is 420
                // and pivotY is (800 - 20) / 2 = 390.
                pivotX = (owner.getView().getHeight() + owner.offset) / 2;
                pivotY = (owner.getView().getHeight() - owner.offset / 2) / 2;
                fromDegrees = 90;
                toDegrees = 0;
            } else
            if (owner.orientation == 3 && orientation == 0)
            {
                pivotX = owner.getView().getWidth() / 2;
                pivotY = owner.getView().getWidth() / 2;
                fromDegrees = -90;
                toDegrees = 0;
            } else
            {
                // Any other pair, including no change, turns from 0 to 90 around half the width on
                // both axes.
                pivotX = owner.getView().getWidth() / 2;
                pivotY = owner.getView().getWidth() / 2;
                toDegrees = 90;
                fromDegrees = 0;
            }
            AnimationSet set = new AnimationSet(true);
            Animation animation = new RotateAnimation(fromDegrees, toDegrees, pivotX, pivotY);
            set.setInterpolator(new DecelerateInterpolator());
            set.addAnimation(animation);
            set.setDuration(owner.duration);
            // The listener is attached to the rotation itself rather than to the set.
            animation.setAnimationListener(new RotateAnimationListener(this));
            owner.getView().setAnimation(set);
        }
    }

    @Override
    public final void finishTransition()
    {
    }

    @Override
    public final void startRotation(int i)
    {
        // The inherited step runs first, because animateRotation acts only if owner.pending is
        // still set after it.
        super.startRotation(i);
        animateRotation(i);
    }

    private void superFinishTransition()
    {
        super.finishTransition();
    }
}
