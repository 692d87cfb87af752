package pl.pb.jogger.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * In the Polish locale Calendar.getDisplayName(MONTH, LONG, ...) gives the genitive month name
 * ("stycznia", as in a date). A month row stands alone, so it gets the nominative ("styczeń").
 */
public class PolishLocaleMonthNameFilter
{
    private static final Map<String, String> NOMINATIVE = new HashMap<String, String>();

    static
    {
        String[] genitive = { "stycznia", "lutego", "marca", "kwietnia", "maja", "czerwca", "lipca",
            "sierpnia", "września", "października", "listopada", "grudnia" };
        String[] nominative = { "styczeń", "luty", "marzec", "kwiecień", "maj", "czerwiec", "lipiec",
            "sierpień", "wrzesień", "październik", "listopad", "grudzień" };
        for (int i = 0; i < genitive.length; i++)
            NOMINATIVE.put(genitive[i], nominative[i]);
    }

    /**
     * Returns the nominative for a Polish genitive month name; any other text comes back unchanged.
     */
    public static String filter(String month)
    {
        String n = NOMINATIVE.get(month);
        return n == null ? month : n;
    }
}
