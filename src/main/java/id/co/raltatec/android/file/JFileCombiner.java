package id.co.raltatec.android.file;

import android.content.Context;

import id.co.raltatec.android.common.TError;

import java.util.ArrayList;
import java.util.List;

/**
 * This class will read whole list of files available in internal storage
 * and will combine its content into a single stream.
 *
 *
 */
public class JFileCombiner {
	
	/** Class tag for logging */
	private static final String KTag = "JFileCombiner";
	
	/** Traveller will travel all files available in internal storage */
	private JFilesTraveller iTraveller;
	
	/** Where result will be saved */
	private List<Byte>		iByteList;
	
	/** Observer */
	private MFileCombinerObserver iObserver;

	/**
	 * Constructor
	 * 
	 * @param aContext which will be used to read files
	 * @param aObserver to receive event from this class. Value may be null
	 * @param aLogRegex filter log with this rule
	 */
	public JFileCombiner(Context aContext, MFileCombinerObserver aObserver, String aLogRegex, String aSeparator) {
		
		// Collects every chunk, including separators, into one list. The list is recreated in
		// onStart, so each execute() starts from empty.
		iTraveller = new JFilesTraveller(aContext, new MFilesTravellerObserver() {
			
			@Override
			public void onStart(JFilesTraveller aTraveller) {
				iByteList = new ArrayList<Byte>();
			}
			
			@Override
			public void onTravelling(JFilesTraveller aTraveller, int aFileIndex, byte[] aContent, int aLength) {
				for(int i = 0; i < aLength; i++) {
					iByteList.add(aContent[i]);
				}
			}
			
			@Override
			public void onFinish(JFilesTraveller aTraveller, TError aError) {
				// Unboxes into a plain array. When no file matches, onStart has still run, so the
				// observer gets an empty array with the error.
				byte[] byteArray = new byte[iByteList.size()];
				
				for(int i = 0; i < byteArray.length; i++) {
					byteArray[i] = iByteList.get(i);
				}
				
				// Propagate finish event
				//
				if(iObserver != null)
					iObserver.onComplete(JFileCombiner.this, aError, byteArray);
			}
		}, aLogRegex, aSeparator);
		
		// Traveller callbacks start only from execute(), so assigning the observer after the
		// traveller is built is enough.
		iObserver = aObserver;
	}
	
	/**
	 * Execute this command
	 */
	public void execute() {
		iTraveller.execute();
	}
}
