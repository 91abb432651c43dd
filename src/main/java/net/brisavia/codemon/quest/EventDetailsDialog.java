/*
 * Builds an overlay dialog for the current event from EventsDao, showing its name, description,
 * element and type images, and how long until it ends. All content is filled once in the
 * constructor, so an open dialog does not refresh its countdown. Any click or touch on the dialog
 * dismisses it.
 */
package net.brisavia.codemon.quest;

import android.app.Activity;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.brisavia.codemon.R;
import net.brisavia.codemon.dao.EventsDao;
import net.brisavia.codemon.game.EventInfo;
import net.brisavia.codemon.ui.dialogs.MyOverlayDialog;

public class EventDetailsDialog extends MyOverlayDialog {

    public EventDetailsDialog(Activity activity) {
        super(activity);

        setContentView(R.layout.dialog_event);

        EventInfo currentEvent = EventsDao.getCurrentEvent(getContext());

        TextView titleView = (TextView) findViewById(R.id.eventTitle);
        titleView.setText(currentEvent.getName());

        TextView textView = (TextView) findViewById(R.id.eventDescription);
        textView.setText(currentEvent.getDesctiption());

        ImageView element = (ImageView) findViewById(R.id.eventElementImage);
        element.setImageBitmap(currentEvent.getElementBitmap());

        ImageView type = (ImageView) findViewById(R.id.eventTypeImage);
        type.setImageResource(currentEvent.getEventTypeImageResId());

        TextView timestamp = (TextView) findViewById(R.id.eventTimestamp);
        // Minute resolution reports the end time in minutes or coarser units, never seconds,
        // matching the event banner in QuestActivity.
        CharSequence remaining = DateUtils.getRelativeTimeSpanString(currentEvent.getFinishTimestamp(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
        timestamp.setText(timestamp.getContext().getString(R.string.event_ends) + " " + remaining);
    }

    @Override
    protected void onViewClicked() {
        dismiss();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes the touch after dismissing, so it goes no further.
        dismiss();
        return true;
    }
}
