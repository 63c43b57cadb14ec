/*
 * A click listener that reads the max field of its ProgressActivity and passes the value to
 * ProgressActivity.setMax as an int.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

final class MaxClickListener
        implements  View.OnClickListener
{
    MaxClickListener(ProgressActivity outer) {

        owner = outer;
    }

    @Override
    public final void onClick(View view) {
        int i;
        String text = owner.maxInput.getText().toString();
        // An empty field means 0. Text that does not parse as an int ends the click without
        // logging and leaves the max unchanged.
        if(text.isEmpty())
            i = 0;
        else
            try {
                i = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                return;
            }
        Logger.logDebug();
        ProgressActivity.setMax(i);
    }

    private ProgressActivity owner;
}
