/*
 * Loads the Action Center event tree from the local database: action centers hold events, each
 * event has an event list, and event lists and sub event lists hold sub events.
 * extractEventListForEvent and extractSubEventListForSubEvent both call
 * extractSubEventsForEventList, which calls back into extractSubEventListForSubEvent for each sub
 * event, so the recursion goes as deep as the stored sub event lists go. Sub events are queried
 * with parent type 0 under an event list and type 1 under a sub event list. Every sub event loaded
 * is also added once to CacheManager._newSubEventList.
 */
package com.melvetor.mobile.scanapp.engine.util.ac_utils;

import android.content.Context;

import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.ActionCenter;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Event;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.EventList;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.SubEvent;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.SubEventList;
import com.melvetor.mobile.scanapp.engine.util.CacheManager;

import java.util.ArrayList;

public class EventsBuilder {

    // Loads all action centers together with their events
    public static ArrayList<ActionCenter> extractActionCentersFromDB(Context context) {

        // Each step calls DatabaseManager.init(context) rather than Instance(), so a Context is
        // needed at every level of the tree.
        ArrayList<ActionCenter> ret = DatabaseManager.init(context).getActionCenterAdaptor().getAll() ;

        // EXTRACT ALL: EVENTS FOR EACH ACTION CENTER
        for (int i = 0 ; i < ret.size() ; i++) {
            ActionCenter _action_center = ret.get(i) ;
            ArrayList<Event> events = extractEventsForActionCenter(context, _action_center.get_id()) ;
            ret.get(i).set_events(events);
        }

        return ret;

    }

    // Loads all events together with their event lists
    public static ArrayList<Event> extractAllEvents(Context context) {

        ArrayList<Event> ret = DatabaseManager.init(context).getEventAdaptor().getAll() ;

        // EXTRACT EVENT == EventList
        for (int i = 0 ; i < ret.size() ; i++) {
            Event _event = ret.get(i) ;
            EventList event_list = extractEventListForEvent(context, _event.get_id());
            ret.get(i).set_eventList(event_list);
        }

        return ret;

    }

    /**
     * Loads events the same way as extractAllEvents but filtered by action center id.
     */
    public static ArrayList<Event> extractEventsForActionCenter(Context context, long action_center_id) {

        ArrayList<Event> ret = DatabaseManager.init(context).getEventAdaptor().getAllByActionCenterId(action_center_id) ;

        // EXTRACT EVENT == EventList
        for (int i = 0 ; i < ret.size() ; i++) {
            Event _event = ret.get(i) ;
            EventList event_list = extractEventListForEvent(context, _event.get_id());
            ret.get(i).set_eventList(event_list);
        }

        return ret;

    }

    private static EventList extractEventListForEvent(Context context, long event_id) {

        EventList ret = DatabaseManager.init(context).getEventListAdaptor().getByParentId(event_id) ;

        // The null check covers an event that has no event list; in that case null is returned and
        // set on the event.
        if (ret != null) {

            // EXTRACT: SUB EVENT LIST (parent type 0 = event list)
            ArrayList<SubEvent> sub_events = extractSubEventsForEventList(context, ret.get_id(), 0);
            ret.set_subEvents(sub_events);

        }

        return ret ;

    }

    private static ArrayList<SubEvent> extractSubEventsForEventList(Context context, long eventList_id, int sub_event_type) {

        // EXTRACT: Sub Events
        ArrayList<SubEvent> ret = DatabaseManager.init(context).getSubEventAdaptor().getAll_byParentIdAndType_orderedByGroupIdAndOrderIndex(eventList_id, sub_event_type);


        // Example: event list 3 has two type-0 sub events, A and B. Each gets its own sub event
        // list, and that list's type-1 sub events are fully loaded before the loop moves on to the
        // next sub event.
        for (int i = 0 ; i < ret.size() ; i++) {

            // EXTRACT: SUB EVENT LIST
            SubEventList _subEventList = extractSubEventListForSubEvent(context, ret.get(i).get_id());
            ret.get(i).set_subEventList(_subEventList);

            // contains relies on SubEvent equality, so loading the tree twice adds a sub event
            // again unless equals matches the two objects.
            if (!CacheManager._newSubEventList.contains(ret.get(i))) {
                CacheManager._newSubEventList.add(ret.get(i));
            }

        }

        return ret ;

    }

    private static SubEventList extractSubEventListForSubEvent(Context context, long subEvent_id) {

        SubEventList ret = DatabaseManager.init(context).getSubEventListAdaptor().getByParentId(subEvent_id) ;

        if (ret != null) {

            // EXTRACT: SUB EVENT LIST (parent type 1 = sub event list)
            ArrayList<SubEvent> sub_events = extractSubEventsForEventList(context, ret.get_id(), 1);
            ret.set_subEvents(sub_events);

        }

        return ret ;

    }

}
