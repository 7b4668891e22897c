/*
 * Converts action-center Event records into the MobileEvent, MobileSubActivity and MobileSubEvent
 * objects used elsewhere, and drops deleted items along the way. transformToOldEvents filters
 * events against the stored template items and builds one MobileEvent for each event it keeps,
 * passing the event's EventList to transformEventListToOldSubActivity. That method builds a
 * sub-activity whose sub-events come from transformToOldSubEvents. transformToOldSubEvents
 * recurses through transformSubEventListToOldSubActivity for nested lists, so the nesting of the
 * output follows the nesting of the input.
 */
package com.melvetor.mobile.scanapp.engine.util.ac_utils;

import com.melvetor.mobile.scanapp.constants.ChoiceType;
import com.melvetor.mobile.scanapp.constants.ImageType;
import com.melvetor.mobile.scanapp.constants.InputFormat;
import com.melvetor.mobile.scanapp.constants.SubEventType;
import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.entities.MobileEvent;
import com.melvetor.mobile.scanapp.engine.entities.MobileSubActivity;
import com.melvetor.mobile.scanapp.engine.entities.MobileSubEvent;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Connection;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Event;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.EventList;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.EventsTemplate;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.SubEvent;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.SubEventList;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.TemplateItem;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;

import java.util.ArrayList;

public class LegacyEventsTranslator {
    
    public static ArrayList<MobileEvent> transformToOldEvents( ArrayList<Event> eventArrayList ) {
        ArrayList<MobileEvent> returnValue = new ArrayList<MobileEvent>();
        
        try {
            // Template items are read once and shared by the visibility check and the order-index
            // lookup for every event.
            ArrayList<TemplateItem> _templateItemList = DatabaseManager.Instance().getTemplateItemAdaptor().getAll();
            
            for ( Event item : eventArrayList ) {
                // The connection and events template are looked up per event through its action
                // center id. An exception here or later ends the loop and is printed by the catch
                // below, and the caller still gets the events converted before it.
                Connection con = DatabaseManager.Instance().getConnectionAdaptor().getByActionCenterId( item.get_fkActionCenterId() );
                EventsTemplate template = DatabaseManager.Instance().getEventsTemplateAdaptor().get( con.get_fkEventsTemplateId() );
                
                // An event is kept only when the template-based visibility check passes and the
                // event is not marked deleted.
                if ( AcUtils.shouldShowEvent_optimized( _templateItemList, template, item ) && !item.is_deleted() ) {
                    MobileEvent newEvent = new MobileEvent();
                    // The long id is narrowed to int, so an id above Integer.MAX_VALUE wraps.
                    newEvent.set_code( ( int ) item.get_id() );
                    // The epi number is the code of the event's action center, fetched again with
                    // the same id that was used for the connection.
                    newEvent.set_epiNumber( DatabaseManager.Instance().getActionCenterAdaptor().get( item.get_fkActionCenterId() ).get_code() );
                    newEvent.set_name( item.get_name() );
                    
                    newEvent.set_needSignature( item.is_needSignature() );
                    newEvent.set_needWeight( item.is_needWeight() );
                    newEvent.set_needDimensions( item.is_needDimensions() );
                    newEvent.set_needComment( item.is_needComment() );
                    newEvent.set_needPicture( item.is_takePicture() );
                    newEvent.set_orderIndex( AcUtils.getOrderIndexForEvent_optimized( _templateItemList, template, item ) );
                    newEvent.set_signatureClosesEvent( item.is_signatureClosesEvent() );
                    newEvent.set_subActivity( transformEventListToOldSubActivity( item.get_eventList() ) );
                    
                    returnValue.add( newEvent );
                }
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        return returnValue;
    }
    
    /**
     * Returns an object and never null. For a null or deleted list, or one whose sub-events are
     * all deleted, the result is an empty MobileSubActivity with no fields set.
     */
    public static MobileSubActivity transformEventListToOldSubActivity( EventList eventList ) {
        MobileSubActivity returnValue = new MobileSubActivity();
        
        if ( eventList == null || eventList.is_deleted() ) { return returnValue; }
        
        if ( hasNonDeletedSubEvent( eventList.get_subEvents() ) ) {
            returnValue.set_id( ( int ) eventList.get_id() );
            // Only the literal text "null" is replaced with an empty string; any other title
            // passes through unchanged.
            returnValue.set_title( eventList.get_title().equals( "null" ) ? "" : eventList.get_title() );
            // The choice type is set to Multiple for every converted list, whatever the input
            // holds.
            returnValue.set_choice( ChoiceType.Multiple );
            returnValue.set_mandatorySelection( eventList.is_mandatorySelection() );
            returnValue.set_subEventsList( transformToOldSubEvents( eventList.get_subEvents() ) );
        }
        
        return returnValue;
    }
    
    /**
     * Returns true at the first sub-event not marked deleted, so an empty list gives false.
     */
    public static boolean hasNonDeletedSubEvent( ArrayList<SubEvent> subEvents ) {
        for ( SubEvent item : subEvents ) {
            if ( !item.is_deleted() ) { return true; }
        }
        
        return false;
    }
    
    /**
     * Deleted sub-events are skipped, so the output can be shorter than the input. For example,
     * with three sub-events where the middle one is deleted, two items come back.
     */
    public static ArrayList<MobileSubEvent> transformToOldSubEvents( ArrayList<SubEvent> list ) {
        ArrayList<MobileSubEvent> returnValue = new ArrayList<MobileSubEvent>();
        for ( SubEvent item : list ) {
            if ( item.is_deleted() ) {
                continue;
            }
            MobileSubEvent newItem = new MobileSubEvent();
            newItem.set_id( ( int ) item.get_id() );
            newItem.set_description( item.get_name().equals( "null" ) ? "" : item.get_name() );
            newItem.set_groupId( item.get_groupId() );
            newItem.set_mandatory( item.is_mandatory() );
            newItem.set_type( SubEventType.get_typeFromNewToOld( item.get_type() ) );
            newItem.set_placeHolder( item.get_placeholder().equals( "null" ) ? "" : item.get_placeholder() );
            newItem.set_scannable( item.is_scannable() );
            // Input format 0 maps to OneLine, and any other value, such as 1 or 2, maps to
            // MultipleLines.
            newItem.set_inputFormat( item.get_inputFormat() == 0 ? InputFormat.OneLine : InputFormat.MultipleLines );
            newItem.set_imageType( ImageType.get_typeFromValueForNewEvents( item.get_imageType() ) );
            newItem.set_minValue( item.get_min() );
            newItem.set_maxValue( item.get_max() );
            newItem.set_fatherID( ( int ) item.get_parentId() );
            // Recurses into the nested list. The result is null when that list is absent or
            // deleted, or holds only deleted or null entries.
            newItem.set_subActivity( transformSubEventListToOldSubActivity( item.get_subEventList() ) );
            
            returnValue.add( newItem );
        }
        return returnValue;
    }
    
    /**
     * Unlike transformEventListToOldSubActivity, this returns null instead of an empty object when
     * nothing live remains, and it skips null entries while checking.
     */
    public static MobileSubActivity transformSubEventListToOldSubActivity( SubEventList subEventList ) {
        if ( subEventList == null || subEventList.is_deleted() ) {
            return null;
        }
        
        boolean canCreate = false;
        for ( SubEvent item : subEventList.get_subEvents() ) {
            if ( item != null && !item.is_deleted() ) {
                canCreate = true;
                break;
            }
        }
        
        if ( !canCreate ) { return null; }
        
        MobileSubActivity returnValue = new MobileSubActivity();
        
        returnValue.set_id( ( int ) subEventList.get_id() );
        returnValue.set_title( subEventList.get_title().equals( "null" ) ? "" : subEventList.get_title() );
        returnValue.set_choice( ChoiceType.Multiple );
        returnValue.set_mandatorySelection( subEventList.is_mandatorySelection() );
        returnValue.set_subEventsList( transformToOldSubEvents( subEventList.get_subEvents() ) );
        
        return returnValue;
    }
}
