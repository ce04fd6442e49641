/*
 * Formats and parses dates through one set of static SimpleDateFormat objects, built with the
 * default locale the first time getInstance runs. The instance methods each delegate to one of
 * those shared formatters. updateTz can only follow getInstance, because every formatter field is
 * null until then. Separate static helpers convert epoch values and build relative-age text
 * without using the formatters, and floattoHHMM and month2digit are plain arithmetic and lookup.
 */
package com.example.views;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    /**
     * Every formatter field stays null until getInstance first runs, so any instance method or
     * updateTz called earlier would hit a null reference.
     */
    private static SimpleDateFormat dateFormatterYYYYMMDD;
    private static SimpleDateFormat dateFormatterEEDDMMMM_ESP;
    private static SimpleDateFormat dateFormatterDDMMMM_ESP;
    private static SimpleDateFormat dateFormatterYYYYMMDDHHMMSS;
    private static SimpleDateFormat dateFormatterYYYYMMDDHHMMSSSeparated;
    private static SimpleDateFormat dateFormatterYYYYMMDDHHMMSSSeparated_ESP;
    private static SimpleDateFormat dateFormatterHHMM;
    private static SimpleDateFormat dateFormatterYYMM;
    private static SimpleDateFormat dateFormatterDiaCompleto;


    private static SimpleDateFormat dateFormatterYYYY;
    private static SimpleDateFormat dateFormatterMM;
    private static SimpleDateFormat dateFormatterDD;
    private static SimpleDateFormat dateFormatterDDHHMMSS;



    private static SimpleDateFormat dateFormatterDDMMYYYY;

    private static SimpleDateFormat dateFormatterHH;
    private static SimpleDateFormat dateFormatterMIN;
    private static SimpleDateFormat dateFormatterSS;

    private static SimpleDateFormat dateFormatterMMMM;
    private static SimpleDateFormat dateFormatterMMM;




    private static SimpleDateFormat dateFormatterEEDDMMYY;
    private static SimpleDateFormat dateFormatterKKMMSS;
    private static SimpleDateFormat dateUTCFormatterKKMMSS;

    /**
     * Besides holding the singleton, its null check is what decides whether the formatters still
     * need building.
     */
    private static DateUtils sInstance;
    /**
     * Written only by updateTz and read only by getZonaEnHoras; it is 0 until updateTz has run.
     */
    private static int mZonaEnHoras;


    private DateUtils() {

    }

    /**
     * The locale is read once here, so later changes to the default locale do not rebuild the
     * patterns. Until updateTz runs, all formatters except the UTC one use the JVM default zone.
     */
    public static DateUtils getInstance(){
        if (sInstance == null) {
            sInstance = new DateUtils();
            Locale locale = Locale.getDefault();
            dateFormatterYYYYMMDD = new SimpleDateFormat("yyyyMMdd", locale);
            dateFormatterEEDDMMMM_ESP = new SimpleDateFormat("EEEE dd MMMM", locale);


            dateFormatterDDMMMM_ESP = new SimpleDateFormat("dd MMMM", locale);

            dateFormatterYYYYMMDDHHMMSS = new SimpleDateFormat("yyyyMMddHHmmss", locale);
            dateFormatterYYYYMMDDHHMMSSSeparated = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);
            dateFormatterYYYYMMDDHHMMSSSeparated_ESP = new SimpleDateFormat("dd-MM-yyyy, HH:mm:ss", locale);
            dateFormatterHHMM = new SimpleDateFormat("HH:mm", locale);
            dateFormatterYYMM = new SimpleDateFormat("yyyy MMMM", locale);
            dateFormatterDiaCompleto = new SimpleDateFormat("EE, dd-MM-yyy", locale);



            dateFormatterYYYY = new SimpleDateFormat("yyyy", locale);
            dateFormatterMM = new SimpleDateFormat("MM", locale);
            dateFormatterDD = new SimpleDateFormat("dd", locale);
            dateFormatterDDMMYYYY = new SimpleDateFormat("dd/MM/yyy", locale);






            dateFormatterHH = new SimpleDateFormat("HH", locale);
            dateFormatterMIN = new SimpleDateFormat("mm", locale);
            dateFormatterSS = new SimpleDateFormat("ss", locale);

            dateFormatterDDHHMMSS = new SimpleDateFormat("dd HH:mm:ss", locale);
            dateFormatterEEDDMMYY = new SimpleDateFormat("EE dd-MM-yy", locale);
            dateFormatterKKMMSS = new SimpleDateFormat("HH:mm:ss", locale);

            // Pinned to UTC, so parsing a bare time of day gives milliseconds after midnight of
            // the epoch day: "01:30:00" parses to 5,400,000.
            dateUTCFormatterKKMMSS = new SimpleDateFormat("kk:mm:ss", locale);
            dateUTCFormatterKKMMSS.setTimeZone(TimeZone.getTimeZone("UTC"));

            dateFormatterMMMM = new SimpleDateFormat("MMMM", locale);
            dateFormatterMMM = new SimpleDateFormat("MMM", locale);




        }
        return sInstance;
    }

    /**
     * Applies the zone to every formatter but the UTC one, which keeps its own zone. zonaEnHoras is
     * only stored here for getZonaEnHoras.
     */
    public void updateTz(String tz, int zonaEnHoras){
        // TimeZone.getTimeZone returns GMT for an ID it does not recognise instead of failing, so
        // a mistyped zone silently becomes GMT.
        mZonaEnHoras = zonaEnHoras;
        dateFormatterYYYYMMDD.setTimeZone(TimeZone.getTimeZone(tz));
        dateFormatterYYYYMMDDHHMMSS.setTimeZone(TimeZone.getTimeZone(tz));
        dateFormatterYYYYMMDDHHMMSSSeparated.setTimeZone(TimeZone.getTimeZone(tz));
        dateFormatterYYYYMMDDHHMMSSSeparated_ESP.setTimeZone(TimeZone.getTimeZone(tz));
        dateFormatterDDHHMMSS.setTimeZone(TimeZone.getTimeZone(tz));
        dateFormatterHHMM.setTimeZone(TimeZone.getTimeZone(tz));
        dateFormatterYYMM.setTimeZone(TimeZone.getTimeZone(tz));
        dateFormatterDiaCompleto.setTimeZone(TimeZone.getTimeZone(tz));

        dateFormatterYYYY.setTimeZone(TimeZone.getTimeZone(tz));
        dateFormatterMM.setTimeZone(TimeZone.getTimeZone(tz));
        dateFormatterDD.setTimeZone(TimeZone.getTimeZone(tz));


        dateFormatterHH.setTimeZone(TimeZone.getTimeZone(tz));
        dateFormatterMIN.setTimeZone(TimeZone.getTimeZone(tz));
        dateFormatterSS.setTimeZone(TimeZone.getTimeZone(tz));

        dateFormatterEEDDMMYY.setTimeZone(TimeZone.getTimeZone(tz));
        dateFormatterKKMMSS.setTimeZone(TimeZone.getTimeZone(tz));

        dateFormatterDDMMYYYY.setTimeZone(TimeZone.getTimeZone(tz));




        dateFormatterEEDDMMMM_ESP.setTimeZone(TimeZone.getTimeZone(tz));


        dateFormatterDDMMMM_ESP.setTimeZone(TimeZone.getTimeZone(tz));
        dateFormatterMMMM.setTimeZone(TimeZone.getTimeZone(tz));
        dateFormatterMMM.setTimeZone(TimeZone.getTimeZone(tz));

    }

    /**
     * Returns the shared formatter itself, so any pattern or zone a caller sets on it also changes
     * dateFormatterDDHHMMSS output for every other user.
     */
    public SimpleDateFormat getDateFormatterDDHHMMSS() {
        return dateFormatterDDHHMMSS;
    }

    public String dateToYYYYMMDD(Date date) {
        return dateFormatterYYYYMMDD.format(date);
    }

    public String dateToDDMMYYYY(Date date) {
        return dateFormatterDDMMYYYY.format(date);
    }

    public String dateFormatterEEDDMMMM_ESP(Date date) {
        return dateFormatterEEDDMMMM_ESP.format(date);
    }


    public String dateFormatterDDMMMM_ESP(Date date) {
        return dateFormatterDDMMMM_ESP.format(date);
    }


    public String dateToYYYYMMDDHHMMSS(Date date) {
        return dateFormatterYYYYMMDDHHMMSS.format(date);
    }

    public String dateToHHMM(Date date) {
        return dateFormatterHHMM.format(date);
    }

    public String dateToEEDDMMYY(Date date) {
        return dateFormatterEEDDMMYY.format(date);
    }


    // Current time truncated to whole seconds in the configured time zone
    public Date getNow(){
        try {
            // The seconds-only pattern has no millisecond field, so the format-then-parse round
            // trip drops them: 12:00:00.750 comes back as 12:00:00.000. On either failure the
            // caller gets the untruncated current time instead.
            return dateFormatterYYYYMMDDHHMMSS.parse(dateFormatterYYYYMMDDHHMMSS.format(new Date()));
        } catch (ParseException e) {
            e.printStackTrace();
            return new Date();
        } catch (StackOverflowError e) {
            e.printStackTrace();
            return new Date();
        }
    }
    public String dateToKKMMSS(Date date) {
        return dateFormatterKKMMSS.format(date);
    }


    /**
     * Returns 0 when the text cannot be parsed, which is the same value a valid "24:00:00" or
     * midnight input could produce, so callers cannot tell the two apart.
     */
    public long dateToepochKKMMSS(String date) {
        long myLong = 0;
        try {
            myLong = dateUTCFormatterKKMMSS.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return myLong;
    }

    public String dateToYYMM(Date date) {
        return dateFormatterYYMM.format(date);
    }

    public String dateToDiaCompleto(Date date) {
        return dateFormatterDiaCompleto.format(date);
    }

    public String dateToYYYYMMDDHHMMSSSeparated(Date date) {
        return dateFormatterYYYYMMDDHHMMSSSeparated.format(date);
    }

    public String dateToYYYYMMDDHHMMSSSeparated_ESP(Date date) {
        return dateFormatterYYYYMMDDHHMMSSSeparated_ESP.format(date);
    }

    /**
     * Joins two separate formatters: day 05 of a month yields "05 de " followed by the locale's
     * short month name.
     */
    public String dateToDDMMM(Date date) {
        return dateFormatterDD.format(date)+" de "+dateFormatterMMM.format(date);
    }



    /**
     * Returns null for text that does not match the pattern. The formatter is lenient by default,
     * so out-of-range fields roll over instead of failing; day 30 in February becomes a day in
     * March.
     */
    public Date YYYYMMDDHHMMSSToDate(String YYYYMMDDHHMMSS) {
        try {
            return dateFormatterYYYYMMDDHHMMSS.parse(YYYYMMDDHHMMSS);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Same rules as YYYYMMDDHHMMSSToDate, but expects the dash-and-colon form such as "2000-01-02
     * 03:04:05".
     */
    public Date YYYYMMDDHHMMSSToDateSeparated(String YYYYMMDDHHMMSS) {
        try {
            return dateFormatterYYYYMMDDHHMMSSSeparated.parse(YYYYMMDDHHMMSS);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date epochToDate(long epochTime){
        return new Date(epochTime);
    }

    /**
     * Both non-numeric text and null make Long.parseLong throw NumberFormatException, so both
     * return null.
     */
    public static Date epochToDate(String epochTime){
        try{
            return new Date(Long.parseLong(epochTime));
        }
        catch (NumberFormatException e){
            return null;
        }

    }

    // date is an epoch timestamp in seconds
    public static String datetoRelativeDate(String date){
        // Each unit is integer division of the one before, so a month counts as 30 days and a year
        // as 360. For 90,000 seconds this gives 1,500 minutes, 25 hours and 1 day, hence "1 dia".
        // A 10-day gap gives days/7 = 1, hence "1 semana". A timestamp in the future gives a
        // negative difference, which takes the seconds branch. Non-numeric input throws
        // NumberFormatException, which is not caught here.
        String relativeDate;
        long now = System.currentTimeMillis()/1000;
        long query = Long.parseLong(date);
        long diferencia=now-query;
        long seconds = diferencia;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;
        long months = days / 30;
        long years = months /12;
        if (diferencia < 60) {
            relativeDate = String.valueOf(seconds)+(seconds == 1 ? " segundo" : " segundos");
        } else if (minutes < 60) {
            relativeDate = String.valueOf(minutes)+(minutes == 1 ? " minuto" : " minutos");
        } else if (hours < 24) {
            relativeDate = String.valueOf(hours)+(hours == 1 ? " hora" : " horas");
        } else if (days < 7) {
            relativeDate = String.valueOf(days)+(days == 1 ? " dia" : " dias");
        } else if (days < 30){
            relativeDate = String.valueOf((days/7))+((days/7) == 1 ? " semana" : " semanas");
        } else if (months < 12) {
            relativeDate = String.valueOf(months)+(months == 1 ? " mes" : " meses");
        } else {
            relativeDate = String.valueOf(years)+(years == 1 ? " año" : " años");
        }
        return relativeDate;
    }

    /**
     * Counts whole half hours by truncating, and an odd count means a trailing half hour. For 2.75
     * this gives 5.5, truncated to 5, which is odd, so the result is "2:30". For 3.0 the count is
     * 6, giving "3:00". Any remainder under half an hour is dropped, and the hour is not
     * zero-padded.
     */
    public String floattoHHMM(float lengthFloat) {
        String MM="00";
        String   HH;
        int lengthInt = (int)(lengthFloat / 0.5);
        if(lengthInt % 2 != 0) {
            HH = String.valueOf(Math.round(lengthInt / 2));
            MM="30";
        }else{
            HH = String.valueOf(lengthInt/2);
        }
        String horasMinutos=HH+":"+MM;
        return horasMinutos;
    }

    public int getZonaEnHoras() {
        return mZonaEnHoras;
    }

    /**
     * Takes zero-based months as used by Calendar.MONTH, so 0 gives "01". Any value outside 0 to
     * 10, including 11, negatives and 12, falls to the default and gives "12".
     */
    public String month2digit(int month) {
        String strMonth;
        switch (month){
            case 0: strMonth="01" ;break;
            case 1 :strMonth="02" ;break;
            case 2 :strMonth="03" ;break;
            case 3 :strMonth="04" ;break;
            case 4 :strMonth="05" ;break;
            case 5 :strMonth="06" ;break;
            case 6 :strMonth="07" ;break;
            case 7 :strMonth="08" ;break;
            case 8 :strMonth="09" ;break;
            case 9 :strMonth="10" ;break;
            case 10 :strMonth="11" ;break;
            default:strMonth="12" ;break;
        }
        return strMonth;
    }
}
