/*
 * When the apply button is tapped, the activity stores this package's name in a system setting and
 * then either starts a launcher app or installs an APK bundled as the asset "fcode". If that asset
 * is absent, it only tries to start the launcher. If the asset is present, it reads the installed
 * launcher's version: when the launcher is missing it installs the asset, when the bundled
 * app_version is newer it shows an update popup, and otherwise it starts the launcher. Installing
 * copies the asset to internal storage, writes this package name to a file on external storage,
 * and then opens the system installer.
 */
package com.Zenvora.skinPackage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.Zenvora.yanmei.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class MainActivity extends Activity {
	Button apply;
	String apkPath = "";
	/**
	 * Holds the update popup. It stays null until showUpdateDialog runs, which is why the cancel
	 * path and onBackPressed check it.
	 */
	private PopupWindow update_pw;
	private AlertDialog mDialog;
	private final boolean use_dlg_while_install_launcher = false;
    private final String apk_temp_path  = Environment.getExternalStorageDirectory().getAbsolutePath()+"/temp";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		apply = findViewById(R.id.btn_apply);
		apply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyTheme();
			}
		});

	}

	public void applyTheme(){
		// The setting is written before any branch, so it is stored even when nothing can be
		// started or installed.
		Util.writeSysHothemePackageSetting(this);
		// A non-null stream only means the asset exists; it is closed unread, and a missing asset
		// just returns null.
		InputStream assetStream = openAsset("fcode");
		if(assetStream == null){
             try {
				startActivity();
			} catch (Exception e) {
				Toast.makeText(this, R.string.downLoad, Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}else{
			try {
				assetStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Versions compare part by part as numbers, so "1.10" is higher than "1.9".
			String bundledVersion = getString(R.string.app_version);
			PackageManager pm = getPackageManager();
			PackageInfo pkg = null;
			try {
				// If the package is not found, pkg stays null and the code below installs from the
				// asset.
				pkg = pm.getPackageInfo("com.Zenvora.launcher", 0);
			} catch (NameNotFoundException e1) {
				e1.printStackTrace();
			}
			if(pkg==null){
				showInstallDlg();
			}else{
				String installedVersion = pkg.versionName;
				// Example: bundled "2.1" against installed "2.0.9" gives 1 at the second part, so
				// the popup shows. An equal or older bundled version goes straight to starting the
				// launcher.
				if(compareVersions(bundledVersion, installedVersion) > 0)
				{
					showUpdateDialog();
				}
				else
				{
					try {
						startActivity();
					} catch (Exception e) {
						// If the launcher is installed but no known component starts, the asset is
						// installed again.
						showInstallDlg();
						e.printStackTrace();
					}
				}
			}
		}
	}

	// Compares dotted version names part by part; a part counts by its leading digits, and a
	// missing part or a null name counts as 0.
	static int compareVersions(String a, String b) {
		String[] pa = a == null ? new String[0] : a.split("\\.");
		String[] pb = b == null ? new String[0] : b.split("\\.");
		// The loop runs to the longer array and fills the shorter side with 0, so "1.0" equals
		// "1". The result is the sign of the first differing part.
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int c = versionPart(pa, i).compareTo(versionPart(pb, i));
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	private static BigInteger versionPart(String[] parts, int i) {
		// The regex cuts from the first non-digit onward, so "3beta" becomes 3 and "rc1" becomes
		// 0. BigInteger keeps long digit runs from overflowing.
		String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
		return digits.isEmpty() ? BigInteger.ZERO : new BigInteger(digits);
	}

	private void showInstallDlg() {
        try {
            // No dialog appears here. Installing starts at once, and a failed asset copy shows the
            // download toast.
            installAssetApkFile("fcode");
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(MainActivity.this, R.string.downLoad, Toast.LENGTH_SHORT).show();
        }
	}
	// Tries the known launcher components in turn; throws if none can be started
	public void startActivity() throws Exception{
		// Order tried: the launcher package with its own Launcher class, then launcher2, then the
		// launcher package with the launcher2 class. The first that starts wins, and the caught
		// exceptions are dropped.
		try {
			ComponentName mCN = new ComponentName("com.Zenvora.launcher",
					"com.Zenvora.launcher.Launcher");
			this.startActivity(mCN);
		} catch (Exception e) {
			try {
				ComponentName mCN = new ComponentName("com.Zenvora.launcher2",
				"com.Zenvora.launcher2.Launcher");
				this.startActivity(mCN);
			} catch (Exception e2) {
				try {
					ComponentName mCN = new ComponentName("com.Zenvora.launcher",
					"com.Zenvora.launcher2.Launcher");
					this.startActivity(mCN);
				} catch (Exception e3) {
					throw new Exception();
				}
			}
		}
	}
	
	private void startActivity(ComponentName componentName) {
		// An unresolvable component makes startActivity throw, and that exception drives the
		// fallback chain above.
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		i.setComponent(componentName);
		startActivity(i);
	}
	
	public void installAssetApkFile(String apkName) throws IOException {

		File apkFile = new File(getFilesDir(), "temp");
		copyAssetToFile(apkName, apkFile.getAbsolutePath());
		apkFile.setReadable(true, false);
		installApk(apkFile.getAbsolutePath());
	}
	
	public void installApk(String apkPath) {
        // Replaces the file's contents with this package name. Any failure is swallowed, so the
        // install still proceeds.
        writePkgToSd(Environment.getExternalStorageDirectory().getAbsolutePath() +
        File.separator + "yoo.log");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + apkPath),
                "application/vnd.android.package-archive");
        // This call resolves to Activity.startActivity(Intent), not the ComponentName helper.
        startActivity(intent);
    }
    private void writePkgToSd(String filePath) {
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                file.createNewFile();
            }
             
            FileWriter fw = new FileWriter(file,false); 
            fw.write(this.getPackageName());               
            fw.flush();            
            fw.close();
        } catch (Exception e) {
        }
       
   }
	/*
	 * read asset file
	 */
	private InputStream openAsset(String assetName) {
		// Returns null on IOException, which applyTheme reads as the asset being absent.
		AssetManager assets = this.getAssets();
		InputStream istream = null;
		try {
			istream = assets.open(assetName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return istream;
	}
	private void copyAssetToFile(String assetName,
			String filePathToOut) throws IOException {
		AssetManager assets = this.getAssets();
		// The asset opens before the output file, so a missing asset throws before any file is
		// created.
		InputStream is = assets.open(assetName);
		try {
			FileOutputStream fos = new FileOutputStream(filePathToOut);
			try {
				byte[] buf = new byte[8192];
				int n = 0;
				// A read of 0 or -1 ends the copy; both streams close even if a read or write throws.
				while ((n = is.read(buf)) > 0) {
					fos.write(buf, 0, n);
				}
			} finally {
				fos.close();
			}
		} finally {
			is.close();
		}
	}
	
	/**
	 * Both buttons share the one listener field. The popup is shown centered in the apply button's
	 * window.
	 */
	public void showUpdateDialog(){
		View popView = LayoutInflater.from(this).inflate(R.layout.popup_del,
				null);
		LinearLayout del_bg_lay = popView
		.findViewById(R.id.hidden_app_lay);
		Button del_cancel = popView
				.findViewById(R.id.popup_del_cancel);
		del_cancel.setOnClickListener(listener);
		Button del_ok = popView.findViewById(R.id.popup_del_ok);
		del_ok.setOnClickListener(listener);

		// update_pw is replaced on each call, so the cancel path and onBackPressed only reach the
		// latest popup.
		update_pw = new PopupWindow(popView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		del_bg_lay.setBackgroundResource(R.drawable.file_bg);
		update_pw.showAtLocation(apply, Gravity.CENTER, 0, 0);
	}

	/**
	 * OK installs and then closes the popup. Cancel tries the existing launcher and finishes this
	 * activity whether or not the launch worked.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.popup_del_ok:
				showInstallDlg();
				// update_pw is set here, because this button exists only in a popup that
				// showUpdateDialog created.
				update_pw.dismiss();
				break;
			case R.id.popup_del_cancel:
				
				if (update_pw != null) {
					 update_pw.dismiss();
				}
				 try {
					 startActivity();
				} catch (Exception e) {
					e.printStackTrace();
				}
				finish();
				break;
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		// Back first closes a showing popup and keeps the activity. Otherwise it finishes the
		// activity.
		if (update_pw != null && update_pw.isShowing()) {
			update_pw.dismiss();
			
		} else {
			this.finish();
			super.onBackPressed();
		}
	}
}
