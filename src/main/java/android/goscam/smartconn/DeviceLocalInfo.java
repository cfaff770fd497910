/*
 * Models a fixed 1088-byte UDP packet that queries and describes a camera on the local network,
 * converting between packet bytes and an object. The ByteBuffer constructor reads the command word
 * and then each byte field in a fixed order, and toByteBuffer writes them back in the same order,
 * so the two must change together and the array sizes must match the counts used. The command is
 * stored in host order and byte-swapped at both ends. Text fields are zero-padded byte arrays
 * handled by the static string helpers.
 */
package android.goscam.smartconn;

import java.nio.ByteBuffer;

public class DeviceLocalInfo implements Cloneable{
    /**
     * Kept unswapped here, but its four bytes are reversed on read and write, so 102 goes on the
     * wire as 66 00 00 00.
     */
    private int nCmd;//for sending and receiving type
    
    private byte szPacketFlag[] = new byte[24];//GosGet
    private byte szDeviceName[] = new byte[20];
    private byte reserved28[] = new byte[28]; //填充4字节对齐用
    private byte szDeviceIP[] = new byte[16];
    private byte reserved156[] = new byte[156];
    private byte szCameraVer[] = new byte[8];
    private byte reserved32[] = new byte[32];
    private byte szCamSerial[] = new byte[64];
    private byte reserved736[] = new byte[736];//填充4字节对齐用
    
    public DeviceLocalInfo() {
        super();
    }
    /**
     * Consumes exactly 1088 bytes from the buffer's current position; with fewer remaining, the
     * relative gets throw BufferUnderflowException.
     */
    public DeviceLocalInfo(ByteBuffer buff){
            nCmd = ntohi(buff.getInt());
            buff.get(szPacketFlag, 0, 24);
            buff.get(szDeviceName, 0, 20);
            buff.get(reserved28, 0, 28);
            buff.get(szDeviceIP, 0, 16);
            buff.get(reserved156, 0, 156);
            buff.get(szCameraVer, 0, 8);
            buff.get(reserved32, 0, 32);
            buff.get(szCamSerial, 0, 64);
            buff.get(reserved736, 0, 736);
    }

    @Override
    public Object clone() {
        // Each array is copied after the shallow super.clone, so a copy never shares a field array
        // with its original.
        DeviceLocalInfo clone = null;
        try {
            clone = (DeviceLocalInfo) super.clone();
            clone.szPacketFlag = szPacketFlag.clone();
            clone.szDeviceName = szDeviceName.clone();
            clone.reserved28 = reserved28.clone();
            clone.szDeviceIP = szDeviceIP.clone();
            clone.reserved156 = reserved156.clone();
            clone.szCameraVer = szCameraVer.clone();
            clone.reserved32 = reserved32.clone();
            clone.szCamSerial = szCamSerial.clone();
            clone.reserved736 = reserved736.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clone;
    }


    public ByteBuffer toByteBuffer(){
        // The sum of all field sizes is 1088, the packet size the receiver checks for; flip leaves
        // position 0 and limit 1088, ready to send.
        ByteBuffer buff = ByteBuffer.allocate(4+24+20+28+16+156+8+32+64+736);
        buff.putInt(htoni(nCmd));
        
        buff.put(szPacketFlag, 0, 24);
        buff.put(szDeviceName, 0, 20);
        buff.put(reserved28, 0, 28);
        buff.put(szDeviceIP, 0, 16);
        buff.put(reserved156, 0, 156);
        buff.put(szCameraVer, 0, 8);
        buff.put(reserved32, 0, 32);
        buff.put(szCamSerial, 0, 64);
        buff.put(reserved736, 0, 736);
        buff.flip();
        return buff;
    }
    /**
     * Keeps the bytes before the first zero, or all of them when there is none: {'A','B',0,'C'}
     * gives "AB", and an empty array gives "".
     */
    protected final static String byteToString(byte []byte_Temp){
        int pos = 0;
        int len = byte_Temp.length;
        for (int i = 0; i < len; i++){
            if (byte_Temp[i] == 0) {
                pos = i;
                break;
            } else {
                pos = len;
            }
        }
        return new String(byte_Temp,0, pos);
    }
    /**
     * Copies at most length bytes of the string's default-charset encoding and leaves the rest
     * zero, so "GosGet" in 24 bytes is 6 text bytes plus 18 zeros.
     */
    protected final static byte[] StringToByte(String string, int length) {
        byte[] bRet = new byte[length];
        byte[] bsrc = string.getBytes();
        for (int i = 0; (i < bsrc.length) && (i < length); i++) {
            bRet[i] = bsrc[i];
        }
        return bRet;
    }   
    
    /*********set/get functions***********/
    public String getDeviceIP(){
        return byteToString(szDeviceIP);
    }
    public String getCamSerial(){
        return byteToString(szCamSerial);
    }
    public void setPacketFlag(String szFlag){
        byte[] szTemp = StringToByte(szFlag, szPacketFlag.length);
        szPacketFlag = szTemp;
    }

    public int getCmd() {
        return nCmd;
    }
    public void setCmd( int nCmd ) {
        this.nCmd = nCmd;
    }
    

    @Override
    public boolean equals(Object other) {       // 这里需要实现Object里的equals方法，参数不能更改，否则，重写该方法不生效
        if (!(other instanceof DeviceLocalInfo)) {
            return false;
        }
        DeviceLocalInfo that = (DeviceLocalInfo) other;
        if (this == that) {
            return true;
        }
        if (that.getCmd() != nCmd) {
            return false;
        }
        // Compares the whole serialized packets; the command check above only exits early.
        return that.toByteBuffer().equals(this.toByteBuffer());
    }

    // 网络、主机字节序问题  
    public final static long nthol(long bytes) {
        return htonl(bytes);
    }
    public final static int ntohi(int bytes) {
        return htoni(bytes);
    }
    public final static short ntohs(short bytes) {
        return htons(bytes);
    }
    
    /**
     * Mirrors the four bytes, so 0x11223344 becomes 0x44332211; doing it twice restores the value,
     * which is why ntohi reuses it.
     */
    public final static int htoni(int bytes) {
        int b0 = (bytes >> 24) & 0x00FF;
        int b1 = (bytes << 24) &0xFF000000;
        int b2 = (bytes >> 8) & 0x0000FF00;
        int b3 = (bytes << 8) & 0x00FF0000;
        return (b3 | b2 | b1 | b0);
    }
    public final static long htonl(long bytes) {
        long bb0 = (bytes >> 56) & 0x00000000000000FFL;
        long bb1 = (bytes << 56) &0xFF00000000000000L;
        long bb2 = (bytes >> 40) & 0x000000000000FF00L;
        long bb3 = (bytes << 40) & 0x00FF000000000000L;
        long bb4 = (bytes >> 24) & 0x0000000000FF0000L;
        long bb5 = (bytes << 24) &0x0000FF0000000000L;
        long bb6 = (bytes >> 8) & 0x00000000FF000000L;
        long bb7 = (bytes << 8) & 0x000000FF00000000L;
        return (bb7|bb6|bb5|bb4|bb3|bb2|bb1|bb0);
    }
    
    public final static short htons(short bytes) {
        // The mask drops the sign-extension bits of the right shift, so 0x1234 becomes 0x3412 and
        // negative values also swap correctly.
        int s0 = (bytes >> 8) & 0x00FF;
        int s1 = (bytes << 8) & 0xFF00;
        return (short)(s0 | s1);
    }
}
