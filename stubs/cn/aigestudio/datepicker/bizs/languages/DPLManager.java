// Stands for aigestudio DatePicker's DPLManager: the calendar's titles, in the device's language.
package cn.aigestudio.datepicker.bizs.languages;

import java.text.DateFormatSymbols;
import java.util.Arrays;

public class DPLManager {

    public String[] titleMonth() {
        return Arrays.copyOf(DateFormatSymbols.getInstance().getMonths(), 12);
    }

    public String titleBC() {
        return DateFormatSymbols.getInstance().getEras()[0];
    }

    /** Sunday first. */
    public String[] titleWeek() {
        return Arrays.copyOfRange(DateFormatSymbols.getInstance().getShortWeekdays(), 1, 8);
    }
}
