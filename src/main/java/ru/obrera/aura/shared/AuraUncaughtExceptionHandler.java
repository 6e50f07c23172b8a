package ru.obrera.aura.shared;

import android.content.Context;

import ru.obrera.aura.shared.template.AuraExceptionHandler;

public class AuraUncaughtExceptionHandler extends AuraExceptionHandler implements Thread.UncaughtExceptionHandler {

    /**
     * The handler that was default at construction; crashes are passed on to it after local
     * handling.
     */
    private Thread.UncaughtExceptionHandler defaultUEH;
    private static volatile boolean installed = false;
    private static volatile Context context = null;

    public static void instantiate(Context context) {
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
