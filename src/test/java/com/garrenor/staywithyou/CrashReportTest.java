/*
 * Checks the crash path end to end: the default uncaught-exception handler, given an exception
 * with a cause, must try to end the process after scheduling an alarm whose intent opens
 * DebugActivity with the whole trace, cause included, in the "error" extra. DebugActivity built
 * from that intent must then show the same text.
 */
package com.garrenor.staywithyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
	
	@Test
	public void anUncaughtExceptionOpensDebugActivityWithItsTrace() {
		// Restored in finally so the refusing manager set below does not outlive this test.
		SecurityManager before = System.getSecurityManager();
		// The handler ends the process; this JVM refuses that one exit and goes on.
		System.setSecurityManager(new SecurityManager() {
			// Every other permission is allowed, so the test itself can still run and restore the
			// old manager.
			@Override
			public void checkPermission(Permission permission) {
			}
			
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("save file is broken", new NumberFormatException("chapter x")));
			// Reached only if the handler returned without calling exit.
			fail("the handler did not end the process");
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(before);
		}
		
		AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
		Intent intent = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(DebugActivity.class.getName(), intent.getComponent().getClassName());
		String trace = intent.getStringExtra("error");
		assertTrue(trace.contains("IllegalStateException: save file is broken") && trace.contains("NumberFormatException: chapter x"));
		
		DebugActivity debug = Robolectric.buildActivity(DebugActivity.class, intent).setup().get();
		assertEquals(trace, ((TextView) debug.findViewById(R.id.error)).getText().toString());
	}
}
