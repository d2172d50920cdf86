package id.co.raltatec.android.file;

import java.io.File;
import java.util.Comparator;

/**
 * This class contain all predefined sorting algorithm used to sort file
 * e.g. based on its last modified time etc.
 *
 */
public final class FileSorter {

	/** Sort ascending */
	public final static int KDirectionAsc = 1;

	/** Sort descending */
	public final static int KDirectionDesc = 2;

	/** Hide constructor */
	private FileSorter() {
	}

	/**
	 * Descending based on last modified time comparator
	 */
    private static class BasedOnLastModifiedTimeDescending implements Comparator<File> {
        @Override
        public int compare(File o1, File o2) {
        	long n1 = o1.lastModified();
        	long n2 = o2.lastModified();

            // Arguments are swapped so the newest file sorts first; Long.compare avoids the
            // overflow that subtracting two timestamps could cause.
            return Long.compare(n2, n1);
        }
    }

	/**
	 * Ascending based on last modified time comparator
	 */
    private static class BasedOnLastModifiedTimeAscending implements Comparator<File> {
        @Override
        public int compare(File o1, File o2) {
        	long n1 = o1.lastModified();
        	long n2 = o2.lastModified();

            return Long.compare(n1, n2);
        }
    }

	/**
	 * Descending based on sequential index comparator
	 */
    private static class BasedOnRotationIndexDescending implements Comparator<File> {
        @Override
        public int compare(File o1, File o2) {
        	int n1 = extractNumber(o1);
        	int n2 = extractNumber(o2);

            // Higher rotation index comes first, so ".3" sorts before ".1".
            return n2 - n1;
        }

        /**
         * Parses the text after the last dot, so "app.log.3" gives 3. A name with no dot is parsed
         * whole. Any suffix that is not an int gives 0, so such files sort as index 0.
         */
        private int extractNumber(File f) {
        	int number = 0;

            try {
            	String filename = f.getName();
            	int index = filename.lastIndexOf('.');
            	String value = filename.substring(index+1);

            	number = Integer.parseInt(value);
            } catch(Exception e) {
            	number = 0;
            }

            return number;
        }
    }


	/**
	 * Ascending based on sequential index comparator
	 */
    private static class BasedOnRotationIndexAscending implements Comparator<File> {
        @Override
        public int compare(File o1, File o2) {
        	int n1 = extractNumber(o1);
        	int n2 = extractNumber(o2);

            return n1 - n2;
        }

        private int extractNumber(File f) {
        	int number = 0;

            try {
            	String filename = f.getName();
            	int index = filename.lastIndexOf('.');
            	String value = filename.substring(index+1);

            	number = Integer.parseInt(value);
            } catch(Exception e) {
            	number = 0;
            }

            return number;
        }
    }

    /**
     * Return instance of time based file comparator
     *
     * @param aDirection sorting direction
     * @return <code>null</code> if direction is outside available enumeration
     */
    public static Comparator<File> BasedOnLastModifiedTime(int aDirection) {
    	// Ascending puts the oldest modification time first.
    	if(aDirection == KDirectionAsc) return new BasedOnLastModifiedTimeAscending();
    	if(aDirection == KDirectionDesc) return new BasedOnLastModifiedTimeDescending();

    	// Any direction other than the two constants gives null, and callers receive that null
    	// unchanged.
    	return null;
    }

    /**
     * Orders files by the numeric suffix after the last dot. Returns null for any direction other
     * than KDirectionAsc or KDirectionDesc.
     */
    public static Comparator<File> BasedOnRotationIndex(int aDirection) {
    	if(aDirection == KDirectionAsc) return new BasedOnRotationIndexAscending();
    	if(aDirection == KDirectionDesc) return new BasedOnRotationIndexDescending();

    	return null;
    }

}
