package android.goscam.smartconn;

/**
 * What smart connection hands the camera: the bind code, the network and a free extra; build()
 * joins them into the message sent.
 */
public class SmartConfig {
    public String code;
    public String ssid;
    public String pwd;
    public String usr;
    String message;

    public void build() {
        message = ssid + '\u0001' + pwd + '\u0001' + code + (usr == null ? "" : usr);
    }
}
