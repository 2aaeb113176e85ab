package com.pelsafen.androiduvci;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
    final ProcessActivity activity;

    ActionClickListener(ProcessActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        // Delegates entirely to runAction. The clicked view is not used.
        activity.runAction();
    }
}
