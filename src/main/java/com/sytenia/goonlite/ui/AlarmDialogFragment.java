/*
 * Shows a countdown dialog for one location entry. It waits until the entry's time of day is
 * within a lead time read from the "TIME" preference. A one-second Timer then advances a donut
 * progress ring and counts the number down. Once the count passes zero the number blinks, and the
 * dialog closes itself eight ticks after the countdown starts. The tick work runs on the UI thread
 * through the host activity, and exit() or onDismiss cancels the timer.
 */
package com.sytenia.goonlite.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.sytenia.goonlite.R;
import com.sytenia.goonlite.db.LocationEntry;
import com.sytenia.goonlite.db.LocationEntryType;
import com.sytenia.goonlite.util.EasyTrackerUtils;
import com.sytenia.goonlite.util.LogUtils;
import com.sytenia.goonlite.util.Utils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * The fields below are written by UI-thread ticks and read across threads, which is why they are
 * volatile.
 */
public class AlarmDialogFragment extends DialogFragment {

    /**
     * Counts timer ticks since the countdown began; the dialog exits when it equals max.
     */
    volatile int step = 0;

    /**
     * Progress ring value, advanced one per tick but never past time.
     */
    volatile int sec = 0;
    /**
     * max is time plus eight ticks of blinking; display is the number shown, decremented once per
     * tick.
     */
    volatile int max;
    volatile int time;
    volatile int display;

    LocationEntry entry;

    DonutProgress progress;

    TextView tv;

    Timer timer;

    MyTimerTask myTimerTask;


    /**
     * The entry goes into the arguments bundle as well as the field, so a recreated fragment can
     * still restore it in onCreateView.
     */
    public static AlarmDialogFragment newInstance(LocationEntry entry) {
        AlarmDialogFragment fragment = new AlarmDialogFragment();
        fragment.entry = entry;
        Bundle args = new Bundle();
        args.putSerializable("ENTRY", entry);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.dialog_alarm, container, false);
        // Reads the entry back from the arguments, overriding the field; the entry must be
        // Serializable.
        entry = (LocationEntry) getArguments().getSerializable("ENTRY");

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        progress = (DonutProgress) v.findViewById(R.id.donut_progress);
        tv = (TextView) v.findViewById(R.id.progress_text);


        // BLUE entries get a blue ring and text; every other type gets red.
        if (LocationEntryType.fromId(entry.type).equals(LocationEntryType.BLUE)) {
            progress.setFinishedStrokeColor(getResources().getColor(R.color.blue));
            tv.setTextColor(getResources().getColor(R.color.blue));
        } else {
            progress.setFinishedStrokeColor(getResources().getColor(R.color.red));
            tv.setTextColor(getResources().getColor(R.color.red));
        }

        // clicking anywhere closes the dialog
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });


        // Seconds left until the entry's time of day. If that time has passed, time is zero or
        // negative, the wait loop is skipped and the number blinks from the first tick. For
        // example, time = -3 gives max = 5, so after 5 blinking ticks the dialog exits.
        time = entry.dayTime - Utils.getDayTimeInSeconds(System.currentTimeMillis());
        progress.setMax(time);
        progress.invalidate();

        // Example: time = 5 gives max = 13; ticks 1–5 show 4 down to 0, ticks 6–13 blink, and tick
        // 13 exits.
        max = time + 8;
        display = time;

        // wait while the remaining time is longer than the configured lead time
        int secondsLeft = getActivity().getSharedPreferences(getActivity().getApplicationContext().getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS).getInt("TIME", getResources().getInteger(R.integer.time));

        // Re-reads the remaining time once a second until it is no more than the lead time, so the
        // countdown starts at about that many seconds. No view is returned while this runs.
        while (time > secondsLeft){
            try{
                Thread.sleep(1000);
            } catch (Exception ex) {
            }
            time = entry.dayTime - Utils.getDayTimeInSeconds(System.currentTimeMillis());
            progress.setMax(time);
            max = time + 8;
            display = time;
        }

        LogUtils.wtf("TIMER", Utils.getTime(System.currentTimeMillis()));

        timer = new Timer();
        myTimerTask = new MyTimerTask();
        // The first tick fires at once, then every second on the Timer's own thread.
        timer.schedule(myTimerTask, 0, TimeUnit.SECONDS.toMillis(1));

        EasyTrackerUtils.sendEvent(getActivity(), EasyTrackerUtils.GoogleAnalyticsEventType.LOCATION_ALARM_SHOW, entry);
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cancels the timer however the dialog closes, so no tick runs against a dismissed
        // fragment.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    /**
     * Cancels before dismissing; onDismiss then finds timer null and skips its own cancel.
     */
    public void exit(){
        if(timer!=null){
            timer.cancel();
            timer = null;
        }
        dismiss();
    }

    class MyTimerTask extends TimerTask {
        @Override
        public void run() {

            // With no activity the UI thread cannot be reached, so the task shuts the dialog down
            // from the timer thread.
            if (getActivity()==null){
                exit();
                return;
            }

            try {
                // The views may only be changed on the UI thread, so each tick's work is posted
                // there.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        step = step + 1;
                        // Stops the ring at its max, which was set to time.
                        if (sec < time) {
                            progress.setProgress(++sec);
                        }
                        // Once display reaches 0, each tick toggles the text's visibility to make
                        // it blink.
                        if (display < 1) {
                            if(tv.getVisibility()==View.VISIBLE){
                                tv.setVisibility(View.INVISIBLE);
                            }else{
                                tv.setVisibility(View.VISIBLE);
                            }
                        } else {
                            tv.setText(Integer.toString(--display));
                        }
                        // Checked with ==, so this relies on step growing by exactly one per tick.
                        if (step == max) {
                            exit();
                        }
                    }
                });
            } catch(Exception ex){
                //might be that activoty has been destroyed
                //and getAvctivity() won't be successufl
            }
        }


    }


}
