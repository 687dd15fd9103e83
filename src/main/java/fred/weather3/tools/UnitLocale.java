/*
 * Converts weather values into the units set in the P preferences and formats times and day names
 * for display. Speeds arrive in metres per second and temperatures in Celsius. formatWeatherString
 * runs free text through formatTemperatures and then formatRainfall, and each of them rewrites
 * matched numbers in place with Matcher.appendReplacement. The time helpers take epoch seconds,
 * multiply by 1000 and format with FastDateFormat, choosing a 24-hour or 12-hour pattern from the
 * device setting.
 */
package fred.weather3.tools;

import android.content.Context;
import android.text.format.DateFormat;

import fred.weather3.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.time.FastDateFormat;

public class UnitLocale {
    public static long FIVE_MIN_IN_SECS = 5 * 60;
    public static long HOUR_IN_SECS = 60 * 60;
    /**
     * Declared after HOUR_IN_SECS because its initializer reads it: 3600 * 24 = 86400.
     */
    public static long DAY_IN_SECS = HOUR_IN_SECS * 24;

    /**
     * The input must be non-empty, since substring(0, 1) throws on an empty string.
     */
    public static String capitalise(String inString) {
        return inString.substring(0, 1).toUpperCase() + inString.substring(1);
    }

    /**
     * Unknown units fall through to m/s and are returned unchanged. For 10 m/s, mph gives 36000 /
     * 1609.344 ≈ 22.4 and kmh gives 36.
     */
    public static double convertSpeed(double mps, String units) {
        switch (units) {
            case "mph":
                // miles per hour
                return mps * ((60 * 60) / 1609.344);
            case "kmh":
                // kilometres per hour
                return mps * ((60 * 60) / 1000.0);
            case "kts":
                // knots
                return mps * 1.9438444924574;
            case "force":
                // beaufort force
                return Math.cbrt(Math.pow((mps / 0.836), 2));
            case "ms":
            default:
                return mps;
        }
    }

    public static String formatDayOfWeek(long timeInSecs, TimeZone timeZone, Context context) {
        long nowInMillis = System.currentTimeMillis();
        long dayInMillis = timeInSecs * 1000;

        // This is a calendar-day difference in timeZone, so 23:00 tonight to 01:00 tomorrow counts
        // as 1.
        int dayDiff = getDaysSpan(nowInMillis, dayInMillis, timeZone);

        // Check for today and tomorrow
        if (dayDiff == 0) return context.getString(R.string.today);
        if (dayDiff == 1) return context.getString(R.string.tomorrow);

        // Any other difference, including past days, uses the weekday name in the app language,
        // capitalised.
        String language = LocaleHelper.getCurrentLang(context);

        return capitalise(FastDateFormat.getInstance("EEEE", timeZone, new Locale(language)).format(dayInMillis));
    }

    public static String formatRainfall(String text) {
        if (P.precipitationUnits.get().equals("in")) {
            Pattern p = Pattern.compile("(?:([0-9]+)–)?([0-9]+) cm");
            Matcher m = p.matcher(text);

            // Each match is rewritten where it stands, so rewritten numbers are never matched
            // again and the same digits elsewhere in the text are left alone.
            StringBuffer converted = new StringBuffer();
            while (m.find()) {
                String range = "";
                // Group 1 is the optional lower bound and is null for a single value. Converting
                // "5–10 cm" to inches gives 5 * 0.3937 ≈ 1.97 → 2 and 10 → 3.94 → 4, so the result
                // is "2–4 cm".
                for (int i = 1; i <= m.groupCount(); i++) {
                    if (m.group(i) != null) {
                        int value = (int) Math.round((Integer.valueOf(m.group(i)) * 0.3937007874));
                        range += (range.isEmpty() ? "" : "–") + value;
                    }
                }
                // The " cm" suffix is kept so that one replace afterwards can swap the unit. The
                // replacement holds only digits and dashes, so appendReplacement finds no $ or
                // backslash to interpret.
                m.appendReplacement(converted, range + " cm");
            }
            m.appendTail(converted);

            text = converted.toString().replace(" cm", " in");
        } else if (P.precipitationUnits.get().equals("mm")) {
            Pattern p = Pattern.compile("(?:([0-9]+)–)?([0-9]+) cm");
            Matcher m = p.matcher(text);

            StringBuffer converted = new StringBuffer();
            while (m.find()) {
                String range = "";
                for (int i = 1; i <= m.groupCount(); i++) {
                    if (m.group(i) != null) {
                        // This is an exact factor with no rounding: "5–10 cm" becomes "50–100 mm".
                        int value = (Integer.valueOf(m.group(i)) * 10);
                        range += (range.isEmpty() ? "" : "–") + value;
                    }
                }
                m.appendReplacement(converted, range + " cm");
            }
            m.appendTail(converted);

            text = converted.toString().replace(" cm", " mm");
        }

        return text;
    }

    public static String formatSpeed(Context context, double speed) {
        return formatSpeed(context, speed, P.windSpeedUnits.get());
    }
    /**
     * An unknown unit falls back to the m/s format with the unconverted value, which keeps the
     * label and the number consistent.
     */
    public static String formatSpeed(Context context, double speed, String units) {
        int resId;

        switch (units) {
            case "mph":
                resId = R.string.wind_format_mph;
                break;
            case "kts":
                resId = R.string.wind_format_kts;
                break;
            case "kmh":
                resId = R.string.wind_format_kmh;
                break;
            case "force":
                resId = R.string.wind_format_force;
                break;
            case "ms":
            default:
                resId = R.string.wind_format_ms;
                break;
        }

        return String.format(context.getResources().getString(resId), convertSpeed(speed, units));
    }

    public static String formatTemperature(Context context, float temp) {
        return formatTemperature(context, temp, false);
    }

    /**
     * Matches an optional minus and one to three digits before "°C". Nothing changes while the
     * preference is "celsius".
     */
    public static String formatTemperatures(Context context, String text) {
        if (!P.temperatureUnits.get().equals("celsius")) {
            Pattern p = Pattern.compile("(-{0,1}[0-9]{1,3})°C");
            Matcher m = p.matcher(text);

            StringBuffer converted = new StringBuffer();
            while (m.find()) {
                int celsius = Integer.valueOf(m.group(1));
                // quoteReplacement keeps any $ or backslash in the resource text literal. In
                // Fahrenheit, "-5°C" becomes 1.8 * -5 + 32 = 23 followed by the unit label.
                m.appendReplacement(converted, Matcher.quoteReplacement(formatTemperature(context, celsius)));
            }
            m.appendTail(converted);
            text = converted.toString();
        }

        return text;
    }

    public static String formatTime(Context context, long timeInSecs, TimeZone timeZone) {
        Date date = new Date(timeInSecs * 1000);
        // The result is lower-cased, so a 12-hour label like "3PM" shows as "3pm".
        return getHourFormatter(context, timeZone).format(date).toLowerCase();
    }

    public static String formatWeatherString(Context context, String text) {
        return formatRainfall(formatTemperatures(context, text));
    }

    public static FastDateFormat getHourFormatter(Context context, TimeZone timeZone) {
        if (is24HourFormat(context)) {
            // The ":00" is literal text, so any time in the 15 o'clock hour prints as "15:00".
            return FastDateFormat.getInstance("HH:00", timeZone);
        } else {
            return FastDateFormat.getInstance("ha", timeZone);
        }
    }

    /**
     * No zone is passed, so the default time zone applies. The 12-hour pattern carries no AM/PM
     * marker.
     */
    public static FastDateFormat getLocalTimeFormatter(Context context) {
        if (is24HourFormat(context)) {
            return FastDateFormat.getInstance("HH:mm");
        } else {
            return FastDateFormat.getInstance("hh:mm");
        }
    }

    /**
     * Each year of difference adds the length of start's year, and the day-of-year difference then
     * corrects it. From day 365 of a 365-day year to day 1 of the next, the result is 365 + (1 -
     * 365) = 1.
     */
    public static int getDaysSpan(long start, long end, TimeZone timeZone) {
        Calendar c1 = Calendar.getInstance(timeZone);
        c1.setTimeInMillis(start);
        Calendar c2 = Calendar.getInstance(timeZone);
        c2.setTimeInMillis(end);
        int yearsSpan = c2.get(Calendar.YEAR) - c1.get(Calendar.YEAR);
        int daysSpanValue = 0;
        daysSpanValue += yearsSpan * c1.getActualMaximum(Calendar.DAY_OF_YEAR);
        daysSpanValue += c2.get(Calendar.DAY_OF_YEAR) - c1.get(Calendar.DAY_OF_YEAR);
        return daysSpanValue;
    }

    public static boolean is24HourFormat(Context context) {
        return DateFormat.is24HourFormat(context);
    }

    /**
     * Any setting other than "fahrenheit" keeps Celsius. For 21.3, Fahrenheit gives 1.8 * 21.3 +
     * 32 = 70.34, which is rounded to 70.
     */
    public static int localTemperature(float celsius) {
        float temp;
        if (P.temperatureUnits.get().equals("fahrenheit")) {
            // Celsius to Fahrenheit
            temp = 1.8f * celsius + 32;
        } else {
            temp = celsius;
        }

        return Math.round(temp);
    }

    public static int windColor(Context context, int angle) {
        switch (angle) {
            case 0:
                return context.getResources().getColor(R.color.wind);
            case 1:
                return context.getResources().getColor(R.color.wind);
            case 2:
                return context.getResources().getColor(R.color.wind);
            case 3:
                return context.getResources().getColor(R.color.wind);
            case 4:
                return context.getResources().getColor(R.color.wind);
            case 5:
                return context.getResources().getColor(R.color.wind);
            case 6:
                return context.getResources().getColor(R.color.wind);
            case 7:
                return context.getResources().getColor(R.color.wind);
            default:
                return context.getResources().getColor(R.color.wind);
        }
    }

    /**
     * shortForm swaps the unit label for short_temp. The number comes from localTemperature either
     * way.
     */
    public static String formatTemperature(Context context, float celsius, boolean shortForm) {
        String tempUnits;
        String unit;

        if (P.temperatureUnits.get().equals("fahrenheit")) {
            unit = context.getResources().getString(R.string.fahrenheit_temp);
        } else {
            unit = context.getResources().getString(R.string.celsius_temp);
        }

        if (shortForm) {
            tempUnits = context.getResources().getString(R.string.short_temp);
        } else {
            tempUnits = unit;
        }

        return localTemperature(celsius) + tempUnits;
    }
}
