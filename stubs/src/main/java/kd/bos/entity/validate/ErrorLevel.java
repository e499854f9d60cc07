/* Stand-in for the platform (kd.bos): error levels; both stop the bill. */
package kd.bos.entity.validate;

public enum ErrorLevel {
    Error, FatalError
}
