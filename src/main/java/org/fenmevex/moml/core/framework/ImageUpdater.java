/*
 * Applies an image to a ContainerUtils target after registering the name and target with
 * ViewSnapshot. When a drawable is given and the target has a root view, the change is posted
 * through that view. A null drawable, or a target with no root view, updates the target directly
 * within this call.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;

public final class ImageUpdater {
    public ImageUpdater(ContainerUtils container) {
        target = container;
    }

    public final ContainerUtils getTarget() {
        return target;
    }

    public final void updateImage(String name, Drawable drawable, String tag) {
        ArrayList<Object> params = new ArrayList<Object>(2);
        params.add(name);
        params.add(target);

        ViewSnapshot.register(params);
        if (drawable == null) {
            target.updateImage(name, drawable, tag);
        } else {
            final View root = ViewSnapshot.findRootView(target);
            if (root != null) {
                ImageTask imageTask = new ImageTask(params);
                ViewSnapshot.post(root,
                        imageTask.prepare(target, name, drawable, tag));
            } else {
                target.updateImage(name, drawable, tag);
            }
        }
    }

    private ContainerUtils target;
}
