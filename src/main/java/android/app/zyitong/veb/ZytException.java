/*
 * A checked exception that carries either a numeric code with its own message or a detail message
 * with a type code. Each constructor fills its own fields: the first leaves type at 0, and the
 * second leaves errorNum at 0 and errorMessage null. getMessage falls back to toString when no
 * detail message exists.
 */
package android.app.zyitong.veb;

public class ZytException extends Exception {
    private int errorNum;
    private String errorMessage;
    private int type;
    /******java the kit err**/
    public static final int RemoteServerOfflineError = 1;
    public static final int NoSuchAlgorithmException = 2;
    public static final int NoSuchPaddingException = 3;
    public static final int IllegalBlockSizeException = 4;
    public static final int BadPaddingException = 5;
    public static final int InvalidKeyException = 6;
    public static final int UnknownError = 7;
    public static final int DeletingDataFlagException = 8;

    /**
     * ******leagure key to the Kit****
     */

    public static  final  int NoSuchDev = 300;
    public static  final  int NoSuchApp =301;
    public static  final  int devHandleError = 302;
    public static  final  int AppHandleError = 303;
    public static  final  int NULL_ERROR= 304;
    public static  final  int ILLEGAL_RETURN = 305;
    public static  final  int ILLEGAL_ARGUMENT=306;
    /**
     * **connect to the server**
     */
    public static  final  int REMOTE_ERROR=500;
    public static  final  String REMOTE_ERROR_MSG = "remote service connect error";

    public static  final  int INTERRUPTED_ERROR=501;
    public static  final  String INTERRUPTED_ERROR_MSG = "service interrupted error";

    /**
     * No detail message reaches super, so getMessage returns toString, e.g.
     * ZytException{errorNum=500, errorMessage='remote service connect error'}.
     */
    public ZytException(int errorNum, String errorMessage) {
        this.errorNum = errorNum;
        this.errorMessage = errorMessage;
    }

    /**
     * The type is stored apart from errorNum, so toString still shows errorNum=0 and
     * errorMessage='null'.
     */
    public ZytException(String detailMessage, int type) {
        super(detailMessage);
        this.type = type;
    }
    public int getType() {
        return type;
    }

    @Override
    public String getMessage() {
        String detail = super.getMessage();
        // The detail is null after the first constructor, or when the second one gets null.
        return detail != null ? detail : toString();
    }



    public int getErrorNum() {
        return errorNum;
    }

    public void setErrorNum(int errorNum) {
        this.errorNum = errorNum;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        // Leaves out both type and the detail message.
        return "ZytException{" +
                "errorNum=" + errorNum +
                ", errorMessage='" + errorMessage + '\'' +
                '}';
    }
}
