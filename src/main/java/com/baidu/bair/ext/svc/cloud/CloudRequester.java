/*
 * Contract for querying cloud-control values. query takes raw key lists, a count and flags, and
 * hands results to a CloudResultCallback. CloudRequest holds an error code, a retry count and a
 * message.
 */
package com.baidu.bair.ext.svc.cloud;

import java.util.List;

public interface CloudRequester {

    interface CloudResultCallback {

        Boolean onResult(List results);
    }

    Boolean query(List keys,
            int count, int flags, CloudResultCallback callback);

    final class CloudRequest {

        public int errorCode = 0;

        public int retryCount = 0;

        public String message = null;

        public CloudRequest(final int errorCode, final int retryCount,
                final String message) {

            this.errorCode = errorCode;
            this.retryCount = retryCount;
            this.message = message;
        }
    }
}
