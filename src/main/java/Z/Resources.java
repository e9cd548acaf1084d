/*
 * Loads bundled resources and keeps small blobs in the device record store. loadImage strips a
 * leading slash to form a cache key, reads "/key.png" through readResource, and keeps the result
 * in a static Hashtable shared by all callers. readResource opens the resource stream and hands it
 * to readAll. saveRecord and loadRecord treat each named record store as holding a single byte
 * array.
 */
package Z;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class Resources {
    private static Hashtable cache = new Hashtable();

    /**
     * "/logo" and "logo" map to the same key "logo". With reload set, the cached entry is replaced
     * by a fresh read.
     */
    public static final I_2 loadImage(String s, boolean reload) {
        String key = s;
        if (s.length() > 1 && s.charAt(0) == '/')
            key = s.substring(1);

        I_2 result = (I_2) cache.get(key);
        if (result != null && !reload)
            return result;

        byte[] data = readResource("/" + key + ".png");
        result = new I_2(data);
        cache.put(key, result);

        return result;
    }

    /**
     * Returns null when the resource is absent or when any exception is thrown, so callers must
     * check for null instead of catching errors.
     */
    public static final byte[] readResource(String filename) {
        try {
            InputStream is = filename.getClass().getResourceAsStream(filename);
            if (is == null) {
                System.out.println("File not found! (" + filename + ")");
                return null;
            }
            byte[] result = readAll(is);
            is.close();
            return result;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Each 1024-byte chunk is appended by copying the whole buffer into a new array. An empty
     * stream yields a zero-length array, and a read error yields null.
     */
    public static final byte[] readAll(InputStream is) {
        try {
            byte[] buf = new byte[0];
            byte chunk[] = new byte[1024];
            int read;

            while ((read = is.read(chunk)) != -1) {
                byte res[] = new byte[buf.length + read];
                System.arraycopy(buf, 0, res, 0, buf.length);
                System.arraycopy(chunk, 0, res, buf.length, read);
                buf = res;
            }

            return buf;
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Deleting the store first means it ends up holding only this one record. Every failure along
     * the way is swallowed.
     */
    public static final void saveRecord(String name, byte[] data) {
    	try {
			RecordStore.deleteRecordStore(name);
		} catch (Exception e) {
		}
    	
    	RecordStore rs = null;
    	try {
			rs = RecordStore.openRecordStore(name, true);
			rs.addRecord(data, 0, data.length);
		} catch (Exception e) {
			
		}
		try {
			rs.closeRecordStore();
		} catch (Exception e) {
		}
    }
    
    /**
     * Returns the first enumerated record, or null if the store is missing, empty or fails to
     * open.
     */
    public static final byte[] loadRecord(String name) {
    	byte[] result = null;
    	
    	try {
			RecordStore rs = RecordStore.openRecordStore(name, false);
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			if (re.hasNextElement()) {
				result = rs.getRecord(re.nextRecordId());
			}
			
			rs.closeRecordStore();
		} catch (Exception e) {
		}
    	
    	return result;
    }
}
