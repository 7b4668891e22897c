/*
 * Places one event, referenced by _eventId, into the events template named by _fkEventsTemplateId,
 * with a position in _orderIndex, a _selected flag, timestamps and a deleted flag, all exposed
 * through unchecked getters and setters.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

public class TemplateItem {
	private long	_dateCreated,
	_dateModified;
	private boolean _deleted = false;
	/**
	 * Only _id defaults to -1; _eventId and _fkEventsTemplateId start at 0, so an unset link reads
	 * as 0 rather than -1.
	 */
	private long		_eventId,
						_fkEventsTemplateId,
						_id = -1;
	private int			_orderIndex;
	private boolean		_selected;

	public long get_dateCreated() {
		return _dateCreated;
	}

	public void set_dateCreated(long value) {
		_dateCreated = value;
	}

	public long get_dateModified() {
		return _dateModified;
	}

	public void set_dateModified(long value) {
		_dateModified = value;
	}

	public boolean is_deleted() {
		return _deleted;
	}

	public void set_deleted(boolean value) {
		_deleted = value;
	}

	public long get_eventId() {
		return _eventId;
	}

	public void set_eventId(long value) {
		_eventId = value;
	}

	public long get_fkEventsTemplateId() {
		return _fkEventsTemplateId;
	}

	public void set_fkEventsTemplateId(long value) {
		_fkEventsTemplateId = value;
	}

	public long get_id() {
		return _id;
	}

	public void set_id(long value) {
		_id = value;
	}

	public int get_orderIndex() {
		return _orderIndex;
	}

	public void set_orderIndex(int value) {
		_orderIndex = value;
	}

	public boolean is_selected() {
		return _selected;
	}

	public void set_selected(boolean value) {
		_selected = value;
	}
	
}
