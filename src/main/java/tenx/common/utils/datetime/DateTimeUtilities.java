/*
 * Gets the current time, parses and formats dates with Joda-Time patterns, and converts periods to
 * and from a compact suffixed text such as "1d2h30m". The public parse methods try each given
 * pattern in turn through internalGetDateFromString, which also treats the keyword "now" as the
 * current moment. The "now" methods without a zone argument use Asia/Kolkata. Period text is read
 * by a Joda PeriodFormatter and written by hand from a normalized period.
 */
package tenx.common.utils.datetime;

import java.text.ParseException;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

import tenx.common.utils.Snippets;

public class DateTimeUtilities 
{
	
	/**
	 * The zone is fixed to Asia/Kolkata, not the JVM default zone.
	 */
	public static DateTime GetNowAsDateTime() throws IllegalArgumentException, ParseException
	{
		DateTimeZone dtz = DateTimeZone.forID("Asia/Kolkata");
	    return(DateTime.now(dtz));
	}
	
	/**
	 * The identifier is validated by Snippets before DateTimeZone.forID sees it.
	 */
	public static DateTime GetNowAsDateTime(String timezone) throws IllegalArgumentException, ParseException
	{
		Snippets.ThrowIfNotValidTimezoneIdentifier(timezone);
		DateTimeZone dtz = DateTimeZone.forID(timezone);
	    return(DateTime.now(dtz));
	}
	

	public static String GetNowAsString(String format) throws IllegalArgumentException, ParseException
	{
		DateTimeZone dtz = DateTimeZone.forID("Asia/Kolkata");
		DateTime now = DateTime.now(dtz);
	    return(GetStringFromDate(now,format));
	}
	
	public static String GetNowAsString(String format, String timezone) throws IllegalArgumentException, ParseException
	{
		Snippets.ThrowIfNotValidTimezoneIdentifier(timezone);
		DateTimeZone dtz = DateTimeZone.forID(timezone);
		DateTime now = DateTime.now(dtz);
	    return(GetStringFromDate(now,format));
	}
	
	
	/**
	 * Both arguments are checked before the "now" branches run, so a blank format fails even for
	 * "now" input, where the format is never used.
	 */
	private static DateTime internalGetDateFromString(String s, String format, DateTime defaultNow) throws UnsupportedOperationException, IllegalArgumentException
	{
		Snippets.ThrowIfNullOrEmptyString(s, "Please pass a well formatted string representing a date");
		Snippets.ThrowIfNullOrEmptyString(format, "Please pass a non-null non-empty string representing a valid date format!");
		
		if (s.equalsIgnoreCase("now"))
		{
			if (defaultNow == null)
			{
				DateTimeZone dtz = DateTimeZone.forID("Asia/Kolkata");
				return(DateTime.now(dtz));	
			}
			else
			{
				return(defaultNow);
			}			
		}
		else if (s.toLowerCase().startsWith("now"))
		{
			String[] parts = StringUtils.split(s, ' ');
			Snippets.ThrowIfNotValidTimezoneIdentifier(parts[1]);
			DateTimeZone dtz = DateTimeZone.forID(parts[1]);
			return(DateTime.now(dtz));	
		}
		else
		{		
			DateTimeFormatter df = new DateTimeFormatterBuilder().appendPattern(format).toFormatter();
			
			// withOffsetParsed keeps the offset written in the string on the result instead of
			// converting it to the default zone.
			return(df.withOffsetParsed().parseDateTime(s));			
		}				
	}
		
	public static DateTime GetDateFromString(String s, String ...formats)
	{
		return (GetDateFromString(s,null,formats));
	}
	
	/**
	 * Patterns are tried in the order given and the first that succeeds wins; any exception just
	 * moves on to the next. With {"yyyy-MM-dd", "dd/MM/yyyy"}, text shaped like dd/MM/yyyy fails
	 * the first pattern and is parsed by the second.
	 */
	public static DateTime GetDateFromString(String s, DateTime defaultNow, String ...formats)
	{
		DateTime retVal = null;
		
		if (formats == null) formats = new String[] {""};
		
		for (String format : formats)
		{
			try
			{
				retVal = internalGetDateFromString(s,format,defaultNow);
				break;
			}
			catch (Exception ex)
			{
				continue;
			}
		}
		
		if (retVal == null) throw new IllegalArgumentException("The given string could not be converted using the given formats...");			
		
		return(retVal);
	
	}
	
	/**
	 * Uses the same loop as GetDateFromString but throws the result away, so any "now" form also
	 * counts as a date.
	 */
	public static boolean isDate(String s, String ...formats)
	{
		boolean retVal = false;
		
		if (formats == null) formats = new String[] {""};
		
		for (String format : formats)
		{
			try
			{
				internalGetDateFromString(s,format,null);
				retVal = true;
				break;
			}
			catch (Exception ex)
			{
				continue;
			}
		}
		
		return (retVal);
	
	}
	
	public static String GetStringFromDate(DateTime d, String format) throws ParseException,  IllegalArgumentException
	{
		Snippets.ThrowIfNull(d, "Please pass in a valid date object!");
		Snippets.ThrowIfNullOrEmptyString(format, "Please pass a non-null non-empty string representing a valid date format!");
		
		DateTimeFormatter df = new DateTimeFormatterBuilder().appendPattern(format).toFormatter();
		
		// The date is printed in its own zone, not converted.
		return(df.print(d));
	
	}
	
	/** Parse a Period in the _y_M_d_h_m_s format */
	public static Period GetPeriodFromString(String s) throws IllegalArgumentException
	{
		Snippets.ThrowIfNullOrEmptyString(s, "Please pass a well formatted string representing a time period in the format: _y_M_d_h_m_s");
		
		PeriodFormatter pf = new PeriodFormatterBuilder()
        .printZeroNever()
        .appendYears().appendSuffix("y")
        .appendMonths().appendSuffix("M")
        .appendDays().appendSuffix("d")
        .appendHours().appendSuffix("h")
        .appendMinutes().appendSuffix("m")
        .appendSeconds().appendSuffix("s")
        .toFormatter();
		
		return(pf.parsePeriod(s));
	}	
	
	/**
	 * Normalizing carries overflow upward: 90 minutes becomes 1h30m and 14 months becomes 1y2M.
	 * Weeks are folded into days, and milliseconds are not written. A zero period gives an empty
	 * string.
	 */
	public static String GetStringFromPeriod(Period p) throws IllegalArgumentException
	{
		Snippets.ThrowIfNull(p, "Please pass in a valid time period object!");
		
		String s = "";

		Period pn = p.normalizedStandard(PeriodType.yearMonthDayTime());
				
		s = AddIfNotZero(s, pn.getYears(), "y");
		s = AddIfNotZero(s, pn.getMonths(), "M");
		s = AddIfNotZero(s, pn.getDays(), "d");
		s = AddIfNotZero(s, pn.getHours(), "h");
		s = AddIfNotZero(s, pn.getMinutes(), "m");
		s = AddIfNotZero(s, pn.getSeconds(), "s");
		
		return(s);
	}	
	
	/**
	 * Only zero is skipped, so negative fields are written with their sign, as in "-3h".
	 */
	private static String AddIfNotZero(String s, int n, String postfix)
	{
		if (n != 0)
		{
			s = s + String.valueOf(n) + postfix;
		}
		return(s);
	}
	

}
