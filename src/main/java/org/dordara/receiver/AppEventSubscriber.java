/*
 * Listens on the app's EventBus and turns posted events into side effects. Location fixes update
 * the stored last location and the location log, and database events start a data sync. Survey
 * state changes record the survey time and place and are logged, trip phases start or stop the
 * location monitor, and Placeholder events broadcast a widget update. Otto's @Subscribe picks the
 * handler by parameter type.
 */
package org.dordara.receiver;

import android.content.Context;
import android.content.Intent;

import com.squareup.otto.Subscribe;

import app.util.DateUtils;
import org.dordara.EventBus;
import org.dordara.StateStore;
import org.dordara.journal.EventLogger;
import org.dordara.journal.LocationStore;
import org.dordara.service.ServiceLauncher;
import org.dordara.trip.DatabaseHandle;
import org.dordara.trip.LocationFix;
import org.dordara.trip.Placeholder;
import org.dordara.trip.StateCode;
import org.dordara.trip.TripPhase;

public class AppEventSubscriber{

	private static final String TAG = AppEventSubscriber.class.getSimpleName();
	private Context context;

	public AppEventSubscriber(Context context){
		this.context = context;
		// Handlers can fire once this registration runs, and each one uses the context passed in
		// here.
		EventBus.register(this);
	}

	@Subscribe
	public void locationChanged(LocationFix locationFix){
		StateStore.setLastLocation(locationFix.getLocation());
		LocationStore.recordLocation(context, locationFix.getLocation());
	}

	@Subscribe
	public void onDatabaseEvent(DatabaseHandle event){
		ServiceLauncher.startDataSync(context);
	}

	@Subscribe
	public void onSurveyEvent(StateCode event){
		// The three checks are independent, so a state reporting more than one logs each. The idle
		// case uses the last location stored by locationChanged.
		if (event.isIdle()){
			StateStore.setSurveyTime(DateUtils.getCurrentDateTime());
			StateStore.setSurveyLocation(StateStore.getLastLocation());
			EventLogger.logInfo(context, "surveyNotification", event.getLabel());
		}
		if (event.isActive()){
			EventLogger.logInfo(context, "surveyShowing", event.getLabel());
		}
		if (event.isDone()){
			EventLogger.logInfo(context, "surveyAnswered", event.getLabel());
		}
	}

	@Subscribe
	public void onTripEvent(TripPhase event){
		// A phase that is neither starting, ended nor cancelled changes nothing.
		if (event.isStarting()){
			ServiceLauncher.startLocationMonitor(context);
		}else if (event.isEnded()||event.isCancelled()){
			ServiceLauncher.stopLocationMonitor(context);
		}
	}

	@Subscribe
	public void updateWidget(Placeholder placeholder) {
		context.sendBroadcast(new Intent(
				"edu.uoft.logaday.UPDATE_WIDGET"));
	}

}
