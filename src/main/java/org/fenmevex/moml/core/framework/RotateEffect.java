/*
 * Shows an orientation change as a still image: startRotation snapshots the owner's container,
 * rotates the picture to match the new orientation and lays it over the content on a black
 * background. It shares the owner's pending and running flags with the other transition code:
 * pending means an overlay is prepared, and running means its rotation has been scheduled.
 * finishTransition resets the owner and, if an overlay is prepared, posts RotationStartRunnable
 * and RotationEndRunnable on a Handler. This means startRotation has to come before
 * finishTransition.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

final class RotateEffect
    implements TransitionEffect
{

    ImageView imageView;
    OrientationHandler owner;
    String rotation;
    FrameLayout rotationContainer;
    FrameLayout backgroundLayout;
    /**
     * Milliseconds before the start runnable fires; the end runnable fires owner.delay
     * milliseconds after that.
     */
    private int delay;

    RotateEffect(OrientationHandler orientationhandler)
    {
        owner = orientationhandler;
        delay = 100;
        rotation = "0";
    }

    private void hideOverlay()
    {
        // Clears both flags, hides the overlay and detaches the rotation container.
        owner.pending = false;
        owner.running = false;
        if (backgroundLayout != null)
        {
            backgroundLayout.setVisibility(View.INVISIBLE);
            owner.getContainer().removeView(rotationContainer);
        }
    }

    @Override
    public final void finishTransition()
    {
        owner.resetState();
        // Only a prepared overlay moves from pending to running; otherwise nothing is scheduled.
        if (backgroundLayout != null && owner.pending)
        {
            owner.pending = false;
            owner.running = true;
            (new Handler()).postDelayed(new RotationStartRunnable(this), delay);
            (new Handler()).postDelayed(new RotationEndRunnable(this), delay + owner.delay);
        }
    }

    @Override
    public final void startRotation(int i)
    {
        // A call made while busy never prepares a new overlay: a pending-only state hides the
        // overlay, a running-only state hides it and returns, and with both flags set nothing
        // changes.
        if (owner.running || owner.pending)
        {
            if (owner.pending && !owner.running)
            {
                Logger.flush();
                hideOverlay();
            } else
            if (!owner.pending && owner.running)
            {
                Logger.flush();
                hideOverlay();
                return;
            }
        } else
        {
            owner.pending = true;
            int width = owner.getContainer().getWidth();
            int height = owner.getContainer().getHeight();
            FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(owner.getContainer().getLayoutParams());
            layoutparams.gravity = Gravity.TOP | Gravity.LEFT;
            rotation = "0";
            // Orientations are compared as steps: a difference of 2 gives "180", +1 or -3 gives
            // "90", and -1 or +3 gives "270". A negative orientation or no change leaves "0". For
            // example, going from 3 to 0 gives a difference of -3, so the result is "90".
            if (owner.orientation >= 0 && i >= 0)
            {
                if (Math.abs(owner.orientation - i) == 2)
                {
                    rotation = "180";
                } else
                if (i - owner.orientation == 1 || i - owner.orientation == -3)
                {
                    rotation = "90";
                } else
                if (i - owner.orientation == -1 || i - owner.orientation == 3)
                {
                    rotation = "270";
                } else
                {
                    rotation = "0";
                }
            }
            // A quarter turn swaps the image view's size, so a container 480 wide and 800 high
            // gives a view 800 wide and 480 high.
            if (rotation.equals("90") || rotation.equals("270"))
            {
                layoutparams.height = width;
                layoutparams.width = height;
            } else
            {
                layoutparams.height = height;
                layoutparams.width = width;
            }
            // A quarter turn anchors the image at the bottom right for "90" and the bottom left
            // for "270"; other cases keep the top-left gravity set above.
            if (rotation.equals("90"))
            {
                layoutparams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            } else
            if (rotation.equals("270"))
            {
                layoutparams.gravity = Gravity.BOTTOM | Gravity.LEFT;
            }
            Bitmap bitmap = ViewSnapshot.capture(owner.getContainer(), owner.getContainer().getWidth(), owner.getContainer().getHeight());
            // Both overlay layouts are created once, fill the container and are reused on later
            // rotations.
            if (rotationContainer == null)
            {
                rotationContainer = new FrameLayout(owner.getContainer().getContext());
                FrameLayout.LayoutParams layoutparams1 = new FrameLayout.LayoutParams(owner.getContainer().getLayoutParams());
                layoutparams1.gravity = Gravity.TOP | Gravity.LEFT;
                layoutparams1.height = FrameLayout.LayoutParams.MATCH_PARENT;
                layoutparams1.width = FrameLayout.LayoutParams.MATCH_PARENT;
                owner.getContainer().addView(rotationContainer, layoutparams1);
            }
            if (backgroundLayout == null)
            {
                backgroundLayout = new FrameLayout(owner.getContainer().getContext());
                FrameLayout.LayoutParams layoutparams2 = new FrameLayout.LayoutParams(owner.getContainer().getLayoutParams());
                layoutparams2.gravity = Gravity.TOP | Gravity.LEFT;
                layoutparams2.height = FrameLayout.LayoutParams.MATCH_PARENT;
                layoutparams2.width = FrameLayout.LayoutParams.MATCH_PARENT;
                backgroundLayout.setBackgroundColor(Color.BLACK);
                imageView = new ImageView(owner.getContainer().getContext());
                backgroundLayout.addView(imageView, layoutparams);
                owner.getContainer().addView(backgroundLayout, layoutparams2);
            } else
            {
                // Removing and re-adding puts the overlay last among the container's children, on
                // top of the rest.
                owner.getContainer().removeView(backgroundLayout);
                imageView.setLayoutParams(layoutparams);
                owner.getContainer().addView(backgroundLayout);
                backgroundLayout.setVisibility(View.VISIBLE);
            }
            // "90" turns the snapshot by -90 degrees and "270" by +90, so the rotated bitmap's
            // swapped size matches the swapped view size set above.
            Matrix matrix = new Matrix();
            if (rotation.equals("90"))
            {
                matrix.postRotate(-90F);
            } else
            if (rotation.equals("270"))
            {
                matrix.postRotate(90F);
            } else
            if (rotation.equals("180"))
            {
                matrix.postRotate(180F);
            }
            // The crop spans the full container size read before the snapshot, so the whole
            // captured image is rotated.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            BitmapDrawable bitmapdrawable = new BitmapDrawable(bitmap);
            imageView.setImageDrawable(bitmapdrawable);
            return;
        }
    }

}
