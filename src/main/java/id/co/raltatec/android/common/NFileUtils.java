package id.co.raltatec.android.common;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;

/**
 * <p>
 * Class utility that contains a bunch of static methods that perform file operations.<br>
 *
 */
public final class NFileUtils {
    private static final String KTag = "NFileUtils";

    /** Private Constructor 
     */
    private NFileUtils() {
    }

    /**
     * Save a string into the specified file under home directory. 
     * Both string to be saved and the filename are passed as parameters
     * @param aContext Context. Application context. Needed for saving file in 
     *          internal storage.
     * @param aFilename Filename. File to save the string. Will be created if 
     *          not exist. DO NOT define the path for aFilename, by default it 
     *          will saved at context's getFilesDir.
     * @param  aText String. String to be written to the file
     * @param aAppend Boolean. Indicate whether the aText is to be appended 
     *          (true) or overwriiten (false)
     * @return TError
     */
    public static TError SaveToInternalStorage(Context aContext, String aFilename, String aText, boolean aAppend) {
        FileOutputStream fos = null;
        int mode = Context.MODE_PRIVATE;
        // Adding MODE_APPEND keeps the current content and writes aText at the end. Without it the
        // file is truncated first.
        if(aAppend) mode |= Context.MODE_APPEND;
        TError err = TError.KErrNone;

        try {
            fos = aContext.openFileOutput(aFilename, mode);
            // Text is always written as UTF-8 bytes.
            fos.write(aText.getBytes("UTF-8"));
            fos.close();
        } catch(Exception e){
            // Closes the stream after a failed open or write. Errors from this close are ignored,
            // since KErrGeneral is returned anyway.
            if( fos != null ){
                try {
                    fos.close();
                } catch (Exception e2){
                }
            }
            err = TError.KErrGeneral;
        }
        
        return err;
        
        
    }

    /**
     * Load a string from the specified file 
     * @param aContext Context. Applicatio n context. Needed for getting file 
     *          from internal storage.
     * @param aFilename String. Filename to load the string. DO NOT 
     *          define path for aFilename, by default it will get from 
     *          aContext.getFilesDir
     * @return  String. String loaded from the file, or an empty string on error.
     * <br><br> <b>Example:</b><br>
     * {@code
     * Context ctx = SomeActivity.this;
     * String filename = "profile.txt"
     * String nstring = "";
     * nstring = NFileUtils.LoadFromInternalStorage(ctx, filename);
     * 
     * }  
     */
    public static String LoadFromInternalStorage(Context aContext, String aFilename) {
        String ret = "";
        FileInputStream fis = null;

        try{
            ret = "";
            fis = aContext.openFileInput(aFilename);
            int read;
            byte[] buffer = new byte[256];
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();

            do{
                stdc.memset(buffer, 0, buffer.length);
                // Reads at most 255 bytes per pass, one less than the buffer, and appends each
                // chunk until end of stream.
                read = fis.read(buffer, 0, buffer.length-1);
                if( read != -1 ) {
                    // Chunks are decoded together as UTF-8 at the end, so a character split
                    // between two chunks stays whole.
                    bytes.write(buffer, 0, read);
                }
            }while(read != -1);
            ret = bytes.toString("UTF-8");

        } catch (Exception e){
            // Any failure, including a missing file, returns "". That is the same result as an
            // empty file, so callers cannot tell the two apart.
            ret = "";
        } finally {
            if( fis!=null ) {
                try{
                    fis.close();
                } catch (Exception fe){

                }
            }
        }
        
        return ret;
    }

    public static void DeleteFromInternalStorage(Context aContext, String aFilename){
        aContext.deleteFile(aFilename);
    }

    public static void RenameFileInInternalStorage(Context aContext, String aFrom, String aTo){
    	// Both names are resolved under getFilesDir. The boolean from renameTo is not returned to
    	// the caller.
    	File from = new File(aContext.getFilesDir() + "/" + aFrom);
    	File to = new File(aContext.getFilesDir() + "/" + aTo);
    	from.renameTo(to);
    }
    
    public static FilenameFilter CreateFilter(final String aRegex){
    	return new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				NLog.d(KTag, "FilenameFilter::accept - name: " + name);
				NLog.d(KTag, "FilenameFilter::accept - regex: " + aRegex);
				
				// String.matches needs the regex to match the whole file name, not just part of
				// it. Every candidate and its result is logged.
				if(name.matches(aRegex))
					NLog.d(KTag, "matching");
				else NLog.d(KTag, "not matching");
				
				return name.matches(aRegex);
			}
		};
    }
    
    public static File[] FilterFiles(Context aContext, String aRegEx, Comparator<File> aSorter){
    	File[] retval = null;
    	NLog.d(KTag, "FilterFiles - start");
    	
    	// Lists only the top level of the app's files directory. With a null aSorter, the order is
    	// whatever File.listFiles returns, which is unspecified.
    	File f = new File(aContext.getFilesDir().toString());
    	retval = f.listFiles(CreateFilter(aRegEx));
        for( int i=0; i<retval.length; i++ ) {
        	NLog.d(KTag, "FilterFiles - fileList: " + retval[i]);
        }
        
        if(aSorter != null) {
        	Arrays.sort(retval, aSorter);
        } 
        	
        
        return retval;
    }
    
    public static boolean IsExist(Context aContext, String aFilename){
        File f = new File(aContext.getFilesDir() + "/" + aFilename);
        
        return f.exists();
    }
    
    public static long GetFileSize(Context aContext, String aFilename){
        File f = new File(aContext.getFilesDir() + "/" + aFilename);
        
        // File.length returns 0 for a file that does not exist, the same as for an empty file.
        return f.length();
    }
    
    /**
     * Save a byte array into the specified file under home directory. 
     * Both byte array to be saved and the filename are passed as parameters
     * @param aContext Context. Application context. Needed for saving file in 
     *          internal storage.
     * @param  aContent byte[]. Byte array to be written to the file
     * @param aFilename Filename. File to save the byte array. Will be created if 
     *          not exist. If exist, then it will be overwritten. DO NOT define 
     *          the path for aFilename, by default it will saved at context's 
     *          getFilesDir.
     *          
     * @return TError
     */
    public static TError SaveByteArrayToInternal(Context aContext, byte[] aContent, String aFilename) {
        FileOutputStream fos = null;
        int mode = Context.MODE_PRIVATE;
        TError err = TError.KErrNone;

        try {
            fos = aContext.openFileOutput(aFilename, mode);
            fos.write(aContent);
            fos.close();
        } catch(Exception e){
            if( fos != null ){
                try {
                    fos.close();
                } catch (Exception e2){
                }
            }
            err = TError.KErrGeneral;
        }
        
        return err;
        
        
    }

    /**
     * Load a bytearray from file <b>aFilename</b>.
     * 
     * The file name to be loaded. Home directory is assumed.
     * 
     * @param aContext
     *        Context. Context of the application, necessary for 
     *        openFileInput(...) or openFileOutput(...).
     * @param aFilename
     *        String. Filename. File name of which bytearray will be loaded.
     * 
     * @return byte[]. byte array from the file, or null on error.
     * 
     * @see #LoadFromInternalStorage
     */
    public static byte[] LoadByteArrayFromInternal(Context aContext, String aFilename) {
        byte[] ret = null;

        int size = 0;
        FileInputStream fis = null;
        try {
            fis = aContext.openFileInput(aFilename);
            // The buffer is sized from the channel size cast to int, then filled by one read call.
            size = (int) fis.getChannel().size();
            ret = new byte[size];
            fis.read(ret);
        } catch (Exception e) {
            // Any failure returns null, unlike the string loader, which returns "".
            ret = null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception fe) {
                    // Do nothing, exception is not important to us
                }
            }
        }

        return ret;
    }
    
    /**
     * Save a string into the specified file on external storage. 
     * Both string to be saved and the filename are passed as parameters
     * @param aFolder String. Folder to save file to, for example "/MyApplication"
     * @param aFilename Filename. File to save the string. Will be created if 
     *          not exist. DO NOT define the path for aFilename, it will be 
     *          saved under aFolder in the external storage directory.
     * @param  aText String. String to be written to the file
     * @param aAppend Boolean. Indicate whether the aText is to be appended 
     *          (true) or overwriiten (false)
     * @return TError
     */
    public static TError SaveToExternalStorage(String aFolder, String aFilename, String aText, boolean aAppend){
        FileOutputStream fos=null;
    	TError retval = TError.KErrNone;
    	
    	try{
	    	File root = Environment.getExternalStorageDirectory();
	    	// aFolder is joined after the storage root with "/": root "/storage/emulated/0" and
	    	// "/MyApp" give "/storage/emulated/0//MyApp".
	    	File dir = new File(String.format("%s/%s", root, aFolder));
	    	// The mkdirs result is ignored. If the directory is still missing, opening the stream
	    	// throws and KErrGeneral is returned.
	    	dir.mkdirs();
	    	File f = new File(dir, aFilename);
	    	// With aAppend true, existing content is kept. With false, the file is overwritten.
	    	fos = new FileOutputStream(f, aAppend);
	    	fos.write(aText.getBytes("UTF-8"));
	    	fos.close();
    	}catch(Exception e){
    		NLog.d(KTag, String.format("SaveToExternalStorage - Exception Raised: %s", e.toString()));
    		retval = TError.KErrGeneral;
    		
    		if(fos!=null){
    			try{
    				fos.close();
    			}catch(Exception ex){
    				
    			}
    		}
    	}
    	
    	return retval;
    }
    
    /**
     * Reads a file under aFolder in external storage in 255-byte chunks. Any failure, a missing
     * file included, returns "".
     */
    public static String LoadFromExternalStorage(String aFolder, String aFilename){
    	String retval = "";
    	FileInputStream fis = null;
    	
    	try{
    		String root = Environment.getExternalStorageDirectory().getAbsolutePath();
    		File dir = new File(String.format("%s/%s", root, aFolder));
    		
    		File f = new File(dir, aFilename);
    		fis = new FileInputStream(f);
    		byte[] buffer = new byte[256];
    		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    		int read;
    		
    		do{
    			stdc.memset(buffer, 0, buffer.length);
    			read = fis.read(buffer, 0, buffer.length - 1);
    			if(read != -1){
    				bytes.write(buffer, 0, read);
    			}
    		}while(read != -1);
    		retval = bytes.toString("UTF-8");
    		try{
    			fis.close();
    		}catch(Exception ex){
    			
    		}
    	}catch(Exception e){
    		// Errors are logged at debug level only, and the caller sees nothing but the empty
    		// result.
    		NLog.d(KTag, String.format("LoadFromExternalStorage - Exception Raised: %s", e.toString()));
    		retval = "";
    		
    		if(fis!=null){
    			try{
    				fis.close();
    			}catch(Exception ex){
    				
    			}
    		}
    	}
    	
    	return retval;
    }
    
}
