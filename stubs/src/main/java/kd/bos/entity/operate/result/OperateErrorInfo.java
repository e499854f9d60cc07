/* Stand-in for the platform (kd.bos): one error of an operation; the title names the bill. */
package kd.bos.entity.operate.result;

public class OperateErrorInfo {

    private String title;

    private String errorLevel;

    private String message;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getErrorLevel() {
        return errorLevel;
    }

    public void setErrorLevel(String errorLevel) {
        this.errorLevel = errorLevel;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
