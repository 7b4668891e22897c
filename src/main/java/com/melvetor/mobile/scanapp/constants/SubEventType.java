/*
 * Converts sub-event kinds between names, enum values and two numberings; every unrecognised input
 * falls back to Simple.
 */
package com.melvetor.mobile.scanapp.constants;

public enum SubEventType
{
	Simple, Text, Number, Image, Date, DateTime, Time;

	public static SubEventType get_type(String type){
		if(type.equals("Simple")) return Simple;
		if(type.equals("Text")) return Text;
		if(type.equals("Number")) return Number;
		if(type.equals("Image")) return Image;
		if(type.equals("Date")) return Date;
		if(type.equals("DateTime")) return DateTime;
		if(type.equals("Time")) return Time;
		return Simple;
	}

    /**
     * Returns the code in declaration order, 0 for Simple through 6 for Time, the inverse of
     * get_type(int); a null argument throws NullPointerException at the switch.
     */
    public static Integer get_type(SubEventType subType){

        switch (subType){
            case Simple: return 0;
            case Text: return 1;
            case Number: return 2;
            case Image: return 3;
            case Date: return 4;
            case DateTime: return 5;
            case Time: return 6;
            default: return 0;
        }
    }

    public static SubEventType get_type(int type){
        switch (type){
            case 0: return Simple;
            case 1: return Text;
            case 2: return Number;
            case 3: return Image;
            case 4: return Date;
            case 5: return DateTime;
            case 6: return Time;
            default: return Simple;

        }
    }

    /**
     * Uses a different order: 2 is Image, 3 Date, 4 Time, 5 DateTime and 6 Number, so code 2 gives
     * Image here but Number from get_type(int); only 0, 1 and 5 agree.
     */
    public static SubEventType get_typeFromNewToOld(int type){
        switch (type){
            case 0: return Simple;
            case 1: return Text;
            case 2: return Image;
            case 3: return Date;
            case 4: return Time;
            case 5: return DateTime;
            case 6: return Number;
            default: return Simple;

        }
    }

}
