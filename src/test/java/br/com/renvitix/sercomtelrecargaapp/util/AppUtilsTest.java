/*
 * Checks that AppUtils.formatDate turns a server date, with or without a time part, into
 * dd/MM/yyyy. Also checks that AppUtils.formatPhone wraps the first two digits of a ten- or
 * eleven-digit number in parentheses. Empty and null input give "" in both.
 */
package br.com.renvitix.sercomtelrecargaapp.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The date and phone formats the screens show. */
public class AppUtilsTest {

    @Test
    public void formatsServerDatesAndPhonesOfTenAndElevenDigits() {
        assertEquals("15/12/2026", AppUtils.formatDate("2026-12-15"));
        assertEquals("01/02/2026", AppUtils.formatDate("2026-02-01 10:15:00"));
        assertEquals("", AppUtils.formatDate(""));
        assertEquals("", AppUtils.formatDate(null));

        assertEquals("(43)33330001", AppUtils.formatPhone("4333330001"));
        assertEquals("(43)999990001", AppUtils.formatPhone("43999990001"));
        assertEquals("", AppUtils.formatPhone(""));
        assertEquals("", AppUtils.formatPhone(null));
    }
}
