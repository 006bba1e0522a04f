/*
 * Formats, parses and compares dates with java.util Calendar and SimpleDateFormat. Each method
 * builds its own Calendar and formatter per call, so no state is shared between calls. The units
 * differ by method: getWeek(long), timestampToDateTime and getTimestamp(String...) work in seconds
 * since the epoch, while getTimestamp(Date), getLongTime and getDayAndHour work in milliseconds.
 * Callers must therefore match the unit to the method.
 */
package com.dorroto.quanminyuebu.view;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期时间处理
 **/

public class DateTimeUtils
{
	/* 获取系统时间 */
	public static String getDateTime(String strFormat)
	{
		Calendar cl = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat( strFormat, Locale.CHINA );
		String dateTime = format.format( cl.getTime() );
		return dateTime;
	}
	
	public static String getDateTime(Calendar calendar, String strFormat)
	{
		SimpleDateFormat format = new SimpleDateFormat( strFormat, Locale.CHINA );
		String dateTime = format.format( calendar.getTime() );
		return dateTime;
	}

	/**
	 * Parses a timestamp such as "yyyy-MM-dd'T'HH:mm:ss.SSS" read as GMT and renders it as
	 * "yyyy-MM-dd HH:mm:ss" in the given zone.
	 */
	public static String converTime(String srcTime, TimeZone timezone)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
		SimpleDateFormat dspFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date result_date;
		long result_time;
		try
		{
			// A null source means the current time, still shown in the caller's zone.
			if(srcTime == null)
			{
				result_time = System.currentTimeMillis();
			}
			else
			{
				sdf.setTimeZone(TimeZone.getTimeZone("GMT00:00"));
				result_date = sdf.parse( srcTime );
				result_time = result_date.getTime();
			}
		}catch( Exception e )
		{
			// On a parse failure the current time is shown in the device default zone, not the
			// zone the caller asked for.
			result_time = System.currentTimeMillis();
			dspFmt.setTimeZone( TimeZone.getDefault() );
			return dspFmt.format( result_time );
		}

		dspFmt.setTimeZone(timezone);
		return dspFmt.format( result_time );
	}

	public static String getWeek()
	{
		// Stays empty only if DAY_OF_WEEK fell outside its seven values; otherwise it is today's
		// weekday name in Chinese.
		String week = "";

		final int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		switch( day )
		{
			case Calendar.SUNDAY:
				week = "星期日";
				break;

			case Calendar.MONDAY:
				week = "星期一";
				break;

			case Calendar.TUESDAY:
				week = "星期二";
				break;

			case Calendar.WEDNESDAY:
				week = "星期三";
				break;

			case Calendar.THURSDAY:
				week = "星期四";
				break;

			case Calendar.FRIDAY:
				week = "星期五";
				break;

			case Calendar.SATURDAY:
				week = "星期六";
				break;
		}
		return week;
	}

	/**
	 * Takes seconds since the epoch and maps the weekday to an even code: Monday 0, Tuesday 2, up
	 * to Saturday 10 and Sunday 12, which is twice a Monday-based index.
	 */
	public static int getWeek(long timestamp) {

		Calendar calendar = Calendar.getInstance();
		// Seconds to milliseconds; the product is computed in long, so it does not overflow int.
		calendar.setTimeInMillis(timestamp*1000);

		int day = calendar.get(Calendar.DAY_OF_WEEK);

		switch (day) {

			case Calendar.SUNDAY:
				day = 12;
				break;
			case Calendar.MONDAY:
				day = 0;
				break;
			case Calendar.TUESDAY:
				day = 2;
				break;
			case Calendar.WEDNESDAY:
				day = 4;
				break;
			case Calendar.THURSDAY:
				day = 6;
				break;
			case Calendar.FRIDAY:
				day = 8;
				break;
			case Calendar.SATURDAY:
				day = 10;
				break;
		}

		return day ;
	}
	
	public static String getAMPM()
	{
		String str = "";

		final int day = Calendar.getInstance().get(Calendar.AM_PM);
		switch( day )
		{
			case Calendar.AM:
				str = "AM";
				break;
				
			case Calendar.PM:
				str = "PM";
				break;
		}
		return str;
	}
	
	public static long getTimestamp(Date date)
	{
		return date.getTime();
	}
	
	public static long getTimestamp(String year, String month, String day, String hour, String minute, String second)
	{
		Calendar calendar = Calendar.getInstance();
		// Month is 1-based in the input, so "2" becomes Calendar month 1 (February); any
		// non-numeric part throws NumberFormatException to the caller.
		calendar.set( Integer.parseInt( year ), Integer.parseInt( month ) - 1, Integer.parseInt( day ), Integer.parseInt( hour ), Integer.parseInt( minute ), Integer.parseInt( second ) );
		
		// The current milliseconds are not cleared by set(), but the integer division by 1000
		// drops them, giving whole seconds.
		return calendar.getTime().getTime() / 1000;
	}
	
	public static int getSecond()
	{
		final int second = Calendar.getInstance().get(Calendar.SECOND);
		
		return second;
	}
	
	/**
	 * Returns end minus start in milliseconds when both strings parse with mFormat; returns 0 if
	 * either fails to parse or end is earlier than start.
	 */
	public static long getLongTime(String mFormat,String endTime,String startTime){
		Calendar endCalendar = Calendar.getInstance(Locale.CHINA);
		Calendar startCalendar = Calendar.getInstance(Locale.CHINA);
		DateFormat dateFormat = new SimpleDateFormat(mFormat, Locale.CHINA);
		
		long mTime = 0;
		try {
			Date endDate = dateFormat.parse(endTime);
			endCalendar.setTime(endDate);
			Date startDate = dateFormat.parse(startTime);
			startCalendar.setTime(startDate);
			
			long endTimeMill = endCalendar.getTimeInMillis() ;
			long startTimeMill = startCalendar.getTimeInMillis();
			if(endTimeMill >= startTimeMill)
				mTime = (endTimeMill - startTimeMill);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mTime ;
	}
	
	/**
	 * Reduces a millisecond span to one number in its largest whole unit: days from 86400 s
	 * upward, then hours, then minutes, else "0". For example, 90,000,000 ms is 90000 s and gives
	 * "1" (a day), while 7,200,000 ms gives "2" (hours). The unit itself is not returned.
	 */
	public static String getDayAndHour(long timeMills){
		
		String tongzhiStr = "0" ; 
		if (timeMills == 0) {
			return "0" ;
		}
		long second = timeMills / 1000;
		if (second >= 86400) {
			tongzhiStr = String.valueOf(second / 60 / 60 / 24);

		} else if (second >= (3600))
		{
			tongzhiStr = String.valueOf(second / 60 / 60);
		} else if (second >= 60) {
			tongzhiStr = String.valueOf(second / 60);
		}
		
		return tongzhiStr ;
	}
	
	public static String timestampToDateTime(long timestamp, String format)
	{
		Calendar calendar = Calendar.getInstance();
		// The input is in seconds; it is formatted in the device default zone.
		calendar.setTimeInMillis(timestamp * 1000);
		
		return getDateTime(calendar, format);
	}
	
	public static String getMondayOfDate(String format)
	{
		int week = 0;
		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		// Counts the days back to Monday, with Sunday treated as the last day of the week, so on a
		// Sunday the date moves back 6 days.
		switch (day) {

			case Calendar.SUNDAY: // 星期日 星期日比较特殊
				week = 6;
				break;
			case Calendar.MONDAY: // 星期一
				week = 0;
				break;
			case Calendar.TUESDAY: // 星期二
				week = 1;
				break;
			case Calendar.WEDNESDAY: // 星期三
				week = 2;
				break;
			case Calendar.THURSDAY: // 星期四
				week = 3;
				break;
			case Calendar.FRIDAY: // 星期五
				week = 4;
				break;
			case Calendar.SATURDAY: // 星期六
				week = 5;
				break;
		}
		calendar.add(Calendar.DATE, -week);
		
		return getDateTime(calendar, format);
	}
    
	/**
	 * Compares year, month and day of month in the default zone, and ignores the time of day.
	 */
	public static boolean isSameDate(Date date1, Date date2) {
	    Calendar cal1 = Calendar.getInstance();
	    cal1.setTime(date1);
	 
	    Calendar cal2 = Calendar.getInstance();
	    cal2.setTime(date2);
	 
	    boolean sameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
	    boolean sameMonth = sameYear && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
	    boolean sameDay = sameMonth
	                    && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
	 
	    return sameDay;
	}
}
