/*
 * Tests DateTimeUtilities parsing, formatting and period conversion. GetDateFromString tries the
 * given formats in order and keeps the offset it parsed. The "now" forms answer either a given
 * DateTime or the current time in a default or named zone. Periods go to and from a compact unit
 * string.
 */
package tenx.common.utils.datetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;
import org.junit.Test;

public class DateTimeUtilitiesTest {

	@Test
	public void parsesWithTheFirstFittingFormatAndKeepsTheOffset() {
		DateTime d = DateTimeUtilities.GetDateFromString("2026-03-04T10:20:30+02:00", "dd/MM/yyyy",
				"yyyy-MM-dd'T'HH:mm:ssZZ");
		assertEquals(2026, d.getYear());
		assertEquals(10, d.getHourOfDay());
		// The result keeps the fixed +02:00 offset parsed from the text rather than taking the
		// default zone.
		assertEquals(DateTimeZone.forOffsetHours(2), d.getZone());

		// both formats fit "04/03/2026"; the first one given wins
		assertEquals(3, DateTimeUtilities.GetDateFromString("04/03/2026", "dd/MM/yyyy", "MM/dd/yyyy").getMonthOfYear());
		// With the same text and the two formats swapped, the month becomes 4, because whichever
		// format comes first is the one used.
		assertEquals(4, DateTimeUtilities.GetDateFromString("04/03/2026", "MM/dd/yyyy", "dd/MM/yyyy").getMonthOfYear());

		assertThrows(IllegalArgumentException.class, () -> DateTimeUtilities.GetDateFromString("yesterday", "yyyy-MM-dd"));
		assertTrue(DateTimeUtilities.isDate("2026-01-02", "dd/MM/yyyy", "yyyy-MM-dd"));
		// Month 13 fails every format, so isDate answers false instead of throwing.
		assertFalse(DateTimeUtilities.isDate("2026-13-02", "yyyy-MM-dd"));
	}

	@Test
	public void nowFormsGiveDefaultNowOrTheNamedZone() throws Exception {
		DateTime fixed = new DateTime(2020, 5, 6, 7, 8, DateTimeZone.UTC);
		// "NOW", in capitals, with a DateTime given returns that same object, so the check is
		// assertSame.
		assertSame(fixed, DateTimeUtilities.GetDateFromString("NOW", fixed, "yyyy"));

		// "now" followed by a zone identifier gives the current time in that zone.
		DateTime paris = DateTimeUtilities.GetDateFromString("now Europe/Paris", "yyyy");
		assertEquals(DateTimeZone.forID("Europe/Paris"), paris.getZone());
		assertTrue(Math.abs(paris.getMillis() - System.currentTimeMillis()) < 60000);
		// With no argument, the test expects the Asia/Kolkata zone.
		assertEquals(DateTimeZone.forID("Asia/Kolkata"), DateTimeUtilities.GetNowAsDateTime().getZone());
		assertThrows(IllegalArgumentException.class, () -> DateTimeUtilities.GetNowAsDateTime("Nowhere/City"));

		String year = String.valueOf(DateTime.now(DateTimeZone.forID("Pacific/Auckland")).getYear());
		// The expected year is taken in Auckland itself, so the assertion holds around New Year,
		// when zones disagree about the year.
		assertEquals(year, DateTimeUtilities.GetNowAsString("yyyy", "Pacific/Auckland"));
		assertEquals("06-05-2020 07:08", DateTimeUtilities.GetStringFromDate(fixed, "dd-MM-yyyy HH:mm"));
	}

	@Test
	public void periodsRoundTrip() {
		Period p = DateTimeUtilities.GetPeriodFromString("1y2M3d4h5m6s");
		// The Period constructor order is years, months, weeks, days, hours, minutes, seconds and
		// millis, so weeks are 0; the string uses "M" for months and "m" for minutes.
		assertEquals(new Period(1, 2, 0, 3, 4, 5, 6, 0), p);
		assertEquals("1y2M3d4h5m6s", DateTimeUtilities.GetStringFromPeriod(p));
		// 90 minutes normalise to "1h30m", while 10 days stay "10d" and are not turned into weeks.
		assertEquals("1h30m", DateTimeUtilities.GetStringFromPeriod(Period.minutes(90)));
		assertEquals("10d", DateTimeUtilities.GetStringFromPeriod(Period.days(10)));
		assertThrows(IllegalArgumentException.class, () -> DateTimeUtilities.GetPeriodFromString("ten minutes"));
	}
}
