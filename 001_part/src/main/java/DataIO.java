/*
 * Converts a byte array to Base64 text of its gzip-compressed form and back; the two static
 * methods are inverses.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class DataIO {

	/**
	 * Returns null if compression throws.
	 */
	static String encodeBase64gZip(byte[] decodeGZIP){
		String encodeGZIP = null;
		try {
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    GZIPOutputStream gzipOut = new GZIPOutputStream(baos);
		    gzipOut.write(decodeGZIP);
		    gzipOut.close();
		    byte[] gzipData = baos.toByteArray();
			encodeGZIP = Base64.getEncoder().encodeToString(gzipData);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return encodeGZIP;
	}

	/**
	 * Writes the decompressed bytes into the caller's array from index 0. The array must be at
	 * least as long as the decompressed data, or an ArrayIndexOutOfBoundsException escapes.
	 */
	static void decodeBase64gZip(String encodeGZIP, byte[] decodeUnGZIP){
		byte[] decodeGZIP = Base64.getDecoder().decode(encodeGZIP);
	    try {
		    ByteArrayInputStream bais = new ByteArrayInputStream(decodeGZIP);
		    GZIPInputStream gis = new GZIPInputStream(bais);
		    
		    int c,i = 0;
		    // Reads one byte at a time; read gives 0 to 255, or -1 at the end.
		    while ((c = gis.read()) != -1) {
		    	decodeUnGZIP[i] = (byte)c;
		    	i++;
		    }
		    
		    gis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
