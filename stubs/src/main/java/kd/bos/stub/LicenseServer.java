/*
 * Stand-in for the licence server, which is outside code: it always refuses, no licence is free.
 * Nothing sets it otherwise.
 */
package kd.bos.stub;

public final class LicenseServer {

    private LicenseServer() {
    }

    /** How many licences of the group are free: none. */
    public static int getAvailableLicenseCount(String licenseGroup) {
        return 0;
    }

    /** The licensing model the server runs: counted per licence group. */
    public static Integer getModelType() {
        return 3;
    }
}
