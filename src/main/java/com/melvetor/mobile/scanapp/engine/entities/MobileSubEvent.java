package com.melvetor.mobile.scanapp.engine.entities;

import com.melvetor.mobile.scanapp.constants.ImageType;
import com.melvetor.mobile.scanapp.constants.InputFormat;
import com.melvetor.mobile.scanapp.constants.SubEventType;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.SubEvent;

import java.io.Serializable;

/**
 * A SubEvent is one of the interactable components that exist in the MobilePackage Fragment Activity
 * and forms part of the list that is presented to the user
 */
public class MobileSubEvent implements Serializable {
	/**
	 * The id is the only value that equals compares.
	 */
	private int _id = 0;
	
	private boolean _valid = false;
	
	private String _description = "Simple SubEvent";
	private int _groupId = 0;
	private boolean _mandatory = false;
	
	/**
	 * Type of the SubEvent (see SubEventType Enumerator)
	 */
	private SubEventType _type = SubEventType.Simple;
	
	/**
	 * MobileSubActivity associated to the current instance
	 */
	private MobileSubActivity _subActivity;
	
	/**
	 * Placeholder (hint) that will be shown in several TextFields
	 */
	private String _placeHolder = "";
	/**
	 * Barcodefield has the possibility to be used as scanner
	 */
	private boolean _scannable = false;
	/**
	 * Text Input format for input mask (see InputFormat enumerator)
	 */
	private InputFormat _inputFormat = InputFormat.Unknown;
	/**
	 * Holds the already written input
	 */
	private String _inputText = "";
	/**
	 * Type of Image Input (photo, signature)
	 */
	private ImageType _imageType = ImageType.Unknown;
	/**
	 * Name associated to the signature
	 */
	private String _signatureName = "";
	
	/**
	 * Photo input given by the user
	 */
	private byte[] _inputImage = null;
	
	/**
	 * Number input given by the user
	 */
	private Number _inputNumber = null;
	/**
	 * Minimum value of the number, if set
	 */
	private double _minValue = 0;
	/**
	 * Maximum value of the number, if set
	 */
	private double _maxValue = 0;
	/**
	 * Date/time input of the user
	 */
	private long _inputDateTime = 0;
	/**
	 * Path of the taken photo in the filesystem
	 */
	private String _inputPhotoPath = "";
	/**
	 * Flag to indicate that the photo is to be deleted
	 */
	private boolean _deletePhoto = false;
	
	private int _fatherID = 0;
	
	/**
	 * Constructor
	 */
	public MobileSubEvent()
	{
		
	}
	
	
	/**
	 * Fields not passed in keep their declared defaults, for example _inputFormat Unknown and
	 * _inputText "".
	 */
	public MobileSubEvent(int id, int groupId, String description, SubEventType type, boolean mandatory)
	{
		_id = id;
		_groupId = groupId;
		_description = description;
		_type = type;
		_mandatory = mandatory;
	}
	
	/**
	 * Copy constructor
	 * @param copy
	 */
	public MobileSubEvent(MobileSubEvent copy){
		// Copies every field except _subActivity, _placeHolder and _fatherID, which stay null, ""
		// and 0. _inputImage is the same array in both objects, so changing its bytes in one shows
		// in the other.
		_id = copy._id;
		_type = copy._type;
		_groupId = copy._groupId;
		_mandatory = copy._mandatory;
		_description = copy._description;
		_scannable = copy._scannable;
		_inputText = copy._inputText;
		_imageType = copy._imageType;
		_inputImage = copy._inputImage;
		_inputNumber = copy._inputNumber;
		_inputFormat = copy._inputFormat;
		_inputDateTime = copy._inputDateTime;
		_inputPhotoPath = copy._inputPhotoPath;
		_signatureName = copy._signatureName;
		_deletePhoto = copy._deletePhoto;
		_minValue = copy._minValue;
		_maxValue = copy._maxValue;
		_valid = copy._valid;
	}
	/**
	 * @return the _inputPhotoPath
	 */
	public String get_inputPhotoPath() {
		return _inputPhotoPath;
	}

	/**
	 * @param _inputPhotoPath the _inputPhotoPath to set
	 */
	public void set_inputPhotoPath(String _inputPhotoPath) {
		this._inputPhotoPath = _inputPhotoPath;
	}

	/**
	 * @return the _deletePhoto
	 */
	public boolean is_deletePhoto() {
		return _deletePhoto;
	}

	/**
	 * @param _deletePhoto the _deletePhoto to set
	 */
	public void set_deletePhoto(boolean _deletePhoto) {
		this._deletePhoto = _deletePhoto;
	}

	/**
	 * @return the _valid
	 */
	public boolean is_valid() {
		return _valid;
	}

	/**
	 * @param _valid the _valid to set
	 */
	public void set_valid(boolean _valid) {
		this._valid = _valid;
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
	 * @return the _groupId
	 */
	public int get_groupId() {
		return _groupId;
	}

	/**
	 * @param _groupId the _groupId to set
	 */
	public void set_groupId(int _groupId) {
		this._groupId = _groupId;
	}

	/**
	 * @return the _description
	 */
	public String get_description() {
		return _description;
	}

	/**
	 * @param _description the _description to set
	 */
	public void set_description(String _description) {
		this._description = _description;
	}

	/**
	 * @return the _type
	 */
	public SubEventType get_type() {
		return _type;
	}

	/**
	 * @param _type the _type to set
	 */
	public void set_type(SubEventType _type) {
		this._type = _type;
	}

	/**
	 * @return the _mandatory
	 */
	public boolean is_mandatory() {
		return _mandatory;
	}

	/**
	 * @param _mandatory the _mandatory to set
	 */
	public void set_mandatory(boolean _mandatory) {
		this._mandatory = _mandatory;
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
	 * @return the _scannable
	 */
	public boolean is_scannable() {
		return _scannable;
	}

	/**
	 * @param _scannable the _scannable to set
	 */
	public void set_scannable(boolean _scannable) {
		this._scannable = _scannable;
	}

	/**
	 * @return the _inputFormat
	 */
	public InputFormat get_inputFormat() {
		return _inputFormat;
	}

	/**
	 * @param _inputFormat the _inputFormat to set
	 */
	public void set_inputFormat(InputFormat _inputFormat) {
		this._inputFormat = _inputFormat;
	}

	/**
	 * @return the _imageType
	 */
	public ImageType get_imageType() {
		return _imageType;
	}

	/**
	 * @param _imageType the _imageType to set
	 */
	public void set_imageType(ImageType _imageType) {
		this._imageType = _imageType;
	}

	/**
	 * @return the _inputText
	 */
	public String get_inputText() {
		return _inputText;
	}

	/**
	 * @param _inputText the _inputText to set
	 */
	public void set_inputText(String _inputText) {
		this._inputText = _inputText;
	}

	/**
	 * @return the _inputNumber
	 */
	public Number get_inputNumber() {
		return _inputNumber;
	}

	/**
	 * @param _inputNumber the _inputNumber to set
	 */
	public void set_inputNumber(Number _inputNumber) {
		this._inputNumber = _inputNumber;
	}

	/**
	 * @return the _inputDateTime
	 */
	public long get_inputDateTime() {
		return _inputDateTime;
	}

	/**
	 * @param _inputDateTime the _inputDateTime to set
	 */
	public void set_inputDateTime(long _inputDateTime) {
		this._inputDateTime = _inputDateTime;
	}

	/**
	 * @return the _inputImage
	 */
	public byte[] get_inputImage() {
		// May return null, unlike MobileSignature.get_image.
		return _inputImage;
	}

	/**
	 * @param _inputImage the _inputImage to set
	 */
	public void set_inputImage(byte[] _inputImage) {
		this._inputImage = _inputImage;
	}

	/**
	 * @return the _minValue
	 */
	public double get_minValue() {
		// _minValue and _maxValue both default to 0. Nothing here checks that min is at most max,
		// or that _inputNumber lies between them.
		return _minValue;
	}

	/**
	 * @param _minValue the _minValue to set
	 */
	public void set_minValue(double _minValue) {
		this._minValue = _minValue;
	}

	/**
	 * @return the _maxValue
	 */
	public double get_maxValue() {
		return _maxValue;
	}

	/**
	 * @param _maxValue the _maxValue to set
	 */
	public void set_maxValue(double _maxValue) {
		this._maxValue = _maxValue;
	}

	/**
	 * @return the _placeHolder
	 */
	public String get_placeHolder() {
		return _placeHolder;
	}

	/**
	 * @param _placeHolder the _placeHolder to set
	 */
	public void set_placeHolder(String _placeHolder) {
		this._placeHolder = _placeHolder;
	}

	/**
	 * @return the _signatureName
	 */
	public String get_signatureName() {
		return _signatureName;
	}

	/**
	 * @param _signatureName the _signatureName to set
	 */
	public void set_signatureName(String _signatureName) {
		this._signatureName = _signatureName;
	}
	

	/**
	 * @return the _fatherID
	 */
	public int get_fatherID() {
		return _fatherID;
	}

	/**
	 * @param _fatherID the _fatherID to set
	 */
	public void set_fatherID(int _fatherID) {
		this._fatherID = _fatherID;
	}
	

	/**
	 * Produces text such as "Id: 5, Name: X\nType: Simple, Group: 2, Parent: 0\nPlaceholder: \nNot
	 * mandatory\nText Input value: ".
	 */
	@Override
	public String toString(){
		String result = "";
		
		result += "Id: " + String.valueOf(_id) + ", Name: " + _description +
				"\nType: " + _type + ", Group: " + _groupId + ", Parent: " + _fatherID + "\n" +
				"Placeholder: " + _placeHolder + "\n";
				
		result += _mandatory ? "Mandatory\n" : "Not mandatory\n";
		result += "Text Input value: " + _inputText;
		return result;
	}
	
	/**
	 * Two objects are equal when their ids match. This also applies when the other object is a
	 * SubEvent, compared through its get_id. Anything else, including null, falls back to
	 * Object.equals. List lookups such as contains and remove therefore match by id.
	 */
	@Override
	public boolean equals(Object object) {
		if (object != null && object instanceof MobileSubEvent)
			return ((MobileSubEvent)object)._id == _id ? true : false;
		else if (object != null && object instanceof SubEvent)
			return ((SubEvent) object).get_id() == _id ? true : false;
		else
			return super.equals(object);
	}
	
	/**
	 * Hash code based on the id only, consistent with equals.
	 */
	@Override
	public int hashCode() {
		return _id;
	}
}
