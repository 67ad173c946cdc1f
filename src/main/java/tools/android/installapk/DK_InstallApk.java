/*
 * Copies a bundled APK asset to external storage and offers a prompt that hands that file to the
 * package installer. Both methods work through the Activity given to the constructor.
 * WriteAPKToSDCard comes first, and its returned File is what InstallApkForTip expects.
 */
package tools.android.installapk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DK_InstallApk {

	/**
	 * Supplies the assets, the storage directory, the dialog context and the startActivity call.
	 */
	private Activity mActivity;

	public DK_InstallApk(Activity activity) {
		mActivity = activity;
	}

	// copies the asset to external storage; null when there is none or the copy fails
	public File WriteAPKToSDCard(String assetName) {
		// getExternalFilesDir returns null when storage is unavailable. The shared root is then
		// tried only if media is mounted.
		File dir = mActivity.getExternalFilesDir(null);
		if (dir == null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			dir = Environment.getExternalStorageDirectory();
		if (dir == null)
			return null;
		// The asset name becomes the file name, so a name with subfolders fails to open unless
		// they exist. The catch then returns null.
		File apk = new File(dir, assetName);
		try {
			InputStream in = mActivity.getAssets().open(assetName);
			OutputStream out = new FileOutputStream(apk);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			out.close();
			in.close();
			return apk;
		} catch (Exception e) {
			// Removes a partly written file so no truncated APK is left behind.
			apk.delete();
			return null;
		}
	}

	public void InstallApkForTip(final File apk) {
		new AlertDialog.Builder(mActivity).setTitle("安装提示").setMessage("支付需要安装安全支付插件，是否现在安装？")
				.setPositiveButton("安装", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// This MIME type routes the ACTION_VIEW intent to the package installer.
						// The cancel button has a null listener and only dismisses.
						intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
						mActivity.startActivity(intent);
					}
				}).setNegativeButton("取消", null).show();
	}
}
