package com.melvetor.mobile.scanapp.engine.entities;

import com.melvetor.mobile.scanapp.engine.util.Logger;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds one package as captured on the device: its numbers, dimensions, photo, signature,
 * location, per-barcode scan times and selected sub events.
 */
public class MobilePackage {
	//unique ID
	private long _id = 0;
	
	public String get_jsonPackageNumbers() {
		return _jsonPackageNumbers;
	}

	public void set_jsonPackageNumbers(String _jsonPackageNumbers) {
		this._jsonPackageNumbers = _jsonPackageNumbers;
	}
	
	
	//List of package numbers
	private ArrayList<String> _packageNumbers = new ArrayList<String>();
	
	/**
	 * This raw string is independent of _packageNumbers. Neither setter updates the other, and
	 * getNumbersStringFromJSON takes its JSON as an argument instead of reading this field.
	 */
	private String _jsonPackageNumbers = "";
	//Image of Package
	private String _image = null;
	private int _imageSize = 1;	
	
	//MobileEvent Object
	private MobileEvent _event = null;
	/**
	 * The signature starts as an empty object and is never null at construction, while _event
	 * starts as null.
	 */
	private MobileSignature _signature = new MobileSignature();
	
	//Comments per Object
	private String _comments = "";
	
	/**
	 * Dimensions and weight are kept as text, each "0" until set. No method here parses or checks
	 * them.
	 */
	private String _height = "0";

	public String get_height() {
		return _height;
	}

	public void set_height(String _height) {
		this._height = _height;
	}
	
	private String _length = "0";
	public String get_length() {
		return _length;
	}

	public void set_length(String _length) {
		this._length = _length;
	}

	//user input Weight
	private String _weight = "0";

	/**
	 * @return the _weight
	 */
	public String get_weight() {
		return _weight;
	}

	/**
	 * @param _weight the _weight to set
	 */
	public void set_weight(String _weight) {
		this._weight = _weight;
	}
	
	//user input width
	private String _width = "0";

	/**
	 * @return the _width
	 */
	public String get_width() {
		return _width;
	}

	/**
	 * @param _width the _width to set
	 */
	public void set_width(String _width) {
		this._width = _width;
	}

	/**
	 * Defaults to the moment this object is constructed.
	 */
	private Date _date = new Date(System.currentTimeMillis());
	//Longitude & Latitude
	private double _latitude = 0, _longitude = 0;
	//position accuracy
	private double _locationAccuracy = 0;
	//position Date
	private double _locationDate = 0;
	//Direction & Speed
	private float _locationDirection = 0, _locationSpeed = 0;
	
	//timestamp of scan time for each package
	private class ScanTime
	{
		public String barcode = "";
		public long time = 0;
		public ScanTime (String barcode, long time)
		{
			this.barcode = barcode;
			this.time = time;
		}
		
	}
	
	
	/**
	 * Entries are only ever appended, never removed or merged. A barcode can therefore appear more
	 * than once, and an entry can outlive the package number it belongs to.
	 */
	private ArrayList<ScanTime> _scanTime = new ArrayList<ScanTime>();
	
	private int _imageStatus = 1;
	
	private int _packageStatus = 1;
		
	//Associated GroupEventCode
	private int _event_code = 0;
	
	private String _epiNumber = "";

	public String get_epiNumber() {
		return _epiNumber;
	}

	public void set_epiNumber(String _epiNumber) {
		this._epiNumber = _epiNumber;
	}
	/**
	 * Stays null until set_selectedSubEvents is called, so callers of the getter must expect null.
	 */
	private ArrayList<MobileSubEvent> _selectedSubEvents;
	
	
	private final String TAG = "MobilePackage";
	
	public MobilePackage(){
		
	}

	/**
	 * @return the _packageNumbers
	 */
	public ArrayList<String> get_packageNumbers() {
		// Returns the live list, so changes made by the caller change this package.
		return _packageNumbers;
	}

	/**
	 * @param _packageNumbers the _packageNumbers to set
	 */
	public void set_packageNumbers(ArrayList<String> _packageNumbers) {
		// Keeps the given list itself, not a copy.
		this._packageNumbers = _packageNumbers;
	}

	/**
	 * @return the _image
	 */
	public String get_image() {
		return _image;
	}

	/**
	 * @param _image the _image to set
	 */
	public void set_image(String _image) {
		this._image = _image;
	}

	/**
	 * @return the _event
	 */
	public MobileEvent get_event() {
		return _event;
	}

	/**
	 * @param _event the _event to set
	 */
	public void set_event(MobileEvent _event) {
		this._event = _event;
	}

	/**
	 * @return the _signature
	 */
	public MobileSignature get_signature() {
		return _signature;
	}

	/**
	 * @param _signature the _signature to set
	 */
	public void set_signature(MobileSignature _signature) {
		this._signature = _signature;
	}

	/**
	 * @return the _comments
	 */
	public String get_comments() {
		return _comments;
	}

	/**
	 * @param _comments the _comments to set
	 */
	public void set_comments(String _comments) {
		this._comments = _comments;
	}

	/**
	 * @return the _id
	 */
	public long get_id() {
		return _id;
	}

	/**
	 * @param _id the _id to set
	 */
	public void set_id(long _id) {
		this._id = _id;
	}
	
	/**
	 * @return the _eventCode
	 */
	public int get_event_code() {
		return _event_code;
	}

	/**
	 * @param _eventCode the _eventCode to set
	 */
	public void set_event_code(int _eventCode) {
		this._event_code = _eventCode;
	}
	
	/**
	 * Joins the numbers with newlines and drops the last newline. For example, ["A1","B2"] gives
	 * "A1\nB2\n", which becomes "A1\nB2". An empty list gives "". ["A"] returns "A".
	 */
	public String getNumbersString(){
		String numbersString = "";
		
		for (String packNum : _packageNumbers) {
			numbersString += packNum + "\n";
		}
		int charsToExclude = numbersString.lastIndexOf("\n");
		if(numbersString.length() > 0)
			numbersString = numbersString.substring(0, charsToExclude);
		return numbersString;
	}
	
	
	
	/**
	 * A JSON array of objects yields their "Barcode" values joined by newlines. Any other
	 * non-empty text is split on newlines into _packageNumbers, which replaces the current list.
	 * Null or empty input returns "".
	 */
	public String getNumbersStringFromJSON(String json){
		String numbersString = "";
		Object json1;
		try {
			if(json != null && !json.equals("")){
				// If the tokenizer rejects the text, the catch below handles it. The result is
				// then "", and _packageNumbers is left untouched.
				json1 = new JSONTokener(json).nextValue();
				// Only the array branch reads "Barcode". If an element is not an object or lacks
				// that key, the catch returns whatever was joined before the failure, trailing
				// newline included.
				if(json.startsWith("[") && json.endsWith("]") && (json1 instanceof JSONArray)){
					JSONArray packagesJArray = new JSONArray(json);
					for (int i = 0; i < packagesJArray.length(); i++) {
						JSONObject jObj = packagesJArray.getJSONObject(i);
						numbersString += jObj.getString("Barcode") + "\n";
					}
					int charsToExclude = numbersString.lastIndexOf("\n");
					if(numbersString.length() > 0)
						numbersString = numbersString.substring(0, charsToExclude);
				}
				else{
					setNumbers(json);
					numbersString = getNumbersString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return numbersString;
	}
	
	public void setNumbers(String packageNumbers){
		setNumbers(packageNumbers, null);
	}
	
	/**
	 * Sets the packageNumbers ArrayList of this instance
	 * @param packageNumbers Input packageNumbers
	 * @param delimiter Delimiter that separates the numbers; if null, the numbers
	 * are separated using breakline
	 */
	private void setNumbers(String packageNumbers, String delimiter){
		// packageNumbers must not be null. The delimiter is passed to String.split as a regular
		// expression, and empty pieces are dropped. For example, "A\n\nB" becomes [A, B].
		Object json;
		if(packageNumbers.startsWith("[") && packageNumbers.endsWith("]") 
				&& (json = packageNumbers) instanceof JSONArray){
			
		}else{
			String[] splitPackages = packageNumbers.split(delimiter == null ? "\n" : delimiter);
			// Replaces the current numbers rather than appending to them.
			_packageNumbers.clear();
			for (String s : splitPackages) {
				if(!s.equals("")){
					_packageNumbers.add(s);
				}
			}
		}
	}
	
	/**
	 * Empty strings are skipped. Each element must be non-null, because equals is called on it.
	 */
	public void setNumbers_stringArrayToArrayList(String[] strArray){
		_packageNumbers.clear();
		for (String s : strArray) {
			if(!s.equals(""))
				_packageNumbers.add(s);
		}
	}
	
	/**
	 * @return the _date
	 */
	public Date get_date() {
		return _date;
	}

	/**
	 * @param _date the _date to set
	 */
	public void set_date(Date _date) {
		this._date = _date;
	}

	/**
	 * @return the _latitude
	 */
	public double get_latitude() {
		return _latitude;
	}

	/**
	 * @param _latitude the _latitude to set
	 */
	public void set_latitude(double _latitude) {
		this._latitude = _latitude;
	}

	/**
	 * @return the _longitude
	 */
	public double get_longitude() {
		return _longitude;
	}

	/**
	 * @param _longitude the _longitude to set
	 */
	public void set_longitude(double _longitude) {
		this._longitude = _longitude;
	}
	
	/**
	 * @return the _locationAccuracy
	 */
	public double get_locationAccuracy() {
		return _locationAccuracy;
	}

	/**
	 * @param _locationAccuracy the _locationAccuracy to set
	 */
	public void set_locationAccuracy(double _locationAccuracy) {
		this._locationAccuracy = _locationAccuracy;
	}

	/**
	 * @return the _locationDate
	 */
	public double get_locationDate() {
		return _locationDate;
	}

	/**
	 * @param _locationDate the _locationDate to set
	 */
	public void set_locationDate(double _locationDate) {
		this._locationDate = _locationDate;
	}

	/**
	 * @return the _locationDirection
	 */
	public float get_locationDirection() {
		return _locationDirection;
	}

	/**
	 * @param _locationDirection the _locationDirection to set
	 */
	public void set_locationDirection(float _locationDirection) {
		this._locationDirection = _locationDirection;
	}

	/**
	 * @return the _locationSpeed
	 */
	public float get_locationSpeed() {
		return _locationSpeed;
	}

	/**
	 * @param _locationSpeed the _locationSpeed to set
	 */
	public void set_locationSpeed(float _locationSpeed) {
		this._locationSpeed = _locationSpeed;
	}

	/**
	 * @return the _imageSize
	 */
	public int get_imageSize() {
		return _imageSize;
	}

	/**
	 * @param _imageSize the _imageSize to set
	 */
	public void set_imageSize(int _imageSize) {
		this._imageSize = _imageSize;
	}


	private long _timeStartedUploading;
	
	public long get_timeStartedUploading() {
		return _timeStartedUploading;
	}

	public void set_timeStartedUploading(long _timeStartedUploading) {
		this._timeStartedUploading = _timeStartedUploading;
	}

	/**
	 * @return the _imageStatus
	 */
	public int get_imageStatus() {
		return _imageStatus;
	}

	/**
	 * @param _imageUploaded the _imageStatus to set
	 */
	public void set_imageStatus(int _imageUploaded) {
		this._imageStatus = _imageUploaded;
	}
	public int get_packageStatus() {
		return _packageStatus;
	}

	/**
	 * @param _packageStatus the _packageStatus to set
	 */
	public void set_packageStatus(int _packageStatus) {
		this._packageStatus = _packageStatus;
	}

	/**
	 * Produces [{"barcode":…,"time":…}, …]. Only entries whose barcode is still in _packageNumbers
	 * are included, and duplicates are emitted once per entry.
	 */
	public String get_scanTimeJSON ()
	{
		JSONArray jArray = new JSONArray();
		// verify every time is request
		VerifyScanTimes();
		for (ScanTime el:_scanTime)
		{
			if(_packageNumbers.contains(el.barcode.toString())){
				JSONObject jElement = new JSONObject();
				try
				{
					jElement.put("barcode", el.barcode);
					jElement.put("time",  el.time);
				} catch (JSONException e) {
					// The element is still added after a failed put, so it may be missing fields.
					Logger.LogError(TAG, e);
				}
				jArray.put(jElement);
			}
		}
		// jArray is always a JSONArray here, so the instrumentation's toString is the branch
		// taken.
		return !(jArray instanceof JSONArray) ? jArray.toString() : JSONArrayInstrumentation.toString(jArray);
	}
	
	/**
	 * Appends without checking for duplicates or for membership in _packageNumbers.
	 */
	public void set_scanTime(String barcode, long time) {
		this._scanTime.add(new ScanTime(barcode, time));
	}
	/**
	 * Adds a time-0 entry for each number that has no entry yet. A number listed twice gets only
	 * one placeholder, because the first one added satisfies the check for the second.
	 */
	private void VerifyScanTimes()
	{
		for (int i = 0; i < _packageNumbers.size(); i++)
		{
			boolean contains = false;
			for (int j = 0; j < _scanTime.size(); j++)
			{
				if (_packageNumbers.get(i).equals(_scanTime.get(j).barcode)) contains = true;
			}
			if (contains == false)
			{
				_scanTime.add(new ScanTime(_packageNumbers.get(i), 0));
			}
		}
	}
	/**
	 * Appends to the existing entries rather than replacing them. If element i fails to parse,
	 * entries 0 to i-1 stay added.
	 */
	public void set_scanTimes(String scanTimes) {
		try {
			JSONArray jarray = new JSONArray(scanTimes);
	    
			for (int i = 0; i < jarray.length(); i++) {
				this._scanTime.add(new ScanTime (jarray.getJSONObject(i).getString("barcode"),
						jarray.getJSONObject(i).getLong("time")));	    	
			}
		} catch (JSONException e) {
			Logger.LogError(TAG, e);		
		}	
	}
	
	public ArrayList<MobileSubEvent> get_selectedSubEvents() {
		return _selectedSubEvents;
	}

	public void set_selectedSubEvents(
		ArrayList<MobileSubEvent> _selectedSubEvents) {
		this._selectedSubEvents = _selectedSubEvents;
	}

	// tokens for pictures
	private String _imageTokens;
	
	public String get_imageTokens() {
		return _imageTokens;
	}
	
	public void set_imageTokens(String _imageTokens) {
		this._imageTokens = _imageTokens;
	}

	/**
	 * The operator, agent and action center ids are -1 until set.
	 */
	private long _currentOperatorId = -1;
	
	/**
	 * @return the _currentOperatorId
	 */
	public long get_currentOperatorId() {
		return _currentOperatorId;
	}

	/**
	 * @param _operatorId the _currentOperatorId to set
	 */
	public void set_currentOperatorId(long _operatorId) {
		this._currentOperatorId = _operatorId;
	}
	
	/**
	 *  agent id
	 */
	private long _agentId = -1;
	
	/**
	 * @return the _agentId
	 */
	public long get_agentId() {
		return _agentId;
	}

	/**
	 * @param _agentId the _agentId to set
	 */
	public void set_agentId(long _agentId) {
		this._agentId = _agentId;
	}
	
	/**
	 *  action center id
	 */
	private long _actionCenterId = -1;
	
	/**
	 * @return the _actionCenterId
	 */
	public long get_actionCenterId() {
		return _actionCenterId;
	}

	/**
	 * @param _actionCenterId the _actionCenterId to set
	 */
	public void set_actionCenterId(long _actionCenterId) {
		this._actionCenterId = _actionCenterId;
	}
	
	/**
	 *  container id, tag and template tag
	 */
	private String _containerId = "";
	
	/**
	 * @return the _containerId
	 */
	public String get_containerId() {
		// These container getters turn a null into "" and store it back, so they never return
		// null, even after a setter was given null.
		if (_containerId == null)
			_containerId = "";
		return _containerId;
	}

	/**
	 * @param _containerId the _containerId to set
	 */
	public void set_containerId(String _containerId) {
		this._containerId = _containerId;
	}
	private String _containerTag = "";
	/**
	 * @return the _containerTag
	 */
	public String get_containerTag() {
		if (_containerTag == null)
			_containerTag = "";
		return _containerTag;
	}

	/**
	 * @param _containerTag the _containerTag to set
	 */
	public void set_containerTag(String _containerTag) {
		this._containerTag = _containerTag;
	}
	private String _containerTemplateTag = "";
	/**
	 * @return the _containerTemplateTag
	 */
	public String get_containerTemplateTag() {
		if (_containerTemplateTag ==  null)
			_containerTemplateTag = "";
		return _containerTemplateTag;
	}

	/**
	 * @param _containerTemplateTag the _containerTemplateTag to set
	 */
	public void set_containerTemplateTag(String _containerTemplateTag) {
		this._containerTemplateTag = _containerTemplateTag;
	}
}
