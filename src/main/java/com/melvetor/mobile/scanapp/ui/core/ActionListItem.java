package com.melvetor.mobile.scanapp.ui.core;

/**
 * A settings row: its title and the current value shown under it.
 */
public class ActionListItem {

    private String _title;
    private String _info;

    public ActionListItem(String title, String info) {
        _title = title;
        _info = info;
    }

    public String get_title() {
        return _title;
    }

    public String get_info() {
        return _info;
    }

    public void set_info(String _info) {
        this._info = _info;
    }
}
