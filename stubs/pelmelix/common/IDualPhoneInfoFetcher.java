// Stand-in for the security-engine SDK's hook through which the host app tells the IMSI of each SIM slot.
package pelmelix.common;

public interface IDualPhoneInfoFetcher {
    String getIMSI(int simIndex);
}
