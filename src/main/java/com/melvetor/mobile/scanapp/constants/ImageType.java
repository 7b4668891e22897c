/*
 * Converts image kinds between names, int codes and enum values; any unrecognised string or number
 * gives Unknown.
 */
package com.melvetor.mobile.scanapp.constants;

public enum ImageType {
	Unknown, Photo, Signature;


	public static ImageType get_type(String type){
		if(type.equals("Photo")) return Photo;
		if(type.equals("Signature")) return Signature;
		return Unknown;
	}


    public static int get_valueFromType(ImageType type){
        if(type == Photo) return 1;
        if(type == Signature) return 2;
        return 0;
    }

    public static ImageType get_typeFromValue(int type){
        if(type == 1) return Photo;
        if(type == 2) return Signature;
        return Unknown;
    }

    /**
     * Reads another numbering where 0 means Signature: 0 gives Signature here but Unknown from
     * get_typeFromValue, and 2 gives Unknown here.
     */
    public static ImageType get_typeFromValueForNewEvents(int type){
        if(type == 1) return Photo;
        if(type == 0) return Signature;
        return Unknown;
    }
}
