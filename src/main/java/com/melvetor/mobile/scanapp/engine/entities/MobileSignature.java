package com.melvetor.mobile.scanapp.engine.entities;

import java.io.Serializable;

public class MobileSignature implements Serializable {
	private byte[] _image = null;
	private String _name = "";
	public MobileSignature(){}
	public MobileSignature(String name, byte[] image)
	{
		_image = image;
		_name = name;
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
	 * @return the _image
	 */
	public byte[] get_image() {
		// Never returns null. An unset image yields a new empty array, and a set image returns the
		// stored array itself.
		if (_image != null)
			return _image;
		else
			return new byte[] {};
	}
	/**
	 * @param _image the _image to set
	 */
	public void set_image(byte[] _image) {
		this._image = _image;
	}
}
