/*
 * Holds one connection record's stored fields and judges from them whether the connection can be
 * used or listed. isValid and isShowable load the linked action center through DatabaseManager and
 * require it to be found and not deleted. isExpired and isShowable_noAc look only at this object's
 * own fields. An expire date of 0 means the connection never expires.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;

import java.util.Calendar;

public class Connection {
	
	private long _id; 
	private int _entityState ;
	private long _dateCreated;
	private long _dateModified;
	private long _dateOnDutyChanged;
	private long _dateStatusChanged;
	private long _expireDate;
	private long _lastScanDate;
	private boolean _deleted ;
	private boolean _onDuty ;
	private int _status ;
	private boolean _readyToLoad ;
	private long _fkActionCenterId ;
	private long _fkAgentId ;
	private long _fkEventsTemplateId ;
	private long _fkInviteId;
	
	/**
	 * Integer codes held in _status. isShowable accepts only these three values, so any other
	 * status, such as 0, is never shown.
	 */
	public static class ConnectionStatus {
		public static final int CONNECTED = 1;
		public static final int DISCONNECTED = 2;
		public static final int BLOCKED = 3;
	}
	
	/**
	 * Ids start at -1, the same value the validity checks treat as a missing action center id.
	 * Status starts as CONNECTED and all dates stay 0, so a new connection has no expiry.
	 */
	public Connection() {
		_id  = -1;
		_entityState = 0;
		_status = ConnectionStatus.CONNECTED;
		_readyToLoad = true;
		_deleted  = false ;
		_fkActionCenterId  = -1;
		_fkAgentId  = -1;
		_fkEventsTemplateId  = -1;
		_fkInviteId = -1;
	}
	
	
	
	/**
	 * True only when the connection is not deleted, its status is CONNECTED, it has not expired
	 * and its action center is found and not deleted. Any exception during the lookup, including
	 * one from a null result, is printed and gives false.
	 */
	public boolean isValid(){
		try{
			
			ActionCenter ac = DatabaseManager.Instance().getActionCenterAdaptor().get(_fkActionCenterId);
			
			if(!_deleted && _status == ConnectionStatus.CONNECTED){
				// Unexpired means the expire date lies strictly in the future or is 0. With
				// expireDate equal to now the check fails, which matches isExpired reporting true
				// at that same moment.
				if(_expireDate > Calendar.getInstance().getTimeInMillis() || _expireDate == 0){
					if(ac.get_id() != -1 && !ac.is_deleted())
						return true;
				}
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns true once the current time reaches a nonzero expire date. For example, with
	 * _expireDate 1000 and now 1000 it is expired, and with 0 it never is.
	 */
	public boolean isExpired(){
		if(_expireDate != 0)
			if(_expireDate <= Calendar.getInstance().getTimeInMillis() )
				return true;
		
		return false;
	}
	
	public boolean isShowable(){
		try{
			
			// The lookup runs before the status checks, so it happens even for deleted
			// connections.
			ActionCenter ac = DatabaseManager.Instance().getActionCenterAdaptor().get(_fkActionCenterId);
			
			if(!_deleted && (_status == ConnectionStatus.CONNECTED || _status == ConnectionStatus.BLOCKED || _status == ConnectionStatus.DISCONNECTED) ){
			
				if(ac.get_id() != -1 && !ac.is_deleted())
					return true;
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return false;
		
	}
	
	/**
	 * Same status rule as isShowable, but it does not load the action center, so it does no
	 * database work.
	 */
	public boolean isShowable_noAc(){
		if(!_deleted && (_status == ConnectionStatus.CONNECTED || _status == ConnectionStatus.BLOCKED || _status == ConnectionStatus.DISCONNECTED) ){			
			return true;
		}
		return false;		
	}
	

	
	public int get_entityState() {
		return _entityState;
	}
	public void set_entityState(int entityState) {
		this._entityState = entityState;
	}
	public long get_dateCreated() {
		return _dateCreated;
	}
	public void set_dateCreated(long dateCreated) {
		this._dateCreated = dateCreated;
	}
	public long get_dateModified() {
		return _dateModified;
	}
	public void set_dateModified(long dateModified) {
		this._dateModified = dateModified;
	}
	public long get_dateOnDutyChanged() {
		return _dateOnDutyChanged;
	}
	public void set_dateOnDutyChanged(long dateOnDutyChanged) {
		this._dateOnDutyChanged = dateOnDutyChanged;
	}
	public long get_dateStatusChanged() {
		return _dateStatusChanged;
	}
	public void set_dateStatusChanged(long dateStatusChanged) {
		this._dateStatusChanged = dateStatusChanged;
	}
	public long get_expireDate() {
		return _expireDate;
	}
	public void set_expireDate(long expireDate) {
		this._expireDate = expireDate;
	}
	public long get_lastScanDate() {
		return _lastScanDate;
	}
	public void set_lastScanDate(long lastScanDate) {
		this._lastScanDate = lastScanDate;
	}
	
	
	public boolean is_deleted() {
		return _deleted;
	}
	public void set_deleted(boolean deleted) {
		this._deleted = deleted;
	}
	public boolean is_readyToLoad() {
		return _readyToLoad;
	}
	public void set_readyToLoad(boolean readyToLoad) {
		this._readyToLoad = readyToLoad;
	}
	public long get_fkActionCenterId() {
		return _fkActionCenterId;
	}
	public void set_fkActionCenterId(long fkActionCenterId) {
		this._fkActionCenterId = fkActionCenterId;
	}
	public long get_fkAgentId() {
		return _fkAgentId;
	}
	public void set_fkAgentId(long fkAgentId) {
		this._fkAgentId = fkAgentId;
	}
	public long get_fkEventsTemplateId() {
		return _fkEventsTemplateId;
	}
	public void set_fkEventsTemplateId(long fkEventsTemplateId) {
		this._fkEventsTemplateId = fkEventsTemplateId;
	}
	public long get_id() {
		return _id;
	}
	public void set_id(long id) {
		this._id = id;
	}
	public boolean is_onDuty() {
		return _onDuty;
	}
	public void set_onDuty(boolean onDuty) {
		this._onDuty = onDuty;
	}
	public int get_status() {
		return _status;
	}
	public void set_status(int status) {
		this._status = status;
	}
	public long get_fkInviteId() {
		return _fkInviteId;
	}
	public void set_fkInviteId(long fkInviteId) {
		this._fkInviteId = fkInviteId;
	}
	
	
}
