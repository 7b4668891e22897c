/*
 * Converts objects to and from byte arrays with Java serialization over in-memory streams. Both
 * methods log the failure and return null, so a failure looks the same as a serialized null.
 */
package com.melvetor.mobile.scanapp.engine.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public final class Serialization {
	
    /**
     * o and everything it references must be Serializable. Otherwise writeObject throws
     * NotSerializableException, which is an IOException, and the method returns null.
     */
    public static byte[] serializeObject(Object o) {
    	ByteArrayOutputStream sb = new ByteArrayOutputStream();
        ObjectOutput oo = null;
		try {
			oo = new ObjectOutputStream(sb);
        oo.writeObject(o);
        // Closing flushes the stream's buffered block data into sb, so the array read afterwards
        // holds the complete stream.
        oo.close();
        
        return sb.toByteArray();
		} catch (IOException e) {
			Logger.LogError("serializeObject", e);
		}
		return null;
        
    }
    
    /**
     * The bytes must form a full serialization stream, such as serializeObject produces. The
     * caller must cast the result.
     */
    public static Object deserializeObject(byte[] b) {
    	
        ObjectInputStream in = null;
        
		try {
			in = new ObjectInputStream(new ByteArrayInputStream(b));
			Object object = in.readObject();
			in.close();
	        
			return object;
		}  catch (ClassNotFoundException e) {
			Logger.LogError("deserializeObject", e);
		} catch (IOException e) {
			Logger.LogError("deserializeObject", e);
		}
		
        return null;
    }
}
