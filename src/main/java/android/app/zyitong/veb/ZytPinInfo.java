/*
 * Holds a PIN status as a default flag plus maximum and remaining retry counts, with no Parcel
 * support. Nothing here keeps the remaining count between 0 and the maximum; callers set both
 * values.
 */
package android.app.zyitong.veb;

//management key and user key information
public class ZytPinInfo {
    private boolean isDefaultPin;
    private int pulMaxRetryCount;
    private int pulRemainRetryCount;

    public ZytPinInfo() {
    }

    public ZytPinInfo(boolean isDefaultPin, int pulMaxRetryCount, int pulRemainRetryCount) {
        this.isDefaultPin = isDefaultPin;
        this.pulMaxRetryCount = pulMaxRetryCount;
        this.pulRemainRetryCount = pulRemainRetryCount;
    }

    /**
     * The boolean getter uses the is prefix, so it shares the name isDefaultPin with the field,
     * while the setter is setDefaultPin.
     */
    public boolean isDefaultPin() {
        return isDefaultPin;
    }

    public void setDefaultPin(boolean defaultPin) {
        isDefaultPin = defaultPin;
    }

    public int getPulMaxRetryCount() {
        return pulMaxRetryCount;
    }

    public void setPulMaxRetryCount(int pulMaxRetryCount) {
        this.pulMaxRetryCount = pulMaxRetryCount;
    }

    public int getPulRemainRetryCount() {
        return pulRemainRetryCount;
    }

    public void setPulRemainRetryCount(int pulRemainRetryCount) {
        this.pulRemainRetryCount = pulRemainRetryCount;
    }

    @Override
    public String toString() {
        return "ZytPinInfo{" +
                "isDefaultPin=" + isDefaultPin +
                ", pulMaxRetryCount=" + pulMaxRetryCount +
                ", pulRemainRetryCount=" + pulRemainRetryCount +
                '}';
    }
}
