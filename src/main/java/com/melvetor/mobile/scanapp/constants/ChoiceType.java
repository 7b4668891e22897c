/*
 * Parses text into a ChoiceType; any text other than "Multiple" yields Single.
 */
package com.melvetor.mobile.scanapp.constants;

public enum ChoiceType
{
	Single, Multiple;
	public static ChoiceType get_type(String type){
		if(type.equals("Single")) return Single;
		if(type.equals("Multiple")) return Multiple;
		return Single;
	}
}
