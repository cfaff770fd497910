/*
 * Static logging facade that sends tagged messages to one log4j logger per tag. Messages are
 * written only while external storage is mounted and isDebug is true. Class loading runs
 * ConfigureLog4J.configure() when storage is mounted and opens the root logger to every level.
 * isDebug starts false, so nothing is written until a caller sets it. The e() methods prefix
 * messages with the caller's thread id, file and line, which getFunctionName finds.
 */
package com.solrinor.log;

import android.os.Environment;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class Log {

	public static boolean isDebug;
	private static boolean isWFile;

	static {
		if (SDStatus()) {
			ConfigureLog4J.configure();
			// This replaces the ERROR root level that configure() sets, so all loggers pass every
			// level except those under org.apache, which stay at ERROR.
			LogManager.getRootLogger().setLevel(Level.ALL);
		}
		isDebug = false;
		isWFile = false;
	}

	/**
	 * Returns the first stack frame that is not native, not in Thread and not in this class, which
	 * is the code that called Log. This class's name comes from the top frame of a freshly thrown
	 * exception.
	 */
	private static String getFunctionName() {
		StackTraceElement[] sts = Thread.currentThread().getStackTrace();

		if (sts == null) {
			return null;
		}
		String clsname = null;
		try {
			throw new Exception();
		} catch (Exception e) {
			StackTraceElement[] st1 = e.getStackTrace();
			clsname = st1[0].getClassName();
		}
		for (StackTraceElement st : sts) {
			if (st.isNativeMethod()) {
				continue;
			}
			if (st.getClassName().equals(Thread.class.getName())) {
				continue;
			}
			if (st.getClassName().equals(clsname)) {
				continue;
			}
			return "[" + Thread.currentThread().getId() + ": " + st.getFileName() + ":" + st.getLineNumber() + "]";
		}

		return null;
	}

	public static void i(String tag, Object msg){ //信息log
		// Storage state is checked again on every call because it can change after class loading.
		if(!SDStatus()) return;
		
		if (isDebug) {
			Logger logger = Logger.getLogger(tag);
			logger.info(msg);
		}
	}

	public static void i(String tag, Throwable tr) {
		if(!SDStatus()) return;
		
		if (isDebug) {
			Logger logger = Logger.getLogger(tag);
			logger.info("INFO:", tr);
		}
	}

	public static void w(String tag, Object msg){  //警告log
		if(!SDStatus()) return;
		
		if (isDebug) {
			Logger logger = Logger.getLogger(tag);
			logger.warn(msg);
		}
	}

	public static void w(String tag, Throwable tr){
		if(!SDStatus()) return;
		
		if (isDebug) {
			Logger logger = Logger.getLogger(tag);
			logger.warn("WARN:", tr);
		}
	}
	
	public static void e(String tag, Throwable tr){  //错误log
		if(!SDStatus()) return;
		
		if (isDebug) {
			String functionDeclaration = getFunctionName();
			// When no caller frame is found, only tr.toString() is logged. The stack trace itself
			// is never handed to log4j here.
			String msg = (functionDeclaration == null ? tr.toString(): (functionDeclaration + " - " + tr));
			Logger logger = Logger.getLogger(tag);
			logger.error(msg);
		}
	}
	
	public static void e(String tag, String msg){
		if(!SDStatus())
			return;
		if (isDebug){
			String functionDeclaration = getFunctionName();	
			String text = (functionDeclaration == null ? msg.toString(): (functionDeclaration + " - " + msg));
			Logger logger = Logger.getLogger(tag);
			logger.error(text);
		}
	}

	public static void d(String tag, Object msg) { 
		if(!SDStatus()) return;
		
		if (isDebug) {
			Logger logger = Logger.getLogger(tag);
			logger.debug(msg);
		}
	}
	
	public static void d(String tag, Throwable tr){
		if(!SDStatus()) return;
		
		if (isDebug) {
			Logger logger = Logger.getLogger(tag);
			logger.debug("DEBUG", tr);
		}
	}
	
	private static boolean SDStatus() {
		String status = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts, so a read-only mount also suppresses logging.
		if (status != null && status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}else {
			return false;
		}
		
	}

}
