/*
 * Base for activities that fixes the onCreate order: set the layout from getLayoutRes, then
 * initViews, then setup with the saved state, which by default calls initData. It also installs a
 * process-wide crash handler each time a subclass is created.
 */
package com.braririx.android.ui.activity.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import androidx.appcompat.app.AppCompatActivity;

import com.braririx.android.ui.activity.GenericErrorActivity;

public abstract class BaseActivity extends AppCompatActivity {

    // Overrideable callbacks //////////////////////////////////////////////////////////////////////

    public abstract int getLayoutRes();
    public void initViews() {}
    public void initData() {}
    /**
     * Overrides that do not call super never reach initData.
     */
    public void setup(Bundle bundle) {
        initData();
    }

    // Lifecycle ///////////////////////////////////////////////////////////////////////////////////

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A crash opens GenericErrorActivity with the Throwable and ends the process.
        final Context appContext = getApplicationContext();
        // The handler is global to all threads and is replaced on each creation. It captures the
        // application context, so it holds no reference to the activity.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            throwable.printStackTrace();
            appContext.startActivity(new Intent(appContext, GenericErrorActivity.class)
                    .putExtra("com.braririx.android.data.bundle.EXTRA_THROWABLE", throwable)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            Process.killProcess(Process.myPid());
        });
        setContentView(getLayoutRes());
        initViews();
        setup(savedInstanceState);
    }
}
