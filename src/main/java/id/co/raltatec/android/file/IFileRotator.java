package id.co.raltatec.android.file;

import id.co.raltatec.android.common.TError;

/**
 * Rotates a file in internal storage: the base file is moved aside so that writing can start
 * again on an empty one.
 */
public interface IFileRotator {

	TError rotate(String aBaseFilename);
}
