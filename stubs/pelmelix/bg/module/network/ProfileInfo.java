// Stand-in for the security-engine SDK's carrier profile of a SIM (IMSI, carrier, brand, province and city codes).
package pelmelix.bg.module.network;

public class ProfileInfo {
    public String imsi;
    public String carry;
    public int brand;
    public int province;
    public int city;
}
