package org.fenmevex.moml.core.framework;

import android.view.View;

final class MaxClickListener
        implements  View.OnClickListener
{
    MaxClickListener(ProgressActivity outer) {

        _this = outer;
    }

    @Override
    public final void onClick(View view) {
        int i;
        if(_this.maxInput.getText().toString().isEmpty() || _this.maxInput.getText().toString() == null)
            i = 0;
        else
            try {
                i = Integer.parseInt(_this.maxInput.getText().toString());
            } catch (NumberFormatException e) {
                return;
            }
        Logger.logDebug();
        ProgressActivity.setMax(i);
    }

    private ProgressActivity _this;
}
