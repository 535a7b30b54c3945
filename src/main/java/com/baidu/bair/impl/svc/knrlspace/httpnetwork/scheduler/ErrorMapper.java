package com.baidu.bair.impl.svc.knrlspace.httpnetwork.scheduler;

import com.baidu.bair.ext.svc.store.ContentPayload;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Helper for mapping IO exceptions to payload errors.
 */
@SuppressWarnings("PMD.PositionLiteralsFirstInComparisons")
final class ErrorMapper {
    /**
     * IOException mapping method.
     * @param exception java exception
     * @param target payload receiving the error
     */
    public static void mapError(final IOException exception, final ContentPayload target) {
        if (exception instanceof SocketException || exception instanceof UnknownHostException) {
            target.type = 16;
            // The exception message may be null, in which case "null" is written into the text.
            target.name = "Error occured while processing request:{ "
                + exception.getMessage() + " }";
        } else if (exception instanceof SocketTimeoutException) {
            target.type = 8;
            target.name = "Time out: { " + exception.getMessage() + " }";
        } else {  // Any other IO error is reported as a local file IO error.
            target.type = 64;
            target.name = "Local file IO exception occured: { " + exception.getMessage() + " }";
        }
    }
}
