/*
 * Turns timestamp strings in yyyy-MM-dd HH:mm or yyyy-MM-dd HH:mm:ss form into dates and derives
 * display strings from them: month.day, an age in days or years, a relative "time ago" label, a
 * star sign and a Chinese zodiac animal. Most of these first call getDateFromString and return an
 * empty or "未知" marker when it yields null. Age and relative time are measured against getTime,
 * the current time re-parsed from its formatted string. Also produces millisecond and
 * yyyyMMddHHmmss strings of the current time. One lazily created instance is shared through
 * getInstance.
 */
package com.valvatro.youyou.tools;

import android.content.Context;
import android.content.res.Resources;

import com.valvatro.youyou.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTools {
	private static DateTools dateTools = null;

	private DateTools() {
	}

	/**
	 * Created on first call; the instance keeps no fields, so results depend only on the arguments
	 * and the clock.
	 */
	public static DateTools getInstance() {
		if (dateTools == null) {
			dateTools = new DateTools();
		}
		return dateTools;
	}

	// input yyyy-MM-dd HH:mm:ss or yyyy-MM-dd HH:mm
	public Date getDateFromString(String tempDate) {
		SimpleDateFormat simpleDateFormatTime = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm", java.util.Locale.CHINA);
		Date birthday = null;
		// An empty string returns null without parsing; the input must not be null.
		if (!tempDate.equals("")) {
			try {
				// "yyyy-MM-dd HH:mm" is 16 characters, so any longer string is taken to carry
				// seconds; an unparsable string leaves the result null.
				if (tempDate.length() > 16)
					birthday = simpleDateFormatTime.parse(tempDate);
				else
					birthday = simpleDateFormat.parse(tempDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return birthday;
	}

	// month.date
	public String getBirthdayShow(String tempString) {

		Date birthDay = getDateFromString(tempString);
		if (birthDay == null) {
			return "";
		}
		// Date.getMonth is zero-based, hence the +1; there is no zero padding, so month 3, day 5
		// gives "3.5".
		String birthday = new StringBuilder().append(birthDay.getMonth() + 1)
				.append(".").append(birthDay.getDate()).toString();

		return birthday;
	}

	public String getUserAgeShow(String tempDate) {
		String resultAge = "";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date birthday = getDateFromString(tempDate);
			if (birthday == null) {
				return resultAge;
			}
			// Parsing getTime with only yyyy-MM-dd reads its date prefix, so now is midnight today
			// and the time of day is dropped.
			Date now = simpleDateFormat.parse(getTime());

			// Whole days elapsed, truncated, with years taken as a flat 365 days; for example 400
			// days gives year 1 and shows "1岁", while 40 days gives year 0 and shows "40天".
			long days = (now.getTime() - birthday.getTime()) / (1000 * 60 * 60 * 24);
			long year = days / 365;
			long day = days % 365;
			if (year == 0) {
				resultAge = new StringBuilder().append(day).append("天")
						.toString();
			} else {
				resultAge = new StringBuilder().append(year).append("岁")
						.toString();
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return resultAge;
	}

	// yyyy-MM-dd HH:mm:ss
	public String getTime() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA);
		// Current time to the second, in the device's default time zone.
		String systemTime = simpleDateFormat.format(System.currentTimeMillis());
		return systemTime;
	}

	public String getAstro(String tempString) {
		Date birthDay = getDateFromString(tempString);
		if (birthDay == null) {
			return "";
		}
		// Converts the zero-based month to the 1..12 range the lookup expects.
		return getAstro(birthDay.getMonth() + 1, birthDay.getDate());
	}

	// getAstro by month date
	public String getAstro(int month, int day) {
		String[] constellationArr = { "魔羯座", "水瓶座", "双鱼座", "牡羊座", "金牛座", "双子座",
				"巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座" };
		// Entry m-1 is the first day of month m that belongs to the following sign; month must be
		// 1..12 or the index is out of range.
		int[] constellationEdgeDay = { 20, 19, 21, 21, 21, 22, 23, 23, 23, 23,
				22, 22 };
		int constellationArrIndex = 0;
		// Example: month 1, day 19 is before 20 and gives index 0 (魔羯座); day 20 gives index 1
		// (水瓶座); month 12, day 22 gives index 12, which the modulo below maps back to 0.
		if (day < constellationEdgeDay[month - 1]) {
			constellationArrIndex = month - 1;
		} else {
			constellationArrIndex = month;
		}

		// late December wraps around to the first sign
		return constellationArr[constellationArrIndex % constellationArr.length];
	}

	// 根据生日获得生肖
	public String getZodiac(String tempString) {
		Date birthDay = getDateFromString(tempString);
		if (birthDay == null) {
			return "未知";
		}
		System.out.println("年份是--》》" + birthDay.getYear());
		// getYear counts from 1900, so adding 1900 back gives the calendar year.
		return getZodiac(birthDay.getYear() + 1900);
	}

	// 根据给出的年份获得生肖
	public String getZodiac(Integer year) {
		if (year < 1900) {
			return "未知";
		}

		int start = 1900;
		String[] Zodiac = { "鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡",
				"狗", "猪" };
		// The cycle starts with 1900 at index 0 (鼠); for example 1913 gives 13 % 12 = 1, which is
		// 牛.
		return Zodiac[(year - start) % Zodiac.length];
	}

	public String[] getStringArray(String tempString) {
		// Splits on every '-', so a full timestamp yields the year, the month and a "dd HH:mm:ss"
		// remainder.
		return tempString.split("-");
	}

	public String getNameBytime() {
		// Milliseconds since the epoch as a decimal string; two calls within the same millisecond
		// return the same value.
		return new StringBuilder().append(System.currentTimeMillis())
				.toString();
	}

	public String getNameByDate() {
		SimpleDateFormat simpleDateFormatTime = new SimpleDateFormat(
				"yyyyMMddHHmmss", java.util.Locale.CHINA);
		Date now = new Date(System.currentTimeMillis());
		// Fourteen digits of local time, down to the second.
		return simpleDateFormatTime.format(now);
	}

	public String getbirthday(String tempDate) {
		SimpleDateFormat simpleDateFormatTime = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd",
				java.util.Locale.CHINA);
		Date birthDay = null;
		if (!tempDate.equals("")) {
			try {
				// Strings of up to 16 characters are parsed as yyyy-MM-dd, which reads only the
				// date prefix, so a minute-precision timestamp also works; the result is
				// yyyy-MM-dd or empty.
				if (tempDate.length() > 16)
					birthDay = simpleDateFormatTime.parse(tempDate);
				else
					birthDay = simpleDateFormat.parse(tempDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
		return birthDay == null ? "" : simpleDateFormat.format(birthDay);
	}

	/**
	 * 
	 * 获取显示时间；
	 * */

	public String getShowTime(Context mContext, String tempDate) {
		String resultTime = "";
		SimpleDateFormat simpleDateFormatTime = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA);
		SimpleDateFormat simpleDateFormatShow = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm", java.util.Locale.CHINA);
		try {
			Date birthday = getDateFromString(tempDate);
			if (birthday == null) {
				return resultTime;
			}
			// getTime gives now with second precision, matching the finest unit the input can
			// carry.
			Date now = simpleDateFormatTime.parse(getTime());

			// All three differences truncate toward zero, so a time less than a day in the future
			// still gives days 0 and reaches the first branch with negative hours or minutes.
			long minutes = ((now.getTime() - birthday.getTime()) / 60000);
			long hours = ((now.getTime() - birthday.getTime()) / (60000 * 60));
			long days = ((now.getTime() - birthday.getTime()) / (60000 * 60 * 24));

			Resources res = mContext.getResources();

			if (days <= 0) {
				// 分钟；
				long minut = minutes % 60;

				// Example: 150 minutes ago gives hours 2 and minut 30, producing the count 2, the
				// hour string, 30, the minute string and the framer string; minut 0 leaves out the
				// minute part.
				if (hours > 0 && hours < 24) {
					resultTime = new StringBuilder().append(hours)
							.append(res.getString(R.string.hour)).toString();
					resultTime += new StringBuilder()
							.append(minut == 0 ? "" : minut
									+ res.getString(R.string.minute)).toString();
					resultTime += new StringBuilder().append(
							res.getString(R.string.framer)).toString();
				} else if (hours == 0) {
					// Under an hour in the past, 0 minutes shows the soon string, and 1..59
					// minutes show the count with the minute and framer strings.
					if (minutes == 0) {
						resultTime = res.getString(R.string.soon);
					} else if (minutes > 0 && minutes < 60) {
						resultTime = new StringBuilder()
								.append(minutes)
								.append(res.getString(R.string.minute))
								.append(res.getString(R.string.framer))
								.toString();
					} else if (minutes < 0) {
						// Future timestamps fall back to the absolute yyyy-MM-dd HH:mm form.
						Date birthDay = null;
						if (!tempDate.equals("")) {
							try {
								birthDay = simpleDateFormatShow
										.parse(tempDate);
							} catch (ParseException e) {
								e.printStackTrace();
							}

						}
						resultTime = simpleDateFormatShow.format(birthDay);
					}
				} else if (hours < 0) {
					// A time one or more hours ahead, but less than a day, also shows the absolute
					// form.
					Date birthDay = null;
					if (!tempDate.equals("")) {
						try {
							birthDay = simpleDateFormatShow.parse(tempDate);
						} catch (ParseException e) {
							e.printStackTrace();
						}

					}
					resultTime = simpleDateFormatShow.format(birthDay);
				}

			} else if (days < 30 && days > 0) {
				// 1 to 29 whole days ago show the day count with the day and framer strings.
				resultTime = new StringBuilder().append(days)
						.append(res.getString(R.string.day))
						.append(res.getString(R.string.framer)).toString();
			} else {
				// Thirty or more days ago show the absolute time; parsing at minute precision
				// reads only the prefix of a timestamp that has seconds.
				Date birthDay = null;
				if (!tempDate.equals("")) {
					try {
						birthDay = simpleDateFormatShow.parse(tempDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}

				}

				resultTime = simpleDateFormatShow.format(birthDay);
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return resultTime;

	}
}
