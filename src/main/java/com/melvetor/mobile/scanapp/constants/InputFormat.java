/*
 * Parses a format name into InputFormat, returning Unknown for any other text, including a
 * different letter case.
 */
package com.melvetor.mobile.scanapp.constants;

public enum InputFormat
{
	Unknown, OneLine, MultipleLines;
	
	public static InputFormat get_format(String format){
		if(format.equals("OneLine")) return OneLine;
		if(format.equals("MultipleLines")) return MultipleLines;
		return Unknown;
	}
}
