/*
 * Takes the birth year, month and day from fixed positions in an ID number and counts whole years
 * up to the current date, read from the default Calendar.
 */
package com.game.sdk.common.utils;

import java.util.Calendar;

/**
 * Age from a Chinese resident ID number.
 */
public class AgeUtils {

    /**
     * Full years from the birth date in the ID number to today. An 18-digit number holds the birth
     * date as yyyyMMdd at index 6..14; a 15-digit one as yyMMdd at index 6..12, meaning 19yy. A
     * year is counted only once the birthday has been reached this year. Any other length, or a
     * date that is not digits, gives 0.
     */
    public static int getAgeByIDNumber(String idNumber) {
        if (idNumber == null) {
            return 0;
        }
        String id = idNumber.trim();
        int year;
        int month;
        int day;
        try {
            if (id.length() == 18) {
                year = Integer.parseInt(id.substring(6, 10));
                month = Integer.parseInt(id.substring(10, 12));
                day = Integer.parseInt(id.substring(12, 14));
            } else if (id.length() == 15) {
                // Only two year digits are present, so 85 becomes 1985. A 15-digit number can
                // never give a birth year in the 2000s.
                year = 1900 + Integer.parseInt(id.substring(6, 8));
                month = Integer.parseInt(id.substring(8, 10));
                day = Integer.parseInt(id.substring(10, 12));
            } else {
                return 0;
            }
        } catch (NumberFormatException e) {
            return 0;
        }

        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - year;
        int currMonth = now.get(Calendar.MONTH) + 1;
        int currDay = now.get(Calendar.DAY_OF_MONTH);
        // Example: born 20100615, and today is 2024-06-14. 2024 − 2010 = 14, but June 14 comes
        // before June 15, so the result is 13. On June 15 it becomes 14.
        if (currMonth < month || (currMonth == month && currDay < day)) {
            age--;
        }
        // A birth date in the future would give a negative age, so it is clamped to 0.
        return age < 0 ? 0 : age;
    }
}
