/* Stand-in for the platform (kd.bos): logs write to standard error, each {} taking the next argument. */
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        return (format, args) -> {
            String text = format;
            for (Object arg : args) {
                int at = text.indexOf("{}");
                if (at < 0) {
                    break;
                }
                text = text.substring(0, at) + arg + text.substring(at + 2);
            }
            System.err.println("INFO " + type.getName() + " " + text);
        };
    }
}
