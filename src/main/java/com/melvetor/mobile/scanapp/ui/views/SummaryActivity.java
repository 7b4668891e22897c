/*
 * Shows a read-only summary of the package being processed, taken from the static
 * ProductionActivity.currentPackage when the screen is created. onCreate sets up the toolbar and
 * reads the preferred units before populateListView, because the unit strings are appended to the
 * measurement rows as they are built. populateListView attaches the saved sub-event selection to
 * the package and looks up the event's database record, whose hide flags suppress sections. It
 * then builds a flat list of SummaryScreenItem rows (headers, measurements, event tree, comment,
 * barcodes, picture, signature) and hands it to SummaryListAdapter. Sub-events are walked
 * recursively, indenting each nested level.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.melvetor.mobile.scanapp.constants.ImageType;
import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.entities.ESActivity;
import com.melvetor.mobile.scanapp.engine.entities.MobileEvent;
import com.melvetor.mobile.scanapp.engine.entities.MobilePackage;
import com.melvetor.mobile.scanapp.engine.entities.MobileSubEvent;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Event;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.CacheManager;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.engine.util.Utils;
import com.melvetor.mobile.scanapp.serializers.SelectedSubEventsJSONSerializer;
import com.melvetor.mobile.scanapp.ui.ProductionActivity;
import com.melvetor.mobile.scanapp.ui.ThemeManager;
import com.melvetor.mobile.scanapp.ui.core.SummaryListAdapter;

import melvetor.mobile.scanapp.app.R;

import java.util.ArrayList;
import java.util.Calendar;

public class SummaryActivity extends ESActivity {

    /**
     * Holds the same object as ProductionActivity.currentPackage, so the selected sub-events set
     * during population are written onto that shared package.
     */
    private MobilePackage _currentPackage;
    private ListView lvSummary;

    /**
     * Unit suffixes for the measurement rows, filled by loadPreferredUnits before any row is
     * built.
     */
    private String selectedWeightUnit;
    private String selectedLengthUnit;
    private String selectedWidthUnit;
    private String selectedHeightUnit;

    /*
    Static class describing types of records that can be added to the listview
     */
    public static class SummaryScreenItemType {
        /**
         * Row kinds stored in SummaryScreenItem._type; a new item starts at -1 until one of these
         * is assigned.
         */
        public static final int BARCODE_COUNT = 1;
        public static final int HEADER = 2;
        public static final int MEASUREMENT = 3;
        public static final int SIMPLE = 4;
        public static final int PICTURE = 5;
        public static final int SIGNATURE = 6;
        public static final int SUBEVENT_PICTURE = 7;
        public static final int SUBEVENT_SIGNATURE = 8;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must be set before any findViewById, and the units must be
        // loaded before populateListView concatenates them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_summary);
        enableToolbar();
        loadPreferredUnits();

        lvSummary = (ListView)findViewById(R.id.lvSummary);
        populateListView();
    }


    /**
     * Swaps the built-in title for the localized "summary" text in the layout's own header view,
     * and shows a recoloured back arrow that onOptionsItemSelected handles.
     */
    private void enableToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setHomeAsUpIndicator(ThemeManager.RecolorActionBarButtonDrawable(this.getApplicationContext(), R.drawable.ic_arrow_back));
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Cleared so only the custom header TextView shows a title.
            actionBar.setTitle("");
            TextView tvToolbarHeader = ((TextView)findViewById(R.id.tvActivityHeader));
            tvToolbarHeader.setText(LanguageManager.getString(this, "summary"));
        }
    }

    /**
     * Reads the private preferences file (mode 0 is MODE_PRIVATE); a single length setting labels
     * height, width and length alike, with defaults "g" and "cm".
     */
    private void loadPreferredUnits(){
        SharedPreferences spMeasureUnits = getSharedPreferences("preferred_measurement_units",0);
        selectedWeightUnit = spMeasureUnits.getString("settings_weight_unit","g");
        selectedLengthUnit = selectedWidthUnit = selectedHeightUnit = spMeasureUnits.getString("settings_length_unit","cm");
    }

    /*
    Fills listview with current package info
     */
    private void populateListView(){
        // Rows are added in display order; sections whose condition fails are skipped entirely,
        // header included.
        ArrayList<SummaryScreenItem> arrayList = new ArrayList<>();

        try {
            _currentPackage = ProductionActivity.currentPackage;

            // Replaces the package's selection with the one the serializer has persisted, so the
            // event tree below reflects that saved state.
            _currentPackage.set_selectedSubEvents(SelectedSubEventsJSONSerializer.getSelectedSubEvents(this));

            if (_currentPackage != null){
                // A blank Event stands in when the package has no event; every hide flag below is
                // honoured only when get_id() is above zero, so with no matching record nothing is
                // hidden.
                Event currentEvent = new Event();
                int eventCode = -1;
                if(_currentPackage.get_event() != null) {
                    eventCode = _currentPackage.get_event().get_code();
                    currentEvent = DatabaseManager.Instance().getEventAdaptor().get(eventCode);
                }

                // BARCODE COUNT
                SummaryScreenItem item1 = new SummaryScreenItem();
                item1.set_type(SummaryScreenItemType.BARCODE_COUNT);
                item1.set_text1(LanguageManager.getString(this,"barcodes_count"));
                item1.set_value(String.valueOf(_currentPackage.get_packageNumbers().size()));
                arrayList.add(item1);

                // MEASUREMENTS
                if(hasNonZeroDimensions() && hasShowableMeasurementsAndWeight(_currentPackage)){
                    SummaryScreenItem item3 = new SummaryScreenItem();
                    item3.set_type(SummaryScreenItemType.HEADER);
                    item3.set_text1(LanguageManager.getString(this,"sum_measurements"));
                    arrayList.add(item3);

                    if(Float.valueOf(_currentPackage.get_weight()) > 0 && !(currentEvent.get_id() > 0 && currentEvent.is_hideWeight())) {
                        SummaryScreenItem weight = new SummaryScreenItem();
                        weight.set_type(SummaryScreenItemType.MEASUREMENT);
                        weight.set_icon1("ic_weight");
                        weight.set_text1(LanguageManager.getString(this,"weight"));
                        // Only weight goes through the locale decimal-separator replacement; the
                        // dimension values are appended as stored.
                        weight.set_value(AcUtils.ReplaceDefaultDecimalSeparator(this, _currentPackage.get_weight()) + " " + selectedWeightUnit);
                        arrayList.add(weight);
                    }
                    if(Float.valueOf(_currentPackage.get_height()) > 0 && !(currentEvent.get_id() > 0 && currentEvent.is_hideDimensions())) {
                        SummaryScreenItem height = new SummaryScreenItem();
                        height.set_type(SummaryScreenItemType.MEASUREMENT);
                        height.set_icon1("ic_height");
                        height.set_text1(LanguageManager.getString(this,"height"));
                        height.set_value(_currentPackage.get_height() + " " + selectedHeightUnit);
                        arrayList.add(height);
                    }
                    if(Float.valueOf(_currentPackage.get_width()) > 0 && !(currentEvent.get_id() > 0 && currentEvent.is_hideDimensions())) {
                        SummaryScreenItem width = new SummaryScreenItem();
                        width.set_type(SummaryScreenItemType.MEASUREMENT);
                        width.set_icon1("ic_width");
                        width.set_text1(LanguageManager.getString(this,"width"));
                        width.set_value(_currentPackage.get_width() + " " + selectedWidthUnit);
                        arrayList.add(width);
                    }
                    if(Float.valueOf(_currentPackage.get_length()) > 0 && !(currentEvent.get_id() > 0 && currentEvent.is_hideDimensions())) {
                        SummaryScreenItem length = new SummaryScreenItem();
                        length.set_type(SummaryScreenItemType.MEASUREMENT);
                        length.set_icon1("ic_length");
                        length.set_text1(LanguageManager.getString(this,"length"));
                        length.set_value(_currentPackage.get_length() + " " + selectedLengthUnit);
                        arrayList.add(length);
                    }
                }

                // EVENTS
                if(_currentPackage.get_event() != null && _currentPackage.get_event().get_code() > 0)
                {
                    SummaryScreenItem item3 = new SummaryScreenItem();
                    item3.set_type(SummaryScreenItemType.HEADER);
                    item3.set_text1(LanguageManager.getString(this,"sum_events"));
                    arrayList.add(item3);
                    AddEventToArray(arrayList);
                }

                // COMMENT
                if(_currentPackage.get_comments().trim().length() > 0 && !(currentEvent.get_id() > 0 && currentEvent.is_hideComment()))
                {
                    SummaryScreenItem item3 = new SummaryScreenItem();
                    item3.set_type(SummaryScreenItemType.HEADER);
                    item3.set_text1(LanguageManager.getString(this,"sum_comments"));
                    arrayList.add(item3);

                    SummaryScreenItem item2 = new SummaryScreenItem();
                    item2.set_type(SummaryScreenItemType.SIMPLE);
                    item2.set_text1(_currentPackage.get_comments());
                    arrayList.add(item2);
                }

                // BARCODES
                if(_currentPackage.get_packageNumbers() != null && _currentPackage.get_packageNumbers().size() > 0) {
                    SummaryScreenItem item3 = new SummaryScreenItem();
                    item3.set_type(SummaryScreenItemType.HEADER);
                    item3.set_text1(LanguageManager.getString(this,"sum_barrcodes"));
                    arrayList.add(item3);

                    for (String barcode : _currentPackage.get_packageNumbers()) {
                        SummaryScreenItem item2 = new SummaryScreenItem();
                        item2.set_type(SummaryScreenItemType.SIMPLE);
                        item2.set_text1(barcode);
                        arrayList.add(item2);
                    }
                }

                // PICTURE
                if(_currentPackage.get_image() != null && _currentPackage.get_image().length() > 0 && !(currentEvent.get_id() > 0 && currentEvent.is_hidePicture())) {
                    SummaryScreenItem item3 = new SummaryScreenItem();
                    item3.set_text1(LanguageManager.getString(this, "button_text_picture"));
                    item3.set_type(SummaryScreenItemType.PICTURE);
                    item3.set_icon2("ic_camera_black");
                    arrayList.add(item3);
                }

                // SIGNATURE
                if(_currentPackage.get_signature() != null && _currentPackage.get_signature().get_image().length > 0 && !(currentEvent.get_id() > 0 && currentEvent.is_hideSignature())) {
                    SummaryScreenItem item3 = new SummaryScreenItem();
                    item3.set_text1(LanguageManager.getString(this,"title_signature"));
                    item3.set_type(SummaryScreenItemType.SIGNATURE);
                    item3.set_icon2("ic_camera_black");
                    arrayList.add(item3);
                }
                // The package is passed along with the rows. If anything above throws, for example
                // parsing a measurement value, this line is never reached and the list stays
                // without an adapter.
                SummaryListAdapter adapter = new SummaryListAdapter(this, R.layout.view_summary_item, arrayList, _currentPackage);
                lvSummary.setAdapter(adapter);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * True when any one of the four values parses above zero; for example weight 0, height 0,
     * width 12, length 0 gives true.
     */
    private boolean hasNonZeroDimensions(){
        return Float.valueOf(_currentPackage.get_weight()) > 0 || Float.valueOf(_currentPackage.get_height()) > 0 || Float.valueOf(_currentPackage.get_width()) > 0 || Float.valueOf(_currentPackage.get_length()) > 0;
    }

    /**
     * Returns false only when the package's event resolves to a record with id above zero that
     * hides both dimensions and weight. With no event, an id of zero or less, or a failed lookup,
     * it falls through to true.
     */
    private boolean hasShowableMeasurementsAndWeight(MobilePackage mp){
        try{
            int eventCode;
            Event currentEvent;

            if(mp.get_event() != null) {
                eventCode = mp.get_event().get_code();
                currentEvent = DatabaseManager.Instance().getEventAdaptor().get(eventCode);
                if(currentEvent.get_id() > 0)
                    return !currentEvent.is_hideDimensions() || !currentEvent.is_hideWeight();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * Adds the event name as a plain row, then finds the first cached MobileEvent with the same
     * code and lists its selected sub-events starting at zero indentation. If no cached event
     * matches, only the name row appears.
     */
    private void AddEventToArray(ArrayList<SummaryScreenItem> arrayList){
        if(_currentPackage == null || _currentPackage.get_event() == null)
            return;

        SummaryScreenItem item = new SummaryScreenItem();
        item.set_type(SummaryScreenItemType.SIMPLE);
        item.set_text1(_currentPackage.get_event().get_name());
        arrayList.add(item);

        for (MobileEvent tempEvent : CacheManager._eventsList){
            if(tempEvent.get_code() == _currentPackage.get_event().get_code()){
                AddSubEventToArray(tempEvent.get_subActivity().get_subEventsList(), arrayList, "");
                break;
            }
        }

    }

    /**
     * Walks the definition list in its own order and emits a row for each entry whose id appears
     * in the package's selection. It then recurses into that entry's child list, so unselected
     * parents hide their whole subtree. A selection that repeats an id yields a repeated row.
     */
    private void AddSubEventToArray(ArrayList<MobileSubEvent> subEventList, ArrayList<SummaryScreenItem> arrayList, String padding){

        // One Calendar is reused for every date row; each case resets it with setTimeInMillis
        // before reading fields.
        Calendar c = Calendar.getInstance();

        // The date format setting is read from the same preferences file as the measurement units.
        SharedPreferences spDateTime = getSharedPreferences("preferred_measurement_units",0);

        if(_currentPackage.get_selectedSubEvents() == null)
            return;

        for (MobileSubEvent mobileSubEvent : subEventList){
            for (MobileSubEvent tempSubEvent : _currentPackage.get_selectedSubEvents()){
                if(tempSubEvent.get_id() ==  mobileSubEvent.get_id()){
                   String tempPad;
                   // Indentation grows by two spaces per level until the incoming padding exceeds
                   // 20 characters. Tracing from "", the lengths go 2, 4, … 22, then stay at 22
                   // from the eleventh level down.
                   if(padding.length() > 20)
                       tempPad = padding;
                   else
                        tempPad = padding + "  ";

                    SummaryScreenItem item = new SummaryScreenItem();
                    item.set_type(SummaryScreenItemType.SIMPLE);
                    // The row keeps the selected sub-event's id, unlike the other rows, which keep
                    // the default -1.
                    item.set_id(tempSubEvent.get_id());
                    switch (mobileSubEvent.get_type()){
                        case Simple:
                            item.set_text1(tempPad+mobileSubEvent.get_description());
                            break;
                        case Text:
                            item.set_text1(tempPad+mobileSubEvent.get_description() + " - " + tempSubEvent.get_inputText());
                            break;
                        case Number:
                            item.set_text1(tempPad+mobileSubEvent.get_description() + " - " + tempSubEvent.get_inputNumber());
                            break;
                        // Image rows stay SIMPLE unless the image type is Photo or Signature,
                        // which select the sub-event picture or signature row kinds.
                        case Image:
                            item.set_text1(tempPad+mobileSubEvent.get_description());
                            item.set_icon2("ic_camera_black");
                            if(mobileSubEvent.get_imageType() == ImageType.Photo)
                                item.set_type(SummaryScreenItemType.SUBEVENT_PICTURE);
                            if(mobileSubEvent.get_imageType() == ImageType.Signature)
                                item.set_type(SummaryScreenItemType.SUBEVENT_SIGNATURE);
                            break;
                        case Date:
                            c.setTimeInMillis(tempSubEvent.get_inputDateTime());
                            // Builds day.month.year to match the first pattern and passes the
                            // stored preference as the second. Calendar.MONTH is zero-based, so
                            // index 2 becomes 3; the month is not passed through Utils.pad, unlike
                            // the day.
                            item.set_text1(tempPad+mobileSubEvent.get_description() + " - " + Utils.formattedDateFromString("dd.MM.yyyy",spDateTime.getString("settings_datetime_format","dd.MM.yyyy"),Utils.pad(c.get(Calendar.DAY_OF_MONTH))+"."+(c.get(Calendar.MONTH)+1)+"."+c.get(Calendar.YEAR)));
                            break;
                        case DateTime:
                            c.setTimeInMillis(tempSubEvent.get_inputDateTime());
                            // Same as Date, with the 24-hour HOUR_OF_DAY and minute appended. The
                            // target pattern is the stored date pattern plus " HH:mm".
                            item.set_text1(tempPad+mobileSubEvent.get_description() + " - "+ Utils.formattedDateFromString("dd.MM.yyyy HH:mm",spDateTime.getString("settings_datetime_format","dd.MM.yyyy")+" HH:mm", Utils.pad(c.get(Calendar.DAY_OF_MONTH))+"."+(c.get(Calendar.MONTH)+1)+"."+c.get(Calendar.YEAR)+" "+Utils.pad(c.get(Calendar.HOUR_OF_DAY))+":"+Utils.pad(c.get(Calendar.MINUTE))));
                            break;
                        case Time:
                            c.setTimeInMillis(tempSubEvent.get_inputDateTime());
                            // Time rows are formatted directly as hour:minute from HOUR_OF_DAY
                            // without consulting the date format setting.
                            item.set_text1(tempPad+mobileSubEvent.get_description() + " - " + Utils.pad(c.get(Calendar.HOUR_OF_DAY))+":"+Utils.pad(c.get(Calendar.MINUTE)));
                            break;
                    }
                    arrayList.add(item);
                    // Recursion passes this row's indentation, so children are indented one step
                    // further (until the cap).
                    if(mobileSubEvent.get_subActivity() != null)
                        if(mobileSubEvent.get_subActivity().get_subEventsList() != null)
                            AddSubEventToArray(mobileSubEvent.get_subActivity().get_subEventsList(), arrayList, tempPad);
                }
            }
        }
    }

    /**
     * Plain holder for one list row; which fields matter depends on _type, for example _value for
     * measurements and _icon2 for picture rows.
     */
    public static class SummaryScreenItem{
        private int _id;
        public int get_id() { return _id; }
        public void set_id(int _id) { this._id = _id; }

        private int _type;
        public int get_type() { return _type; }
        public void set_type(int _type) { this._type = _type; }

        private String _text1;
        public String get_text1() { return _text1; }
        public void set_text1(String _text1) { this._text1 = _text1; }

        private String _icon1;
        public String get_icon1() { return _icon1; }
        public void set_icon1(String _icon1) { this._icon1 = _icon1; }

        private String _icon2;
        public String get_icon2() { return _icon2; }
        public void set_icon2(String _icon2) { this._icon2 = _icon2; }

        private String _value;
        public String get_value() { return _value; }
        public void set_value(String _value) { this._value = _value; }

        /**
         * Each item holds the info for one row in the list
         */
        public SummaryScreenItem(){
            // Unset numbers are -1 and unset strings are empty rather than null, so rows that set
            // only a type and text still carry non-null icon and value fields.
            _id = -1;
            _type = -1;
            _text1 = "";
            _icon1 = "";
            _icon2 = "";
            _value = "";
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The toolbar's up arrow simply closes this screen; other items go to the base class.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
