package com.melvetor.mobile.scanapp.engine.entities;

import com.melvetor.mobile.scanapp.constants.ChoiceType;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Entity that corresponds to the SubActivities of an Activity from the parent Entity Event
 */
public class MobileSubActivity implements Serializable{
	/**
	 * SubActivity code
	 */
	private int _id = 0;
	/**
	 * Description of the SubActivity
	 */
	private String _title = "";
	/**
	 * Type of SubActivity (Single, Multiple)
	 */
	private ChoiceType _choice = ChoiceType.Single;
	/**
	 * Whether a selection is mandatory
	 */
	private boolean _mandatorySelection = false;
	/**
	 * List of MobileSubEvents contained in the SubActivity
	 */
	private ArrayList<MobileSubEvent> _subEventsList = new ArrayList<MobileSubEvent>();

	/**
	 * Constructor
	 */
	public MobileSubActivity()
	{
		
	}

	/**
	 * Constructor for initializing object 
	 */
	public MobileSubActivity(int id, String title, ChoiceType choice, boolean mandatory)
	{
		_id = id;
		_title = title;
		// No null check is made, so a null choice replaces the Single default.
		_choice = choice;
		_mandatorySelection = mandatory;
	}
	
	/**
	 * Custom Add method which adds a MobileSubEvent to the List
	 * @param e MobileSubEvent to be added
	 * @return true (as specified by Collection.add)
	 */
	public boolean add(MobileSubEvent e)
	{
		// Appends even if an equal sub event is already present. It does not set the sub event's
		// _subActivity reference back to this activity.
		return _subEventsList.add(e);
	}
	/**
	 * @return the _id
	 */
	public int get_id() {
		return _id;
	}

	/**
	 * @param _id the _id to set
	 */
	public void set_id(int _id) {
		this._id = _id;
	}

	/**
	 * @return the _title
	 */
	public String get_title() {
		return _title;
	}

	/**
	 * @param _title the _title to set
	 */
	public void set_title(String _title) {
		this._title = _title;
	}

	/**
	 * @return the _choice
	 */
	public ChoiceType get_choice() {
		return _choice;
	}

	/**
	 * @param _choice the _choice to set
	 */
	public void set_choice(ChoiceType _choice) {
		this._choice = _choice;
	}

	/**
	 * @return the _mandatorySelection
	 */
	public boolean is_mandatorySelection() {
		return _mandatorySelection;
	}

	/**
	 * @param _mandatorySelection the _mandatorySelection to set
	 */
	public void set_mandatorySelection(boolean _mandatorySelection) {
		this._mandatorySelection = _mandatorySelection;
	}

	/**
	 * @return the _subEventsList
	 */
	public ArrayList<MobileSubEvent> get_subEventsList() {
		// Returns the live list, not a copy.
		return _subEventsList;
	}

	/**
	 * @param _subEventsList the _subEventsList to set
	 */
	public void set_subEventsList(ArrayList<MobileSubEvent> _subEventsList) {
		// Keeps the given list by reference.
		this._subEventsList = _subEventsList;
	}
}
