package com.melvetor.mobile.scanapp.engine.util;

import android.content.Context;

import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.entities.MobileEvent;
import com.melvetor.mobile.scanapp.engine.entities.MobileSubActivity;
import com.melvetor.mobile.scanapp.engine.entities.MobileSubEvent;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.SubEvent;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.EventsBuilder;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.LegacyEventsTranslator;
import com.melvetor.mobile.scanapp.kotlin.utilities.KotlinUtils;

import java.util.ArrayList;

/**
 * In-memory copy of the stored events: _eventsList in the MobileEvent form, _newSubEventList with
 * every stored SubEvent. refresh builds both from the local database. A lookup builds them again
 * when EventAdaptor has stored events since (it stamps each write).
 */
public class CacheManager {

    public static ArrayList<MobileEvent> _eventsList = new ArrayList<>();
    public static ArrayList<SubEvent> _newSubEventList = new ArrayList<>();

    private static Context _context;
    private static long _builtAt;

    public static synchronized void refresh(Context context) {
        if (context != null) _context = context.getApplicationContext();
        _builtAt = System.currentTimeMillis();
        // EventsBuilder adds every loaded SubEvent to _newSubEventList, so it starts empty.
        _newSubEventList = new ArrayList<>();
        _eventsList = LegacyEventsTranslator.transformToOldEvents(EventsBuilder.extractAllEvents(_context));
    }

    // Returns whether the lists were rebuilt; never before DatabaseManager.init.
    private static boolean refreshIfStale() {
        try {
            Context context = _context != null ? _context : DatabaseManager.Instance().getContext();
            if (KotlinUtils.Companion.getEventsLastUpdateTimestamp(context) >= _builtAt) {
                refresh(context);
                return true;
            }
        } catch (Exception e) {
            Logger.LogError("CacheManager", e);
        }
        return false;
    }

    /**
     * The cached event with this code, from the action center with this EPI number unless epi is
     * null; null when the database holds none.
     */
    public static MobileEvent getEvent(int code, String epi) {
        MobileEvent event = findEvent(code, epi);
        return refreshIfStale() ? findEvent(code, epi) : event;
    }

    private static MobileEvent findEvent(int code, String epi) {
        for (MobileEvent event : _eventsList) {
            if (event.get_code() == code && (epi == null || epi.equals(event.get_epiNumber()))) {
                return event;
            }
        }
        return null;
    }

    /**
     * A new MobileSubEvent copied from the cached one with this id, so the caller can fill in its
     * inputs; a blank one when no stored event has it.
     */
    public static MobileSubEvent getSubEventFromCache(int id) {
        MobileSubEvent subEvent = findSubEvent(id);
        if (refreshIfStale()) subEvent = findSubEvent(id);
        return subEvent == null ? new MobileSubEvent() : new MobileSubEvent(subEvent);
    }

    private static MobileSubEvent findSubEvent(int id) {
        for (MobileEvent event : _eventsList) {
            MobileSubEvent found = findSubEvent(event.get_subActivity(), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static MobileSubEvent findSubEvent(MobileSubActivity subActivity, int id) {
        if (subActivity == null || subActivity.get_subEventsList() == null) {
            return null;
        }
        for (MobileSubEvent subEvent : subActivity.get_subEventsList()) {
            MobileSubEvent found = subEvent.get_id() == id ? subEvent : findSubEvent(subEvent.get_subActivity(), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The cached SubEvent with the id of this MobileSubEvent; a blank SubEvent when there is none.
     */
    public static SubEvent getNewSubEvent(MobileSubEvent mobileSubEvent) {
        SubEvent subEvent = findNewSubEvent(mobileSubEvent.get_id());
        if (refreshIfStale()) subEvent = findNewSubEvent(mobileSubEvent.get_id());
        return subEvent == null ? new SubEvent() : subEvent;
    }

    private static SubEvent findNewSubEvent(long id) {
        for (SubEvent subEvent : _newSubEventList) {
            if (subEvent.get_id() == id) {
                return subEvent;
            }
        }
        return null;
    }
}
