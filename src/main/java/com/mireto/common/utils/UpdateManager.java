/*
 * Checks a server for a newer app version, downloads the update package over OkGo and hands it to
 * the system installer. The flow starts in startCheck or restart, which call init and then
 * requestVersion. The server reply goes through checkUpdate and isUpdate, and a newer version
 * opens a confirmation dialog. That dialog either installs an already downloaded package or calls
 * showDownloadDialog and downloadApk. A status file next to the package is set to "0" while
 * downloading and "1" when done, and a package is reused only if its status is "1" and its signing
 * certificates match the installed app.
 */
package com.mireto.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;
import com.mireto.ModelConfig;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.VersionInfo;
import com.mireto.common.view.DownloadDialog;
import com.mireto.common.view.NormalPopuwindow;
import com.mireto.common.view.UpdateConfirmDialog;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Headers;

public class UpdateManager {
	private static final String TAG = "Elearning";
	/* 存放下载应用程序缓存的目录 */
	private static final String DOWNLOAD_CACHE_PATH = "/download/";
	/* 下载状态存储的文件名 */
	private static final String DOWNLOAD_STATUS_FILE = "bxzy.status";
	/* 下载状态存储文件的路径 */
	private static final String DOWNLOAD_STATUS_PATH = "/download/bxzy.status";
	/*
	 * 存放下载安装包时的默认文件名 bxzy.apk 
	 */
	private static final String DEFAULT_APP_NAME = "bxzy.apk";
	// 安装包文件名的前缀和后缀
	private static final String APK_NAME_PREFIX = "bxzy";
	private static final String APK_NAME_SUFFIX = ".apk";
	/**
	 * Starts as the name passed to init, then checkDownloadApkAvailable overwrites it with prefix
	 * + getVersionNum + suffix, and downloadApk uses that name for the saved file.
	 */
	private String mAppName; // 安装包文件名，会带版本号
	private static final String DOWNLOAD_STATUS_DOWNLOADING = "0"; // 下载中
	private static final String DOWNLOAD_STATUS_DOWNLOADED = "1"; // 已经下载
	private ProgressBar mProgress; // 下载更新的进度条
	/**
	 * Set either by checkDownloadApkAvailable when a cached package passes every check, or by
	 * handleResponse after a successful download; installApk later reads it.
	 */
	private File apkFile;
	private boolean cancelUpdate = false;
	private Context mContext;
	private TextView tv_pro;// 下载更新的进度
	private boolean mDownloadApkAvailable = false;
	private String mBasePath; // 存放应用程序的目录
	private String mSavePath; // 存放apk的目录
	private int progress; 
	private DownloadDialog downloadDialog;
	private Activity act;
	public static final String ANDROID_8_PERMISSION_REQUIRED_SHORT = "安卓8.0以上的机型更新本应用，请允许相关权限";
	public static final String ANDROID_8_PERMISSION_REQUIRED_LONG = "安卓8.0以上的机型更新本应用需要相关权限。目前检测未被允许，请下次重新检测版本后再重试";

	private UpdateManager() {
	}

	/**
	 * The holder class is loaded only on the first getInstance call, so the shared instance is
	 * created lazily, with no Context until init runs.
	 */
	private static class UpdateManagerHolder {
		public static final UpdateManager updateManager = new UpdateManager();
	}

	// 通过holder获得单例
	public static UpdateManager getInstance() {
		return UpdateManagerHolder.updateManager;
	}

	public UpdateManager(Context context) {
		/* 直接初始化目录。此目录包括存放下载apk和存放下载apk状态的文件 */
		init(context);
	}

	/* 可以使用此方法指定安装包的文件名 */
	public UpdateManager(Context context, String appName) {
		init(context, appName);
	}

	private void init(Context context) {
		init(context, DEFAULT_APP_NAME);
	}

	/**
	 * The context is cast to Activity, so passing a plain application Context throws
	 * ClassCastException.
	 */
	private void init(Context context, String appName) {
		mContext = context;
		act = (Activity) context;
		mAppName = appName;
		mBasePath = Environment.getExternalStorageDirectory()
				.getPath();
		
	}

	// 检查当前版本是否需要更新
	public boolean checkUpdate(String serviceVN, String description) {
		// 与当前应用程序的版本相互比较
		if (isUpdate(serviceVN)) {
			// The dialog opens only when isUpdate reports a strictly higher server version; equal
			// or unparseable versions return false and show nothing.
			showNoticeDialog(serviceVN, description);
			return true;
		}
		return false;
	}

	// 检查服务器版本是否比当前客户端版本高，是则更新，否则忽略
	private boolean isUpdate(String serviceVN) {
		// 获取当前软件版本
		String tCurrVersion = getVersionName(mContext);
		// Both versions go through calcVersionCode, so "1.2.3" becomes 10203. Any
		// NumberFormatException from a non-numeric part lands in the catch below, leaves the
		// stored flags unchanged and counts as no update.
		int currVersion;
		int serVersion;
		try {
			currVersion = calcVersionCode(tCurrVersion);
			serVersion = calcVersionCode(serviceVN);
			Log.d(TAG, currVersion + "---" + serVersion);
			if (currVersion < serVersion) {
				// These two preference keys are what getNewestVersionName reads later; the else
				// branch clears them so a stale newer version is not reported.
				SharedPreferencesUtil.putString(mContext, "VersionNew",
						"hasNew");
				SharedPreferencesUtil.putString(mContext, "VersionNewValue",
						serviceVN);
				return true;
			} else {
				SharedPreferencesUtil.putString(mContext, "VersionNew",
						"currentNew");
				SharedPreferencesUtil.putString(mContext, "VersionNewValue", "");
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 获得版本名称
	 * 
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context) {
		// Stays empty when the package lookup fails, which calcVersionCode then turns into 0.
		String versionName = "";
		try {
			// ---get the package info---
			String pkgName = context.getPackageName();
			PackageInfo pi = context.getPackageManager().getPackageInfo(pkgName,
					0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	//获取记录下的服务器最新版本号，没有新版本时返回空串
	public static String getNewestVersionName(Context context){
		// Returns the version stored by the last isUpdate call only while its flag says a newer
		// one exists.
		if(TextUtils.equals(SharedPreferencesUtil.getString(context, "VersionNew"), "hasNew")){
			return SharedPreferencesUtil.getString(context, "VersionNewValue");
		}else{
			return "";
		}
	}
	/**
	 * 计算版本号的大小，用于最终的比较大小
	 * 
	 * @param version
	 * @return
	 */
	public Integer calcVersionCode(String version) {
		// Weights major by 10000, minor by 100 and patch by 1, so "2.10.5" gives 21005; minor or
		// patch values of 100 or more spill into the next place.
		Integer versionCode = 0;

		if (!TextUtils.isEmpty(version)) {
			String[] vs = version.split("\\.");
			// Fewer than three dot-separated parts leaves the result at 0, and parts after the
			// third are ignored.
			if (vs.length >= 3) {
				versionCode += Integer.parseInt(vs[0]) * 10000;
				versionCode += Integer.parseInt(vs[1]) * 100;
				versionCode += Integer.parseInt(vs[2]);
			}
		}

		return versionCode;
	}

	/* 显示提示更新的对话框 */
	private void showNoticeDialog(String serviceVN, String description) {
		final NormalPopuwindow pop = new NormalPopuwindow(act);
        final int APNType = ConnectUtil.getAPNType(mContext);
		// Must run before any download starts, because it also sets mAppName, which downloadApk
		// uses as the file name.
		mDownloadApkAvailable = checkDownloadApkAvailable(serviceVN);
		UpdateConfirmDialog dialog = new UpdateConfirmDialog(mContext);
        dialog.setCustomTitle("发现新版本");
        if (mDownloadApkAvailable) {
            dialog.setUpdateContent(description+ "\r\n\r\n"+"新版本安装包已下载好，是否立即安装？");
            dialog.setConfirm("立即安装");
        }
        else {
        	dialog.setUpdateContent(description);
        	dialog.setConfirm("立即下载");
        }

        dialog.setCancel("稍后更新");

        dialog.setCanceledOnTouchOutside(false);
        dialog.setClickListener(new UpdateConfirmDialog.DialogClickListener() {
            @Override
            public void onConfirmClickListener() {
                // Reads the field rather than a local copy; it was fixed when the dialog was
                // built.
                if (mDownloadApkAvailable) {
                    checkPermissionThenInstall(apkFile);
                } else {
                	//非WIFI环境下先确认是否使用流量下载
                	if(APNType!=1){
                		pop.setTitle("当前为非WIFI网络,将使用流量下载？");
                		pop.showAtLocation(act.getWindow().getDecorView());
            			pop.setRightCallback(new PopCallBack() {
            				
            				@Override
            				public void onSuccess() {
            					showDownloadDialog();
            				}
            			});
                	}else{
                		showDownloadDialog();
                	}
                }
            }

            @Override
            public void onCancelClickListener() {
            }
        });
        dialog.show();
	}

	/**
	 * 判断下载的apk是不是最新的版本是否可用
	 */
	private boolean checkDownloadApkAvailable(String requestVN) {
		// For "1.2.3" this yields 10203, so the expected cached file is named bxzy10203.apk under
		// the download folder.
		int serVersion = getVersionNum(requestVN);
		mAppName = APK_NAME_PREFIX + serVersion + APK_NAME_SUFFIX;

		String apkPath = mBasePath + DOWNLOAD_CACHE_PATH + mAppName;
		String filePath = mBasePath + DOWNLOAD_STATUS_PATH;
		//下载的apk
		File apkFile1 = new File(apkPath);
		if (!apkFile1.exists()) {
			return false;
		}

		// An empty file counts as missing, even when it exists.
		if (apkFile1.length() <= 0) {
			return false;
		}

		File apkFlag = new File(filePath);
		if (!apkFlag.exists()) {
			return false;
		}

		// The status file must read exactly "1", written only after a successful download; an
		// interrupted download leaves "0" and forces a new one.
		String statusValue = FileUtils.readFileAsString(apkFlag);
		if (!DOWNLOAD_STATUS_DOWNLOADED.equals(statusValue)) {
			return false;
		} else if (!hasSameSignature(apkFile1)) {
			return false;
		} else {
			// The file is stored only after the signature check passes, so the install branch of
			// the dialog gets a verified file.
			this.apkFile = apkFile1;			
			return true;
		}
	}

	/**
	 * Pads minor and patch to two digits and joins them as text, so "1.2.3" becomes "1"+"02"+"03"
	 * = 10203 and "1.12.3" becomes 11203.
	 */
	public static int getVersionNum(String str) {
		int currVersion = 0;
		try {
			String[] currVersions = str.split("\\.");
			String tmpCurr1 = String.valueOf(currVersions[1]);
			String tmpCurr2 = String.valueOf(currVersions[2]);

			tmpCurr1 = Integer.parseInt(tmpCurr1) < 10 ? "0" + tmpCurr1
					: tmpCurr1;
			tmpCurr2 = Integer.parseInt(tmpCurr2) < 10 ? "0" + tmpCurr2
					: tmpCurr2;

			String currV = currVersions[0] + tmpCurr1 + tmpCurr2;

			currVersion = Integer.parseInt(currV);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return currVersion;
	}

	/**
	 * 设置下载应用程序的状态为“下载中”。同时删除之前已经下载的文件 
	 * 删除的文件格式为:bxzy*.apk
	 */
	private boolean setDownloadStatusDownloading() {
		String apkDir = mBasePath + DOWNLOAD_CACHE_PATH;
		// Deletes every earlier package whose name starts with bxzy and ends in .apk before the
		// new download, so only one cached package remains.
		FileUtils.deleteFilesByFilter(new File(apkDir), "^bxzy.*\\.apk$");// 删除开头是bxzy结尾是.apk
		// Overwrites the status file with "0" so a partial file is never treated as complete.
		return FileUtils.writeStringToFile(DOWNLOAD_STATUS_DOWNLOADING,
				apkDir, DOWNLOAD_STATUS_FILE, false);
	}

	/**
	 * 设置下载应用程序的状态为“下载完成”。
	 */
	private boolean setDownloadStatusDownloaded() {
		String apkDir = mBasePath + DOWNLOAD_CACHE_PATH;
		return FileUtils.writeStringToFile(DOWNLOAD_STATUS_DOWNLOADED, apkDir,
				DOWNLOAD_STATUS_FILE, false);
	}

	/* 显示下载进度的对话框 */
	private void showDownloadDialog() {
		// The progress bar and text view are taken from this dialog, so the download callbacks
		// below need it to exist first.
		downloadDialog = new DownloadDialog(mContext);
		downloadDialog.setTitle("下载更新");
		mProgress = (ProgressBar) downloadDialog.getProgressBar();
		tv_pro = (TextView) downloadDialog.getMessage();

		downloadDialog.setMyClickListener(new DownloadDialog.MyCancelClickListener() {
			
			@Override
			public void onCancelClickListener() {
				cancelUpdate = true;
				// The tag must match the one set on the request in downloadApk for the cancel to
				// reach it.
				OkGo.getInstance().cancelTag("downloadApk");
			}
		});
		downloadDialog.show();
		
		downloadApk();
	}

	private void downloadApk() {
		// 判断是否有网络
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
			return;
		}

		// Clears old packages and sets status "0" before the request goes out, and only after the
		// network check passes.
		setDownloadStatusDownloading();
		String url = "https://www.app-host.example/api/tcMobileVersion/downLoadNewApk?platform=android_zxx";
		if(ModelConfig.isXinHua){
			url = "https://www.app-host.example/api/tcMobileVersion/downLoadNewApk?platform=android_xinhua";
		}
		GetRequest<File> request = OkGo.<File>get(url).tag("downloadApk");
		// The callback saves the body under mAppName, the versioned name that
		// checkDownloadApkAvailable later looks for.
		request.execute(new FileCallback(mAppName) {

			@Override
			public void onStart(Request<File, ? extends Request> request) {
				tv_pro.setText("正在下载中");
			}

			@Override
			public void onSuccess(Response<File> response) {
				handleResponse(response);// 对相应的结果进行统一处理
				tv_pro.setText("下载完成");
			}

			@Override
			public void onError(Response<File> response) {
				handleError(response);// 对相应的结果进行统一处理
				tv_pro.setText("下载出错，请下次检测更新重试");
			}

			@Override
			public void downloadProgress(Progress progress) {
				// The bar maximum is 10000, so a fraction of 0.5 shows as 5000 and progress moves
				// in steps of 0.01 percent.
				String current = Formatter.formatFileSize(mContext, progress.currentSize);
				String total = Formatter.formatFileSize(mContext, progress.totalSize);
				tv_pro.setText("正在下载（" + current +"/" + total+"）");

				// 设置进度条最大值
				mProgress.setMax(10000);

				// 设置进度条
				mProgress.setProgress((int)(progress.fraction * 10000));
			}
		});
		
	}
	
	private <T> void handleResponse(Response<T> response) {
	    Call call = response.getRawCall();
	    if (call != null) {
	        Headers requestHeadersString = call.request().headers();
	        Set<String> requestNames = requestHeadersString.names();
	        StringBuilder sb = new StringBuilder();
	        for(String name : requestNames) {
	            sb.append(name).append(" ： ").append(requestHeadersString.get(name)).append("\n");
	        }
	    }

	    // A null body ends handling without changing the status file, so the download stays marked
	    // "0".
	    T body = response.body();
	    if (body == null) {
	    	return; 
	    }
	    
	    if (body instanceof String) {
	      	
	    } else if (body instanceof File) {
	    	// Marks the status "1" first, so that a package is reused next time even if the
	    	// install is declined.
	    	setDownloadStatusDownloaded();
            apkFile = (File) body;
            if (downloadDialog != null) {
            	downloadDialog.dismiss();
            }            
            checkPermissionThenInstall(apkFile);
	    }
	}
	private <T> void handleError(Response<T> response) {
	    if (response==null) return;
	    
	    if (response.getException()!=null) {
	    	response.getException().printStackTrace();
	    }
	    
	    Call call = response.getRawCall();
	    if (call!=null) {
	        Headers requestHeadersString = call.request().headers();
	        Set<String> requestNames = requestHeadersString.names();
	        StringBuilder sb = new StringBuilder();
	        for(String name : requestNames) {
	            sb.append(name).append(" ： ").append(requestHeadersString.get(name)).append("\n");
	        }
	    }
	}

	/**
	 * 检查权限并安装
	 */
	private void checkPermissionThenInstall(File localApkFile) {
        // From Android 8 the app needs permission to install unknown packages; without it the user
        // is sent to the settings screen and nothing is installed now.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            boolean haveInstallPermission = act.getPackageManager().canRequestPackageInstalls();
            if (haveInstallPermission) {
                installApkInternal(localApkFile);
            } else {
                startInstallPermissionSettingActivity();
            }
        } else {
        	installApkInternal(localApkFile);
        }
    }
	@RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
		ToastUtil.showShortToast(ANDROID_8_PERMISSION_REQUIRED_SHORT);
        Uri packageURI = Uri.parse("package:" + act.getPackageName());
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        // Request code 20000 lets the Activity recognise the result when the user returns from the
        // settings screen.
        act.startActivityForResult(intent, 20000);
    }
	/**
	 * 安装下载的应用程序
	 */
	private void installApkInternal(File localApkFile) {
		// Checked again here because installApk can reach this method directly, without going
		// through checkDownloadApkAvailable.
		if (!hasSameSignature(localApkFile)) {
			Log.w(TAG, "apk signature does not match the installed application");
			return;
		}
		Intent it = new Intent("android.intent.action.VIEW");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Uri contentUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", localApkFile);
			it.setDataAndType(contentUri, "application/vnd.android.package-archive");
		} else {

			it.setDataAndType(Uri.fromFile(localApkFile), "application/vnd.android.package-archive");
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// Starts the installer only if some activity can handle the intent, which avoids
		// ActivityNotFoundException.
		if (mContext.getPackageManager().queryIntentActivities(
				it, 0).size() > 0) {
			mContext.startActivity(it);
		}
	}
	/**
	 * 判断安装包的签名是否与当前应用的签名一致
	 */
	private boolean hasSameSignature(File localApkFile) {
		// A null path, a directory or a missing file counts as a mismatch.
		if (localApkFile == null || !localApkFile.isFile()) {
			return false;
		}
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(localApkFile.getAbsolutePath(),
					PackageManager.GET_SIGNATURES);
			PackageInfo selfInfo = pm.getPackageInfo(mContext.getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
					|| selfInfo == null || selfInfo.signatures == null || selfInfo.signatures.length == 0) {
				return false;
			}
			Set<Signature> archiveSigs = new HashSet<Signature>(Arrays.asList(archiveInfo.signatures));
			Set<Signature> selfSigs = new HashSet<Signature>(Arrays.asList(selfInfo.signatures));
			// Comparing sets ignores certificate order; missing signature data or any exception
			// gives false, which blocks installation.
			return archiveSigs.equals(selfSigs);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	//安卓8.0及以上有安装权限时安装已下载的apk，没有权限时返回-1
	public int installApk(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
        	// Calls init again, which resets mAppName, but apkFile keeps the value from the
        	// earlier download or cache check.
        	init(context);
            boolean haveInstallPermission = act.getPackageManager().canRequestPackageInstalls();
            if (haveInstallPermission) {
                installApkInternal(apkFile);
                return 0;
            } else {
                // Below Android 8 neither branch runs, so the method returns 0 without installing.
                return -1;
            }
        }
        return 0;
    }
	private void requestVersion() {
		String url ="https://www.app-host.example/api/tcMobileVersion/getLatestVersionNumber?platform=android_zxx";
		if(ModelConfig.isXinHua){
			url ="https://www.app-host.example/api/tcMobileVersion/getLatestVersionNumber?platform=android_xinhua";
		}
		GetRequest<String> request = OkGo.<String>get(url)
				.cacheMode(CacheMode.NO_CACHE);
		request.execute(new EduCallback<String>() {			
			@Override
			public void onSuccess(Response<String> response) {
				String res = response.body();
				// When checkError reports a failure the callback returns and no dialog appears.
				boolean error = ConnectUtil.checkError(mContext, res, "请求失败");
				if (error) {
					return;
				} else {
					// A null conversion result skips the check silently.
					VersionInfo versionInfo = Convert.fromJson(res, VersionInfo.class);
					if (versionInfo != null) {
						String requestVN = versionInfo.getVersion();
						String requestDescription = versionInfo.getDescription();						
						checkUpdate(requestVN, requestDescription);
					}
				}
			}
		});
	}
	
	//初始化并请求最新版本
	public void startCheck(Context context) {
		// Must come before requestVersion, because the callbacks use mContext, act and mBasePath.
		init(context);
		requestVersion();
	}		
	/**
	 * 重新初始化并请求最新版本
	 * @param context
	 */
	public void restart(Context context) {
		init(context);
		requestVersion();
	}
}
