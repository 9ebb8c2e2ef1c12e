/*
 * Parses and formats date strings and derives age text from a birth date. The age methods build
 * Joda LocalDates for the birth date and today, take a year-month-day Period between them, and
 * append the numbers with string resources, so the application context must be available. A new
 * formatter is made on each call.
 */
package com.obvalia.prescription.util;

import com.obvalia.prescription.R;
import com.obvalia.prescription.TabletApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.LocalDate;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public class DateUtils {

	private static final String SQL_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

	/**
	 * Three y letters still format the full year, such as 2015; only a count of two shortens it.
	 */
	private static final String DISP_DATE_FORMAT_HISTORY = "dd MMM yyy";

	/**
	 * Month names are parsed in the default locale; a parse failure returns null, and a null
	 * argument throws at trim.
	 */
	public static Date getDate(String sDate) {
		Date date = null;
		final SimpleDateFormat dateFormat = new SimpleDateFormat(
				"dd MMM yyyy", Locale.getDefault());
		try {
			date = dateFormat.parse(sDate.trim());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * - Use Joda API to get the difference forn current date.
	 * 
	 * @param dDob
	 * @return
	 */
	public static String getYearMonthsDays(Date dDob) {

		Calendar currentCalendar = Calendar.getInstance();
		final LocalDate currentLocalDate = new LocalDate(
				currentCalendar.getTime());

		final LocalDate personDob = new LocalDate(dDob);

		// Example: born 10 Mar 2000, today 5 Jun 2015, gives 15 years, 2 months, 26 days; the days
		// are dropped below.
		Period period = new Period(personDob, currentLocalDate,
				PeriodType.yearMonthDay());

		int year = period.getYears();
		int month = period.getMonths();

		StringBuffer sbAge = new StringBuffer();
		sbAge.append(String.valueOf(year));
		sbAge.append(TabletApplication.getContext().getString(R.string.years));
		// Months are appended only when positive, so an exact 15th birthday yields only the year
		// part.
		if (month > 0) {
			sbAge.append(String.valueOf(month));
			sbAge.append(TabletApplication.getContext()
					.getString(R.string.months));
		}
		return sbAge.toString();

	}

	/**
	 * - Use Joda API to get years and Month
	 * 
	 * @param dDob
	 * @return like 12yrs
	 */
	public static String getYrM(Date dDob) {

		Calendar currentCalendar = Calendar.getInstance();
		final LocalDate currentLocalDate = new LocalDate(
				currentCalendar.getTime());

		final LocalDate personDob = new LocalDate(dDob);

		Period period = new Period(personDob, currentLocalDate,
				PeriodType.yearMonthDay());

		int year = period.getYears();
		int month = period.getMonths();

		StringBuffer sbAge = new StringBuffer();
		sbAge.append(String.valueOf(year));
		sbAge.append(TabletApplication.getContext().getString(R.string.yr));
		if (month > 0) {
			sbAge.append(String.valueOf(month));
			sbAge.append(TabletApplication.getContext().getString(R.string.m));
		}
		return sbAge.toString();

	}

	/**
	 * - Use Joda API to get the difference forn current date in Years.
	 * 
	 * @param dDob
	 * @return
	 */
	public static int getAgeOnly(Date dDob) {

		Calendar currentCalendar = Calendar.getInstance();
		final LocalDate currentLocalDate = new LocalDate(
				currentCalendar.getTime());

		final LocalDate personDob = new LocalDate(dDob);

		Period period = new Period(personDob, currentLocalDate,
				PeriodType.yearMonthDay());

		return period.getYears();
	}

	/**
	 * To get the current date & time
	 * 
	 * @return
	 */
	public static String getyyyyMMddHHmmssSSS() {
		Calendar calendar = Calendar.getInstance();
		final SimpleDateFormat dateFormat = new SimpleDateFormat(
				DateUtils.SQL_DATE_FORMAT, Locale.getDefault());
		// Timestamps are written in GMT whatever the device zone; getCreatedAtInDisplayFormat
		// reads them back as UTC.
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		return dateFormat.format(calendar.getTime());
	}

	/**
	 * Gets Created at in String and converts it to the display format
	 * dd MMM yyy; returns the input unchanged if it cannot be parsed
	 * @return
	 */
	public static String getCreatedAtInDisplayFormat(String createDateInGMTFormat){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(SQL_DATE_FORMAT,Locale.getDefault());
		// Parsing as UTC matches the GMT text from getyyyyMMddHHmmssSSS, while the display
		// formatter uses the device zone, so near midnight the shown day can differ.
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		String formattedDate = null;

		try {
			Date parsedDate = simpleDateFormat.parse(createDateInGMTFormat);
			final SimpleDateFormat sdFormat = new SimpleDateFormat(
					DateUtils.DISP_DATE_FORMAT_HISTORY, Locale.getDefault());
			formattedDate = sdFormat.format(parsedDate);

		} catch (ParseException e) {
			e.printStackTrace();
		} catch(NullPointerException nE){
			nE.printStackTrace();
		}
		if(formattedDate == null){
			formattedDate = createDateInGMTFormat;
		}
		return formattedDate;
	}
}
