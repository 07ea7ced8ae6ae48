package com.Zenvora.skinPackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Test
	public void installApplicationStartsInstallerOnlyForAnExistingFile() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File apk = new File(app.getFilesDir(), "app.apk");
		apk.createNewFile();

		assertTrue(Util.installApplication(app, apk));
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("file://" + apk.getAbsolutePath(), intent.getDataString());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		// The start comes from the application context, not an activity, so Android requires a new
		// task.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		assertFalse(Util.installApplication(app, new File(app.getFilesDir(), "missing.apk")));
		// A missing file starts nothing.
		assertNull(shadowOf(app).getNextStartedActivity());

		// No installer on the device: nothing takes the intent.
		shadowOf(app).checkActivities(true);
		assertFalse(Util.installApplication(app, apk));
	}

	@Test
	public void checkMkdirsCreatesNestedFolders() {
		File nested = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a/b/c");
		// Neither a nor b exists yet, so the folders in between must be made too.
		Util.checkMkdirs(nested.getAbsolutePath());
		assertTrue(nested.isDirectory());
	}
}
