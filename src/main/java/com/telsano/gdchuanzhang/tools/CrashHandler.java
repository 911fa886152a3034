/*
 * Singleton that, after init, catches uncaught exceptions from any thread of the process. It
 * writes one log file under the crash folder of Constants.CACHE_PATH, then hands the exception to
 * the handler that was the default before init. If there was none, it kills the process. init must
 * run before a crash, because saveCrashInfo reads the stored context.
 */
package com.telsano.gdchuanzhang.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.telsano.gdchuanzhang.Constants;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把崩溃信息写入Constants.CACHE_PATH下的crash目录，再交给系统默认的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final CrashHandler INSTANCE = new CrashHandler();

	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * 设为当前进程的默认未捕获异常处理器
	 */
	public void init(Context context) {
		this.context = context;
		// The earlier default is saved before it is replaced, so crashes still reach it
		// afterwards.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The file is written before control passes on to the earlier handler or to process exit.
		saveCrashInfo(thread, ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			// With no earlier handler the process ends itself, and System.exit follows as a second
			// way out.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}

	/**
	 * 每次崩溃一个文件：crash/crash-时间.log，内容为时间、版本、线程和异常堆栈
	 */
	private void saveCrashInfo(Thread thread, Throwable ex) {
		Date now = new Date();
		File dir = new File(Constants.CACHE_PATH, "crash");
		// Names have one-second resolution, and FileWriter truncates, so a second crash in the
		// same second replaces that file.
		File file = new File(dir, "crash-"
				+ new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(now) + ".log");
		PrintWriter writer = null;
		try {
			// The result of mkdirs is not checked; if the folder is missing, FileWriter throws and
			// the catch below handles it.
			dir.mkdirs();
			writer = new PrintWriter(new FileWriter(file));
			writer.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
			try {
				// This lookup has its own try, so a missing package record still leaves time,
				// thread and stack trace in the log.
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				writer.println("version: " + info.versionName + " (" + info.versionCode + ")");
			} catch (PackageManager.NameNotFoundException e) {
				writer.println("version: unknown");
			}
			writer.println("thread: " + thread.getName());
			writer.println();
			ex.printStackTrace(writer);
		} catch (Exception e) {
			// 存储卡不可用时不写日志，仍交给默认处理器
			e.printStackTrace();
		} finally {
			if (writer != null) {
				// Closing flushes the PrintWriter; buffered lines reach the file only here.
				writer.close();
			}
		}
	}
}
