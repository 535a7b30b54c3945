package com.evtaro.bowerbird.task.storage;

import java.util.HashSet;

/**
 * MIME types counted as documents; StorageInfo builds its "Doc" MediaStore filter from them.
 */
final class DocMimeTypes extends HashSet {

	DocMimeTypes() {
		add("text/plain");
		add("application/pdf");
		add("application/msword");
		add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		add("application/vnd.ms-excel");
		add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		add("application/vnd.ms-powerpoint");
		add("application/vnd.openxmlformats-officedocument.presentationml.presentation");
	}
}
