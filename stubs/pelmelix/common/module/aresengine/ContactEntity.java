// Stand-in for the security engine's contact record (a number and its name).
package pelmelix.common.module.aresengine;

public class ContactEntity extends TelephonyEntity {
}
