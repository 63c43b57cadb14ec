package org.fenmevex.moml.core.framework;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;

/**
 * Rotates the owner's view with a decelerating RotateAnimation. The base finish step is reached
 * only through finishBase, never through finishTransition.
 */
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

    private void animateRotation(int i)
    {
        // Animates only while a rotation is pending, and marks it running first.
        if (owner.pending)
        {
            owner.running = true;
            Object obj;
            int j;
            int k;
            int i1;
            // Pivot and start angle depend on the orientation pair. For example, 0 to 1 starts at
            // -90 degrees around (width/2, width/2 - offset). Every named case ends at 0; the
            // default case turns from 0 to 90.
            if (owner.orientation == 0 && i == 1)
            {
                i = owner.getView().getWidth() / 2;
                j = owner.getView().getWidth() / 2 - owner.offset;
                k = -90;
                i1 = 0;
            } else
            if (owner.orientation == 0 && i == 3)
            {
                i = owner.getView().getHeight() / 2;
                j = owner.getView().getHeight() / 2;
                k = 90;
                i1 = 0;
            } else
            if (owner.orientation == 1 && i == 0)
            {
                i = (owner.getView().getHeight() + owner.offset) / 2;
                j = (owner.getView().getHeight() - owner.offset / 2) / 2;
                k = 90;
                i1 = 0;
            } else
            if (owner.orientation == 3 && i == 0)
            {
                i = owner.getView().getWidth() / 2;
                j = owner.getView().getWidth() / 2;
                k = -90;
                i1 = 0;
            } else
            {
                i = owner.getView().getWidth() / 2;
                j = owner.getView().getWidth() / 2;
                i1 = 90;
                k = 0;
            }
            obj = new AnimationSet(true);
            // Arguments are (fromDegrees, toDegrees, pivotX, pivotY), so k is the start angle and
            // i1 the end angle.
            Animation animation = new RotateAnimation(k, i1, i, j);
            ((AnimationSet) (obj)).setInterpolator(new DecelerateInterpolator());
            ((AnimationSet) (obj)).addAnimation(animation);
            ((AnimationSet) (obj)).setDuration(owner.duration);
            // The listener sits on the inner rotation, not on the set.
            animation.setAnimationListener(new RotateAnimationListener(this));
            owner.getView().setAnimation(((Animation) (obj)));
        }
    }

    @Override
    public final void finishTransition()
    {
    }

    @Override
    public final void startRotation(int i)
    {
        // Base bookkeeping runs before the animation is built.
        super.startRotation(i);
        animateRotation(i);
    }

    private void superFinishTransition()
    {
        super.finishTransition();
    }
}
