/*
 * Checks TimeInterval duration arithmetic and ordering, and the display text and ordering of
 * TimezoneEntry.
 */
package com.bt.platform.utils.datetime;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;

public class DateTimeTest {

	@Test
	public void timeIntervalScales() {
		// Nine to half past ten is 90 minutes, or 5,400,000 ms; coarser units truncate, giving 1
		// hour and 0 days.
		TimeInterval t = new TimeInterval(new GregorianCalendar(2020, 0, 1, 9, 0), new GregorianCalendar(2020, 0, 1, 10, 30));
		assertEquals(5400000, t.getDuration(Calendar.MILLISECOND));
		assertEquals(5400, t.getDuration(Calendar.SECOND));
		assertEquals(90, t.getDuration(Calendar.MINUTE));
		assertEquals(1, t.getDuration(Calendar.HOUR));
		assertEquals(0, t.getDuration(Calendar.DAY_OF_YEAR));
		assertEquals("5400000ms", t.toString());
		// An interval built from a start alone has no end, and its duration reads as -1.
		assertEquals(-1, new TimeInterval(Calendar.getInstance()).getDurationInMillis());
		try {
			// Not every Calendar field is accepted as a unit; YEAR is rejected with
			// IllegalArgumentException.
			t.getDuration(Calendar.YEAR);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			new TimeInterval(null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void timeIntervalOrdering() {
		TimeInterval open = new TimeInterval(-1), hour = new TimeInterval(3600000), minute = new TimeInterval(60000);
		assertTrue(hour.greaterThan(minute));
		assertTrue(minute.lessThan(hour));
		assertFalse(minute.greaterThan(new TimeInterval(60000)));
		// an interval without an end counts as longer than any other
		assertTrue(open.greaterThan(hour));
		assertTrue(hour.lessThan(open));
		List<TimeInterval> list = new ArrayList<TimeInterval>(Arrays.asList(minute, open, hour));
		Collections.sort(list);
		// Sorting puts the longest interval first, and the open interval goes ahead of any finite
		// one.
		assertEquals(Arrays.asList(open, hour, minute), list);
	}

	@Test
	public void timezoneEntryTextAndOrdering() {
		TimeZone kolkata = TimeZone.getTimeZone("Asia/Kolkata");
		TimezoneEntry india = new TimezoneEntry(kolkata);
		// The offset comes first, in unpadded hours and minutes, so a zero offset shows as GMT0:0;
		// the long display name follows it.
		assertEquals("(GMT+5:30) " + kolkata.getDisplayName(false, TimeZone.LONG), india.toString());
		TimezoneEntry newfoundland = new TimezoneEntry(TimeZone.getTimeZone("America/St_Johns"));
		assertTrue(newfoundland.toString().startsWith("(GMT-3:30) "));
		TimezoneEntry utc = new TimezoneEntry(TimeZone.getTimeZone("UTC"));
		assertTrue(utc.toString().startsWith("(GMT0:0) "));
		TimezoneEntry gmt = new TimezoneEntry(TimeZone.getTimeZone("GMT"));
		List<TimezoneEntry> list = new ArrayList<TimezoneEntry>(Arrays.asList(india, gmt, utc, newfoundland));
		Collections.sort(list);
		// Entries sort by ascending offset, -3:30 before 0 before +5:30; UTC and GMT share an
		// offset yet still come out in a fixed order, with UTC first.
		assertEquals(Arrays.asList(newfoundland, utc, gmt, india), list);
	}
}
