/*
 * Sorts period entries by their period text, as numbers when both values parse as integers and by
 * locale-aware text order otherwise; one shared comparator instance is exposed.
 */
package kr.ac.daldator.attendance.utils;

import java.text.Collator;
import java.util.Comparator;

import kr.ac.daldator.attendance.SLog;
import kr.ac.daldator.attendance.protocol.vo.PeriodList;

public class PeriodComparator {

    /**
     * 교시 정렬.
     */
    public final static Comparator<PeriodList> periodComparator = new PeriodComparatorImpl();

    private static class PeriodComparatorImpl implements Comparator<PeriodList> {

        /**
         * Uses the default locale's rules and is created once per comparator instance.
         */
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(PeriodList object1, PeriodList object2) {
            try {
                // Numeric order puts "2" before "10", which plain text order would reverse; if
                // either value is not an integer, the exception is logged and the collator
                // decides.
                return Integer.valueOf(object1.period).compareTo(Integer.valueOf(object2.period));
            } catch (Exception e) {
                SLog.errorWithException("SmartAttendRollBookFragment", " ++ ERR: ", e);
            }
            return collator.compare(object1.period, object2.period);
        }
    }

}
