package com.melvetor.mobile.scanapp.engine.entities;

import java.io.Serializable;

/**
 * A non-null _subActivity must itself be serializable, or writing the event fails with
 * NotSerializableException.
 */
public class MobileEvent implements Serializable {
    private int _code;
    private String _name;
    private boolean _needSignature;
    private boolean _needWeight;
    private boolean _needDimensions;
    private boolean _needComment;
    private boolean _needPicture;
    private String _epiNumber;
    private boolean _signatureClosesEvent;
    private  int  _orderIndex;

    private MobileSubActivity _subActivity;

    public MobileEvent() {
        _code = 0;
        _name = "";
        _needSignature = false;
        _needWeight = false;
        _needDimensions = false;
        _needComment = false;
        _needPicture = false;
        _signatureClosesEvent = false;
        // -1 marks that no order index is set.
        _orderIndex = -1;
    }

    /**
     * The flags stay false by Java defaults. _epiNumber and _subActivity stay null in both
     * constructors.
     */
    public MobileEvent(int code, String name) {
        _orderIndex = -1;
        _code = code;
        _name = name;
    }

    /**
     * @return the _subActivity
     */
    public MobileSubActivity get_subActivity() {
        return _subActivity;
    }

    /**
     * @param _subActivity the _subActivity to set
     */
    public void set_subActivity(MobileSubActivity _subActivity) {
        this._subActivity = _subActivity;
    }

    /**
     * @return the _code
     */
    public int get_code() {
        return _code;
    }

    /**
     * @param _code the _code to set
     */
    public void set_code(int _code) {
        this._code = _code;
    }

    /**
     * @return the _name
     */
    public String get_name() {
        return _name;
    }

    /**
     * @param _name the _name to set
     */
    public void set_name(String _name) {
        this._name = _name;
    }

    /**
     * @return the _needSignature
     */
    public boolean is_needSignature() {
        return _needSignature;
    }

    /**
     * @param _needSignature the _needSignature to set
     */
    public void set_needSignature(boolean _needSignature) {
        this._needSignature = _needSignature;
    }

    /**
     * @return the _needWeight
     */
    public boolean is_needWeight() {
        return _needWeight;
    }

    /**
     * @param _needWeight the _needWeight to set
     */
    public void set_needWeight(boolean _needWeight) {
        this._needWeight = _needWeight;
    }

    /**
     * @return the _needDimensions
     */
    public boolean is_needDimensions() {
        return _needDimensions;
    }

    /**
     * @param _needDimensions the _needDimensions to set
     */
    public void set_needDimensions(boolean _needDimensions) {
        this._needDimensions = _needDimensions;
    }

    /**
     * @return the _needComment
     */
    public boolean is_needComment() {
        return _needComment;
    }

    /**
     * @param _needComment the _needComment to set
     */
    public void set_needComment(boolean _needComment) {
        this._needComment = _needComment;
    }

    /**
     * @return the _needPicture
     */
    public boolean is_needPicture() {
        return _needPicture;
    }

    /**
     * @param _needPicture the _needPicture to set
     */
    public void set_needPicture(boolean _needPicture) {
        this._needPicture = _needPicture;
    }

    /**
     * @return the _epiNumber
     */
    public String get_epiNumber() {
        return _epiNumber;
    }

    /**
     * @param _epiNumber the _epiNumber to set
     */
    public void set_epiNumber(String _epiNumber) {
        this._epiNumber = _epiNumber;
    }

    /**
     * @return the _signatureClosesEvent
     */
    public boolean is_signatureClosesEvent() {
        return _signatureClosesEvent;
    }

    /**
     * @param _signatureClosesEvent the _signatureClosesEvent to set
     */
    public void set_signatureClosesEvent(boolean _signatureClosesEvent) {
        this._signatureClosesEvent = _signatureClosesEvent;
    }

    /**
     * @return the _orderIndex
     */
    public int get_orderIndex() {
        return _orderIndex;
    }

    /**
     * @param _orderIndex the _orderIndex to set
     */
    public void set_orderIndex(int _orderIndex) {
        this._orderIndex = _orderIndex;
    }

    @Override
    public boolean equals(Object obj) {
        // Events are equal when their codes match, whatever their name, flags or order index, and
        // subclass instances compare the same way. Anything else falls back to Object.equals,
        // which is identity, so null gives false.
        if (obj != null && obj instanceof MobileEvent) {
            return ((MobileEvent) obj)._code == this._code;
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return _code;
    }
}
