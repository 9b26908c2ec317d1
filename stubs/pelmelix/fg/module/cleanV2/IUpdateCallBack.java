// Stand-in for the security-engine SDK's listener of a junk-rule update.
package pelmelix.fg.module.cleanV2;

public interface IUpdateCallBack {
    void updateEnd(int status);
}
