/*
 * Keeps an unpacked offline asset package in step with the version the server publishes. A version
 * check fetches a text file, parseVersionFile compares its version with the stored one, and a
 * newer version with a zip location posts a download message. The download callback unzips into a
 * temp directory, swaps it into the asset directory through a backup rename, validates the result
 * with OfflineSecurity, and only then stores the new version and update time. All steps are routed
 * as messages through one handler, and each network or unzip failure schedules a retry after three
 * seconds while its counter is below two.
 */
package com.qq.reader.common.offline;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.qq.reader.appconfig.Config;
import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.component.download.common.SimpleDownloadListener;
import com.qq.reader.component.download.common.SimpleDownloader;
import com.qq.reader.component.download.common.task.IDownloadTask;
import com.qq.reader.component.logger.Logger;
import com.xx.reader.ReaderApplication;
import com.xx.reader.appconfig.Debug;
import com.xx.reader.common.Constant;
import com.ixlefen.baseutil.YWFileUtil;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderNetListenerTask;
import com.ixlefen.component.task.ordinal.ReaderNetTaskListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipException;

/**
 * 离线包更新管理器
 */
public class OfflineAssetManager
	implements OfflineSecurity.VerifyListener
{
	public static final String logTag = "OfflineAssetManager";

	/**
	 * 更新离线包状态监听器
	 */
	public static interface OfflineAssetListener
	{
	}
	
	/**
	 * Lazily created by getInstance with double-checked locking; volatile makes the fully built
	 * instance visible to other threads.
	 */
	private static volatile OfflineAssetManager instance;

	private Context context;
	
	private OfflineAssetListener listener;
	private long lastTaskValue = 0;
	/**
	 * Used as both the task id and the key in checkVersionTasks, and incremented once per created
	 * check task.
	 */
	private long nextTaskId = 0;
	private int downloadRetries = 0;
	private int checkRetries = 0;
	/**
	 * Non-empty only while a version check is in flight; checkVersion returns early in that case,
	 * so at most one check runs at a time.
	 */
	private Map<Long, OfflineCheckVersionTask> checkVersionTasks = new HashMap<Long, OfflineCheckVersionTask>(1);
	/**
	 * Version parsed from the remote file, written to config only after the unzipped files pass
	 * validation.
	 */
	private long pendingVersion;
	private String downloadUrl;

	public static final int UNZIP_STATE_NOT_START = 0;
	public static final int UNZIP_STATE_START = 1;
	public static final int UNZIP_STATE_END = 2;
	/**
	 * Goes from NOT_START to START when unzipping begins and to END after validation; if unzip or
	 * validation fails it stays START.
	 */
	private int unzipState = UNZIP_STATE_NOT_START;
	/**
	 * Serializes the unzip, directory swap and validation so two completed downloads cannot swap
	 * directories at once.
	 */
	private Object unzipLock = new Object();

	/**
	 * Message codes handled by dispatchMessage.
	 */
	public static final int HANDLER_ID_CHECK_VERSION = 90001;
	public static final int HANDLER_ID_DOWNLOAD = 90002;
	public static final int HANDLER_ID_VERSION_REQUEST_CHECK=90006;
	
	/**
	 * Blocks a second download while one is running; reset in onFailed and in the finally of
	 * onFinished.
	 */
	private volatile boolean downloading = false;
	private  String zipFileName;
	public static final   String[] serverUrls=new String[]{
		OldServerUrl.defaultServerUrl,
		(Debug.isTestEnvironment()?
                new StringBuilder():new StringBuilder()).append(OldServerUrl.serverRootUrl).append("event/").toString()
		};
	
	/**
	 * Created without a Looper argument, so it is bound to the looper of the thread that
	 * constructs the manager, and every routed step runs there.
	 */
	Handler handler = new Handler()
	{
		
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			OfflineAssetManager.this.dispatchMessage(msg);
		}
		
	};

	public OfflineAssetManager(Context context)
	{
		this.context = context;
	}

	public int getUnzipState()
	{
		return unzipState;
	}

	/**
	 * Returns false at the first directory that fails OfflineSecurity.checkDir; getAssetPaths
	 * currently yields only the asset directory.
	 */
	private boolean isAllFilesValid()
	{
		ArrayList<String> paths = getAssetPaths();
		for (String dir : paths)
		{
			if (!OfflineSecurity.checkDir(dir, "88"))
			{
				return false;
			}
		}

		return true;

	}

	private ArrayList<String> getAssetPaths()
	{
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(Constant.offlineAssetDir);
		return paths;
	}

	private void dispatchMessage(Message msg)
	{

		switch (msg.what)
		{
			case HANDLER_ID_CHECK_VERSION:
			{
				checkVersion();
				break;
			}
			case HANDLER_ID_DOWNLOAD:
			{
				downloadAssets();
				break;
			}
			case HANDLER_ID_VERSION_REQUEST_CHECK:
			{
				requestCheckVersion();
				break;
			}
			default:
				break;
					
			
		}
	}

	/**
	 * On data the response is parsed before the task map is cleared, so no new check can start
	 * while parseVersionFile runs.
	 */
	private synchronized void checkVersion()
	{
		if(!checkVersionTasks.isEmpty())
		{
			return;
		}
		OfflineCheckVersionTask task = new OfflineCheckVersionTask(new ReaderNetTaskListener()
		{
			@Override
			public void onConnectionError(ReaderNetListenerTask readerNetTask, Exception exception)
			{
				Logger.i(logTag, "CheckVersion, result = " + exception.toString());
				checkVersionTasks.clear();
				// checkRetries starts at 0, so a failing check is retried at most twice, three
				// attempts in all.
				if (checkRetries < 2)
				{
					handler.sendEmptyMessageDelayed(HANDLER_ID_CHECK_VERSION, 3000);
					checkRetries++;
				}
			}

			@Override
			public void onConnectionReceiveData(ReaderNetListenerTask readerNetTask, InputStream inputStream, long lengthTotal)
			{
				handleResponse(inputStream, 10);
				checkVersionTasks.clear();
			}
		});
		task.setTid(nextTaskId);
		task.setPriority(1);
		checkVersionTasks.put(nextTaskId, task);
		nextTaskId++;

		ReaderTaskHandler.getInstance().addTask(task);

		Logger.i(logTag, "CheckVersion, url = " + task.getUrl());
	}

	private synchronized void downloadAssets()
	{
		if (!downloading)
		{
			Logger.i(logTag, "start download offline assets , url = " + downloadUrl);
			downloading = true;
			SimpleDownloader.getDownloader(ReaderApplication.getApplicationImp()).download(downloadUrl, Constant.offlineZipPath, false,
					new SimpleDownloadListener()
					{

						@Override
						public boolean onFailed(IDownloadTask task, String msg)
						{
							Logger.i(logTag, "offline assets download failed, msg = " + msg);
							downloading = false;
							if (downloadRetries < 2)
							{
								handler.sendEmptyMessageDelayed(HANDLER_ID_DOWNLOAD, 3000);
								downloadRetries++;
							}
							return true;
						}

						@Override
						public boolean onFinished(IDownloadTask task, long total)
						{
							Logger.i(logTag, "offline assets download success, ready for unzip");

							boolean unzipSuccess = false;
							synchronized (unzipLock)
							{
								try
								{
									unzipState = UNZIP_STATE_START;

									// A false result is turned into a ZipException so the catch
									// skips the swap and validation and leaves unzipSuccess false.
									if (!Utility.unzip(Constant.offlineZipPath, Constant.offlineUnzipTempDir + "/")) throw new ZipException(Constant.offlineZipPath);

									File oldFile = new File(Constant.offlineAssetDir);
									File newFile = new File(Constant.offlineUnzipTempDir);

									// The old directory is moved aside before the new one takes
									// its place; if that rename fails, the new files stay in the
									// temp directory and validation then runs on the old
									// directory.
									if (!oldFile.exists() || oldFile.renameTo(new File(Constant.offlineAssetBackupDir)))
									{
										newFile.renameTo(new File(Constant.offlineAssetDir));
										YWFileUtil.deleteFile(new File(Constant.offlineAssetBackupDir));
									}

									// On failure the asset directory is deleted and the stored
									// version reset to -1, so the next check treats any version
									// from 0 up as newer.
									if (isAllFilesValid())
									{
										unzipSuccess = true;
										unzipState = UNZIP_STATE_END;				
									} else
									{
										YWFileUtil.deleteFile(new File(Constant.offlineAssetDir));
										Config.ServerConfig.setOfflineVersion(context, -1L);
									}

								} catch (ZipException e)
								{
									e.printStackTrace();
								} catch (IOException e)
								{
									e.printStackTrace();
								} finally
								{
									// Runs on success, on either caught exception and on any other
									// throw, so a later HANDLER_ID_DOWNLOAD can start again.
									downloading = false;
								}

								if (unzipSuccess)
								{
									Logger.i(logTag, "offline assets unzip success");

									File zipPathFile = new File(Constant.offlineZipPath);
									if (zipPathFile.exists())
									{
										// 删除zip包
										zipPathFile.delete();
									}

									Config.ServerConfig.setOfflineVersion(context, pendingVersion);
									Config.ServerConfig.setLastOfflineUpdateTime(context, System.currentTimeMillis());	
									// 通知离线包更新更新完毕
									Config.UserConfig.setOfflineUpdated(context, true);

									unzipState = UNZIP_STATE_END;
								}
							}
							// Unzip or validation failures share downloadRetries with network
							// failures, so both together are retried at most twice.
							if (!unzipSuccess)
							{
								Logger.i(logTag, "offline assets unzip failed");
								if (downloadRetries < 2)
								{
									handler.sendEmptyMessageDelayed(HANDLER_ID_DOWNLOAD, 3000);
									downloadRetries++;
								}
							}

							return true;
						}

					}).start();
		}
	}

	/**
	 * Example: remote 13 against local 12 is not current and triggers a download; remote 12
	 * against local 12 is current. A version line missing from the file leaves -1, which counts as
	 * current unless the stored version is below -1.
	 */
	private boolean isLocalVersionCurrent(long remoteVersion)
	{

		long localVersion = Config.ServerConfig.getOfflineVersion(context);
		Logger.i(logTag, "checkVersion , remote = " + remoteVersion);
		Logger.i(logTag, "checkVersion , current = " + localVersion);

		boolean isCurrent = remoteVersion <= localVersion;
		return isCurrent;
	}

	/**
	 * Posts a check only if none is already queued, so repeated requests collapse into one
	 * message.
	 */
	private void requestCheckVersion()
	{

		
		{
			if (!handler.hasMessages(HANDLER_ID_CHECK_VERSION))
			{
				handler.sendEmptyMessage(HANDLER_ID_CHECK_VERSION);
			}
		}	

	}

	/**
	 * Stores the application context rather than the caller's, so an activity passed here is not
	 * kept alive by the singleton.
	 */
	public static OfflineAssetManager getInstance(Context context)
	{
		if (instance == null)
		{
			synchronized (OfflineAssetManager.class)
			{
				if (instance == null)
				{
					instance = new OfflineAssetManager(context.getApplicationContext());
				}
			}
		}

		return instance;
	}

	public void clearListener()
	{
		listener = null;
	}
	
	public void setListener(OfflineAssetListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Reads lines of the form key:value; lines without a colon are skipped, keys are matched
	 * case-insensitively without trimming, values are trimmed, and a repeated key keeps its last
	 * value.
	 */
	private void parseVersionFile(InputStream inputStream)
	{
		long version = -1;
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

		String line;
		String zipFile = null;
		try
		{
			while ((line = bufferedReader.readLine()) != null)
			{
				int colon = line.indexOf(":");
				if (colon < 0)
				{
					continue;
				}
				String key = line.substring(0, colon);
				String value = line.substring(colon + 1, line.length()).trim();
				if (key.equalsIgnoreCase("version"))
				{
					version = Long.valueOf(value);
				} else if (key.equalsIgnoreCase("zipfile"))
				{
					zipFileName = value;
					zipFile = zipFileName;
				} 
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		}

		

		boolean current = isLocalVersionCurrent(version);
		
		if (!current && zipFile != null )
		{
			pendingVersion = version;
			// The zipfile value is used as a prefix, so it must end with a separator: zipfile
			// base/ and version 7 give base/update7.zip.
			downloadUrl = zipFile + "update" + version + ".zip";
			handler.sendEmptyMessage(HANDLER_ID_DOWNLOAD);				
		}

	}

	/**
	 * checkVersion passes 10 for the version file; 11 routes the stream to onUnzipStream.
	 */
	private void handleResponse(InputStream inputStream, int type)
	{
		switch (type)
		{
			case 10:
			{
				parseVersionFile(inputStream);

				break;
			}
			case 11:
			{

				onUnzipStream(inputStream);
				break;
			}
			default:
				break;
		}
	}

	private void onUnzipStream(InputStream inputStream)
	{
	}
	/**
	 * Clears the stored version when verification fails, or once when
	 * Constant.needResetOfflineVersion is set; that flag is reset so the clear happens once.
	 * clearVersionCache queues a check request first, and if the time gate also queues
	 * HANDLER_ID_CHECK_VERSION, requestCheckVersion sees it pending and adds no second one.
	 */
	@Override
	public void onVerifyFinished(boolean allGood)
	{
		if(allGood)
		{
			if(Constant.needResetOfflineVersion)
			{
				clearVersionCache();			
				Constant.needResetOfflineVersion = false;
			}

		}else
		{
			clearVersionCache();			
		}

		// 距上次检查超过30分钟才重新检查版本
		if (Config.ServerConfig.getLastOfflineCheckTime(context) + 1800000L < System.currentTimeMillis())
		{
			handler.sendEmptyMessage(HANDLER_ID_CHECK_VERSION);
		}
	}
	/**
	 * Setting -1 makes any non-negative remote version count as newer, then asks for a check
	 * through the handler.
	 */
	public void clearVersionCache()
	{

		
		Config.ServerConfig.setOfflineVersion(context, -1L);
		
	
		handler.sendEmptyMessage(HANDLER_ID_VERSION_REQUEST_CHECK);
	}
}
