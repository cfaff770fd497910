/*
 * Runs one pairing session at a time. start first stops any previous session. It then sends the
 * configured network over smart link, but only when a built message exists, and starts the LAN
 * search that reports cameras to the callback. Every method is synchronized on the shared api
 * instance.
 */
package android.goscam.smartconn;

import android.content.Context;

import com.solrinor.smartLink.MySmartLinkUDPSend;

/**
 * Smart connection: sends the configured network to the cameras (smart link) and searches the
 * LAN for the cameras that joined (LocalService), reporting them to the callback.
 */
public class SmartConnection {
    public static final SmartConnection api = new SmartConnection();

    public interface SmartConnectionCallback {
        void onSmartConnnectionMatched(String uid, boolean matched, long costInMillSec);

        void onSmartConnnectionTimeout(String prefix);
    }

    private SmartConfig config;
    private LocalService localService;
    private MySmartLinkUDPSend sender;

    public synchronized SmartConfig getConfig() {
        return config;
    }

    public synchronized void config(SmartConfig config) {
        this.config = config;
    }

    /**
     * The sender starts only after SmartConfig.build has filled message, while the LAN search
     * starts either way.
     */
    public synchronized void start(Context context, String prefix, int timeoutSec, SmartConnectionCallback callback) {
        stop();
        if (config != null && config.message != null) {
            sender = new MySmartLinkUDPSend(config.message);
            sender.startSmartLink();
        }
        localService = new LocalService(context, prefix, timeoutSec, callback);
        localService.restart();
    }

    public synchronized void stop() {
        if (sender != null) {
            sender.stopSmartLink();
            sender = null;
        }
        if (localService != null) {
            localService.release();
            localService = null;
        }
    }

    public synchronized void release() {
        stop();
        // Cleared, so a later start sends nothing until config is called again.
        config = null;
    }
}
