/*
 * When run, writes the current date and time, formatted in the default locale's date-time style,
 * into the activity's timestamp text.
 */
package view;

import java.text.DateFormat;
import java.util.Date;

final class DateTimeUpdater implements Runnable {
    private AMIDesignerForVideoActivity activity;
    DateTimeUpdater(AMIDesignerForVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            String currentDateTimeString = DateFormat.getDateTimeInstance().format(new Date());
            activity.timeStampText.setText(currentDateTimeString);
        } catch (Exception e) {

        }

    }
}
