/*
 * Downloads and installs an updated APK of this app. After the user confirms, an APK already saved
 * under SDPATH_APK with apkName is installed directly. Otherwise the network type decides: no
 * network shows a toast, mobile data asks for a second confirmation, and Wi-Fi starts at once. The
 * download runs on its own thread, writing the file in chunks and posting DOWN_UPDATE and
 * DOWN_OVER messages to mHandler, which updates the progress dialog and installs when done.
 * Installation runs only if the APK's signature set equals this app's; otherwise the file is
 * deleted.
 */
package com.dalravik.windrun.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalravik.windrun.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 检测更新信息的时候被调用 相应的逻辑和提示框 与网络的变化相关联 即当前网络的类型的监听和设置
 * 
 * @description 它目前仅仅用于纯apk文件的更新 有别于补丁文件
 */

@SuppressLint("HandlerLeak")
public class UpdateUtils {

	/* 文件名称，也可以叫版本值 */
	private String apkName = "updata.apk";
	/* 更新的服务器地址 */
	private String apkUrl = "http://files.example/Download/app-release.apk";

	/**
	 * Created by showDownloadDialog and dismissed by mHandler on DOWN_OVER.
	 */
	private Dialog downloadDialog;
	/**
	 * Message codes the download thread sends to mHandler: progress changed, and stream finished.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	// 进度条和文本
	private ProgressBar mProgress;
	private TextView tv_pro;
	private AlertDialog noticeDialog;

	private Context mContext;
	/**
	 * Written by the download thread and read by mHandler as a percentage: 512000 of 1024000 bytes
	 * gives (512000 / 1024000) × 100 = 50.
	 */
	private int progress;// 下载进度

	private Thread downLoadThread;

	/**
	 * Set true by the dialog's cancel button and checked by the download loop after each chunk is
	 * written; downloadApk clears it before every start.
	 */
	private boolean interceptFlag = false;// 不中断

	/**
	 * Created without a Looper argument, so it binds to the thread that constructs UpdateUtils;
	 * the progress views and install are touched there, not on the download thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setProgress(progress);
				tv_pro.setText(progress + "%");
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				installApk();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Runs the same decision as the OK button in showComfireDialog: an existing APK file skips any
	 * network check and goes straight to installApk.
	 */
	public void doAffterComfirStuff() {
		if (!FileUtils.isFileExist(FileUtils.SDPATH_APK + apkName)) {
			NetworkInfoUtils netinfo = new NetworkInfoUtils(mContext);
			// -1 means no connection; any network type other than mobile or Wi-Fi falls to default
			// and nothing happens.
			switch (netinfo.getNetType()) {
			case -1:// 没有网络
				Toast.makeText(mContext, "请开启网络连接后重新尝试更新吧~", Toast.LENGTH_SHORT)
						.show();
				break;
			case ConnectivityManager.TYPE_MOBILE:// 移动网络
				LoadingDialogUtills.showConfirmDialog(mContext,
						"土豪，您当前处于非wifi环境，是否任性的使用流量更新？",
						new LoadingDialogUtills.ShowDialogCallBack() {
							@Override
							public void onClickOk() {
								showDownloadDialog();
							}
						});

				break;
			case ConnectivityManager.TYPE_WIFI:// 无线wifi网络
				showDownloadDialog();
				break;
			default:
				break;
			}
		} else {
			installApk();
		}
	}

	/**
	 * alter dialog
	 */
	public void showComfireDialog() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		LinearLayout view_Layout = (LinearLayout) inflater.inflate(
				R.layout.alert_dialog, null);
		AlertDialog.Builder builer = new AlertDialog.Builder(mContext);
		builer.setTitle("提示");
		builer.setCancelable(false);
		// Final so the button listeners below can dismiss this dialog.
		final AlertDialog noticeDialog = builer.create();
		noticeDialog.show();
		noticeDialog.setContentView(view_Layout);

		TextView msg = (TextView) view_Layout.findViewById(R.id.dialog_msg);
		msg.setText("检测到新版本，是否立即更新？");
		Button btnOK = (Button) view_Layout.findViewById(R.id.dialog_ok);
		Button btnCacel = (Button) view_Layout.findViewById(R.id.dialog_cacel);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noticeDialog.dismiss();

				if (!FileUtils.isFileExist(FileUtils.SDPATH_APK + apkName)) {
					NetworkInfoUtils netinfo = new NetworkInfoUtils(mContext);
					switch (netinfo.getNetType()) {
					case -1: // 无网络连接
						Toast.makeText(mContext,
								"请开启网络连接后重新尝试更新吧~", Toast.LENGTH_SHORT)
								.show();
						break;
					case ConnectivityManager.TYPE_MOBILE: // 移动网络
						LoadingDialogUtills.showConfirmDialog(mContext,
								"土豪，您当前处于非wifi环境，是否任性的使用流量更新？",
								new LoadingDialogUtills.ShowDialogCallBack() {

									@Override
									public void onClickOk() {
										showDownloadDialog();
									}
								});
						break;
					case ConnectivityManager.TYPE_WIFI:// 无线wifi网络
						showDownloadDialog();
						break;
					default:
						break;
					}
				} else {
					installApk();
				}
			}
		});
		btnCacel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noticeDialog.dismiss();
			}
		});
	}

	/**
	 * progress dialog
	 */
	private void showDownloadDialog() {
		// Must run before downloadApk, because mHandler's first DOWN_UPDATE writes to the
		// mProgress and tv_pro assigned here.
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View title = inflater.inflate(R.layout.downloadingtitle, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCustomTitle(title);
		builder.setCancelable(false);
		View v = inflater.inflate(R.layout.downloadingprogress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		tv_pro = (TextView) v.findViewById(R.id.tv_pro);
		builder.setView(v);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The loop stops after its current chunk; DOWN_OVER is not sent, so no install is
				// started.
				interceptFlag = true;
			}
		});
		downloadDialog = builder.create();
		downloadDialog.show();
		downloadApk();
	}

	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// The request URL comes from StringUtils.getServerUrl applied to apkUrl; the
				// response body is copied 1 KB at a time into the APK file.
				URL url = new URL(StringUtils.getServerUrl(apkUrl));

				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();

				FileUtils.createSDDirByFullDir(FileUtils.SDPATH_APK);
				File ApkFile = new File(FileUtils.SDPATH_APK, apkName);
				ApkFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(ApkFile);

				int count = 0;
				byte buf[] = new byte[1024];

				do {
					int numread = is.read(buf);
					count += numread;
					progress = (int) (((float) count / length) * 100);
					// 更新进度
					mHandler.sendEmptyMessage(DOWN_UPDATE);
					// read returns -1 at end of stream, which posts DOWN_OVER and leaves the loop
					// before any write.
					if (numread <= 0) {
						// 下载完成通知安装
						mHandler.sendEmptyMessage(DOWN_OVER);
						break;
					}
					fos.write(buf, 0, numread);
				} while (!interceptFlag);// 点击取消就停止下载.

				fos.close();
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * download apk
	 */
	private void downloadApk() {
		// Clearing the flag first keeps an earlier cancel from stopping this new download at once.
		interceptFlag = false;
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	/**
	 * install apk
	 */
	private void installApk() {

		File apkfile = new File(FileUtils.SDPATH_APK, apkName);
		// A missing file returns silently, without a message.
		if (!apkfile.exists()) {
			return;
		}
		if (!hasOwnSignature(apkfile)) {
			apkfile.delete();
			return;
		}

		Intent i = new Intent(Intent.ACTION_VIEW);
		// The context may not be an Activity, and starting an activity from a non-Activity context
		// requires FLAG_ACTIVITY_NEW_TASK.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.fromFile(apkfile),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
	}

	/**
	 * 判断安装包的签名是否与当前应用的签名一致
	 */
	private boolean hasOwnSignature(File apkfile) {
		// Returns false when the archive can't be parsed, carries no signatures, or this package
		// can't be found. Signatures are compared as sets, so their order doesn't matter: own {A}
		// against archive {A} is true, and against archive {A, B} is false.
		PackageManager pm = mContext.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(
				apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(mContext.getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (own.signatures == null) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(own.signatures))
					.equals(new HashSet<Signature>(Arrays
							.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * @param context
	 * @param updatafile
	 *            更新文件的字符串名称（不含 .apk 后缀）
	 */
	public UpdateUtils(Context context, String updatafile) {
		// A null or empty updatafile keeps the default file name; "run" becomes "run.apk".
		mContext = context;
		if (!TextUtils.isEmpty(updatafile)) {
			apkName = updatafile + ".apk";
		}
	}
}
