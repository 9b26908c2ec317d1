// Stand-in for the security-engine SDK's date helper.
package pelmelix.permission.service;

import java.util.Calendar;
import java.util.Date;

final class DateUtils {
    private DateUtils() {
    }

    static boolean isSameDay(Date a, Date b) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(a);
        Calendar cb = Calendar.getInstance();
        cb.setTime(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }
}
