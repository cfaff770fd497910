/*
 * Configures log4j to write a rolling file on external storage, and separately formats the current
 * local time as a string. configure() must run before loggers can write to the file; getData()
 * does not depend on it.
 */
package com.solrinor.log;

import android.os.Environment;
import android.text.format.Time;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;

import org.apache.log4j.Level;

public class ConfigureLog4J {

	private static String datetime;
	
	public static void configure(){
		try {
			LogConfigurator logConfigurator = new LogConfigurator();
			logConfigurator.setFileName(Environment.getExternalStorageDirectory() + File.separator + "myControl" + File.separator + "solrinor_control.log");
			logConfigurator.setRootLevel(Level.ERROR);
			logConfigurator.setLevel("org.apache", Level.ERROR);
			logConfigurator.setFilePattern("%d %-5p [%c{2}]-[%L] %m%n");
			logConfigurator.setMaxBackupSize(10);
			// Files roll over at 5 MiB (5 * 1024 * 1024 bytes), and up to 10 old files are kept.
			logConfigurator.setMaxFileSize(1024 * 1024 * 5);
			logConfigurator.setImmediateFlush(true);
			logConfigurator.configure();
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getData(){
		String data = "";
		
		Time t = new Time();
		t.setToNow();
		int year = t.year;
		// Time.month is zero-based, so one is added to get the calendar month.
		int month = t.month + 1;
		int day = t.monthDay;
		int hour = t.hour;
		int minute = t.minute;
		int second = t.second;
		
		String tag = "";
		tag +=year+"_";
		tag +=month+"_";
		tag +=day+" ";
		// Only the time fields are zero-padded. For example, 9:05:30 becomes "09_05_30", while
		// month and day stay unpadded.
		tag += (hour < 10 ? "0" + hour: hour+"")+"_";
		tag += (minute < 10 ? "0" + minute: minute+"")+"_";
		tag += (second < 10 ? "0" + second: second+"");
		data = tag;
		return data;
	}
}
