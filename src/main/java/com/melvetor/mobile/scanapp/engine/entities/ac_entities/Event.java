/*
 * Configuration record for one event kind. Boolean flags ask for or hide inputs such as signature,
 * signer name, comment, weight, dimensions, picture and container id, and further fields hold
 * type, history type, visibility, ordering, a barcode suffix, a soft-delete flag and timestamps.
 * It owns one EventList instance created with the event, and every other member is a plain getter
 * or setter that applies no checks.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

public class Event {
	private long _id;
	private String _name;
	/**
	 * Each need flag is stored independently of its hide counterpart below, and no member here
	 * relates the two.
	 */
	private boolean _needSignature;
	private boolean _needSignatureName;
	private boolean _needComment;
	private boolean _needWeight;
	private boolean _needDimensions;
	private boolean _takePicture;
	private boolean _signatureClosesEvent;
	private boolean _needContainerId;
	private boolean _hidePicture;
	private boolean _hideSignature;
	private boolean _hideComment;
	private boolean _hideWeight;
	private boolean _hideDimensions;
	private int _type;
	private int _historyType;
	private int _orderIndex;
	/**
	 * Starts as an empty string rather than null, so callers can compare or append to it without a
	 * null check until a setter stores null.
	 */
	private String _barcodeSuffix;
	private boolean _deleted;
	private long _fkActionCenterId;
	private long _dateCreated;
	private long _dateModified;
	/**
	 * Not set by the constructor, so it keeps Java's default of 0 until set_visibility is called.
	 */
	private int _visibility;
	/**
	 * Created in the constructor, so a new Event already has an EventList; set_eventList swaps the
	 * whole reference.
	 */
	private EventList _eventList; 
	

	/**
	 * Returns the held instance itself, so edits made through it change this event's list
	 * directly.
	 */
	public EventList get_eventList() {
		return _eventList;
	}

	public void set_eventList(EventList _eventList) {
		this._eventList = _eventList;
	}

	public long get_dateCreated() {
		return _dateCreated;
	}

	public void set_dateCreated(long _dateCreated) {
		this._dateCreated = _dateCreated;
	}

	public long get_dateModified() {
		return _dateModified;
	}

	public void set_dateModified(long _dateModified) {
		this._dateModified = _dateModified;
	}
	
	/**
	 * The id and action center key start at -1, the name and suffix empty, and the type and
	 * history type 0. Every flag starts false except _needSignatureName, which starts true. The
	 * order index, visibility and both dates are left at 0.
	 */
	public Event(){
		this._id = -1;
		this._name = "";
		this._needSignature = false;
		this._needSignatureName = true;
		this._needComment = false;
		this._needWeight = false;
		this._needDimensions = false;
		this._takePicture = false;
		this._signatureClosesEvent = false;
		this._needContainerId = false;
		this._hidePicture = false;
		this._hideSignature = false;
		this._hideComment = false;
		this._hideWeight = false;
		this._hideDimensions = false;
		this._type = 0;
		this._historyType = 0;
		this._barcodeSuffix = "";
		this._deleted = false;
		this._fkActionCenterId = -1;
		// The list carries its own defaults (id -1, parent id -1, an empty sub-event list), so a
		// fresh Event starts with an empty event list rather than none.
		this._eventList = new com.melvetor.mobile.scanapp.engine.entities.ac_entities.EventList();
	}
	
	public boolean is_deleted() {
		return _deleted;
	}
	public void set_deleted(boolean _deleted) {
		this._deleted = _deleted;
	}
	public long get_fkActionCenterId() {
		return _fkActionCenterId;
	}
	public void set_fkActionCenterId(long _fkActionCenterId) {
		this._fkActionCenterId = _fkActionCenterId;
	}
	public boolean is_hideComment() {
		return _hideComment;
	}
	public void set_hideComment(boolean _hideComment) {
		this._hideComment = _hideComment;
	}
	public boolean is_hideDimensions() {
		return _hideDimensions;
	}
	public void set_hideDimensions(boolean _hideDimensions) {
		this._hideDimensions = _hideDimensions;
	}
	public boolean is_hidePicture() {
		return _hidePicture;
	}
	public void set_hidePicture(boolean _hidePicture) {
		this._hidePicture = _hidePicture;
	}
	public boolean is_hideSignature() {
		return _hideSignature;
	}
	public void set_hideSignature(boolean _hideSignature) {
		this._hideSignature = _hideSignature;
	}
	public boolean is_hideWeight() {
		return _hideWeight;
	}
	public void set_hideWeight(boolean _hideWeight) {
		this._hideWeight = _hideWeight;
	}
	public int get_historyType() {
		return _historyType;
	}
	public void set_historyType(int _historyType) {
		this._historyType = _historyType;
	}
	public long get_id() {
		return _id;
	}
	public void set_id(long _id) {
		this._id = _id;
	}
	public String get_name() {
		return _name;
	}
	public void set_name(String _name) {
		this._name = _name;
	}
	public boolean is_needComment() {
		return _needComment;
	}
	public void set_needComment(boolean _needComment) {
		this._needComment = _needComment;
	}
	public boolean is_needDimensions() {
		return _needDimensions;
	}
	public void set_needDimensions(boolean _needDimensions) {
		this._needDimensions = _needDimensions;
	}
	public boolean is_needSignature() {
		return _needSignature;
	}
	public void set_needSignature(boolean _needSignature) {
		this._needSignature = _needSignature;
	}
	public boolean is_needSignatureName() {
		return _needSignatureName;
	}
	public void set_needSignatureName(boolean _needSignatureName) {
		this._needSignatureName = _needSignatureName;
	}
	public boolean is_needWeight() {
		return _needWeight;
	}
	public void set_needWeight(boolean _needWeight) {
		this._needWeight = _needWeight;
	}
	public int get_orderIndex() {
		return _orderIndex;
	}
	public void set_orderIndex(int _orderIndex) {
		this._orderIndex = _orderIndex;
	}
	public boolean is_signatureClosesEvent() {
		return _signatureClosesEvent;
	}
	public void set_signatureClosesEvent(boolean _signatureClosesEvent) {
		this._signatureClosesEvent = _signatureClosesEvent;
	}
	public boolean is_takePicture() {
		return _takePicture;
	}
	public void set_takePicture(boolean _takePicture) {
		this._takePicture = _takePicture;
	}
	public int get_type() {
		return _type;
	}
	public void set_type(int _type) {
		this._type = _type;
	}
	public int get_visibility() {
		return _visibility;
	}
	public void set_visibility(int _visibility) {
		this._visibility = _visibility;
	}

	public boolean is_needContainerId() {
		return _needContainerId;
	}

	public void set_needContainerId(boolean _needContainerId) {
		this._needContainerId = _needContainerId;
	}
	
	public String get_barcodeSuffix() {
		return _barcodeSuffix;
	}

	public void set_barcodeSuffix(String _barcodeSuffix) {
		this._barcodeSuffix = _barcodeSuffix;
	}
}
