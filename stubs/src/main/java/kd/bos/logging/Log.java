/* Stand-in for the platform (kd.bos): a log. */
package kd.bos.logging;

public interface Log {

    void info(String format, Object... args);
}
