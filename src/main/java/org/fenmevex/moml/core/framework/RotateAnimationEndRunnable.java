/*
 * When run, calls the inherited finish step of the rotate transition that owns the given animation
 * listener.
 */
package org.fenmevex.moml.core.framework;

final class RotateAnimationEndRunnable
    implements Runnable
{

    private RotateAnimationListener listener;

    RotateAnimationEndRunnable(RotateAnimationListener rotateanimationlistener)
    {
        listener = rotateanimationlistener;
    }

    @Override
    public final void run()
    {
        RotateTransition.finishBase(listener.owner);
    }
}
