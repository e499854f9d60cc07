/* Stand-in for the platform (kd.bos): resource texts; the stand-in has one language, the given text. */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return text;
    }
}
