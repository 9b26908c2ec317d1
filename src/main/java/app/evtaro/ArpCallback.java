package app.evtaro;

/**
 * This class defines the callbacks the ArpShield will send when potential ARP attack is detected
 */
public interface ArpCallback {

    /**
     * Call back on ARP attack happened
     *
     * @param arpAttackIp ip of the suspected attacker
     * @param arpAttackMac mac belongs to arpAttackIp
     * @param arpType message type of the check that detected the attack
     * @param arpTable arp table snapshot on the time attack detected
     * @param reason reason of current attack, if is ping, contains the corresponding ttl value
     */
    void onArpAttack(String arpAttackIp, String arpAttackMac, int arpType, String arpTable, String reason);

}
