package com.garlalin.crm.upload;

/**
 * A file that a form uploaded and the program stored under the web root.
 */
public interface IUploadFile {

	/** The name that the file had on the client. */
	String getName();

	/** The form field that carried the file. */
	String getFieldName();

	/** The stored file's path on disk. */
	String getRealPath();

	/** The stored file's path under the web root. */
	String getWebPath();

	/** The file's extension with its dot, empty for none. */
	String getSuffix();
}
