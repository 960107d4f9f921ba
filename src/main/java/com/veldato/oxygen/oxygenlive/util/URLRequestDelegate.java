/*
 * Callbacks URLRequest uses to report a string body, a saved file's path, or an error message.
 */
package com.veldato.oxygen.oxygenlive.util;

public interface URLRequestDelegate {

	void finishWithData(StringBuilder data);
	
	void finishWithFile(String filePath);
	
	void failedWithError(String error);
	
}
