package com.melvetor.mobile.scanapp.engine.entities;

/**
 * One row of the about page. The key (an AboutActivity.KEY_ constant) tells the rows apart.
 */
public class AboutItem {

    private String _key;
    private String _title;
    private String _value;

    public AboutItem(String key, String title, String value) {
        _key = key;
        _title = title;
        _value = value;
    }

    public String get_key() {
        return _key;
    }

    public String get_title() {
        return _title;
    }

    public String get_value() {
        return _value;
    }
}
