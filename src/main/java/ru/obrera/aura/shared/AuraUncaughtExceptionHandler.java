package ru.obrera.aura.shared;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ru.obrera.aura.shared.template.AuraExceptionHandler;

public class AuraUncaughtExceptionHandler extends AuraExceptionHandler implements Thread.UncaughtExceptionHandler {

    /**
     * The handler that was default at construction; crashes are passed on to it after local
     * handling.
     */
    private Thread.UncaughtExceptionHandler defaultUEH;
    private static volatile boolean installed = false;
    private static volatile Context context = null;

    /**
     * Puts the handler in place as the default one, once per process. An activity calls this from
     * its field initialization, before it has a base context, so this runs from the main looper.
     */
    public static void instantiate(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (!installed)
                    Thread.setDefaultUncaughtExceptionHandler(new AuraUncaughtExceptionHandler(context));
            }
        });
    }

    public AuraUncaughtExceptionHandler(Context context) {
        // The application context is kept instead of the caller's, so no activity stays
        // referenced.
        AuraUncaughtExceptionHandler.context = context.getApplicationContext();
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        AuraUncaughtExceptionHandler.installed = true;
    }

    public void uncaughtException(Thread t, Throwable e) {
        // With no stored context, neither local handling nor the previous handler runs.
        if (context != null) {
            exceptionHandler(context, e);
            defaultUEH.uncaughtException(t, e);
        }
    }

}
