/*
 * Replaces the default uncaught-exception handler, so that a crash schedules DebugActivity with
 * the full stack trace as the "error" extra and then kills the process. The previous handler is
 * saved in a field before the new one is installed.
 */
package com.garrenor.staywithyou;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import java.io.PrintWriter;
import java.io.StringWriter;

public class protectApplication extends Application {
	 
    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;
 
    @Override
    public void onCreate() {
        // setup handler for uncaught exception

        uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.UncaughtExceptionHandler myHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                Intent intent = new Intent(getApplicationContext(), DebugActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("error", getStackTrace(e));
                // FLAG_ONE_SHOT lets this pending intent fire only once. The request code 11111
                // identifies it.
                PendingIntent pendingIntent = PendingIntent
                        .getActivity(getApplicationContext(), 11111, intent,  PendingIntent.FLAG_ONE_SHOT);
                AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                // ELAPSED_REALTIME counts from boot, so a trigger at 1000 ms is already past and
                // the alarm goes off at once. It has to be set before the process is killed below.
                mgr.set(AlarmManager.ELAPSED_REALTIME, 1000, pendingIntent);
 
                Process.killProcess(Process.myPid());
                System.exit(2);
                
                uncaughtExceptionHandler.uncaughtException(thread, e);
            }
        };
        Thread.setDefaultUncaughtExceptionHandler(myHandler);
        
        
        
        
        super.onCreate();
    }
 /**
  * Prints e and then each of its causes in turn into one string.
  */
 private String getStackTrace(Throwable e) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        while (e != null) {
            e.printStackTrace(printWriter);
            e = e.getCause();
        }
        String ret = stringWriter.toString();
        printWriter.close();
        return ret;
    }
}
