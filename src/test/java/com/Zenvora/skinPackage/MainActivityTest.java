package com.Zenvora.skinPackage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.widget.Button;
import android.widget.PopupWindow;

import com.Zenvora.yanmei.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Starts the theme screen as the launcher would and runs each Apply path. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final String LAUNCHER = "com.Zenvora.launcher";
	private static final String APK_TYPE = "application/vnd.android.package-archive";

	private MainActivity activity;
	private ShadowPackageManager packages;

	@Before
	public void setUp() {
		// The device's shared storage, where the installer hand-off leaves yoo.log.
		Environment.getExternalStorageDirectory().mkdirs();
		packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		activity = Robolectric.setupActivity(MainActivity.class);
	}

	/** Starts the app with the main entry point, as the README's start command does. */
	@Test
	public void startShowsApplyAndApplyRecordsTheTheme() {
		Button apply = (Button) activity.findViewById(R.id.btn_apply);
		assertTrue(apply.isShown());
		apply.performClick();
		assertEquals("com.Zenvora.yanmei", Util.readSysHothemePackageSetting(activity));
	}

	@Test
	public void withoutLauncherInstallsTheBundledApk() throws Exception {
		File temp = new File(activity.getFilesDir(), "temp");
		// Private app storage: others can't read a file there until the app allows it.
		temp.createNewFile();
		// Cleared first, so the OTHERS_READ check below shows that Apply itself made the file
		// readable by other apps, such as the installer.
		temp.setReadable(false, false);
		clickApply();
		try (InputStream asset = activity.getAssets().open("fcode")) {
			assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(temp.toPath()));
		}
		assertTrue(Files.getPosixFilePermissions(temp.toPath()).contains(PosixFilePermission.OTHERS_READ));
		File log = new File(Environment.getExternalStorageDirectory(), "yoo.log");
		// The log holds exactly this package name, with no trailing newline.
		assertEquals("com.Zenvora.yanmei", new String(Files.readAllBytes(log.toPath())));
		assertInstallerStarted();
	}

	@Test
	public void olderLauncherOffersUpdate() {
		installLauncher("0.9");
		clickApply();
		clickInPopup(R.id.popup_del_ok);
		assertInstallerStarted();
		// Choosing the update keeps this screen open, so the second Apply below brings the popup
		// back.
		assertFalse(activity.isFinishing());

		clickApply();
		clickInPopup(R.id.popup_del_cancel);
		assertEquals(new ComponentName(LAUNCHER, LAUNCHER + ".Launcher"), nextStarted().getComponent());
		// Declining opens the installed launcher and closes this screen.
		assertTrue(activity.isFinishing());
	}

	/** Version names compare part by part; one with two dots, or none at all, still lets Apply run. */
	@Test
	public void launcherVersionWithTwoDotsOrNoneDecidesWithoutCrash() {
		// A version with two dots counts as new enough, so no popup appears and the launcher
		// starts at once.
		installLauncher("1.0.1");
		clickApply();
		assertEquals(new ComponentName(LAUNCHER, LAUNCHER + ".Launcher"), nextStarted().getComponent());

		// A missing version name counts as out of date, so the update popup appears.
		installLauncher(null);
		clickApply();
		assertTrue(latestPopup().isShowing());
	}

	@Test
	public void currentLauncherStartsFallsBackThenInstalls() throws Exception {
		installLauncher("1.0");
		// From here a start with nothing to resolve it fails, so an unresolvable launcher must
		// lead Apply to the installer.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		IntentFilter installer = new IntentFilter(Intent.ACTION_VIEW);
		installer.addCategory(Intent.CATEGORY_DEFAULT);
		installer.addDataScheme("file");
		installer.addDataType(APK_TYPE);
		resolvable(new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart"), installer);

		clickApply();
		assertInstallerStarted();

		// Only the fallback resolves, so Apply starts it instead of installing.
		ComponentName fallback = new ComponentName(LAUNCHER, "com.Zenvora.launcher2.Launcher");
		resolvable(fallback, launcherFilter());
		clickApply();
		assertEquals(fallback, nextStarted().getComponent());

		ComponentName first = new ComponentName(LAUNCHER, LAUNCHER + ".Launcher");
		// With both resolvable the first component wins, so it is tried before the fallback.
		resolvable(first, launcherFilter());
		clickApply();
		assertEquals(first, nextStarted().getComponent());
	}

	@Test
	public void backClosesPopupFirstThenLeaves() {
		installLauncher("0.9");
		clickApply();
		PopupWindow popup = latestPopup();
		assertTrue(popup.isShowing());

		// The first back press only dismisses the popup.
		activity.onBackPressed();
		assertFalse(popup.isShowing());
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	private void clickApply() {
		activity.findViewById(R.id.btn_apply).performClick();
	}

	private void clickInPopup(int id) {
		PopupWindow popup = latestPopup();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(id).performClick();
		// Each popup button also dismisses the popup.
		assertFalse(popup.isShowing());
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private void installLauncher(String versionName) {
		PackageInfo info = new PackageInfo();
		info.packageName = LAUNCHER;
		info.versionName = versionName;
		packages.installPackage(info);
	}

	private void resolvable(ComponentName component, IntentFilter filter) {
		packages.addActivityIfNotPresent(component);
		packages.addIntentFilterForActivity(component, filter);
	}

	private static IntentFilter launcherFilter() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		return filter;
	}

	private Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}

	private void assertInstallerStarted() {
		Intent intent = nextStarted();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("file://" + new File(activity.getFilesDir(), "temp").getAbsolutePath(), intent.getDataString());
		assertEquals(APK_TYPE, intent.getType());
		// Exactly one start is expected: an install must not also launch the launcher.
		assertNull(nextStarted());
	}
}
