package com.drabenex.android.remoteClient.callback;

/**
 * Holders for event callbacks pushed from the box rather than returned by a request.
 */
public interface InstaneouseCallback {
    public interface GenaDtvDatabaseCallback {
        /**
         * Satellite/Transponder/Service database has changed
         * 
         */
        public void onDatabaseChanged(boolean scanEnd);
    }

    public interface GENADVBMsgCallback {
        public enum ScanStatus {
            Scaning, End
        }

        /**
         * DVBStack re-start DVB Service, if DVB service re-started.
         */
        public void onDvbServiceReset();

        /**
         * @param status current scan status
         */
        public void onDvbScanStatusChange(ScanStatus status);

        /**
         * play stream error
         * 
         * @param ErrorCode error code
         */
        public void playStreamErr(int ErrorCode);
    }

    public interface GENANesTVCallback {

        public void applistUpdate();
    }
}
